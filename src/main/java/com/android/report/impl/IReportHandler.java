/*
 * Entry point for reports. register creates the database manager and listens for connectivity
 * changes; submit parses a JSON request and either sends it at once, if the last seen state is
 * connected, or stores it encrypted in the database. NetworkStateListener keeps networkState
 * current and, on reconnect, starts loading stored reports; sending and pendingReports are guarded
 * by lock so only one replay runs at a time. register must come before submit, which uses
 * reportDb, and release undoes register.
 */
package com.android.report.impl;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

import com.android.report.model.ReportData;
import com.android.report.db.ReportDbManager;

public final class IReportHandler
{
    /** 网络状态 */
    NetworkInfo.State networkState = NetworkInfo.State.DISCONNECTED;
    
    /** 保存上下文 */
    private Context context;
    
    /** 发送中请求列表 */
    ConcurrentLinkedQueue pendingReports = new ConcurrentLinkedQueue();
    
    /** 数据库 */
    ReportDbManager reportDb;
    
    /** 最大发送中数量 */
    static int maxPending = 20;
    
    /** 网络状态监听 */
    private NetworkStateListener networkListener;
    
    /** 发送中*/
    boolean sending = false;
    
    /** 锁 */
    byte[] lock = new byte[1];
    
    /**
     * 
     * 初始化信息及广播接收器
     * 
     * @param context
     */
    public final void register(Context context)
    {
        reportDb = new ReportDbManager();
        reportDb.init(context);
        
        this.context = context;
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkListener = new NetworkStateListener(this);
        // The listener holds this handler and writes its networkState, sending and pendingReports
        // fields directly.
        context.registerReceiver(networkListener, intentFilter);
    }
    
    /**
     * 释放资源
     */
    public final void release()
    {
        // context is set only by register, so this check skips unregistering when register never
        // ran.
        if (context != null)
            context.unregisterReceiver(networkListener);
        
        if (pendingReports != null)
            pendingReports.clear();
        
        // A static call, so it is not tied to this handler instance.
        ReportSender.shutdown();
        
        if (reportDb != null)
            reportDb.close();
    }
    
    /**
     * 提交一份检测
     * 
     * @param jsonString
     */
    public final void submit(String jsonString)
    {
        ReportData reportObject = parseReport(jsonString);
        
        if (reportObject == null)
        {
            Log.e("ODR_IReportHandler", "fun:submitReportTask error:submited a invalid report request");
            return;
        }
        
        synchronized (networkState)
        {
            // Only CONNECTED sends at once through SubmitCallback. Any other state, including the
            // initial DISCONNECTED before the first broadcast arrives, stores the report for a
            // later replay.
            if (networkState == NetworkInfo.State.CONNECTED)
            {
                SubmitCallback.send(reportObject, new SubmitCallback(this));
            }
            else
            {
                // saveReport writes on this thread, so an offline submit waits for the database
                // write.
                reportDb.saveReport(reportObject);
            }
        }
        
    }
    
    /**
     * json解析
     * 
     * @param json
     * @return 解析失败时为null
     */
    private static ReportData parseReport(String json)
    {
        // Returns null on any parse failure. getString throws on a missing key, so JSON without
        // "method" or "url" ends in the catch instead of the checks below.
        ReportData reportData = null;
        
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            reportData = new ReportData();
            
            String method = jsonObject.getString("method");
            
            // Reached only when the key is present; an empty value such as "method":"" is rejected
            // here.
            if (method == null || "".equals(method))
            {
                Log.e("ODR_IReportHandler", "fun:generateReportObj error:method is null");
                reportData = null;
            }
            else
            {
                reportData.method = method;
                String url = jsonObject.getString("url");
                
                if (url == null || "".equals(url))
                {
                    Log.e("ODR_IReportHandler", "fun:generateReportObj error:url is null");
                    reportData = null;
                }
                else
                {
                    reportData.url = url;
                    
                    // A head or params that is absent or JSON null leaves its field null, and the
                    // insert then skips that column.
                    if (!jsonObject.isNull("http_request_head"))
                    {
                        // The head must be a JSON object and is kept as its serialized text; a
                        // non-object value throws, and the whole report becomes null.
                        JSONObject requestJson = jsonObject.getJSONObject("http_request_head");
                        reportData.httpRequestHead = requestJson.toString();
                    }
                    
                    if (!jsonObject.isNull("http_request_params"))
                        reportData.httpRequestParams = jsonObject
                                .getString("http_request_params");
                    
                    // New reports start at zero; InsertReportTask increments the count from here.
                    reportData.reportCount = 0;
                }
            }
            
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            reportData = null;
        }
        
        return reportData;
    }
    
}
