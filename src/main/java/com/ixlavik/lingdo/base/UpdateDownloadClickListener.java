/*
 * Download button handler for the update dialog. Each click starts a new UpdateDownloadTask for
 * info.url on the current activity, and that task installs the file when it completes.
 */
package com.ixlavik.lingdo.base;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;

final class UpdateDownloadClickListener implements
        DialogInterface.OnClickListener {
    final UpdateCallback outer;
    final UpdateInfo info;

    UpdateDownloadClickListener(UpdateCallback outer,
                                UpdateInfo info) {
        this.outer = outer;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                              int which) {
        Activity activity = SettingsStore.getInstance().getCurrentActivity();
        UpdateDownloadTask task = new UpdateDownloadTask(
                this, activity, info.url, true);
        task.start();
    }
}
