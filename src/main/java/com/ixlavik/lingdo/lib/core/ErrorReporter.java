package com.ixlavik.lingdo.lib.core;

import android.content.Context;

import com.ixlavik.lingdo.lib.utils.Logger;

/**
 * Records a failed SDK request in the log, with the app it happened in.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Context context, ErrorInfo error) {
        Logger.error("ErrorReporter", context.getPackageName() + ": " + error);
    }
}
