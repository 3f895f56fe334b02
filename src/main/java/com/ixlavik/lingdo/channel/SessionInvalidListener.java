/*
 * Handles the SDK session-invalid event registered in showLoginView: code 0 reports a logout to
 * the handler, and other codes are only logged.
 */
package com.ixlavik.lingdo.channel;

import android.util.Log;

import com.baidu.gamesdk.IResponse;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class SessionInvalidListener implements IResponse {
	final BaiduSdk sdk;
    final PluginCallback handler;
	
	SessionInvalidListener(BaiduSdk sdk, PluginCallback handler) {
		this.sdk = sdk;
		this.handler = handler;
	}
	
    @Override
    public final void onResponse(int code, String message, Object data) {
        // The cast to Void succeeds only when data is null, since Void has no instances.
        Void extraData = (Void) data;
        Log.i(sdk.tag, "百度会话失效:" + code + "/" + message + "/" + extraData);
        if (code == 0) {
            sdk.logoutLedouSdk(handler);
        }
    }

	private void handleSessionInvalid(int code, String message, Void extraData) {
        Log.i(sdk.tag, "百度会话失效:" + code + "/" + message + "/" + extraData);
        if (code == 0) {
            sdk.logoutLedouSdk(handler);
        }
	}
}
