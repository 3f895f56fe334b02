package com.ixlavik.lingdo.dlog;

import android.app.ActivityManager;

/**
 * Whether this app's process is the one the user sees.
 */
public final class AppForegroundChecker {

    private AppForegroundChecker() {
    }

    public static boolean isAppForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
