/*
 * Handles account switches started from the SDK float window; showLoginView registers it.
 */
package com.ixlavik.lingdo.channel;

import com.baidu.gamesdk.IResponse;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class SwitchAccountResponseHandler implements IResponse {
	final BaiduSdk sdk;
    final PluginCallback handler;
	
	SwitchAccountResponseHandler(BaiduSdk sdk, PluginCallback handler) {
		this.sdk = sdk;
		this.handler = handler;
	}
	
    @Override
    public final void onResponse(int resultCode, String resultDesc, Object extraData) {
    	Logger.debug(sdk.tag, "onResponse:" + resultCode);
    	// Code 0 rebuilds the login URL with the context stored by init and reports it as a
    	// switch. -21 clears the login flag and reports an error. Other codes report an error with
    	// a logout message, and isLogin keeps its value.
    	switch (resultCode) {
		case 0:
			sdk.loginRequestLeDou(sdk.context, handler, true);
			break;
		case -21:
			sdk.isLogin = false;
	        if (handler != null) {
	        	sdk.loginLedouSdkError(handler, "切换失败");
			}
			break;
        default:
            if (handler != null) {
            	sdk.loginLedouSdkError(handler, "切换失败，注销");
			}
       		break;
		}
	}

	private void handleSwitchResult(int resultCode) {
    	Logger.debug(sdk.tag, "onResponse:" + resultCode);
    	switch (resultCode) {
		case 0:
			sdk.loginRequestLeDou(sdk.context, handler, true);
			break;
		case -21:
			sdk.isLogin = false;
	        if (handler != null) {
	        	sdk.loginLedouSdkError(handler, "切换失败");
			}
			break;
        default:
            if (handler != null) {
            	sdk.loginLedouSdkError(handler, "切换失败，注销");
			}
       		break;
		}
	}
}
