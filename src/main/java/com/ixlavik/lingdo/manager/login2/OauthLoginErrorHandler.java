package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.manager.JointManager;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

final class OauthLoginErrorHandler implements PluginCallback {
	final OauthCallback oauthCallback;

	OauthLoginErrorHandler(OauthCallback oauthCallback) {
		this.oauthCallback = oauthCallback;
	}

	@Override
	public final void onHandlePluginResult(PluginResult res) {
		// Only ERROR is handled; its data must be an ErrorInfo, whose message is toasted before
		// error 5 is reported. Other statuses do nothing.
		if (res.getCode() == PluginResult.ResultCode.ERROR) {
			ErrorInfo error = (ErrorInfo) res.getData();
			JointManager.getInstance().makeToast(error.message);
			oauthCallback.owner.notifyLoginState(5);
			Log.e("LoginChoose",
					"requestIdsOauth->login->onHandlePluginResult:" + error);
		}
	}
}
