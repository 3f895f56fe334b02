/*
 * Stores one report as a new row of report_data_table on the database manager's worker thread.
 * Before storing, it encrypts the url and any non-empty head and params with ReportCipher, and it
 * increments the report's count. ReportDbManager.insert posts this task, and the columns match
 * what LoadReportsTask reads back.
 */
package com.android.report.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.report.model.ReportData;
import com.android.report.crypto.ReportCipher;

final class InsertReportTask implements Runnable
{
    private ReportData report;
    
    private ReportDbManager owner;
    
    InsertReportTask(ReportDbManager owner,ReportData reportData)
    {
        this.owner = owner;
        this.report = reportData;
    }
    
    /** 
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run()
    {
        // Obtained through the owner's helper; if no open database comes back, the task does
        // nothing.
        SQLiteDatabase database = owner.dbHelper.getWritableDatabase();

        if (database != null && database.isOpen())
        {
            try
            {
                ContentValues values = new ContentValues();

                String params = this.report.httpRequestParams;
                // 加密 params
                if (!TextUtils.isEmpty(params))
                    values.put("http_request_params",
                            new ReportCipher(ReportDbManager.secretKey()).encrypt(params));

                String httpRequestHead = this.report.httpRequestHead;
                if (!TextUtils.isEmpty(httpRequestHead))
                    values.put("http_request_head",
                            new ReportCipher(ReportDbManager.secretKey())
                                    .encrypt(httpRequestHead));

                values.put("method", this.report.method);

                String url = this.report.url;
                // 加密 url
                values.put("url",
                        new ReportCipher(ReportDbManager.secretKey()).encrypt(url));
                // The count is raised on the shared ReportData object itself, so the caller sees
                // it too; a report passed in with count 2 is stored with 3.
                this.report.reportCount = (1 + this.report.reportCount);
                values.put("report_count", Integer.valueOf(this.report.reportCount));
                database.insert("report_data_table", null, values);
            } catch (Exception exception)
            {
                exception.printStackTrace();
            }

            // Placed after the try, so the database is still closed when the insert throws and the
            // exception is only printed.
            database.close();
        }
    }

}
