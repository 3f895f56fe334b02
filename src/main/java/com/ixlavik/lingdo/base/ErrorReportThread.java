package com.ixlavik.lingdo.base;

import com.ixlavik.lingdo.lib.core.ErrorReporter;
import com.ixlavik.lingdo.lib.core.ErrorInfo;

final class ErrorReportThread extends Thread {
    final UpdateCallback plugin;
    final ErrorInfo error;

    ErrorReportThread(UpdateCallback plugin, ErrorInfo error) {
        this.plugin = plugin;
        this.error = error;
    }

    @Override
    public final void run() {
        ErrorReporter.report(plugin.basePlugin.getApplicationContext(), error);
    }
}
