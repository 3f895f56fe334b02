/*
 * Lets the SDK's exit flow report back: once the game exit is confirmed, it calls
 * exitLedouSdkDirect on the handler, skipping that when the handler is null.
 */
package com.ixlavik.lingdo.channel;

import com.baidu.gamesdk.OnGameExitListener;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class GameExitListener implements OnGameExitListener {
	final BaiduSdk sdk;
    final PluginCallback handler;
	
	GameExitListener(BaiduSdk sdk, PluginCallback handler) {
		this.sdk = sdk;
		this.handler = handler;
	}
	
    @Override
    public final void onGameExit() {
        if (handler != null) {
        	sdk.exitLedouSdkDirect(handler);
		}
    }
}
