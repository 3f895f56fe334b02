/*
 * Handles a channel login plugin's result for LoginChooser and picks the next step. On OK or SHIFT
 * it reuses the token pair cached in AccountStore for the channel user id, if there is one;
 * otherwise it requests OAuth with the plugin message. WAIT, ERROR and any other code map to login
 * states 3, 5 and 1.
 */
package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.Map;

final class LoginResultHandler implements PluginCallback {
	final LoginChooser owner;
	
	LoginResultHandler(LoginChooser owner) {
		this.owner = owner;
	}

	@Override
	public final void onHandlePluginResult(PluginResult res) {
		Log.d("LoginChoose",
				"LoginPrh->res.getCode():" + res.getCode());

		// The ordinal is kept so LoginSuccessTask can later tell a SHIFT login from an OK one.
		owner.state = res.getCode().ordinal();
		if (res.getCode() == PluginResult.ResultCode.OK
				|| res.getCode() == PluginResult.ResultCode.SHIFT) {
			String msg = res.getMessage();
			Logger.debug("LoginChoose", "msg:" + msg);
			ChannelManager.getInstance().setMessage(msg);
			Map userInfo = ChannelManager.getInstance()
					.getUserInfo();
			if (userInfo != null && userInfo.containsKey("id")) {
				Map<String, String> cache = AccountStore.getInstance(
						owner.context).loadAccount(
						(String) userInfo.get("id"));
				if (cache != null) {
					String accessToken = cache.get("token");
					String tokenSecret = cache.get("secret");
					owner.loginWithSession(accessToken,
							tokenSecret, new OauthErrorHandler(this, msg));
				} else {
					owner.requestIdsOauth(msg);
				}
			} else {
				owner.requestIdsOauth(msg);
			}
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
