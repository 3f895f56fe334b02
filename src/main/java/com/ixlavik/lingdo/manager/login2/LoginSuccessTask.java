/*
 * Runs on the chooser's handler after the session request succeeds; it builds the login result
 * bundle, updates SettingsStore and notifies listeners. In normal mode the open and session ids
 * come from the SocialLoginId response. In local mode they come from the stored account's player,
 * and the response object is not read. The result is SHIFT if the chooser's last plugin code was
 * SHIFT, otherwise OK.
 */
package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.calbedex.track.CalbeDexAPI;
import com.ixlavik.lingdo.common.data.DataBundle;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.bean.SocialLoginId;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.plugin.PluginResult;

final class LoginSuccessTask implements Runnable {
	final LoginCallback loginCallback;
	final Object result;

	LoginSuccessTask(LoginCallback loginCallback, Object result) {
		this.loginCallback = loginCallback;
		this.result = result;
	}

	@Override
	public final void run() {
		DataBundle dataIxlavik = new DataBundle();
		SocialLoginId id = null;
		// A null channel becomes an empty extra_info string, so the key is always present.
		if (loginCallback.owner.channel == null) {
			dataIxlavik.put("extra_info", "");
		} else {
			dataIxlavik.put("extra_info", loginCallback.owner.channel);
		}
		if (!SettingsStore.getInstance().isLocalMode()) {
			id = (SocialLoginId) result;
			dataIxlavik.put("open_id", id.openid);
			dataIxlavik.put("session_id", id.sessionid);
		} else {
			dataIxlavik.put("open_id",
					loginCallback.owner.session.account.player.open_id);
			dataIxlavik.put("session_id",
					loginCallback.owner.session.account.player.session_id);
			SettingsStore.getInstance().put("openid",
					loginCallback.owner.session.account.player.open_id);
		}
		dataIxlavik.put("game_id", loginCallback.owner.session.account.game.id);

		PluginResult pluginResult;
		if (loginCallback.owner.state == PluginResult.ResultCode.SHIFT.ordinal()) {
			pluginResult = new PluginResult(PluginResult.ResultCode.SHIFT,
					dataIxlavik);
		} else {
			pluginResult = new PluginResult(PluginResult.ResultCode.OK,
					dataIxlavik);
		}

		if (!SettingsStore.getInstance().isLocalMode()) {
			// The player switch and session start are reported only when isActivation is not
			// "true". An exception from the analytics call is swallowed, so the login continues.
			if (!SettingsStore.getInstance().getValue("isActivation")
					.equals("true")) {
				loginCallback.owner.reportPlayerSwitch(
						loginCallback.owner.session.account.player.id,
						id.openid, loginCallback.owner.session.account.game.id);
				try {
					CalbeDexAPI
							.onSessionStartEvent(loginCallback.owner.session.account.player.id);
				} catch (Exception e) {

				}
			}
			SettingsStore.getInstance().put("userid",
					loginCallback.owner.session.account.player.id);
			SettingsStore.getInstance().put("openid", id.openid);
		}
		SettingsStore.getInstance().put("gameid",
				loginCallback.owner.session.account.game.id);
		Log.d("LoginChoose",
				"mLoginCtrl.getAccount().player.id/mLoginCtrl.getAccount().game.id"
						+ loginCallback.owner.session.account.player.id + "/"
						+ loginCallback.owner.session.account.game.id);

		loginCallback.owner.notifyLoginListeners();

		// A false return means no shift handler took the result, so it is delivered here. When it
		// returns true, LoginShiftHandler decides whether the result is delivered.
		boolean hasShift = ChannelManager.getInstance().tryHandle(
				new LoginShiftHandler(this, pluginResult));
		if (!hasShift) {
			if (loginCallback.owner.loginCallback != null) {
				loginCallback.owner.loginCallback.onHandlePluginResult(pluginResult);
			}
		}
		// In local mode userid is not set above. PlayerIdTask runs synchronously here, and
		// PlayerIdCallback stores the fetched player id as userid.
		if (SettingsStore.getInstance().isLocalMode()) {
			loginCallback.owner.new PlayerIdTask(loginCallback.owner.channel)
					.run();
		}
	}
}
