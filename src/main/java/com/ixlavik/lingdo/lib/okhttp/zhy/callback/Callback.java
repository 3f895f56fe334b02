package com.ixlavik.lingdo.lib.okhttp.zhy.callback;

import okhttp3.Response;

/**
 * The request callback of the okhttp layer. parseNetworkResponse runs on the okhttp thread; the
 * success hook onResponse, the error hook onError and onAfter then run on the main thread.
 */
public abstract class Callback<T> {

    /** Called before a request with a callback starts; nothing to prepare here. */
    public static void onBefore() {
    }

    /** Runs after the success or error hook. */
    public void onAfter() {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** code is the HTTP status, or ResponseConstants.CODE_FAILURE when no answer came. */
    public abstract void onError(Exception e, int id, int code);

    /** The success hook, with the object parseNetworkResponse returned. */
    public abstract void onResponse(Object response, int id);
}
