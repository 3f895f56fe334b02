package com.ixlavik.lingdo.a.a;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson under the name JsonCallback uses: a(json, type) is Gson.fromJson.
 */
public final class k {
    private final Gson gson = new Gson();

    public <T> T a(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
