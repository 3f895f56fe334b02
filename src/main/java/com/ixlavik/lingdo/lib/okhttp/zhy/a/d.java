package com.ixlavik.lingdo.lib.okhttp.zhy.a;

import com.ixlavik.lingdo.lib.okhttp.zhy.e.l;

import java.util.Map;

import okhttp3.Request;

/**
 * Builds a GET request: a(url), b(headers), a(tag), a(id), then a() gives the call.
 */
public class d {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected int id;

    public d a(String url) {
        this.url = url;
        return this;
    }

    public d a(Object tag) {
        this.tag = tag;
        return this;
    }

    public d b(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public d a(int id) {
        this.id = id;
        return this;
    }

    public l a() {
        return new l(requestBuilder().get().build(), id);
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
