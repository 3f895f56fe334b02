/*
 * Declares a combined SDK manager plugin. It covers init, login, charging by fields or by map,
 * exit, account switching and logout, plus helpers for the current activity, extra data,
 * method-support checks and permission results. Operations report through a PluginCallback.
 * setInitListener takes an init callback separate from the one given to initSdk.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixlavik.lingdo.lib.utils.SdkException;
import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.Map;

public interface JointManagerInterface extends PluginInterface {
    /**
     * 初始化SDK
     */
    void initSdk(Context context, PluginCallback callback);

    /**
     * 登录SDK
     */
    void showLoginView(Activity activity, String extendString, PluginCallback callback);


    /**
     * 充值接口
     */
    void showChargeView(Activity activity, String productId, String productName, float price, String extendString, PluginCallback callback);

    /**
     * 扩展接口
     */
    void showChargeView(Activity activity, Map<Object, Object> paramsMap, PluginCallback callback);


    /**
     * 退出接口
     */
    void exit(Context context, PluginCallback callback);

    /**
     * 切换账号
     */
    void changeAccount(Activity activity, PluginCallback callback);


    /**
     * This is the only method in the interface declared to throw SdkException, so callers must
     * catch it or pass it on.
     */
    void logout(Context context, PluginCallback callback) throws SdkException;


    void setCurrentActivity(Activity activity);

    void enterPlatform(Context context, PluginCallback callback);

    void setExtraBundle(Bundle bundle);

    Object getExtraObject();

    void setExtraObject(Object object);


    /**
     * 是否支持该方法
     */
    boolean hasMethod(String methodName);

    Object getExtendValue(String varCode);

    void notifyLogout();

    /**
     * 游戏上报游戏服务器信息
     */
    void submitExtendData(Activity activity, String server);

    void setInitListener(PluginCallback initListener);

    /**
     * Has the same arguments as Activity.onRequestPermissionsResult, so the host can forward
     * permission results unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
