package com.android.report.db;

import com.android.report.model.ReportData;

/**
 * Told when confirmReport has removed a sent report's row.
 */
public interface ConfirmReportListener
{
    void onConfirmed(ReportData reportData);
}
