/*
 * Receives stored reports from a load. Each one is queued in the handler's pendingReports and sent
 * with a PendingSubmitCallback. When the load ends, the handler's sending flag is cleared under
 * its lock, so a later reconnect can start another replay.
 */
package com.android.report.impl;

import com.android.report.model.ReportData;
import com.android.report.db.ReportListener;

final class ReportCallback implements ReportListener
{
    final IReportHandler reportHandler;
    
    ReportCallback(IReportHandler reportHandler)
    {
        this.reportHandler = reportHandler;
    }
    
    @Override
    public final void onReport(ReportData reportData)
    {
        // Queued before sending, so NetworkStateListener sees a non-empty queue while these sends
        // are outstanding.
        this.reportHandler.pendingReports.offer(reportData);
        SubmitCallback.send(reportData, new PendingSubmitCallback(this));
    }
    
    @Override
    public final void onFinished()
    {
        synchronized (this.reportHandler.lock)
        {
            this.reportHandler.sending = false;
        }
    }
}
