/*
 * Owns the report database helper and one background HandlerThread. Each asynchronous method wraps
 * its work in a task that keeps a reference back to this manager and posts it to that thread's
 * handler, so database tasks run one at a time in the order posted. saveReport instead writes on
 * the caller's thread. init must run first, since the helper and handler are only created there,
 * and secretKey supplies the key every task passes to ReportCipher.
 */
package com.android.report.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.android.report.model.ReportData;
import com.android.report.crypto.ReportCipher;

public final class ReportDbManager
{
    /** handler */
    private Handler handler;
    
    /** dbHelper */
    ReportDbHelper dbHelper;
    
    /**
     * 初始化数据库，启用异步线程处理
     * 
     * @param context
     */
    public final void init(Context context)
    {
        // Must exist before any task runs, because every task reads dbHelper through its owner
        // reference.
        this.dbHelper = new ReportDbHelper(context);
        
        HandlerThread handlerThread = new HandlerThread("db_operate_thread");
        handlerThread.start();
        // The handler is bound to the new thread's looper, so posted Runnables run off the
        // caller's thread and in posting order.
        this.handler = new Handler(handlerThread.getLooper());
    }
    
    /**
     * 保存post请求
     * 
     * @param reportData
     */
    public final void insert(ReportData reportData)
    {
        InsertReportTask insertReportTask = new InsertReportTask(this, reportData);
        // Returns at once; the insert, and the bump of the report's count, happen later on the
        // worker thread.
        handler.post(insertReportTask);
    }
    
    /**
     * 提交post请求
     * 
     * @param reportData
     * @param reportListener
     */
    public final void submitReport(ReportData reportData, SubmitReportListener reportListener)
    {
        SubmitReportTask submitReportTask = new SubmitReportTask(this, reportData, reportListener);
        handler.post(submitReportTask);
    }
    
    /**
     * 删除post请求
     * 
     * @param reportData
     * @param reportListener
     */
    public final void confirmReport(ReportData reportData, ConfirmReportListener reportListener)
    {
        ConfirmReportTask confirmReportTask = new ConfirmReportTask(this, reportData, reportListener);
        handler.post(confirmReportTask);
    }
    
    /**
     * 从数据库取出全部的post请求
     * 
     * @param callback
     */
    public final void loadReports(ReportListener callback)
    {
        LoadReportsTask loadReportsTask = new LoadReportsTask(this, callback);
        // Results arrive through the callback on the worker thread, not on the caller's thread.
        handler.post(loadReportsTask);
    }
    
    /**
     * 
     * 发送post请求
     * 
     */
    public final void sendPending()
    {
        SendReportTask sendReportTask = new SendReportTask(this);
        handler.post(sendReportTask);
    }
    
    /**
     * 关闭异步线程
     * 
     */
    public final void close()
    {
        // Quits the looper only below API 18; on later versions this method does nothing. When it
        // does quit, queued tasks that have not yet run are dropped.
        if (this.handler != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            this.handler.getLooper().quit();
        }
    }
    
    /**
     * 存储post请求（同步方法）
     * 
     * @param reportData
     */
    public final void saveReport(ReportData reportData)
    {
        // Uses the same columns and encryption as InsertReportTask, but runs on the calling thread
        // and stores reportCount as given instead of incrementing it.
        try
        {
            SQLiteDatabase sqliteDatabase = this.dbHelper.getWritableDatabase();
            
            if (sqliteDatabase != null && sqliteDatabase.isOpen())
            {
                ContentValues values = new ContentValues();
                String params = reportData.httpRequestParams;
                if (!TextUtils.isEmpty(params))
                    values.put("http_request_params",
                        new ReportCipher(secretKey()).encrypt(params));
                
                String head = reportData.httpRequestHead;
                if (!TextUtils.isEmpty(head))
                    values.put("http_request_head",
                        new ReportCipher(secretKey()).encrypt(head));
                
                values.put("method", reportData.method);
                String url = reportData.url;
                values.put("url", new ReportCipher(secretKey()).encrypt(url));
                values.put("report_count", Integer.valueOf(reportData.reportCount));
                sqliteDatabase.insert("report_data_table", null, values);
                sqliteDatabase.close();
            }
        }
        catch (Throwable throwable)
        {
            // Any failure is logged and swallowed, including a null helper when init never ran, so
            // the report is simply not stored.
            Log.e("SkynetReport_ServiceDB", "Method:insertSyn Error:" + throwable.getMessage());
            throwable.printStackTrace();
        }
    }
    
    /**
     * 密匙
     * 
     */
    static String secretKey()
    {
        // Each call returns a new String; callers build a new ReportCipher per field from it.
        StringBuffer keyBuffer = new StringBuffer();
        return keyBuffer.append("YOUR_SECRET_KEY").toString();
    }
}
