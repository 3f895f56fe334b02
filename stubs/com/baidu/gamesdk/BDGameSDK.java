// Stand-in for the Baidu game SDK: sign-in and billing for the Baidu channel (BaiduSdk). Login
// answers success with a uid and token made from a counter (the same account while signed in);
// pay answers unpaid (-30) unless setPaid(true) was called. Every answer reaches its listener
// through the main looper.
// Host hooks for tests and the console: cancelNextLogin, failNextLogin, fireSwitchAccount,
// fireSessionInvalid, setPaid, floatViewShows, lastOrder, reset.
package com.baidu.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.platformsdk.PayOrderInfo;

public class BDGameSDK {
    static final String TAG = "BaiduStandIn";

    private static int counter;
    private static String uid;
    private static String token;
    private static int nextLoginCode;
    private static boolean paid;
    private static int floatViewShows;
    private static PayOrderInfo lastOrder;
    private static IResponse switchListener;
    private static IResponse sessionListener;

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void answer(final IResponse response, final int code, final String desc) {
        Log.i(TAG, desc + " (" + code + ")");
        post(new Runnable() {
            @Override
            public void run() {
                response.onResponse(code, desc, null);
            }
        });
    }

    private static void newAccount() {
        counter++;
        uid = String.valueOf(880000 + counter);
        token = "bdtoken-" + counter;
    }

    public static void oldDKSdkSetting(String oldAppId, String oldAppKey) {
        Log.d(TAG, "old app " + oldAppId);
    }

    public static void init(Activity activity, BDGameSDKSetting bdGameSDKSetting, IResponse response) {
        if (bdGameSDKSetting.appId <= 0 || bdGameSDKSetting.appKey == null || bdGameSDKSetting.appKey.isEmpty()) {
            answer(response, -10, "init failed: app id and key required");
            return;
        }
        answer(response, 0, "init app " + bdGameSDKSetting.appId + " " + bdGameSDKSetting.orientation);
    }

    public static void getAnnouncementInfo(Activity activity) {
        Log.d(TAG, "no announcement");
    }

    public static void login(IResponse response) {
        int code = nextLoginCode;
        nextLoginCode = 0;
        if (code == 0) {
            // a login while still signed in answers the same account
            if (uid == null) {
                newAccount();
            }
            answer(response, 0, "login uid " + uid);
        } else {
            answer(response, code, code == -20 ? "login cancelled" : "login failed");
        }
    }

    public static void logout() {
        uid = null;
        token = null;
    }

    public static String getLoginUid() {
        return uid;
    }

    public static String getLoginAccessToken() {
        return token;
    }

    public static void pay(PayOrderInfo orderInfo, String notifyUrl, IResponse response) {
        lastOrder = orderInfo;
        if (uid == null || orderInfo.getTotalPriceCent() <= 0) {
            answer(response, -31, "pay failed: " + orderInfo);
        } else if (paid) {
            answer(response, 0, "paid: " + orderInfo);
        } else {
            answer(response, -30, "unpaid: " + orderInfo);
        }
    }

    public static void gameExit(Context context, final OnGameExitListener listener) {
        Log.i(TAG, "exit confirmed");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onGameExit();
            }
        });
    }

    public static void setSuspendWindowChangeAccountListener(IResponse response) {
        switchListener = response;
    }

    public static void setSessionInvalidListener(IResponse response) {
        sessionListener = response;
    }

    public static void showFloatView(Activity activity) {
        floatViewShows++;
        Log.i(TAG, "float view shown");
    }

    public static void closeFloatView(Activity activity) {
        Log.d(TAG, "float view closed");
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    // Host hooks (tests and the console).

    /** The next login answers -20 (cancelled by the player). */
    public static void cancelNextLogin() {
        nextLoginCode = -20;
    }

    /** The next login answers -21 (failed). */
    public static void failNextLogin() {
        nextLoginCode = -21;
    }

    /** The player switches account in the float window: a new uid/token, then the switch listener hears 0. */
    public static boolean fireSwitchAccount() {
        if (switchListener == null) {
            return false;
        }
        newAccount();
        answer(switchListener, 0, "switched to uid " + uid);
        return true;
    }

    /** The session expires: the login is dropped, then the session-invalid listener hears 0. */
    public static boolean fireSessionInvalid() {
        if (sessionListener == null) {
            return false;
        }
        logout();
        answer(sessionListener, 0, "session invalid");
        return true;
    }

    /** Whether later payments are paid (0) or left unpaid (-30). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static int floatViewShows() {
        return floatViewShows;
    }

    public static PayOrderInfo lastOrder() {
        return lastOrder;
    }

    /** Forgets logins, listeners, hooks and counts (the uid counter keeps counting). */
    public static void reset() {
        uid = null;
        token = null;
        nextLoginCode = 0;
        paid = false;
        floatViewShows = 0;
        lastOrder = null;
        switchListener = null;
        sessionListener = null;
    }
}
