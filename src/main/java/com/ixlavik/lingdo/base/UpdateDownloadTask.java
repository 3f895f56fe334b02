/*
 * Download task for the update file, built through the listener's UpdateCallback. When the
 * download completes it installs the file with the plugin's application context; on failure it
 * shows the update_failed string as a toast.
 */
package com.ixlavik.lingdo.base;

import android.app.Activity;

import com.ixlavik.lingdo.lib.utils.PackageUtil;

final class UpdateDownloadTask extends UpdateCallback.DownloadTask {
    final UpdateDownloadClickListener owner;

    UpdateDownloadTask(
            UpdateDownloadClickListener listener, Activity act,
            String url, boolean flag) {
        listener.outer
                .super(act, url, true);
        this.owner = listener;
    }

    @Override
    public final void onComplete(String result) {
        PackageUtil.installApk(owner.outer.basePlugin.getApplicationContext(),
                getFile());
    }

    @Override
    protected final void onFailure() {
        owner.outer.basePlugin
                .makeToast(owner.outer.basePlugin.getString("update_failed"));
    }
}
