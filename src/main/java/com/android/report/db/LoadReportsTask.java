/*
 * Reads every row of report_data_table on the database manager's worker thread and decrypts url,
 * head and params with the same key used when inserting. Each rebuilt ReportData goes to the
 * listener one at a time. The listener's onFinished is then called exactly once, even when no open
 * database or cursor was obtained; ReportCallback uses it to clear the handler's sending flag.
 */
package com.android.report.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.report.model.ReportData;
import com.android.report.crypto.ReportCipher;

final class LoadReportsTask implements Runnable
{
    private ReportListener listener;
    
    private ReportDbManager owner;
    
    LoadReportsTask(ReportDbManager owner, ReportListener reportListener)
    {
        this.owner = owner;
        this.listener = reportListener;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        SQLiteDatabase database = owner.dbHelper.getReadableDatabase();
        if (database != null && database.isOpen())
        {
            Cursor cursor = database.query("report_data_table", null, null,
                    null, null, null, null);
            if (cursor != null)
            {
                // An empty table makes moveToFirst false, so no onReport calls happen and only
                // onFinished follows.
                if (cursor.moveToFirst())
                {
                    int rowCount = cursor.getCount();
                    for (int i = 0; i < rowCount; i++)
                    {
                        String httpHead = cursor.getString(cursor
                                .getColumnIndex("http_request_head"));
                        String httpParams = cursor.getString(cursor
                                .getColumnIndex("http_request_params"));
                        String method = cursor.getString(cursor
                                .getColumnIndex("method"));
                        String url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        // The row's _id is copied into the ReportData, which ties the in-memory
                        // report to its stored row.
                        int rowId = cursor.getInt(cursor.getColumnIndex("_id"));

                        ReportData reportData = new ReportData();
                        reportData.method = method;
                        reportData.url = new ReportCipher(
                                ReportDbManager.secretKey()).decrypt(url);
                        reportData.httpRequestParams = new ReportCipher(
                                ReportDbManager.secretKey()).decrypt(httpParams);
                        reportData.httpRequestHead = new ReportCipher(
                                ReportDbManager.secretKey()).decrypt(httpHead);
                        reportData.reportCount = cursor.getInt(cursor
                                .getColumnIndex("report_count"));
                        reportData.id = rowId;

                        // The cursor moves on before the callback, and the loop is bounded by the
                        // count read up front rather than by what moveToNext returns.
                        cursor.moveToNext();

                        if (listener != null)
                            listener.onReport(reportData);
                    }
                }
                cursor.close();
            }
            database.close();
        }
        // Sits outside the database block, so the listener learns the load ended even when the
        // database could not be opened.
        if (listener != null)
            listener.onFinished();
    }

}
