/*
 * Static helpers for OAuth 1.0 HMAC-SHA1 signing that keep no state between calls. To be signed,
 * the timestamp and nonce must be put in the params map the caller hands to createSignature.
 * createSignature and buildAuthorizationHeader both escape through encode, so the signature base
 * and the header use the same percent-encoding.
 */
package com.ixlavik.lingdo.lib.oauth;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OAuth 1.0 pieces: timestamp, nonce, HMAC-SHA1 signature and the Authorization header.
 */
public final class OAuthHelper {
    /**
     * One shared SecureRandom, which is safe to use from several threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private OAuthHelper() {
    }

    /** Seconds since the epoch. */
    public static String timestamp() {
        // Integer division drops the milliseconds, so 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String nonce() {
        // Masking clears the sign bit so the value is never negative; the hex has 1 to 16 digits
        // because leading zeros are dropped.
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /**
     * Base64 HMAC-SHA1 over METHOD&enc(url)&enc(sorted k=v pairs), keyed enc(consumerSecret)&enc(tokenSecret).
     * The url is signed as given.
     */
    public static String createSignature(String method, String url, Map<String, String> params,
                                         String consumerSecret, String tokenSecret) throws Exception {
        StringBuilder pairs = new StringBuilder();
        // Sorted by raw key before encoding.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (pairs.length() > 0) pairs.append('&');
            pairs.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        // The joined pairs are encoded a second time, so a=1&b=2 becomes a%3D1%26b%3D2.
        String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(pairs.toString());
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * "OAuth k1="v1", k2="v2"" from name/value pairs in order; a pair with a null value is left out.
     */
    public static String buildAuthorizationHeader(String[] pairs) throws Exception {
        StringBuilder header = new StringBuilder("OAuth ");
        // The bound i + 1 < length drops a trailing name that has no value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] == null) continue;
            // Length 6 is just "OAuth ", so a comma goes in only after a pair was written, even
            // when earlier pairs were skipped.
            if (header.length() > 6) header.append(", ");
            header.append(encode(pairs[i])).append("=\"").append(encode(pairs[i + 1])).append('"');
        }
        return header.toString();
    }

    private static String encode(String s) throws Exception {
        // Turns URLEncoder's form encoding into plain percent-encoding: a space becomes %20, *
        // becomes %2A and ~ stays as it is.
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
