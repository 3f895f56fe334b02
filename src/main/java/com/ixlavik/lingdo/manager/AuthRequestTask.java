package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.net.HttpRequest;
import com.ixlavik.lingdo.lib.net.RequestCallback;
import com.ixlavik.lingdo.lib.net.RequestError;
import com.ixlavik.lingdo.lib.net.RequestSigner;
import com.ixlavik.lingdo.lib.net.ResponseParser;

import java.util.HashMap;

/**
 * Builds, signs and runs one HTTP request on the current thread, then reports the parsed result to
 * callback on that same thread. A null callback drops the result.
 */
final class AuthRequestTask implements Runnable {
    final JointManager manager;
    final String httpMethod;
    final String url;
    final HashMap params;
    final RequestCallback callback;

    AuthRequestTask(JointManager jointManager, String str, String str2, HashMap hashMap, RequestCallback requestCallback) {
        this.manager = jointManager;
        this.httpMethod = str;
        this.url = str2;
        this.params = hashMap;
        this.callback = requestCallback;
    }

    @Override
    public final void run() {
        HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.method(httpMethod);
        String str;
        // A url beginning with "http" is used as is. Otherwise it is appended to baseUrl, so
        // "payInfos" becomes baseUrl + "payInfos".
        if (url.startsWith("http")) {
            str = url;
        } else {
            str = DomainConfig.baseUrl + url;
        }
        builder.url(str);
        builder.params(params);
        builder.timeout(20000L);
        // The signature covers the method and the resolved URL, so it must be computed after the
        // URL is chosen.
        builder.header("Authorization", RequestSigner.sign(httpMethod, str));
        HttpResponse response = builder.build().execute(HttpRequest.getClient());
        // A RequestError result goes to onFail, and any other result goes to onSuccess.
        Object parse = new ResponseParser(response).parse((Class) null);
        if (parse instanceof RequestError) {
            RequestError requestError = (RequestError) parse;
            if (callback != null) {
                callback.onFail(requestError);
            }
        } else if (callback != null) {
            callback.onSuccess(parse);
        }
    }
}
