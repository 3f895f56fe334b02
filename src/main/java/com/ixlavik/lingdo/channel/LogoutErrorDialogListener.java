/*
 * Dialog button handler that logs a logout failure and reports a logout error to the plugin
 * handler through SdkPluginDemo; unlike the sibling listeners, it does not dismiss the dialog.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;
import android.util.Log;

import com.ixlavik.lingdo.plugin.PluginCallback;

final class LogoutErrorDialogListener implements DialogInterface.OnClickListener {
	final SdkPluginDemo demo;
    final PluginCallback handler;
	
	LogoutErrorDialogListener(SdkPluginDemo demo, PluginCallback handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.d("SdkPluginDemo", "注销失败");
        demo.logoutLedouSdkError(handler);
    }
}
