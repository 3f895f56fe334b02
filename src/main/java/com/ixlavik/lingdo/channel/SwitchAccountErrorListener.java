/*
 * Dialog button handler that reports a failed account switch with a fixed message through
 * SdkPluginDemo and then dismisses the dialog; the pressed button is ignored.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginCallback;

final class SwitchAccountErrorListener implements DialogInterface.OnClickListener {
	final SdkPluginDemo demo;
    final PluginCallback handler;
	
	SwitchAccountErrorListener(SdkPluginDemo demo, PluginCallback handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        demo.switchLedouSdkError(handler, "切换账号失败");
        dialog.dismiss();
    }
}
