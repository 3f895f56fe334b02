/*
 * Dialog click handler that installs the APK at the stored path through PackageUtil, using the
 * plugin's application context rather than the dialog's activity.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;

import com.ixlavik.lingdo.lib.utils.PackageUtil;

import java.io.File;

final class InstallFileClickListener implements DialogInterface.OnClickListener {
    final UpdateCallback callback;
    final String path;

    InstallFileClickListener(UpdateCallback callback, String path) {
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PackageUtil.installApk(this.callback.basePlugin.getApplicationContext(), new File(this.path));
    }
}
