/*
 * Base class for a channel SDK plugin. Subclasses implement the abstract lifecycle, login, pay and
 * account hooks, whose signatures match ISdkPluginApi even though this class does not declare that
 * interface. They report outcomes through the concrete helpers below. Each helper wraps an outcome
 * in a PluginResult with a fixed ResultCode and hands it to the given callback. Each helper does
 * nothing when the callback is null. Login and switch successes carry a String map, and the login
 * and switch error helpers carry a message when one is given.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.HashMap;
import java.util.Map;

public abstract class LingdoPluginApi {

    public abstract boolean isFuncSupport(int func);


    public abstract void attachBaseContext(Context context);

    public abstract void showFloatView(Context context);

    public abstract void releaseSdkResource(Context context);

    public abstract void onDestroy(Context context);

    public abstract void onSaveInstanceState(Context context, Bundle outState);

    public abstract void onRestart(Context context);

    public abstract void onStop(Context context);

    public abstract void onPause(Context context);

    public abstract void onResume(Context context);

    public abstract void onStart(Context context);

    public abstract void onCreate(Context context, Bundle saveInstanceState);

    public abstract int getPaymentMethod();

    public abstract void setExtraBundle(Bundle extraBundle);

    public abstract void onApplicationCreate(Context context);

    public abstract void dismissFloatView(Context context);

    public abstract void logout(Context context, PluginCallback callback);

    public abstract void exit(Context context, PluginCallback callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void changeAccount(Activity activity, PluginCallback callback);

    public abstract void onNewIntent(Intent intent);

    public abstract void init(Context cxt, Map<String, Object> paramMap, PluginCallback callback);

    public abstract void showLoginView(Context cxt, Map<String, Object> paramMap, PluginCallback callback);

    public abstract void pay(Context cxt, Map<String, Object> paramMap, PluginCallback callback);

    /**
     * Empty by default, so a subclass with no platform page need not override it. In that case the
     * callback is never invoked.
     */
    public void enterPlatform(Context context, PluginCallback callback) {
    }

    /**
     * Empty by default, so permission results are dropped unless a subclass overrides this.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }



    public void initLedouSdkSuccess(PluginCallback callback) {
        // This null check makes the helper a no-op without a callback; every helper below follows
        // the same pattern.
        if (callback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    public void initLedouSdkError(PluginCallback callback) {
        if (callback != null) {
            // Init failure maps to ERROR and carries no message, unlike the login error helper.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户登录成功
     */
    public void loginLedouSdkSuccess(PluginCallback callback, HashMap<String, String> loginMap) {
        if (callback != null) {
            // loginMap is attached as the payload without a null check.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK, loginMap);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户登录失败
     */
    public void loginLedouSdkError(PluginCallback callback, String msg) {
        if (callback != null) {
            PluginResult pluginResult = null;
            // The constructor depends on msg. A null msg gives a bare ERROR result, while msg
            // "timeout" gives ERROR carrying that text.
            if (msg == null) {
                pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
            } else {
                pluginResult = new PluginResult(PluginResult.ResultCode.ERROR, msg);
            }
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户取消了登录
     */
    public void loginLedouSdkCancle(PluginCallback callback) {
        if (callback != null) {
            // Cancellation reports CANCEL with no payload, which keeps it separate from the ERROR
            // used for login failure.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.CANCEL);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户切换账号成功
     */
    public void switchLedouSdkSuccess(PluginCallback callback,HashMap<String, String> loginMap) {
        if (callback != null) {
            // Uses SHIFT rather than OK, so a callback can tell an account switch from a first
            // login even though both carry the same kind of map.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.SHIFT, loginMap);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    public void switchLedouSdkError(PluginCallback callback,String msg) {
        if (callback != null) {
            PluginResult pluginResult = null;
            // Follows the same null-message rule as loginLedouSdkError: a null msg yields ERROR
            // with no text.
            if (msg == null) {
                pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
            } else {
                pluginResult = new PluginResult(PluginResult.ResultCode.ERROR, msg);
            }
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户切换账号取消
     */
    public void switchLedouSdkCancle(PluginCallback callback) {
        if (callback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.CANCEL);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户注销
     */
    public void logoutLedouSdk(PluginCallback callback) {
        if (callback != null) {
            // A successful logout reports WAIT, not OK. A callback that only tests for OK will not
            // treat this as success.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.WAIT);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户注销失败
     */
    public void logoutLedouSdkError(PluginCallback callback) {
        if (callback != null) {
            // A failed logout reports CANCEL rather than ERROR.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.CANCEL);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户支付成功
     */
    public void payLedouSdkSuccess(PluginCallback callback) {
        if (callback != null) {
            // A successful payment reports OK with no order data attached.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户支付失败
     */
    public void payLedouSdkError(PluginCallback callback) {
        if (callback != null) {
            // A failed payment reports CANCEL, the same code as payLedouSdkCancel. A callback
            // therefore cannot tell a failed payment from a cancelled one.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.CANCEL);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 用户支付取消
     */
    public void payLedouSdkCancel(PluginCallback callback) {
        if (callback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.CANCEL);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    public void exitLedouSdkNoConfirmDialog(PluginCallback callback) {
        if (callback != null) {
            // Reports CANCEL, while exitLedouSdkDirect reports OK; these are the two exit outcomes
            // offered here.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.CANCEL);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    public void exitLedouSdkDirect(PluginCallback callback) {
        if (callback != null) {
            PluginResult result = new PluginResult(PluginResult.ResultCode.OK);
            callback.onHandlePluginResult(result);
        }
    }

    public void enterPlatformLedouSdkSuccess(PluginCallback callback) {
        if (callback != null) {
            // Platform entry maps to OK or ERROR, as init does.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    public void enterPlatformLedouSdkError(PluginCallback callback) {
        if (callback != null) {
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 渠道的相关回调
     */
    public void channelCallBackSucces(PluginCallback callback) {
        if (callback != null) {
            // A channel success maps to OK with no payload.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.OK);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 错误情况返回失败
     */
    public void channelCallBackError(PluginCallback callback) {
        if (callback != null) {
            // A channel error maps to ERROR with no payload.
            PluginResult pluginResult = new PluginResult(PluginResult.ResultCode.ERROR);
            callback.onHandlePluginResult(pluginResult);
        }
    }

    /**
     * 错误情况返回调用方给出的结果
     */
    public void channelCallBackError(PluginCallback callback, PluginResult pluginResult) {
        // Forwards the caller's PluginResult as is, so its code need not be ERROR. A null result
        // is passed on without a check.
        if (callback != null) {
            callback.onHandlePluginResult(pluginResult);
        }
    }

}
