/*
 * Posts the collected log to the backend when Collector.UPLOAD_ACTION arrives. onReceive builds a
 * POST whose body is the log file and whose query carries the broadcast's from extra. It then
 * enqueues the call on the shared OkHttp client, so the network work runs off the receiver's
 * thread. Only a successful answer deletes the file, so after a failure it stays for the next
 * broadcast.
 */
package com.android.coll.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.coll.util.CollLog;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.okhttp.zhy.OkHttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Receives Collector.UPLOAD_ACTION and posts the collected log file to the backend; the file is
 * deleted once the backend took it.
 */
final class UploadReceiver extends BroadcastReceiver
{

    private final Collector collector;

    UploadReceiver(Collector collector)
    {
        this.collector = collector;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra becomes the text "null" in the query, since Java string concatenation
        // renders null that way.
        String from = intent.getStringExtra("from");
        CollLog.log("coll", "上传 from=" + from);
        if (collector.logFile == null || !collector.logFile.exists())
            return;
        Request request = new Request.Builder()
                .url(DomainConfig.feedUrl + "coll/upload?from=" + from)
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), collector.logFile))
                .build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                CollLog.log("coll", "上传失败 " + e);
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                CollLog.log("coll", "上传结果 " + response.code());
                // what the backend took is not sent again
                if (response.isSuccessful())
                    collector.logFile.delete();
                response.close();
            }
        });
    }
}
