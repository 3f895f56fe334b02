/*
 * Dialog click handler that opens the system uninstall screen for this app's own package from the
 * current activity, then kills its own process right after starting it.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import com.ixlavik.lingdo.lib.core.SettingsStore;

final class UninstallClickListener implements DialogInterface.OnClickListener {
    final BasePlugin plugin;

    UninstallClickListener(BasePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Builds "package:" plus this app's package name, the data form the DELETE action expects.
        Uri packageURI = Uri.parse("package:" + this.plugin.getApplicationContext().getPackageName());
        Intent uninstallIntent = new Intent("android.intent.action.DELETE");
        uninstallIntent.setData(packageURI);
        SettingsStore.getInstance().getCurrentActivity().startActivity(uninstallIntent);
        Process.killProcess(Process.myPid());
    }
}
