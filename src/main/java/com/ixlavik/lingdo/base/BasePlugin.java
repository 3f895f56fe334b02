/*
 * Singleton plugin that drives SDK startup and serves shared lookups. onInitialize loads the
 * "ids_lingdo/base" resources and the ConfigReader that getString, getDrawable and getConfig read
 * from, so those calls rely on it having run first. initialize records the activity, starts the
 * update check, requests the server init config, loads FuncManager and starts two optional
 * libraries by reflection. It then reports OK. requestApi wraps HttpClient and routes replies
 * through ApiRequestCallback.
 */
package com.ixlavik.lingdo.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ixlavik.lingdo.lib.core.ConfigReader;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ResourceLoader;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.CommonUtil;
import com.ixlavik.lingdo.lib.utils.FuncManager;
import com.ixlavik.lingdo.plugin.ActivityHolder;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 *  组件功能类
 */
public class BasePlugin extends Plugin {

    private String tag = BasePlugin.class.getSimpleName();
    private ConfigReader config;

    private ResourceLoader resources;
    private static BasePlugin instance;

    private BasePlugin() {

    }

    public static BasePlugin getInstance() {
        if (instance == null) {
            instance = new BasePlugin();
        }
        return instance;
    }

    @Override
    protected void onInitialize(Context context) {
        resources = new ResourceLoader(context);
        config = ConfigReader.getInstance(context);

        resources.load("ids_lingdo/base");
    }


    public void initialize(Activity activity, String config_url, String game_id, PluginCallback callback, boolean show) {
        ActivityHolder.setActivity(activity);
        UpdateChecker updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate(new UpdateCallback(this));
        InitConfigManager.requestInitConfig();
        FuncManager.getInstance().load();
        initMars(activity);
        // Starts the same API that AppColl.start calls, but reaches it by class and method name
        // rather than by a direct reference.
        CommonUtil.invokeStaticMethod("com.android.coll.API",
                "start", new Class[]{Activity.class}, new Object[]{activity});
        // OK is reported as soon as these calls return, without waiting for the update check or
        // init config replies, which arrive through their own callbacks; a null callback is
        // allowed.
        if (callback != null) {
            callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK));
        }
    }

    @Override
    public String getString(String key) {
        return resources.getString(key);
    }

    /**
     * 获取配置
     *
     * @param key 配置属性
     * @return 配置属性值
     */
    public String getConfig(String key) {
        return config.getValue(key);
    }

    /**
     * 请求SDK后台API
     *
     * @param method   请求方法
     * @param url      请求的资源
     * @param params   请求参数
     * @param callback 回调接口
     */
    public void requestApi(String method, String url, boolean post, HashMap<String, Object> params,
                           final PluginCallback callback) {
        // The post flag picks 4353 or 4352 as HttpClient's fourth argument. No result class is
        // given, and the reply goes to ApiRequestCallback, which carries the caller's callback.
        HttpClient.request(method, url, params, post
                        ? 4353
                        : 4352, null,
                new ApiRequestCallback(this, callback));
    }

    @Override
    public Drawable getDrawable(String id) {
        return resources.getDrawable(id);
    }

    /**
     * Finds marsInterface.initialize(Context plus six Strings) by reflection and calls it
     * statically with app id, game id, user id, game_version, app key and channel id, in an order
     * that must match that parameter list.
     */
    private void initMars(Context context) {

        // Any Throwable, including a missing class or method, is swallowed, so startup goes on
        // without this library.
        try {
            Class<?> clazz = Class.forName("com.is.mars.marsInterface");
            Method method = clazz.getMethod("initialize",
                    Context.class, String.class, String.class, String.class, String.class, String.class, String.class);
            method.invoke(null, context, SettingsStore.getInstance().getAppId(),
                    SettingsStore.getInstance().getGameId(), SettingsStore.getInstance().getUserId(),
                    SettingsStore.getInstance().getValue("game_version"), SettingsStore.getInstance().getAppKey(),
                    SettingsStore.getInstance().getChannelId());
        } catch (Throwable e) {
            // Ignore
        }
    }

}
