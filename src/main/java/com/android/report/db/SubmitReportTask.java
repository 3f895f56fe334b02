/*
 * Records a failed resend on the calling thread: the report's count grows by one in memory and in
 * its row, matched by id, and then the optional listener is told.
 */
package com.android.report.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.android.report.model.ReportData;

/**
 * A stored report was sent again and failed: its row stays and its report_count grows by one.
 */
final class SubmitReportTask implements Runnable
{
    private ReportDbManager owner;
    
    private ReportData report;
    
    private SubmitReportListener listener;
    
    SubmitReportTask(ReportDbManager owner, ReportData reportData, SubmitReportListener reportListener)
    {
        this.owner = owner;
        this.report = reportData;
        this.listener = reportListener;
    }
    
    @Override
    public final void run()
    {
        try
        {
            SQLiteDatabase database = owner.dbHelper.getWritableDatabase();
            // The object is changed before the update, so it carries the new count even if the
            // update throws; e.g. 2 becomes 3.
            report.reportCount = (1 + report.reportCount);
            ContentValues values = new ContentValues();
            values.put("report_count", Integer.valueOf(report.reportCount));
            database.update("report_data_table", values, "_id=?", new String[] {String.valueOf(report.id)});
            database.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Runs whatever the outcome, as in ConfirmReportTask.
        if (listener != null)
            listener.onSubmitted(report);
    }
}
