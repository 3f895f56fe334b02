/*
 * Builds an OkHttp client with 20-second connect and read timeouts and installs it into
 * OkHttpUtils. It also runs requests prepared by HttpRequestBuilder through OkHttpUtils's shared
 * instance. execute builds the RequestCall and prepares it with the callback. It then fires the
 * static Callback.onBefore hook when a callback exists and hands the call to OkHttpUtils. cancel
 * drops pending requests by their tag.
 */
package com.ixlavik.lingdo.lib.okhttp;

import com.ixlavik.lingdo.lib.okhttp.zhy.OkHttpUtils;
import com.ixlavik.lingdo.lib.okhttp.zhy.callback.Callback;
import com.ixlavik.lingdo.lib.okhttp.zhy.request.RequestCall;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpExecutor {
    /**
     * 20000 ms, used for both the connect and the read timeout in buildClient.
     */
    private static final int TIMEOUT_MS = 20000;
    private static List<String> cancelTags = null;

    public static final String TAG = "HttpManager";

    public static final String EMPTY_TAG = "";

    private HttpExecutor() {}

    /**
     * Builds from a fresh builder; the client is kept only through the OkHttpUtils.initClient call
     * inside buildClient.
     */
    private static void createDefaultClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        buildClient(builder);
    }

    /**
     * newBuilder keeps the given client's other settings and replaces only the two timeouts.
     */
    private static OkHttpClient rebuildClient(OkHttpClient client) {
        OkHttpClient.Builder builder = client.newBuilder();
        return buildClient(builder);
    }

    private static OkHttpClient buildClient(OkHttpClient.Builder builder) {
        OkHttpClient client = builder
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .build();
        // Installs the client globally, so later execute and cancel calls go through this client
        // and its timeouts.
        OkHttpUtils.initClient(client);
        return client;
    }

    /**
     * callback may be null. call.buildCall(callback) still runs in that case, but the static onBefore() runs only
     * when a callback is given.
     */
    public static void execute(HttpRequestBuilder builder, Callback callback) {
        RequestCall call = builder.build();
        // The call is prepared with the callback before it is passed to OkHttpUtils below.
        call.buildCall(callback);
        if (callback != null) Callback.onBefore();
        OkHttpUtils.getInstance().execute(call, callback);
    }

	private static void cancel(Object tag) {
		// A null tag is ignored rather than passed to cancelTag.
		if (tag != null) {
			OkHttpUtils.getInstance().cancelTag(tag);
		}
	}
}
