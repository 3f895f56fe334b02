/*
 * Translates the Baidu payment result code into one of three plugin outcomes on the handler passed
 * from pay; resultDesc is only logged.
 */
package com.ixlavik.lingdo.channel;

import com.baidu.gamesdk.IResponse;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class PayResponseHandler implements IResponse {
	final BaiduSdk sdk;
    final PluginCallback handler;
	
	PayResponseHandler(BaiduSdk sdk, PluginCallback handler) {
		this.sdk = sdk;
		this.handler = handler;
	}
	
	@Override
    public final void onResponse(int resultCode, String resultDesc, Object extraData) {
		Logger.debug(sdk.tag, "pay->resultDesc:" + resultDesc + "--resultCode:" + resultCode);
	    // 0 reports success, -30 and -32 both report cancel, and -31 reports error. Any other
	    // code, or a null handler, produces no callback, so the caller receives no result for that
	    // payment.
	    switch (resultCode) {
	    case 0:
	        if (handler != null) {
	        	sdk.payLedouSdkSuccess(handler);
			}
	        break;
	    case -30:
	        if (handler != null) {
	        	sdk.payLedouSdkCancel(handler);
			}
	        break;
	    case -31:
	        if (handler != null) {
	        	sdk.payLedouSdkError(handler);
			}
	        break;
	    case -32:
	        if (handler != null) {
	        	sdk.payLedouSdkCancel(handler);
			}
	        break;
	    default:
	        break;
	    }
	}
	
	private void handlePayResult(int resultCode, String resultDesc) {
		Logger.debug(sdk.tag, "pay->resultDesc:" + resultDesc + "--resultCode:" + resultCode);
	    switch (resultCode) {
	    case 0:
	        if (handler != null) {
	        	sdk.payLedouSdkSuccess(handler);
			}
	        break;
	    case -30:
	        if (handler != null) {
	        	sdk.payLedouSdkCancel(handler);
			}
	        break;
	    case -31:
	        if (handler != null) {
	        	sdk.payLedouSdkError(handler);
			}
	        break;
	    case -32:
	        if (handler != null) {
	        	sdk.payLedouSdkCancel(handler);
			}
	        break;
	    default:
	        break;
	    }
	}
}
