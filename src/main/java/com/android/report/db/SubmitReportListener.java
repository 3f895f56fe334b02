package com.android.report.db;

import com.android.report.model.ReportData;

/**
 * Told when submitReport has recorded a failed send in the report's row.
 */
public interface SubmitReportListener
{
    void onSubmitted(ReportData reportData);
}
