/*
 * Handles the player id request made by LoginChooser's PlayerIdTask. On success it stores the id
 * both in the task and as userid. While isActivation is not "true", it also reports a player
 * switch using the stored idreamsky_openid and starts an analytics session. On failure it clears
 * succeeded and asks the task to schedule a retry.
 */
package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.calbedex.track.CalbeDexAPI;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.bean.SocialLoginId;
import com.ixlavik.lingdo.manager.login2.LoginChooser.PlayerIdTask;

final class PlayerIdCallback implements RequestCallback {
	final PlayerIdTask owner;
	
	PlayerIdCallback(PlayerIdTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onSuccess(Object obj) {
		Log.d("LoginChoose", "成功获取PlayerID");

		// succeeded is set true on success and false on failure, where a retry is scheduled.
		owner.succeeded = true;
		SocialLoginId id = (SocialLoginId) obj;
		owner.playerId = id.player_id;
		SettingsStore.getInstance().put("userid", owner.playerId);
		if (!SettingsStore.getInstance().getValue("isActivation")
				.equals("true")) {
			owner.chooser.reportPlayerSwitch(owner.playerId,
					(String) SettingsStore.getInstance().get("idreamsky_openid"),
					owner.chooser.session.account.game.id);
			// The wrapper keeps an exception from the analytics call from skipping the userid
			// write and debug log that follow.
			try {
				CalbeDexAPI.onSessionStartEvent(owner.playerId);
			} catch (Exception e) {

			}
		}
		SettingsStore.getInstance().put("userid", owner.playerId);
		Logger.debug("LoginChoose", "palyerID:" + owner.playerId);
	}

	@Override
	public final void onFail(ErrorInfo error) {
		Log.d("LoginChoose", "获取PlayerID失败 error:" + error);
		owner.succeeded = false;
		owner.scheduleRetry();
	}
}
