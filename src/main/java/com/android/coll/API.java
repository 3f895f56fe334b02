package com.android.coll;

import android.app.Activity;

import com.android.coll.network.Collector;

/**
 * 采集入口
 */
public final class API
{

    private API()
    {
    }

    /**
     * Called by AppColl.start and BasePlugin.initialize; the collector is started once per process.
     */
    public static synchronized void start(Activity activity)
    {
        Collector.start(activity.getApplicationContext());
    }
}
