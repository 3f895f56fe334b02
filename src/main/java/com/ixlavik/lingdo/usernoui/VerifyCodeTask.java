/*
 * Fetches the getpic resource with a GET that sends the device udid as verifyid, using a 15 second
 * timeout. The parsed object itself, not its string form, goes to the callback inside an OK or
 * ERROR PluginResult.
 */
package com.ixlavik.lingdo.usernoui;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ResponseParser;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.HashMap;

final class VerifyCodeTask implements Runnable{
		
	VerifyCodeTask(UserLoginPlugin plugin, PluginCallback pluginHandler) {
		this.plugin = plugin;
		callback = pluginHandler;
	}
	
	public final void run() {

		final HashMap params = new HashMap();
		String udid = SettingsStore.getInstance().getUdid();
		params.put("verifyid", udid);

		final String url = DomainConfig.baseUrl + "getpic";

		Logger.info(TAG, "getVerifyCode url:" + url);

		final HttpClient.Builder httpBuilder = new HttpClient.Builder();
		httpBuilder.setMethod("GET");
		httpBuilder.setFlags(16777216);
		httpBuilder.setTimeout(15000L);
		httpBuilder.setUrl(url);

		httpBuilder.setParams(params);

		final HttpResponse httpResponse = httpBuilder.build().execute(
				HttpClient.getDefaultConfig());
		final ResponseParser parser = new ResponseParser(httpResponse);
		// Uses the no-argument parse, while the other tasks pass null.
		final Object parsedObj = parser.parse();

		PluginResult result = null;
		// An ErrorInfo becomes an ERROR result wrapping that ErrorInfo object, and any other
		// parsed object becomes an OK result. With a null callback the result is discarded.
		if (parsedObj instanceof ErrorInfo) {
			final ErrorInfo error = (ErrorInfo) parsedObj;
			if (callback != null) {
				result = new PluginResult(PluginResult.ResultCode.ERROR, error);
				callback.onHandlePluginResult(result);
			}
		} else {
			if (callback != null) {
				result = new PluginResult(PluginResult.ResultCode.OK, parsedObj);
				callback.onHandlePluginResult(result);
			}
		}
	}

	private static final String TAG = "UserLoginPlugin";
	final PluginCallback callback;
	final UserLoginPlugin plugin;
}
