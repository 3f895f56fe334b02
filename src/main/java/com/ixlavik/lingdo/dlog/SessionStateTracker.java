/*
 * Polls every five seconds whether the app is in use and turns each change into a player login or
 * logout report to DlogPlugin. Below API 21 it matches the top task's activity against the
 * activities declared in the manifest; from API 21 it calls a public getAppCount on the
 * application context's class when one exists, else AppForegroundChecker.isAppForeground(). The
 * constructor fills the static context and the activity list that run() reads, and run() does
 * nothing unless GET_TASKS is granted. stop() ends the loop and sends a final logout if the player
 * counts as in.
 */
package com.ixlavik.lingdo.dlog;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixlavik.lingdo.lib.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public final class SessionStateTracker implements Runnable {
    /**
     * Pause between polls; stop() can take up to this long to end the loop.
     */
    private static final int POLL_INTERVAL_MS = 5000;
    private static final String TAG = "TrackSessionStateThread";
    private String[] activityNames;
    private boolean hasTaskPermission = false;
    /**
     * Volatile so a write from stop() on another thread is seen by the loop in run().
     */
    private volatile boolean stopped = false;
    /**
     * In-or-out state from the last poll; only a change in it triggers a report.
     */
    boolean loggedIn = false;
    /**
     * Static, so shared by all trackers: the first move to in only sets this flag and sends no
     * login; every later move to in sends one.
     */
    private static boolean hasReportedLogin = false;
    private boolean hasAppCountMethod = false;
    private Method getAppCountMethod = null;
    /**
     * Static field set by the constructor; getActivityNames() and the checks read it, so a newer
     * tracker replaces it for all.
     */
    private static Context context;

    public SessionStateTracker(Context context) {
        // Keeps the application context, whose lifetime matches the process, in the static field.
        this.context = context.getApplicationContext();
        // Without GET_TASKS, activityNames stays null and run() returns at once.
        if (this.context.getPackageManager().checkPermission("android.permission.GET_TASKS", this.context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            this.activityNames = getActivityNames();
            this.hasTaskPermission = true;
        }
        try {
            // Looks up a public no-argument getAppCount, declared or inherited, on the application
            // context's runtime class; if absent, the early return leaves hasAppCountMethod false.
            getAppCountMethod = this.context.getClass().getMethod("getAppCount", null);

        } catch (NoSuchMethodException e) {
            Logger.log(TAG, "不是特殊渠道，不需要对应处理方法");
            return;
        }
        this.hasAppCountMethod = true;
    }

    public final void run() {
        if (this.hasTaskPermission) {
            // Each pass reads stopped first and sleeps at the end, running until stop() is called.
            while (true) {
                if (this.stopped) {
                    break;
                }
                if (Build.VERSION.SDK_INT < 21) {//检测activity
                    ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
                    String className;
                    boolean found;
                    String[] activityNames;
                    int i;
                    int len;
                    // Asks only for the top task; when there is none, or it has no top activity,
                    // this pass changes no state.
                    List tasks = activityManager.getRunningTasks(1);
                    if ((tasks != null) && (tasks.size() > 0)) {
                        ComponentName topActivity = ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity;
                        if (topActivity != null) {
                            className = topActivity.getClassName();
                            found = false;
                            // A null activity list or class name also skips the update, so
                            // loggedIn keeps its old value.
                            if ((this.activityNames != null) && (className != null)) {
                                activityNames = this.activityNames;
                                // Exact match on the full class name; an activity of another app
                                // at the top counts as out.
                                for (i = 0, len = activityNames.length; i < len; ++i) {
                                    if (activityNames[i].equals(className)) {
                                        found = true;
                                        break;
                                    }
                                }
                                // Example: passes reading in, out, in with hasReportedLogin false
                                // at the start give no report, then a logout, then a login, since
                                // only the first move to in is silent.
                                if (!found) {
                                    if (this.loggedIn) {
                                        DlogPlugin.onPlayerLogout(context);
                                    }
                                } else if (!this.loggedIn) {
                                    if (hasReportedLogin) {
                                        DlogPlugin.onPlayerLogin(context);
                                    }
                                    hasReportedLogin = true;
                                }
                                this.loggedIn = found;
                            }
                        }
                    }
                } else {
                    boolean hasActiveApps = hasActiveApps();
                    if (!hasActiveApps) {
                        if (this.loggedIn) {
                            DlogPlugin.onPlayerLogout(context);
                        }
                    } else if (!this.loggedIn) {
                        if (hasReportedLogin) {
                            DlogPlugin.onPlayerLogin(context);
                        }
                        hasReportedLogin = true;
                    }
                    this.loggedIn = hasActiveApps;
                }
                // An interrupt only cuts this sleep short and is swallowed; the loop ends only
                // through stopped.
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the class names of every activity in the manifest.
     * Returns null if there are none or the lookup throws.
     */
    private static String[] getActivityNames() {
        try {
            // GET_ACTIVITIES fills activities with the declared activities; it is null when none
            // are declared.
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                String[] names = new String[activities.length];
                int j = activities.length;
                int i = 0;
                int k = 0;
                // i reads and k writes, both starting at 0 and moving together, so every slot of
                // names is filled; three activities give names[0..2].
                for (; ; ) {
                    if (i >= j) {
                        return names;
                    }
                    names[k] = activities[i].name;
                    ++k;
                    ++i;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * One poll step with the same logic as the body of run(), without the loop or sleep.
     */
    @SuppressLint({"NewApi"})
    private void checkSessionState() {
        List tasks;
        boolean found;
        ComponentName topActivity;
        String className;
        String[] activityNames;
        if (Build.VERSION.SDK_INT >= 21) {
            boolean hasActiveApps = hasActiveApps();
            if (!hasActiveApps) {
                if (this.loggedIn) {
                    DlogPlugin.onPlayerLogout(context);
                }
            } else if (!this.loggedIn) {
                if (hasReportedLogin) {
                    DlogPlugin.onPlayerLogin(context);
                }
                hasReportedLogin = true;
            }
            this.loggedIn = hasActiveApps;
            return;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        tasks = activityManager.getRunningTasks(1);
        if ((tasks != null) && (tasks.size() > 0)) {
            topActivity = ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity;
            if (topActivity != null) {
                className = topActivity.getClassName();
                found = false;
                if ((this.activityNames != null) && (className != null)) {
                    activityNames = this.activityNames;
                    for (int j = 0, len = activityNames.length; j < len; ++j) {
                        if (activityNames[j].equals(className)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (this.loggedIn) {
                            DlogPlugin.onPlayerLogout(context);
                        }
                    } else if (!this.loggedIn) {
                        if (hasReportedLogin) {
                            DlogPlugin.onPlayerLogin(context);
                        }
                        hasReportedLogin = true;
                    }
                    this.loggedIn = found;
                }
            }
        }
    }

    /**
     * The API 21+ branch of a poll on its own: active apps mean in, with the same silent first
     * login.
     */
    private void checkLoginState() {
        boolean hasActiveApps = hasActiveApps();
        if (!hasActiveApps) {
            if (this.loggedIn) {
                DlogPlugin.onPlayerLogout(context);
            }
        } else if (!this.loggedIn) {
            if (hasReportedLogin) {
                DlogPlugin.onPlayerLogin(context);
            }
            hasReportedLogin = true;
        }
        this.loggedIn = hasActiveApps;
    }

    /**
     * The pre-21 branch of a poll on its own, matching the top activity against the manifest list.
     */
    private void checkTopActivity() {
        List tasks;
        String[] activityNames;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        tasks = activityManager.getRunningTasks(1);
        if ((tasks != null) && (tasks.size() > 0)) {
            ComponentName topActivity = ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity;
            if (topActivity != null) {
                String className = topActivity.getClassName();
                boolean found = false;
                if ((this.activityNames != null) && (className != null)) {
                    activityNames = this.activityNames;
                    for (int j = 0, len = activityNames.length; j < len; ++j) {
                        if (activityNames[j].equals(className)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        if (this.loggedIn) {
                            DlogPlugin.onPlayerLogout(context);
                        }
                    } else if (!this.loggedIn) {
                        if (hasReportedLogin) {
                            DlogPlugin.onPlayerLogin(context);
                        }
                        hasReportedLogin = true;
                    }
                    this.loggedIn = found;
                }
            }
        }
    }

    /**
     * Sets stopped first, then sends a logout only if the last poll found the player in, resetting
     * loggedIn so a repeat call sends none.
     */
    public final void stop() {
        this.stopped = true;
        if (this.loggedIn) {
            this.loggedIn = false;
            DlogPlugin.onPlayerLogout(context);
        }
    }

    /**
     * Ends the loop at its next pass without the logout that stop() sends.
     */
    private void markStopped() {
        this.stopped = true;
    }

    /**
     * With getAppCount, in means a count above 0, so 0 is out and 2 is in; an access or invocation
     * failure falls back to AppForegroundChecker.isAppForeground(), as does a missing method.
     */
    private boolean hasActiveApps() {
        boolean active = false;
        if (this.hasAppCountMethod == true) {
            try {
                int i = ((Integer) this.getAppCountMethod.invoke(context)).intValue();
                if (i > 0) {
                    active = true;
                }
            } catch (IllegalAccessException e) {
                Logger.log(TAG, "IllegalAccessException");
                active = AppForegroundChecker.isAppForeground();
            } catch (InvocationTargetException e) {
                Logger.log(TAG, "InvocationTargetException");
                active = AppForegroundChecker.isAppForeground();
            }
        } else {
            active = AppForegroundChecker.isAppForeground();
        }
        return active;
    }

    /**
     * Repeats the constructor's lookup; it sets hasAppCountMethod to true when found and leaves it
     * unchanged when not.
     */
    private void refreshAppCountMethod() {
        try {
            getAppCountMethod = context.getClass().getMethod("getAppCount", null);
        } catch (NoSuchMethodException e) {
            Logger.log(TAG, "不是特殊渠道，不需要对应处理方法");
            return;
        }
        hasAppCountMethod = true;
    }
}
