/*
 * Dialog button handler that reports a login failure with a fixed message through SdkPluginDemo
 * and then dismisses the dialog, whichever button was pressed.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginCallback;

final class LoginErrorDialogListener implements DialogInterface.OnClickListener {
	final SdkPluginDemo demo;
    final PluginCallback handler;
	
	LoginErrorDialogListener(SdkPluginDemo demo, PluginCallback handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        demo.loginLedouSdkError(handler, "登录失败");
        dialog.dismiss();
    }
}
