package com.ixlavik.lingdo.manager.login2;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

/**
 * Hears the channel's user info; on OK the player id is requested with the answered message.
 */
final class FetchPlayerIdCallback implements PluginCallback {
	final LoginChooser owner;

	FetchPlayerIdCallback(LoginChooser owner) {
		this.owner = owner;
	}

	@Override
	public final void onHandlePluginResult(PluginResult res) {
		if (res.getCode() == PluginResult.ResultCode.OK) {
			owner.new PlayerIdTask(res.getMessage()).run();
		}
	}
}
