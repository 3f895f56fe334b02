/*
 * Maps the Baidu login result to the plugin handler. Code 0 builds the login URL through
 * loginRequestLeDou, which reports login success, -20 reports a cancel message, and anything else
 * reports a failure message.
 */
package com.ixlavik.lingdo.channel;

import android.content.Context;

import com.baidu.gamesdk.IResponse;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class LoginResponseHandler implements IResponse {
	final BaiduSdk sdk;
    final Context context;
    final PluginCallback handler;
	
	LoginResponseHandler(BaiduSdk sdk, Context context, PluginCallback handler) {
		this.sdk = sdk;
		this.context = context;
		this.handler = handler;
	}
	
    @Override
    public final void onResponse(int resultCode, String resultDesc, Object extraData) {
    	Logger.debug(sdk.tag, "onResponse resultCode:" + resultCode);
    	switch (resultCode) {
		case 0:
			sdk.loginRequestLeDou(context, handler, false);
			break;
		// Cancel clears the shared login flag whether or not a handler exists, so the float window
		// stays hidden.
		case -20:
			sdk.isLogin = false;
			if (handler != null) {
				sdk.loginLedouSdkError(handler, "取消登录");
			}
			break;
        default:
            // Here the flag is cleared only alongside reporting, so with a null handler it keeps
            // its previous value.
            if (handler != null) {
            	sdk.loginLedouSdkError(handler, "登录失败");
            	sdk.isLogin = false;
			}
       		break;
		}
	}
	
	private void handleLoginResult(int resultCode) {
    	Logger.debug(sdk.tag, "onResponse resultCode:" + resultCode);
    	switch (resultCode) {
		case 0:
			sdk.loginRequestLeDou(context, handler, false);
			break;
		case -20:
			sdk.isLogin = false;
			if (handler != null) {
				sdk.loginLedouSdkError(handler, "取消登录");
			}
			break;
        default:
            if (handler != null) {
            	sdk.loginLedouSdkError(handler, "登录失败");
            	sdk.isLogin = false;
			}
       		break;
		}
	}
}
