/*
 * Posts the current player id, read from the plugin's account when run, to oauth/unauthenticate
 * with a 15 second timeout. The parsed reply becomes an ERROR or OK PluginResult carrying its text
 * for the callback. Unlike CheckUidTask, a null callback drops the result without logging.
 */
package com.ixlavik.lingdo.usernoui;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ResponseParser;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.HashMap;

final class LogoutTask implements Runnable {
	
	 LogoutTask(UserLoginPlugin plugin, PluginCallback pluginHandler) {
		 this.plugin = plugin;
		callback = pluginHandler;
	}

	@Override
	public final void run() {
		final HashMap params = new HashMap();
		// plugin.account must be set before this task runs; getPlayerId is called on it here and
		// again for the log line.
		params.put("playerId", plugin.account.getPlayerId());

		final String url = DomainConfig.baseUrl + "oauth/unauthenticate";

		Logger.info(TAG, "ledouNoUiAccountLogout url:" + url + ",userid:"
				+ plugin.account.getPlayerId());

		final HttpClient.Builder httpBuilder = new HttpClient.Builder();
		httpBuilder.setMethod("POST");
		httpBuilder.setFlags(257);
		httpBuilder.setTimeout(15000L);
		httpBuilder.setUrl(url);

		httpBuilder.setParams(params);

		final HttpResponse httpResponse = httpBuilder.build().execute(
				HttpClient.getDefaultConfig());
		final ResponseParser parser = new ResponseParser(httpResponse);
		final Object parsedObj = parser.parse(null);
		
		Logger.info(TAG, "logout respon:" + parsedObj.toString());

		PluginResult result = null;
		// Any parsed object that is not an ErrorInfo counts as a successful logout, and its string
		// form is passed on.
		if (parsedObj instanceof ErrorInfo) {

			final ErrorInfo error = (ErrorInfo) parsedObj;
			if (callback != null) {
				result = new PluginResult(PluginResult.ResultCode.ERROR,
						error.toString());
				callback.onHandlePluginResult(result);
			}
		} else {
			if (callback != null) {
				result = new PluginResult(PluginResult.ResultCode.OK,
						parsedObj.toString());
				callback.onHandlePluginResult(result);
			}
		}
	}

	private static final String TAG = "UserLoginPlugin";
	final PluginCallback callback;
	final UserLoginPlugin plugin;
}
