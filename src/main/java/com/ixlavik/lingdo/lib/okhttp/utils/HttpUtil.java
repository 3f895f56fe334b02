/*
 * Builds OAuth 1.0 HMAC-SHA1 Authorization headers and runs blocking OkHttp GET and form POST
 * calls that carry them. The key, secret, access token and token secret come from the
 * SettingsStore singleton, and OAuthHelper supplies the timestamp, nonce, signature and header
 * formatting. doGet and doPost turn their parameters into a query string or form body, then pass
 * to execute. execute signs through getOAuthHeader and the private access-token overload, sends
 * the call through the shared OkHttpUtils client, and reports the status and body to the callback.
 * When signing throws, the header is an empty string and no Authorization header is sent.
 */
package com.ixlavik.lingdo.lib.okhttp.utils;

import android.text.TextUtils;

import com.dorribex.android.DorriBex;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.oauth.OAuthHelper;
import com.ixlavik.lingdo.lib.okhttp.zhy.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理http请求相关，比如生成token
 *
 */
public class HttpUtil {


    /**
     * 拼接多个参数
     */
    public static String appendUrlParams(final String url, final Map<String, String> params) {
        String redirectUrl = url;

        if (params != null) {
            StringBuffer urlParamsBuffer = null;

            for (String key : params.keySet()) {
                String value = params.get(key);

                if (urlParamsBuffer == null) {
                    urlParamsBuffer = new StringBuffer();
                    urlParamsBuffer.append("?");
                } else {
                    urlParamsBuffer.append("&");
                }

                // Keys and values are appended exactly as given, with no URL encoding.
                urlParamsBuffer.append(key);
                urlParamsBuffer.append("=");
                urlParamsBuffer.append(value);
            }

            // A null or empty map leaves the URL unchanged.
            if (urlParamsBuffer != null) {
                redirectUrl += urlParamsBuffer.toString();
            }
        }

        return redirectUrl;
    }


    /**
     * 获得oauth签名的参数
     */
    public static String generateGetRequestTokenOAuthHeader(String method, String url, String tokenSecret) {
        Map<String, String> nonOAuthParams = new HashMap<>();
        String consumerKey = SettingsStore.getInstance().getConsumerKey();
        String timeStamp = OAuthHelper.timestamp();
        String nonce = OAuthHelper.nonce();
        nonOAuthParams.put("oauth_consumer_key", consumerKey);
        nonOAuthParams.put("oauth_signature_method", "HMAC-SHA1");
        nonOAuthParams.put("oauth_timestamp", timeStamp);
        nonOAuthParams.put("oauth_nonce", nonce);
        nonOAuthParams.put("oauth_version", "1.0");
        nonOAuthParams.put("oauth_callback", "dgc-request-token-callback");

        String oAuthHeader = "";

        // A second copy of the oauth_* fields with none of the URL's query pairs added, used for
        // oauth_signature_v2.
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("oauth_consumer_key", consumerKey);
        requestParams.put("oauth_signature_method", "HMAC-SHA1");
        requestParams.put("oauth_timestamp", timeStamp);
        requestParams.put("oauth_nonce", nonce);
        requestParams.put("oauth_version", "1.0");
        requestParams.put("oauth_callback", "dgc-request-token-callback");
        String signatureUrl = url;

        // query parameters of the url are added to the signed parameters
        if (url != null && url.contains("?")) {
            int qaIndex = url.indexOf("?");
            signatureUrl = url.substring(0, qaIndex);
            String[] params = url.substring(qaIndex + 1).split("&");

            for (String param : params) {
                if (param.contains("=")) {
                    // For "page=2" this gives ["page", "2"]. For "a=b=c" only "b" is kept as the
                    // value. A pair with an empty key, such as "=x", is skipped.
                    String[] paramArrays = param.split("=");

                    if (!TextUtils.isEmpty(paramArrays[0])) {
                        // Checked before indexing because "key=".split("=") yields only ["key"],
                        // so paramArrays[1] would be out of bounds; such pairs are signed with an
                        // empty value.
                        if (param.endsWith("=")) {
                            nonOAuthParams.put(paramArrays[0], "");
                        } else {
                            nonOAuthParams.put(paramArrays[0], paramArrays[1]);
                        }
                    }
                }
            }
        }

        try {
            String consumerSecret = SettingsStore.getInstance().getConsumerSecret();
            // The two signatures differ. oauth_signature covers the full URL, query included, plus
            // the oauth fields and the query pairs. oauth_signature_v2 covers the URL cut at "?"
            // and only the oauth fields.
            oAuthHeader = OAuthHelper.buildAuthorizationHeader(new String[]{"oauth_consumer_key", consumerKey,
                    "oauth_signature_method", "HMAC-SHA1",
                    "oauth_signature", OAuthHelper.createSignature(method, url, nonOAuthParams, consumerSecret, tokenSecret),
                    "oauth_timestamp", timeStamp,
                    "oauth_nonce", nonce,
                    "oauth_version", "1.0",
                    "oauth_callback", "dgc-request-token-callback",
                    "oauth_signature_v2", OAuthHelper.createSignature(method, signatureUrl, requestParams, consumerSecret, tokenSecret)
            });
        } catch (Exception e) {

        }

        // Stays "" when reading the secret, signing or building the header throws.
        return oAuthHeader;
    }

