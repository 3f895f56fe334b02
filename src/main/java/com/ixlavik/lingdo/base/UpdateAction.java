package com.ixlavik.lingdo.base;

import android.app.Activity;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;

import java.io.File;

/**
 * What a found update leads to: a package already downloaded is offered for install; an update to
 * install is downloaded first; otherwise the update dialog asks, at once when it is forced.
 */
final class UpdateAction {
    final UpdateCallback callback;
    final UpdateInfo info;

    UpdateAction(UpdateCallback callback, UpdateInfo info) {
        this.callback = callback;
        this.info = info;
    }

    void run() {
        Activity activity = SettingsStore.getInstance().getCurrentActivity();
        File file = callback.apkFile(info.url);
        if (file.exists()) {
            activity.runOnUiThread(new DeferredPathTask(this, file.getPath()));
        } else if (info.is_install) {
            new ApkDownloadCallback(this, activity, info.url, true, activity).start();
        } else if (info.is_force) {
            activity.runOnUiThread(new DeferredUpdateTask(this));
        } else {
            callback.basePlugin.post(new DeferredDialogTask(this));
        }
    }
}
