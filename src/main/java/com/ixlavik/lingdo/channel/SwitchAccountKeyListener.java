/*
 * Key handler for the switch-account dialog that turns the back key into a cancelled switch,
 * reported through SdkPluginDemo.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixlavik.lingdo.plugin.PluginCallback;

final class SwitchAccountKeyListener implements DialogInterface.OnKeyListener {
	final SdkPluginDemo demo;
    final PluginCallback handler;
	
	SwitchAccountKeyListener(SdkPluginDemo demo, PluginCallback handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false for other keys leaves them to the dialog's default handling.
        boolean result = false;
        // Back cancels the switch and is consumed, while other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
        	demo.switchLedouSdkCancle(handler);
            dialog.dismiss();
            result = true;
        }
        return result;
    }
}
