/*
 * Sends a signed request for the user login plugin. A relative URL is resolved against the base
 * URL, an Authorization header built by AuthSigner from the method and full URL is added, and the
 * request runs with a 20 second timeout. An exception during execution becomes an ErrorInfo with
 * code 603, and a parsed ErrorInfo goes to onFail. On success, the result.nickname field, when
 * present, is saved to SettingsStore before onSuccess receives the parsed object.
 */
package com.ixlavik.lingdo.usernoui;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ResponseParser;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.core.AuthSigner;
import com.ixlavik.lingdo.lib.http.HttpRequest;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class OauthRequestTask implements Runnable {

	OauthRequestTask(final UserLoginPlugin plugin,
			final String httpMethod, final String url,
			final HashMap params, final RequestCallback listener) {
		
		this.plugin = plugin;
		this.httpMethod = httpMethod;
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public final void run() {

		final HttpClient.Builder httpBuilder = new HttpClient.Builder();
		httpBuilder.setMethod(httpMethod);
		
		//判断requestUrl
		String requestUrl = null;
		// Any URL beginning with http, including https, is used as given; otherwise it is a path,
		// so "user/info" becomes baseUrl + "user/info".
		if(url.startsWith("http")){
			requestUrl = url;
		}else{
			requestUrl = DomainConfig.baseUrl + url;
		}
		Logger.info(TAG, "requestOauth url:" + requestUrl);

		httpBuilder.setUrl(requestUrl);
	
		httpBuilder.setParams(params);
	
		httpBuilder.setTimeout(20000L);
		
		// The signature covers the resolved URL, so it must be computed after requestUrl is
		// chosen.
		String header = AuthSigner.sign(httpMethod, requestUrl);
		
		httpBuilder.setHeader("Authorization", header);
		
		httpBuilder.setFlags(16777216);
		
		final HttpRequest request = httpBuilder.build();
		
		HttpResponse httpResponse = null;
		
		try {
			httpResponse = request
					.execute(HttpClient.getDefaultConfig());
		} catch (Exception e) {
			
			Logger.info(TAG, "request.makeRequest exception:" + e.getMessage());
			
			if (listener != null) {
				final ErrorInfo errorInfo = new ErrorInfo();
				errorInfo.code = 603;
				errorInfo.message = "request url Illegal";
				listener.onFail(errorInfo);
			}
		}
		
		// A null response means the exception branch has already reported failure, so nothing more
		// is sent.
		if (httpResponse != null) {

			final ResponseParser parser = new ResponseParser(httpResponse);

			final Object parsedObj = parser.parse(null);

			if (parsedObj instanceof ErrorInfo) {
				final ErrorInfo errorInfo = (ErrorInfo) parsedObj;
				if (listener != null) {
					listener.onFail(errorInfo);
				}
			} else {
				if (listener != null) {

					String nickName = "";
					try {
						final JSONObject json = new JSONObject(parsedObj.toString());

						final JSONObject result = json.getJSONObject("result");
						nickName = result.getString("nickname");
	
						SettingsStore.getInstance().put("nick_name", nickName);
						SettingsStore.getInstance().save();
					} catch (JSONException e) {
						Logger.info("ApiPlugin", "====no nickname=====");
					}

					listener.onSuccess(parsedObj);
				}
			}
		}
	}

	private static final String TAG = "UserLoginPlugin";
	final RequestCallback listener;
	final UserLoginPlugin plugin;
	final HashMap params;
	final String httpMethod;
	final String url;
}
