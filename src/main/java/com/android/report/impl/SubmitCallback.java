package com.android.report.impl;

import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import com.android.report.model.ReportData;

/**
 * Sends a report's request on ReportSender and hears the outcome. A report submitted while connected
 * that fails is stored for the next connection.
 */
public class SubmitCallback
{
    private static final OkHttpClient client = new OkHttpClient();
    
    final IReportHandler handler;
    
    SubmitCallback(IReportHandler handler)
    {
        this.handler = handler;
    }
    
    static void send(final ReportData report, final SubmitCallback callback)
    {
        ReportSender.execute(new Runnable()
        {
            public void run()
            {
                if (request(report))
                    callback.onSuccess(report);
                else
                    callback.onFailure(report);
            }
        });
    }
    
    /**
     * Makes the request the report describes: method, url, the JSON head as headers, params as the
     * body (or the query where the method takes no body).
     * 
     * @return true on a 2xx answer
     */
    public static boolean request(ReportData report)
    {
        try
        {
            Request.Builder builder = new Request.Builder();
            if (!TextUtils.isEmpty(report.httpRequestHead))
            {
                JSONObject head = new JSONObject(report.httpRequestHead);
                for (Iterator<String> keys = head.keys(); keys.hasNext();)
                {
                    String name = keys.next();
                    builder.header(name, head.getString(name));
                }
            }
            String method = report.method.toUpperCase(Locale.US);
            String params = report.httpRequestParams == null ? "" : report.httpRequestParams;
            String url = report.url;
            RequestBody body = null;
            if (!"GET".equals(method) && !"HEAD".equals(method))
                body = RequestBody.create((MediaType)null, params);
            else if (params.length() > 0)
                url += (url.indexOf('?') < 0 ? "?" : "&") + params;
            Response response = client.newCall(builder.url(url).method(method, body).build()).execute();
            boolean ok = response.isSuccessful();
            response.close();
            return ok;
        }
        catch (Exception exception)
        {
            Log.e("ODR_SubmitCallback", "fun:request error:" + exception);
            return false;
        }
    }
    
    void onSuccess(ReportData report)
    {
    }
    
    void onFailure(ReportData report)
    {
        handler.reportDb.insert(report);
    }
}
