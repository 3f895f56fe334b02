/*
 * Session-login callback used when a cached token pair was tried. On ERROR it falls back to a
 * fresh OAuth request with the saved plugin message; other codes are ignored.
 */
package com.ixlavik.lingdo.manager.login2;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

final class OauthErrorHandler implements PluginCallback {
	final LoginResultHandler loginHandler;
	final String message;

	OauthErrorHandler(LoginResultHandler loginHandler, String message) {
		this.loginHandler = loginHandler;
		this.message = message;
	}

	@Override
	public final void onHandlePluginResult(PluginResult res) {
		if (res.getCode() == PluginResult.ResultCode.ERROR) {
			loginHandler.owner.requestIdsOauth(message);
		}
	}
}
