/*
 * Runnable that reports an ERROR result carrying errorCode to the owner's loginCallback, and does
 * nothing if no callback is set.
 */
package com.ixlavik.lingdo.manager.login2;

import com.ixlavik.lingdo.plugin.PluginResult;

final class LoginErrorNotifier implements Runnable {
	final LoginChooser owner;
	final int errorCode;

	LoginErrorNotifier(LoginChooser owner, int errorCode) {
		this.owner = owner;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		if (owner.loginCallback != null) {
			owner.loginCallback.onHandlePluginResult(new PluginResult(
					PluginResult.ResultCode.ERROR, errorCode));
		}
	}
}
