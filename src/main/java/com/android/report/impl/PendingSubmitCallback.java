package com.android.report.impl;

import com.android.report.db.ConfirmReportListener;
import com.android.report.db.SubmitReportListener;
import com.android.report.model.ReportData;

/**
 * Outcome of resending a stored report: a sent one's row is deleted, a failed one's row stays. Either
 * way the report then leaves pendingReports.
 */
final class PendingSubmitCallback extends SubmitCallback implements ConfirmReportListener,
    SubmitReportListener
{
    PendingSubmitCallback(ReportCallback reportCallback)
    {
        super(reportCallback.reportHandler);
    }
    
    @Override
    void onSuccess(ReportData report)
    {
        handler.reportDb.confirmReport(report, this);
    }
    
    @Override
    void onFailure(ReportData report)
    {
        handler.reportDb.submitReport(report, this);
    }
    
    @Override
    public void onConfirmed(ReportData reportData)
    {
        handler.pendingReports.remove(reportData);
    }
    
    @Override
    public void onSubmitted(ReportData reportData)
    {
        handler.pendingReports.remove(reportData);
    }
}
