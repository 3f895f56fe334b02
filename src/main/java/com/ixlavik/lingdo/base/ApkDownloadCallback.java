/*
 * Download task tied to an UpdateAction. After the base completion handling, if the update info
 * asks for installation, it posts an InstallApkTask on the UI thread of the second activity given,
 * which prompts installing the downloaded file.
 */
package com.ixlavik.lingdo.base;

import android.app.Activity;

final class ApkDownloadCallback extends UpdateCallback.DownloadTask {
    final UpdateAction owner;
    final Activity activity;

    ApkDownloadCallback(UpdateAction action, Activity activity, String url,
                        boolean flag, Activity uiActivity) {
        // DownloadTask is an inner class, so it needs its enclosing UpdateCallback
        action.callback.super(activity, url, true);
        this.owner = action;
        this.activity = uiActivity;
    }

    @Override
    public final void onComplete(String result) {
        super.onComplete(result);
        if (owner.info.is_install) {
            activity.runOnUiThread(new InstallApkTask(this));
        }
    }
}