    /**
     * 获取accessToken的oauth
     */
    public static String generateGetAccessTokenOAuthHeader(String method, String url) {
        // Passes a fresh map, because the overload writes the oauth_* fields into the map it
        // receives.
        return generateGetAccessTokenOAuthHeader(method, url, new HashMap<String, String>());
    }

    /**
     * As above, with nonOAuthParams (request params) signed beside the oauth_* values.
     */
    private static String generateGetAccessTokenOAuthHeader(String method, String url, Map<String, String> nonOAuthParams) {
        String consumerKey = SettingsStore.getInstance().getConsumerKey();
        String timeStamp = OAuthHelper.timestamp();
        String nonce = OAuthHelper.nonce();
        // Adds to the caller's map, so the signature covers the request parameters together with
        // the oauth_* fields.
        nonOAuthParams.put("oauth_consumer_key", consumerKey);

        String token = (String) SettingsStore.getInstance().get("access_token");

        // oauth_token is signed only when a stored access token exists. The header array below
        // still passes the token value even when it is empty or null.
        if (!TextUtils.isEmpty(token)) {
            nonOAuthParams.put("oauth_token", token);
        }


        nonOAuthParams.put("oauth_signature_method", "HMAC-SHA1");
        nonOAuthParams.put("oauth_timestamp", timeStamp);
        nonOAuthParams.put("oauth_nonce", nonce);
        nonOAuthParams.put("oauth_version", "1.0");


        String oAuthHeader = "";

        try {
            oAuthHeader = OAuthHelper.buildAuthorizationHeader(new String[]{"oauth_consumer_key", consumerKey,
                    "oauth_token", token,
                    "oauth_signature_method", "HMAC-SHA1",
                    "oauth_signature", OAuthHelper.createSignature(method, url, nonOAuthParams, SettingsStore.getInstance().getConsumerSecret(),
                            SettingsStore.getInstance().get("token_secret") == null ? "" : (String) SettingsStore.getInstance().get("token_secret")),
                    "oauth_timestamp", timeStamp,
                    "oauth_nonce", nonce,
                    "oauth_version", "1.0"});
        } catch (Exception e) {

        }
        return oAuthHeader;
    }

    /**
     * {"Authorization": header} signed with the stored access token over the oauth fields and params;
     * empty when signing fails.
     */
    public static Map<String, Object> getOAuthHeader(String url, String method, Map<String, ?> params) {
        // Values go through String.valueOf, so a null value is signed as "null" and numbers as
        // their decimal text.
        Map<String, String> signed = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                signed.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        Map<String, Object> header = new HashMap<>();
        String authorization = generateGetAccessTokenOAuthHeader(method, url, signed);
        // The Authorization entry is left out when signing failed, so the request goes out with no
        // OAuth header rather than an empty one.
        if (!authorization.isEmpty()) {
            header.put("Authorization", authorization);
        }
        return header;
    }

    /**
     * DorriBex: a GET of url with params as query and the OAuth header over signParams; the answer
     * reaches callback on the calling thread.
     */
    public static void doGet(String url, Map<String, ?> signParams, Map<String, ?> params,
                             DorriBex.IxlavikCallback callback) {
        Map<String, String> query = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                query.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // The signature uses the bare url and signParams, not the query built from params, so
        // query parameters are signed only if they are also in signParams.
        execute(new Request.Builder().url(appendUrlParams(url, query)), url, "GET", signParams, null, callback);
    }

    /**
     * DorriBex: a form POST of params with the OAuth header over signParams and the given headers.
     */
    public static void doPost(String url, Map<String, ?> signParams, Map<String, ?> headers,
                              Map<String, ?> params, DorriBex.IxlavikCallback callback) {
        // Each value becomes form text through String.valueOf; a null params map sends an empty
        // form body.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        // Only signParams enter the signature; the form fields are signed only if they also appear
        // there.
        execute(new Request.Builder().url(url).post(form.build()), url, "POST", signParams, headers, callback);
    }

    /** 2xx answers RESULT_SUCCESS with the body; any other status or a failure RESULT_ERROR. */
    private static void execute(Request.Builder builder, String url, String method, Map<String, ?> signParams,
                                Map<String, ?> headers, DorriBex.IxlavikCallback callback) {
        // Caller headers are merged after the OAuth header, so a caller-supplied "Authorization"
        // replaces the signed one.
        Map<String, Object> all = getOAuthHeader(url, method, signParams);
        if (headers != null) {
            all.putAll(headers);
        }
        for (Map.Entry<String, Object> e : all.entrySet()) {
            // builder.header replaces any earlier header with the same name, so each key ends up
            // with a single value.
            builder.header(e.getKey(), String.valueOf(e.getValue()));
        }
        // execute() blocks the calling thread until the answer or a failure arrives. The
        // try-with-resources closes the response after its body has been read.
        try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // A non-2xx status still passes the body to the callback, but with RESULT_ERROR. A
            // missing body is reported as "".
            callback.onReslut(response.isSuccessful() ? DorriBex.IxlavikCallback.RESULT_SUCCESS
                    : DorriBex.IxlavikCallback.RESULT_ERROR, body);
        } catch (IOException e) {
            // An IOException with no message is reported as the text "null".
            callback.onReslut(DorriBex.IxlavikCallback.RESULT_ERROR, String.valueOf(e.getMessage()));
        }
    }

}
