/*
 * Runs one signed HTTP request for ChannelManager on whatever thread executes it and reports the
 * parsed response to the callback. Each run builds the request from the fields given at
 * construction and signs it with the method and the final URL. A parsed ErrorInfo goes to onFail;
 * any other result first has its nickname stored in SettingsStore, when one can be read, and then
 * goes to onSuccess.
 */
package com.ixlavik.lingdo.manager.login;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.AuthSigner;
import com.ixlavik.lingdo.lib.core.ResponseParser;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class NicknameFetcher implements Runnable {
    final ChannelManager owner;
    final String httpMethod;
    final String url;
    final HashMap params;
    final RequestCallback callback;

    NicknameFetcher(ChannelManager owner, String httpMethod, String url, HashMap params,
                    RequestCallback callback) {
        this.owner = owner;
        this.httpMethod = httpMethod;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.setMethod(httpMethod);
        // relative paths are resolved against the base domain
        String requestUrl = url.startsWith("http")? url : DomainConfig.unionUrl
                + url;
        builder.setUrl(requestUrl);
        Logger.debug(owner.logTag,"url is :"+requestUrl);
        builder.setParams(params);
        builder.setTimeout(20000L);
        // The signature is computed from the resolved URL, so it must come after the domain prefix
        // is added; signing the relative path would sign a different string.
        builder.setHeader("Authorization", AuthSigner.sign(httpMethod, requestUrl));
        HttpResponse response = builder.build().execute(HttpClient.getDefaultConfig());
        Object result = new ResponseParser(response).parse(null);
        // Any ErrorInfo result goes to onFail; every other result counts as success.
        if (result instanceof ErrorInfo) {
            ErrorInfo failure = (ErrorInfo) result;
            if (callback != null) {
                callback.onFail(failure);
            }
        } else if (callback != null) {
            try {
                // The nickname is read only inside the callback check, so with a null callback a
                // successful response is dropped and no nickname is stored.
                JSONObject object = new JSONObject(result.toString());
                JSONObject resultObject = object.getJSONObject("result");
                String nicknamevalue = resultObject.getString("nickname");
                // The body is expected to be JSON with a result object holding a nickname string;
                // it is stored under nick_name and saved before onSuccess runs.
                SettingsStore.getInstance().put("nick_name", nicknamevalue);
                SettingsStore.getInstance().save();
            } catch (JSONException e) {
                Logger.debug("ApiPlugin",
                        "====no nickname=====");
            }
            callback.onSuccess(result);
        }
    }
}
