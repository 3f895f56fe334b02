/*
 * Holds one OkHttpClient for the process and runs RequestCalls on it asynchronously. execute
 * enqueues whatever getCall returns, so buildCall must have run first. The status check and
 * Callback.parseNetworkResponse run on okhttp's thread. The result or the error is then posted to
 * the main thread, where onResponse or onError runs, followed by onAfter.
 */
package com.ixlavik.lingdo.lib.okhttp.zhy;

import android.os.Handler;
import android.os.Looper;

import com.ixlavik.lingdo.lib.okhttp.ResponseConstants;
import com.ixlavik.lingdo.lib.okhttp.zhy.builder.GetBuilder;
import com.ixlavik.lingdo.lib.okhttp.zhy.builder.PostFormBuilder;
import com.ixlavik.lingdo.lib.okhttp.zhy.callback.Callback;
import com.ixlavik.lingdo.lib.okhttp.zhy.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Runs the calls of the okhttp layer on one shared OkHttpClient and delivers results on the main
 * thread.
 */
public class OkHttpUtils {
    /**
     * Volatile so a thread calling getInstance sees an instance fully built by initClient on
     * another thread.
     */
    private static volatile OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Replaces any earlier instance; calls already made keep their old client, and cancelTag on
     * the new instance no longer sees them.
     */
    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
        return instance;
    }

    public static OkHttpUtils getInstance() {
        // Creates a default client on first use when initClient was never called.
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

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * A non-2xx status or a failed parse reaches callback.onError(e, id, code); a null callback drops the
     * answer.
     */
    public void execute(final RequestCall call, final Callback callback) {
        // Read once before enqueueing so both the failure and the response paths report the same
        // id.
        final int id = call.getId();
        call.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // No HTTP answer came, so CODE_FAILURE stands in place of a status.
                deliverError(callback, e, id, ResponseConstants.CODE_FAILURE);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // The finally block still closes the response on this early return.
                    if (callback == null) {
                        return;
                    }
                    // isSuccessful covers 200 to 299; for example a 404 reaches onError with code
                    // 404, and the body is never parsed.
                    if (!response.isSuccessful()) {
                        deliverError(callback, new IOException("request failed, response's code is : "
                                + response.code()), id, response.code());
                        return;
                    }
                    // The parse runs here, before the finally closes the response, because the
                    // body can't be read after close or from the posted task.
                    final Object result = callback.parseNetworkResponse(response, id);
                    mainHandler.post(() -> {
                        callback.onResponse(result, id);
                        callback.onAfter();
                    });
                } catch (Exception e) {
                    // Reports the real status, so a 200 whose body fails to parse arrives as an
                    // error with code 200.
                    deliverError(callback, e, id, response.code());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverError(final Callback callback, final Exception e, final int id, final int code) {
        if (callback == null) {
            return;
        }
        mainHandler.post(() -> {
            callback.onError(e, id, code);
            callback.onAfter();
        });
    }

    public void cancelTag(Object tag) {
        // Both lists are checked because a call moves from waiting to running; a call with a null
        // tag never matches, and tag itself must not be null.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
