/*
 * Dialog button handler that returns a fixed test login URL, built around the current channel id,
 * to the plugin handler as a successful account switch, then dismisses the dialog.
 */
package com.ixlavik.lingdo.channel;

import android.content.DialogInterface;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.HashMap;

final class TestLoginDialogListener implements DialogInterface.OnClickListener {
	final SdkPluginDemo demo;
    final PluginCallback handler;
	
	TestLoginDialogListener(SdkPluginDemo demo, PluginCallback handler) {
		this.demo = demo;
		this.handler = handler;
	}
	
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String url = "sns/ChannelLogin?channel_id=" + SettingsStore.getInstance().getChannelId() + "&channel_en_name=test&channel_version=1.0&sign=ef3eae3af4a9218d&imei=862845022982884&udid=00000000-3dc7-ef39-331c-0c2b0033c588&uid=34536434645645&token=7f34536434645645";
        // The URL goes under login_oauth_url, the same key loginRequestLeDou fills for real
        // logins.
        HashMap<String, String> map = new HashMap<String, String>(1);
        map.put("login_oauth_url", url);
        demo.switchLedouSdkSuccess(handler, map);
        dialog.dismiss();
    }
}
