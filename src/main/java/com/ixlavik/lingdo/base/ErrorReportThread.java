/*
 * Thread that, once started, sends the given ErrorInfo to ErrorReporter with the plugin's
 * application context, keeping the report off the calling thread.
 */
package com.ixlavik.lingdo.base;

import com.ixlavik.lingdo.lib.core.ErrorReporter;
import com.ixlavik.lingdo.lib.core.ErrorInfo;

final class ErrorReportThread extends Thread {
    final UpdateCallback callback;
    final ErrorInfo error;

    ErrorReportThread(UpdateCallback callback, ErrorInfo error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        ErrorReporter.report(callback.basePlugin.getApplicationContext(), error);
    }
}
