/*
 * When the ad page closes, reports init success to the handler stored by setGamePauseHandler; if
 * none has been set, it only logs.
 */
package com.ixlavik.lingdo.channel;

import com.baidu.gamesdk.ActivityAdPage;
import com.ixlavik.lingdo.lib.utils.Logger;

final class AdPageCloseListener implements ActivityAdPage.Listener {
	final BaiduSdk sdk;

	AdPageCloseListener(BaiduSdk sdk) {
		this.sdk = sdk;
	}

	@Override
	public final void onClose() {
		Logger.debug(sdk.tag, "pause->onClose");
		if (sdk.gamePauseHandler != null) {
			sdk.initLedouSdkSuccess(sdk.gamePauseHandler);
		}
	}
}
