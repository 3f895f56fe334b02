// Stand-in for the Baidu game SDK: the activity analytics; it logs the time the game was in front.
package com.baidu.gamesdk;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

public class ActivityAnalytics {
    private final Activity activity;
    private long resumedAt;

    public ActivityAnalytics(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        resumedAt = SystemClock.uptimeMillis();
    }

    public void onPause() {
        Log.d(BDGameSDK.TAG, "analytics: " + activity.getLocalClassName() + " in front "
                + (SystemClock.uptimeMillis() - resumedAt) + " ms");
    }
}
