/*
 * Holds the logged-in account and persists the token pair, and starts login and open-id session
 * requests through HttpClient. saveToken writes the pair to UserPreferences and also to the shared
 * SettingsStore, where it marks the token as ready. The loggedIn flag is only set and read by
 * callers.
 */
package com.ixlavik.lingdo.manager.login2;

import android.content.Context;
import android.text.TextUtils;

import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.bean.Account;
import com.ixlavik.lingdo.manager.bean.SocialLoginId;

import java.util.HashMap;

public final class LoginAccountController {
	/**
	 * LoginSuccessTask dereferences account.player and account.game, so this must be set before a
	 * login success is handled.
	 */
	public Account account;
	UserPreferences tokenStore;
	private boolean loggedIn;

	LoginAccountController(Context context) {
		tokenStore = new UserPreferences(context);
	}

	public final void requestLogin(boolean silent, boolean forceBrowserLogin, String extraInfo, RequestCallback callback) {
		// silent and forceBrowserLogin are handed on as LoginRunnable's initialized and retryOn401;
		// the request runs on HttpClient's executor.
		HttpClient.getExecutor().execute(new LoginRunnable(this, silent, forceBrowserLogin, callback, extraInfo));
	}

	public final void saveToken(String token, String secret) {
		tokenStore.saveCredentials(token, secret);

		// is_token_ready is set true only here, and only after both values are stored.
		SettingsStore settings = SettingsStore.getInstance();
		settings.put("access_token", token);
		settings.put("token_secret", secret);
		settings.put("is_token_ready", Boolean.valueOf(true));
		settings.save();
	}

	public final void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public final boolean isLoggedIn() {
		return loggedIn;
	}

	public static void requestOpenIdSession(String playerId, String extraInfo,
			RequestCallback requestCallback) {
		// extraInfo is added only when it is neither null nor empty, which TextUtils.isEmpty
		// checks. player_id is always put, even when it is null.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("player_id", playerId);
		if (!TextUtils.isEmpty(extraInfo)) {
			map.put("extraInfo", extraInfo);
		}

		HttpClient.request("POST", "account/openid_sessionid", map,
				4353,
				SocialLoginId.class, requestCallback);
	}
	
	final Account getAccount() {
		return account;
	}
}
