/*
 * Plugin callback for the channel login that records the result code as owner.state. On OK or
 * SHIFT it passes the plugin's data map and its login_oauth_url entry to postLoginRequest. WAIT,
 * ERROR and any other code map to login states 3, 5 and 1, and WAIT also clears the session's
 * logged-in flag.
 */
package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.HashMap;

final class UnolLoginResultHandler implements PluginCallback {
	final LoginChooser owner;

	UnolLoginResultHandler(LoginChooser owner) {
		this.owner = owner;
	}

	@Override
	public final void onHandlePluginResult(PluginResult res) {
		Log.d("LoginChoose", "LoginUnolPrh->res.getCode():"
				+ res.getCode());

		owner.state = res.getCode().ordinal();
		if (res.getCode() == PluginResult.ResultCode.OK
				|| res.getCode() == PluginResult.ResultCode.SHIFT) {
			String msg = res.getMessage();
			Logger.debug("LoginChoose", "msg:" + msg);
			// The data must be a HashMap of strings or the cast fails. It is also kept in
			// owner.extraInfo.
			owner.extraInfo = (HashMap<String, String>) res.getData();

			String loginRequest = owner.extraInfo
					.get("login_oauth_url");

			owner.postLoginRequest(loginRequest,
					owner.extraInfo);
		} else if (res.getCode() == PluginResult.ResultCode.WAIT) {
			owner.session.setLoggedIn(false);
			owner.notifyLoginState(3);
		} else if (res.getCode() == PluginResult.ResultCode.ERROR) {
			owner.notifyLoginState(5);
		} else {
			owner.notifyLoginState(1);
		}
	}
}
