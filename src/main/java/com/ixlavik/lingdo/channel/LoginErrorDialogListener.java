package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginResultHandler;

/**
 * Any button reports login failure with a fixed message, then closes the dialog.
 */
final class LoginErrorDialogListener implements DialogInterface.OnClickListener {
	final SdkPluginDemo demo;
    final PluginResultHandler handler;
	
	LoginErrorDialogListener(SdkPluginDemo demo, PluginResultHandler handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        demo.loginLedouSdkError(handler, "登录失败");
        dialog.dismiss();
    }
}
