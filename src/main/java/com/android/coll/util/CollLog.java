/*
 * Logging and connectivity helpers for the collector: messages go to the debug log, and the
 * network counts as available only when an active network is connected.
 */
package com.android.coll.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 采集日志与网络工具
 */
public final class CollLog
{

    private CollLog()
    {
    }

    public static void log(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service gives false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
