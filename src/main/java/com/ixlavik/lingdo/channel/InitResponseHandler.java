/*
 * Receives the Baidu SDK init result and forwards it to the plugin handler: code 0 counts as
 * success, and any other code as error.
 */
package com.ixlavik.lingdo.channel;

import android.app.Activity;
import android.content.Context;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class InitResponseHandler implements IResponse {
	final BaiduSdk sdk;
    final Context context;
    final PluginCallback handler;
	
	InitResponseHandler(BaiduSdk sdk, Context context, PluginCallback handler) {
		this.sdk = sdk;
		this.context = context;
		this.handler = handler;
	}
	
    @Override
    public final void onResponse(int resultCode, String resultDesc, Object extraData) {
    	Logger.debug(sdk.tag, "onResponse resultCode:" + resultCode);
    	// On success the announcement info is requested before success is reported, and the stored
    	// context must be an Activity for that cast. With a null handler the announcement request
    	// still runs, but nothing is reported.
    	switch (resultCode) {
		case 0:
	        BDGameSDK.getAnnouncementInfo((Activity)context);
            if (handler != null) {
            	sdk.initLedouSdkSuccess(handler);
			}
			break;

		default:
            if (handler != null) {
            	sdk.initLedouSdkError(handler);
			}
			break;
		}
	}
	
	private void handleInitResult(int resultCode) {
    	Logger.debug(sdk.tag, "onResponse resultCode:" + resultCode);
    	switch (resultCode) {
		case 0:
	        BDGameSDK.getAnnouncementInfo((Activity)context); 
            if (handler != null) {
            	sdk.initLedouSdkSuccess(handler);
			}
			break;

		default:
            if (handler != null) {
            	sdk.initLedouSdkError(handler);
			}
			break;
		}
	}

	public interface Callback {
		void onCallback();
	}

	public interface Listener {
		void onEvent();
	}

	public interface Action {
		void perform();
	}
}
