package com.ixlavik.lingdo.manager;

/**
 * Tells the player that pay is closed.
 */
final class PayClosedTask implements Runnable {
    final JointManager manager;

    PayClosedTask(JointManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.makeToast("支付功能暂未开放");
    }
}
