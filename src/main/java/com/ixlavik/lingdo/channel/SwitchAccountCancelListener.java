/*
 * Dialog button handler that reports a cancelled account switch to the plugin handler through
 * SdkPluginDemo, then dismisses the dialog.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.plugin.PluginCallback;

final class SwitchAccountCancelListener implements DialogInterface.OnClickListener {
	final SdkPluginDemo demo;
    final PluginCallback handler;
	
	SwitchAccountCancelListener(SdkPluginDemo demo, PluginCallback handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        demo.switchLedouSdkCancle(handler);
        dialog.dismiss();
    }
}
