/*
 * Dialog button handler that restarts the given download task by calling its retry method on each
 * click.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;

final class RetryClickListener implements
        DialogInterface.OnClickListener {
    final UpdateCallback.DownloadTask task;

    RetryClickListener(UpdateCallback.DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        task.retry();
    }
}
