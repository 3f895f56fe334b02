package com.android.report.db;

import com.android.report.model.ReportData;

/**
 * Receives each report loadReports reads, then onFinished.
 */
public interface ReportListener
{
    void onReport(ReportData reportData);
    
    void onFinished();
}
