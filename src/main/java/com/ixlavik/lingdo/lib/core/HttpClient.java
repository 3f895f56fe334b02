package com.ixlavik.lingdo.lib.core;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.http.HttpRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

/**
 * The blocking HTTP client: builds requests, runs them on its executor and hands the parsed result
 * to a RequestCallback.
 */
public final class HttpClient {
    /** Sign the request with the stored OAuth token. */
    public static final int FLAG_OAUTH = 0x1;
    /** Relative paths resolve against DomainConfig.secureUrl (feedUrl without a url flag). */
    public static final int FLAG_SECURE_URL = 0x10;
    /** Relative paths resolve against DomainConfig.payUrl; wins over FLAG_SECURE_URL. */
    public static final int FLAG_PAY_URL = 0x100000;

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpClient");
        t.setDaemon(true);
        return t;
    });

    private HttpClient() {
    }

    public static OkHttpClient getDefaultConfig() {
        return CLIENT;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * Absolute http(s) urls are kept; a relative path is appended to the base url the flags pick.
     */
    public static String resolveUrl(String path, int flags) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base;
        if ((flags & FLAG_PAY_URL) != 0) {
            base = DomainConfig.payUrl;
        } else if ((flags & FLAG_SECURE_URL) != 0) {
            base = DomainConfig.secureUrl;
        } else {
            base = DomainConfig.feedUrl;
        }
        return base == null ? path : base + path;
    }

    /**
     * Runs the request on the executor and calls back there: onSuccess with the bean of type (the
     * raw body when type is null), onFail with the ErrorInfo.
     */
    public static void request(final String method, final String path, final Map<String, ?> params,
                               final int flags, final Class<?> type, final RequestCallback callback) {
        EXECUTOR.execute(() -> {
            Builder builder = new Builder();
            builder.setMethod(method);
            builder.setUrl(resolveUrl(path, flags));
            builder.setParams(params);
            builder.setFlags(flags);
            builder.setTimeout(20000L);
            Object result = new ResponseParser(builder.build().execute(CLIENT)).parse(type);
            if (callback == null) {
                return;
            }
            if (result instanceof ErrorInfo) {
                callback.onFail((ErrorInfo) result);
            } else {
                callback.onSuccess(result);
            }
        });
    }

    public static final class Builder {
        private String method = "GET";
        private String url;
        private Map<String, ?> params;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private long timeout;
        private int flags;

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setParams(Map<String, ?> params) {
            this.params = params;
            return this;
        }

        public Builder setHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder setTimeout(long timeoutMs) {
            this.timeout = timeoutMs;
            return this;
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(method, url, params, headers, timeout, flags);
        }
    }
}
