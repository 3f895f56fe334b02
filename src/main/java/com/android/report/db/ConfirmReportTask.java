/*
 * Deletes a sent report's row from report_data_table by its id on the calling thread, then tells
 * the optional listener.
 */
package com.android.report.db;

import android.database.sqlite.SQLiteDatabase;

import com.android.report.model.ReportData;

/**
 * A stored report was sent: its row is deleted.
 */
final class ConfirmReportTask implements Runnable
{
    private ReportDbManager owner;
    
    private ReportData report;
    
    private ConfirmReportListener listener;
    
    ConfirmReportTask(ReportDbManager owner, ReportData reportData, ConfirmReportListener reportListener)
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
            database.delete("report_data_table", "_id=?", new String[] {String.valueOf(report.id)});
            database.close();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // The listener is told even when the delete threw, so a caller that removes the report
        // from its own list does so either way.
        if (listener != null)
            listener.onConfirmed(report);
    }
}
