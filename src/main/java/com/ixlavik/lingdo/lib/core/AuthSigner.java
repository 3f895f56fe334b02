package com.ixlavik.lingdo.lib.core;

import com.ixlavik.lingdo.lib.okhttp.utils.HttpUtil;

/**
 * The OAuth Authorization header for a request, signed with the stored consumer and access token.
 */
public final class AuthSigner {
    private AuthSigner() {
    }

    public static String sign(String method, String url) {
        return HttpUtil.generateGetAccessTokenOAuthHeader(method, url);
    }
}
