/*
 * Fluent builder that collects url, headers, tag and id and turns them into a RequestCall. Each
 * setter overwrites the previous value, and nothing is checked until build, where okhttp throws on
 * a missing or malformed url. requestBuilder holds the shared part, so PostFormBuilder only
 * changes the method and the body.
 */
package com.ixlavik.lingdo.lib.okhttp.zhy.builder;

import com.ixlavik.lingdo.lib.okhttp.zhy.request.RequestCall;

import java.util.Map;

import okhttp3.Request;

/**
 * Builds a GET request: url, headers, tag and id, then build() gives the call.
 */
public class GetBuilder {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    /**
     * Defaults to 0 and is handed to every callback of the call.
     */
    protected int id;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public GetBuilder id(int id) {
        this.id = id;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(requestBuilder().get().build(), id);
    }

    protected Request.Builder requestBuilder() {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        return builder;
    }
}
