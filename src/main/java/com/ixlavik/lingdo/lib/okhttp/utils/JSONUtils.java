package com.ixlavik.lingdo.lib.okhttp.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one field of a JSON object text; a missing field gives the default, text that is not a
 * JSON object throws.
 */
public final class JSONUtils {
    private JSONUtils() {
    }

    public static int getInt(String json, String key, int defValue) throws JSONException {
        return new JSONObject(json).optInt(key, defValue);
    }

    public static String getString(String json, String key, String defValue) throws JSONException {
        JSONObject object = new JSONObject(json);
        return object.has(key) ? object.getString(key) : defValue;
    }
}
