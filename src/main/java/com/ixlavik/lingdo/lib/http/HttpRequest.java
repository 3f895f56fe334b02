/*
 * Holds one HTTP call's data and turns it into an okhttp Request when execute is given a client.
 * Params become query parameters or form fields through String.valueOf, and the caller's headers
 * are copied in. When the FLAG_OAUTH bit is set, the Authorization header is set last, so it
 * replaces any caller header of that name. The body is read fully inside try-with-resources, so
 * the connection is closed before the HttpResponse is returned.
 */
package com.ixlavik.lingdo.lib.http;

import com.ixlavik.lingdo.lib.core.AuthSigner;
import com.ixlavik.lingdo.lib.core.HttpClient;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One request built by HttpClient.Builder. GET sends the params in the query, any other method as
 * a form body.
 */
public final class HttpRequest {
    private final String method;
    private final String url;
    private final Map<String, ?> params;
    private final Map<String, String> headers;
    /**
     * In milliseconds; zero or below keeps the client's own timeouts.
     */
    private final long timeout;
    private final int flags;

    public HttpRequest(String method, String url, Map<String, ?> params, Map<String, String> headers,
                       long timeout, int flags) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.timeout = timeout;
        this.flags = flags;
    }

    /**
     * Runs on the calling thread. An illegal url throws; a failed connection gives statusCode -1.
     */
    public HttpResponse execute(OkHttpClient client) {
        Request.Builder builder = new Request.Builder();
        // Compared ignoring case, so "get" also takes the query path.
        if ("GET".equalsIgnoreCase(method)) {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    // A null value is sent as the text "null"; for example {page=2} gives ?page=2.
                    query.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            builder.url(query.build()).get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            // A null params map still sends an empty form body.
            builder.url(url).method(method.toUpperCase(), form.build());
        }
        for (Map.Entry<String, String> e : headers.entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        if ((flags & HttpClient.FLAG_OAUTH) != 0) {
            // Gets the method and the url as given, without the query built above.
            builder.header("Authorization", AuthSigner.sign(method, url));
        }
        if (timeout > 0) {
            // Builds a one-off client with these timeouts; the passed client keeps its own.
            client = client.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            // Non-2xx answers also land here with their real code, so callers must check
            // statusCode.
            return new HttpResponse(response.code(), response.body().string());
        } catch (IOException e) {
            return new HttpResponse(-1, null);
        }
    }
}
