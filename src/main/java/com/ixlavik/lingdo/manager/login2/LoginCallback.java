package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

final class LoginCallback implements RequestCallback {
	final LoginChooser owner;
	final PluginCallback listener;
	
	LoginCallback(LoginChooser owner, PluginCallback listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public final void onSuccess(Object obj) {
		// Success is posted to the owner's handler so LoginSuccessTask runs there; failure goes
		// straight to the listener as ERROR carrying the ErrorInfo.
		owner.handler.post(new LoginSuccessTask(this, obj));
	}

	@Override
	public final void onFail(ErrorInfo error) {
		Log.e("LoginChoose", "login:" + error);
		listener.onHandlePluginResult(new PluginResult(
				PluginResult.ResultCode.ERROR, error));
	}
}
