package com.ixlavik.lingdo.base;

import android.content.DialogInterface;

import com.ixlavik.lingdo.lib.utils.PackageUtil;

import java.io.File;

final class InstallFileClickListener implements DialogInterface.OnClickListener {
    final UpdateCallback plugin;
    final String path;

    InstallFileClickListener(UpdateCallback plugin, String path) {
        this.plugin = plugin;
        this.path = path;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PackageUtil.installApk(this.plugin.basePlugin.getApplicationContext(), new File(this.path));
    }
}
