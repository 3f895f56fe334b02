package com.ixlavik.lingdo.lib.core;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixlavik.lingdo.lib.http.HttpResponse;

import org.json.JSONObject;

/**
 * Turns an HttpResponse into the bean, the raw body, or an ErrorInfo.
 */
public final class ResponseParser {
    /** The error for a request that got no answer. */
    public static final ErrorInfo DEFAULT_ERROR = new ErrorInfo(-1, "网络连接失败，请稍后重试");

    private final HttpResponse response;

    public ResponseParser(HttpResponse response) {
        this.response = response;
    }

    public Object parse() {
        return parse(null);
    }

    /**
     * A non-2xx status gives an ErrorInfo with that status and the body's "message" (or the body);
     * a 2xx body is parsed as type, or returned as is when type is null.
     */
    public Object parse(Class<?> type) {
        if (response.statusCode < 0) {
            return DEFAULT_ERROR;
        }
        String body = response.body;
        if (response.statusCode < 200 || response.statusCode >= 300) {
            String message = body;
            try {
                message = new JSONObject(body).optString("message", body);
            } catch (Exception e) {
                // not a JSON object: the body is the message
            }
            return new ErrorInfo(response.statusCode, message);
        }
        if (type == null) {
            return body;
        }
        try {
            return new Gson().fromJson(body, type);
        } catch (JsonParseException e) {
            return new ErrorInfo(-1, "parse error: " + e.getMessage());
        }
    }
}
