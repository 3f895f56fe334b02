package com.android.report.db;

import java.util.ArrayList;
import java.util.List;

import com.android.report.impl.SubmitCallback;
import com.android.report.model.ReportData;

/**
 * Sends every stored report on the database thread, one after another, deleting the rows that were
 * sent and recording a failed send on the others.
 */
final class SendReportTask implements Runnable
{
    private ReportDbManager owner;
    
    SendReportTask(ReportDbManager owner)
    {
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        final List<ReportData> reports = new ArrayList<ReportData>();
        new LoadReportsTask(owner, new ReportListener()
        {
            public void onReport(ReportData reportData)
            {
                reports.add(reportData);
            }
            
            public void onFinished()
            {
            }
        }).run();
        for (ReportData report : reports)
        {
            if (SubmitCallback.request(report))
                new ConfirmReportTask(owner, report, null).run();
            else
                new SubmitReportTask(owner, report, null).run();
        }
    }
}
