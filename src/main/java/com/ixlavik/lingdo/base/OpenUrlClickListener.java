/*
 * Download button handler for the init config dialog. It opens downloadUrl in a viewing activity,
 * then shows the dialog that leads to uninstalling this app.
 */
package com.ixlavik.lingdo.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixlavik.lingdo.lib.config.InitConfig;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final InitConfig config;
    final BasePlugin plugin;

    OpenUrlClickListener(InitConfig config, BasePlugin plugin) {
        this.config = config;
        this.plugin = plugin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            if (this.config.downloadUrl != null && this.config.downloadUrl.toLowerCase().startsWith("http")) {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(this.config.downloadUrl));
                // Required because the activity is started from the application context, not from
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.plugin.getApplicationContext().startActivity(intent);
                InitConfigManager.showInitConfigFailedDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
