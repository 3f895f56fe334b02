package com.ixlavik.lingdo.lib.okhttp.zhy.e;

import com.ixlavik.lingdo.lib.okhttp.zhy.OkHttpUtils;
import com.ixlavik.lingdo.lib.okhttp.zhy.b.b;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A built request; a(callback) makes its okhttp Call, which OkHttpUtils.execute then runs.
 */
public class l {
    private final Request request;
    private final int id;
    private Call call;

    public l(Request request, int id) {
        this.request = request;
        this.id = id;
    }

    public Call a(b callback) {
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
