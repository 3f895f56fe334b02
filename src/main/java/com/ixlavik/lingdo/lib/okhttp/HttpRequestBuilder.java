/*
 * Collects the URL, method, headers, form parameters and files for one HTTP request and turns them
 * into an OkHttpUtils RequestCall. create resolves the URL against a base chosen by bit flags,
 * copies caller parameters as strings and adds the device ids nudid and udid. Callers may then
 * change the method and add headers before build. build adds User-Agent, then makes a form POST
 * carrying params and files, or a GET with params appended to the URL. buildOAuthSignature
 * produces an OAuth 1.0 HMAC-SHA1 Authorization value from SettingsStore credentials and the
 * current method and url.
 */
package com.ixlavik.lingdo.lib.okhttp;

import android.text.TextUtils;

import com.ixlavik.lingdo.lib.oauth.OAuthHelper;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.okhttp.utils.HttpUtil;
import com.ixlavik.lingdo.lib.okhttp.zhy.OkHttpUtils;
import com.ixlavik.lingdo.lib.okhttp.zhy.builder.GetBuilder;
import com.ixlavik.lingdo.lib.okhttp.zhy.builder.PostFormBuilder;
import com.ixlavik.lingdo.lib.okhttp.zhy.request.RequestCall;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpRequestBuilder {

    private static final String TAG = "HttpRequest";

    private static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";

    private boolean enabled;
    private String url;
    /**
     * Extra segment that build joins to url with a slash; null or empty leaves url as is.
     */
    private String path;
    /**
     * Handed to the request builder as its id only when positive.
     */
    private int retryCount;
    private HttpMethod method;
    /**
     * When non-null, set on the request so HttpExecutor's cancel can match it by tag.
     */
    private Object tag;
    private Map<String, String> headers;
    private Map<String, String> params;
    private Map<String, File> files;

    /**
     * Defaults to POST; create is the only public way to obtain an instance.
     */
    private HttpRequestBuilder(String url) {
        this.method = HttpMethod.POST;
        this.url = url;
        enabled = true;
        // Linked maps keep insertion order, so headers, parameters and files go out in the order
        // they were added.
        headers = new LinkedHashMap<>();
        params = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
    }

    /**
     * A relative path is joined to the base that baseUrl selects (see resolveUrl) with no separator
     * added, and is left bare when that base is null. Absolute http or https paths are used unchanged.
     */
    public static HttpRequestBuilder create(String path, HashMap<String, ?> params, int baseUrl) {
        String url = resolveUrl(path, baseUrl);

        HttpRequestBuilder builder = new HttpRequestBuilder(url);
        // A null or empty map skips the copy, but nudid and udid are still added below.
        if (params != null && params.size() > 0) {
            HashMap<String, String> paramsStr = new HashMap<String, String>();
            for (String key : params.keySet()) {
                if (key != null) {
                    // Null values become empty strings and others use toString, so Integer 5
                    // becomes "5"; null keys are dropped.
                    String value = "";
                    if (params.get(key) == null)
                        value = "";
                    else value = params.get(key).toString();
                    if (value instanceof String) paramsStr.put(key, (String) value);
                    else paramsStr.put(key, String.valueOf(value));
                }
            }
            // The values pass through a HashMap first, so they enter params in HashMap iteration
            // order, not the caller's order.
            builder.addParams(paramsStr);

        }
        // Added after the caller's parameters, so these device ids overwrite any caller value
        // under the keys nudid and udid.
        builder.addParam("nudid", SettingsStore.getInstance().getNudid());
        builder.addParam("udid", SettingsStore.getInstance().getUdid());
        return builder;
    }

    /**
     * path must not be null, since startsWith is called on it. Bit 0x100000 wins over bit 0x10,
     * and feedUrl is used when neither is set. For example, 0x100010 resolves to payUrl + path,
     * and 0 resolves to feedUrl + path.
     */
    private static String resolveUrl(String path, int baseUrl) {
        StringBuilder builder = new StringBuilder();
        if (!path.startsWith("https://") && !path.startsWith("http://")) {
            if ((baseUrl & 0x100000) != 0) {
                if (DomainConfig.payUrl != null) builder.append(DomainConfig.payUrl);
            } else if ((baseUrl & 0x10) != 0) {
                if (DomainConfig.secureUrl != null) builder.append(DomainConfig.secureUrl);
            } else {
                if (DomainConfig.feedUrl != null) builder.append(DomainConfig.feedUrl);
            }
            builder.append(path);
        } else {
            builder.append(path);
        }
        return builder.toString();
    }

    /**
     * Signs two parameter sets that share one nonce but take separate timestamps, yielding
     * oauth_signature and oauth_signature_v2. Both use method.value and url as they are at call
     * time, so the result reflects any earlier setMethod and any url change made by build.
     */
    private String buildOAuthSignature() {
        String oauth_consumer_key = SettingsStore.getInstance().getConsumerKey();
        String consumer_secret = SettingsStore.getInstance().getConsumerSecret();
        String oauth_token = SettingsStore.getInstance().getToken();
        String token_secret = SettingsStore.getInstance().getTokenSecret();
        String oauth_timestamp = OAuthHelper.timestamp();
        String oauth_nonce = OAuthHelper.nonce();
        HashMap<String, String> params = new HashMap<>();
        params.put("oauth_consumer_key", oauth_consumer_key);
        params.put("oauth_token", oauth_token);
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", oauth_timestamp);
        params.put("oauth_nonce", oauth_nonce);
        params.put("oauth_version", "1.0");

        // Credentials are read again and a new timestamp is taken, which can differ from the first
        // if the clock moves between the two calls.
        String oauth_consumer_key2 = SettingsStore.getInstance().getConsumerKey();
        String oauth_token2 = SettingsStore.getInstance().getToken();
        String oauth_timestamp2 = OAuthHelper.timestamp();
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("oauth_consumer_key", oauth_consumer_key2);
        params2.put("oauth_token", oauth_token2);
        params2.put("oauth_signature_method", "HMAC-SHA1");
        params2.put("oauth_timestamp", oauth_timestamp2);
        params2.put("oauth_nonce", oauth_nonce);
        params2.put("oauth_version", "1.0");


        String authorization;
        try {
            authorization = OAuthHelper.buildAuthorizationHeader(new String[] {
                    "oauth_consumer_key", oauth_consumer_key,
                    "oauth_token", oauth_token,
                    "oauth_signature_method", "HMAC-SHA1",
                    "oauth_signature", OAuthHelper.createSignature(method.value, url, params, consumer_secret, token_secret),
                    "oauth_timestamp", oauth_timestamp,
                    "oauth_nonce", oauth_nonce,
                    "oauth_version", "1.0",
                    "oauth_signature_v2", OAuthHelper.createSignature(method.value, url, params2, consumer_secret, token_secret)
            });
        } catch (Exception e) {
            // Any failure while signing or formatting the header yields an empty string instead of
            // an exception.
            authorization = "";
            e.printStackTrace();
        }
        return authorization;
    }

    /**
     * Builds the same six OAuth fields as the second set in buildOAuthSignature, with the given
     * nonce and a fresh timestamp.
     */
    private static HashMap<String, String> buildOAuthParams(String oauth_nonce) {
        String oauth_consumer_key = SettingsStore.getInstance().getConsumerKey();
        String oauth_token = SettingsStore.getInstance().getToken();
        String oauth_timestamp = OAuthHelper.timestamp();
        HashMap<String, String> params2 = new HashMap<>();
        params2.put("oauth_consumer_key", oauth_consumer_key);
        params2.put("oauth_token", oauth_token);
        params2.put("oauth_signature_method", "HMAC-SHA1");
        params2.put("oauth_timestamp", oauth_timestamp);
        params2.put("oauth_nonce", oauth_nonce);
        params2.put("oauth_version", "1.0");

        return params2;
    }

    private HttpRequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    private String getUrl() {
        return url;
    }
    public HttpRequestBuilder setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    /**
     * The value is written as seconds into Cache-Control, so 60 gives "public, max-age=60".
     */
    private HttpRequestBuilder setCacheMaxAge(long cacheMaxAge) {
        addHeader("Cache-Control", "public, max-age=".concat(String.valueOf(cacheMaxAge)));
        return this;
    }

    private HttpRequestBuilder addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }

    /**
     * Entries replace earlier ones with the same name, and any User-Agent given here is
     * overwritten in build.
     */
    public HttpRequestBuilder addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    private HttpRequestBuilder addParams(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    private HttpRequestBuilder addParam(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    private HttpRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    private HttpRequestBuilder addFile(String key, File file) {
        this.files.put(key, file);
        return this;
    }

    private HttpRequestBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    private HttpRequestBuilder setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /**
     * url is updated in place, so a second call on the same builder appends path and GET
     * parameters again.
     */
    public RequestCall build() {
        if (!TextUtils.isEmpty(path)) {
            url = url + "/" + path;
        }
        GetBuilder builder = null;
        // Set on every request, replacing any User-Agent supplied through addHeaders.
        addHeader("User-Agent", SettingsStore.getInstance().getUserAgent());
        if (method == HttpMethod.POST) {
            // POST sends params as form fields and adds each file under its map key, using the
            // file's own name.
            PostFormBuilder postBuilder = OkHttpUtils.post();
            if (params != null && !params.isEmpty()) {
                postBuilder.params(params);
            }
            if (files != null && !files.isEmpty()) {
                String mKey = null;
                File mData = null;
                Iterator<String> it = files.keySet().iterator();
                while (it.hasNext()) {
                    mKey = it.next();
                    mData = files.get(mKey);
                    // mData must not be null, since getName is called on it.
                    postBuilder.addFile(mKey, mData.getName(), mData);
                }
            }
            // Held as a GetBuilder so the url, header, tag and id steps below apply to either
            // method.
            builder = postBuilder;
        } else {
            builder = OkHttpUtils.get();
            // GET carries no body, so params move into the query string and files are not sent.
            url = HttpUtil.appendUrlParams(url, params);
        }
        // An empty url leaves the builder's url unset.
        if (!TextUtils.isEmpty(url)) builder.url(url);
        if (headers != null && !headers.isEmpty()) builder.headers(headers);
        if (tag != null) builder.tag(tag);
        // Zero or negative retryCount leaves the request id unset.
        if (retryCount > 0) builder.id(retryCount);
        return builder.build();
    }

    /**
     * value is the method name used in the OAuth signature base.
     */
    public static enum HttpMethod {
        GET("GET"),
        POST("POST");

        private String value;
        HttpMethod(String method) {this.value = method;}
    }
}
