/*
 * Dialog click handler that kills this app's own process at once, with no further cleanup.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;
import android.os.Process;

final class KillProcessClickListener implements DialogInterface.OnClickListener {
    KillProcessClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Process.killProcess(Process.myPid());
    }
}
