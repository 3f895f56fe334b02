package com.ixlavik.lingdo.lib.http;

/**
 * Status code and body of a finished request; statusCode is -1 when no answer came.
 */
public final class HttpResponse {
    public final int statusCode;
    public final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }
}
