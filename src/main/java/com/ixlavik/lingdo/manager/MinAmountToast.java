/*
 * JointManager.showChargeView posts this to its handler for amounts under 1; the manager's
 * application context is read when run executes, not at construction.
 */
package com.ixlavik.lingdo.manager;

import android.widget.Toast;

/**
 * Shows the under-1-yuan message as a short toast.
 */
final class MinAmountToast implements Runnable {
    final JointManager manager;

    MinAmountToast(JointManager jointManager) {
        this.manager = jointManager;
    }

    @Override
    public final void run() {
        Toast.makeText(manager.getApplicationContext(), "金额不能小于1元哦。", Toast.LENGTH_SHORT).show();
    }
}
