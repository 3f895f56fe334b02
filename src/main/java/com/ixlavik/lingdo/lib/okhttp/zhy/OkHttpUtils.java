package com.ixlavik.lingdo.lib.okhttp.zhy;

import android.os.Handler;
import android.os.Looper;

import com.ixlavik.lingdo.lib.okhttp.ResponseConstants;
import com.ixlavik.lingdo.lib.okhttp.zhy.a.d;
import com.ixlavik.lingdo.lib.okhttp.zhy.a.g;
import com.ixlavik.lingdo.lib.okhttp.zhy.b.b;
import com.ixlavik.lingdo.lib.okhttp.zhy.e.l;

import java.io.IOException;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs the calls of the okhttp layer on one shared OkHttpClient and delivers results on the main
 * thread.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            // daemon dispatcher threads, so a finished run is not kept alive by idle ones
            initClient(new OkHttpClient.Builder().dispatcher(new Dispatcher(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "OkHttpUtils");
                t.setDaemon(true);
                return t;
            }))).build());
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static d get() {
        return new d();
    }

    public static g post() {
        return new g();
    }

    /**
     * A non-2xx status or a failed parse reaches callback.a(e, id, code); a null callback drops the
     * answer.
     */
    public void execute(final l call, final b callback) {
        final int id = call.getId();
        call.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(callback, e, id, ResponseConstants.CODE_FAILURE);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (callback == null) {
                        return;
                    }
                    if (!response.isSuccessful()) {
                        deliverError(callback, new IOException("request failed, response's code is : "
                                + response.code()), id, response.code());
                        return;
                    }
                    final Object result = callback.a(response, id);
                    mainHandler.post(() -> {
                        callback.parseNetworkResponse(result, id);
                        callback.a();
                    });
                } catch (Exception e) {
                    deliverError(callback, e, id, response.code());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final b callback, final Exception e, final int id, final int code) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            callback.a(e, id, code);
            callback.a();
        });
    }

    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
