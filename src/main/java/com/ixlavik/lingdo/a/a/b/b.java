package com.ixlavik.lingdo.a.a.b;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Gson's $Gson$Types under the name JsonCallback uses: a(type) is canonicalize.
 */
public final class b {
    private b() {
    }

    public static Type a(Type type) {
        return $Gson$Types.canonicalize(type);
    }
}
