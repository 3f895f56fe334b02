package com.ixlavik.lingdo.lib.okhttp.zhy.b;

import okhttp3.Response;

/**
 * The request callback of the okhttp layer. a(Response, id) parses on the okhttp thread; the
 * success hook, the error hook and a() then run on the main thread.
 */
public abstract class b<T> {

    /** Called before a request with a callback starts; nothing to prepare here. */
    public static void b() {
    }

    /** Runs after the success or error hook. */
    public void a() {
    }

    public abstract T a(Response response, int id) throws Exception;

    /** code is the HTTP status, or ResponseConstants.CODE_FAILURE when no answer came. */
    public abstract void a(Exception e, int id, int code);

    /** The success hook, with the object a(Response, id) returned. */
    public abstract void parseNetworkResponse(Object response, int id);
}
