/*
 * Pairs a finished Request with the caller's id and makes its okhttp Call on demand. getCall
 * returns null until buildCall has run. Each buildCall makes a fresh Call from the current
 * OkHttpUtils client and replaces the stored one.
 */
package com.ixlavik.lingdo.lib.okhttp.zhy.request;

import com.ixlavik.lingdo.lib.okhttp.zhy.OkHttpUtils;
import com.ixlavik.lingdo.lib.okhttp.zhy.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A built request; buildCall(callback) makes its okhttp Call, which OkHttpUtils.execute then runs.
 */
public class RequestCall {
    private final Request request;
    private final int id;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Call buildCall(Callback callback) {
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        return call;
    }

    public Call getCall() {
        return call;
    }

    public int getId() {
        return id;
    }
}
