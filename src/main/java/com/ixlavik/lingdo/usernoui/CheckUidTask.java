/*
 * Posts the game id and account uid to account/getPlayerId with a 15 second timeout and parses the
 * reply. The result goes to the given PluginCallback as an ERROR result carrying the error text,
 * or as an OK result carrying the response text. It reads gameId from the owning UserLoginPlugin
 * when run, not when built, so that field must be set before the task executes.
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

/**
 * Looks up the player id that belongs to an account uid for the current game.
 */
final class CheckUidTask implements Runnable {
	
	CheckUidTask(UserLoginPlugin plugin, String sdkuid,
			PluginCallback pluginHandler) {
		this.plugin = plugin;
		this.userId = sdkuid;
		callback = pluginHandler;
	}

	@Override
	public final void run() {

		final HashMap params = new HashMap();
		params.put("game_id", plugin.gameId);
		params.put("uid", userId);

		final String url = DomainConfig.baseUrl + "account/getPlayerId";

		Logger.info(TAG, "checkUid url:" + url + ",userId:" + userId
				+ ",gameid:" + plugin.gameId);

		final HttpClient.Builder httpBuilder = new HttpClient.Builder();
		httpBuilder.setMethod("POST");
		httpBuilder
				.setFlags(4353);
		httpBuilder.setTimeout(15000L);
		httpBuilder.setUrl(url);

		httpBuilder.setParams(params);

		// execute returns the response directly, so this call blocks until the reply arrives or
		// the 15000 ms timeout ends.
		final HttpResponse httpResponse = httpBuilder.build().execute(
				HttpClient.getDefaultConfig());
		final ResponseParser parser = new ResponseParser(httpResponse);
		final Object parsedObj = parser.parse(null);

		Logger.info(TAG, "checkUid respon:" + parsedObj.toString());

		PluginResult result = null;
		// An ErrorInfo from the parser marks failure; any other object is treated as success and
		// its toString becomes the result payload.
		if (parsedObj instanceof ErrorInfo) {

			final ErrorInfo error = (ErrorInfo) parsedObj;
			// A null callback is allowed: the result is dropped and only a log line is written.
			if (callback != null) {
				result = new PluginResult(PluginResult.ResultCode.ERROR,
						error.toString());
				callback.onHandlePluginResult(result);
			} else {
				Logger.info(TAG, "checkUid handler is null");
			}
		} else {
			if (callback != null) {
				result = new PluginResult(PluginResult.ResultCode.OK,
						parsedObj.toString());
				callback.onHandlePluginResult(result);
			} else {
				Logger.info(TAG, "checkUid handler is null");
			}
		}
	}

	private static final String TAG = "UserLoginPlugin";
	final PluginCallback callback;
	final UserLoginPlugin plugin;
	final String userId;
}
