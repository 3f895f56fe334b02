/*
 * Receives the outcome of ChannelManager's shift handling after a login success. On OK it forwards
 * the held login result to the chooser's loginCallback, if one is set; any other code reports
 * login state 5.
 */
package com.ixlavik.lingdo.manager.login2;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

final class LoginShiftHandler implements PluginCallback {
	final LoginSuccessTask task;
	final PluginResult loginResult;

	LoginShiftHandler(LoginSuccessTask task, PluginResult loginResult) {
		this.task = task;
		this.loginResult = loginResult;
	}

	@Override
	public final void onHandlePluginResult(PluginResult res) {
		PluginResult.ResultCode resultCode = res.getCode();
		if (PluginResult.ResultCode.OK.equals(resultCode)) {
			if (task.loginCallback.owner.loginCallback != null) {
				task.loginCallback.owner.loginCallback
						.onHandlePluginResult(loginResult);
			}
		} else {
			task.loginCallback.owner.notifyLoginState(5);
		}
	}
}
