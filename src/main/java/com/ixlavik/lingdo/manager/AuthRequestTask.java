/*
 * Runs one signed HTTP request and hands the parsed result to a RequestCallback. It resolves a
 * relative URL against DomainConfig.baseUrl and builds the request with a 20-second timeout and an
 * Authorization header signed over the method and the final URL. The request executes
 * synchronously inside run, and the parsed response goes to onFail or onSuccess; with a null
 * callback the result is dropped.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.AuthSigner;
import com.ixlavik.lingdo.lib.core.ResponseParser;

import java.util.HashMap;

final class AuthRequestTask implements Runnable {
    final JointManager manager;
    final String httpMethod;
    final String url;
    final HashMap params;
    final RequestCallback callback;

    AuthRequestTask(JointManager jointManager, String httpMethod, String url, HashMap params, RequestCallback callback) {
        this.manager = jointManager;
        this.httpMethod = httpMethod;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpClient.Builder builder = new HttpClient.Builder();
        builder.setMethod(httpMethod);
        String requestUrl;
        // Any URL starting with "http" (so "https" too) is used unchanged; anything else, e.g.
        // "payments/create", becomes baseUrl + "payments/create" with no separator inserted
        // between them.
        if (url.startsWith("http")) {
            requestUrl = url;
        } else {
            requestUrl = DomainConfig.baseUrl + url;
        }
        builder.setUrl(requestUrl);
        builder.setParams(params);
        builder.setTimeout(20000L);
        // The signature is computed over requestUrl after resolution, so the string signed is the
        // same string requested.
        builder.setHeader("Authorization", AuthSigner.sign(httpMethod, requestUrl));
        HttpResponse response = builder.build().execute(HttpClient.getDefaultConfig());
        // An ErrorInfo result goes to onFail, and any other result goes to onSuccess.
        Object result = new ResponseParser(response).parse(null);
        if (result instanceof ErrorInfo) {
            ErrorInfo requestError = (ErrorInfo) result;
            if (callback != null) {
                callback.onFail(requestError);
            }
        } else if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
