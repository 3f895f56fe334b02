/*
 * Singleton bridge from the SDK to one channel class reached through PluginReflector: each public
 * method looks up a channel method by name and exact parameter types and invokes it reflectively.
 * Most methods go through call, which turns a failing lookup or invocation into a debug log and a
 * null result, so a channel may implement only part of the API. logout and setActivity call
 * invokeMethod directly, so their failures reach the caller as declared. Login callbacks are
 * wrapped in guards that also receive this manager.
 */
package com.ixlavik.lingdo.manager.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.lib.utils.PluginMethodException;
import com.ixlavik.lingdo.lib.utils.SdkException;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the SDK's calls to the channel class named by plugin_sdk_class_name. Login results pass
 * through ResultCacheGuard, so the channel's login data stays readable through getUserInfo().
 */
public class ChannelManager extends PluginReflector {

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot build two
     * managers.
     */
    private static ChannelManager instance;

    String logTag = "ChannelManager";
    /**
     * Read by both getUserInfo overloads; it starts null and this class never assigns it, so it is
     * set only from within the package.
     */
    HashMap cache;
    private String message;
    /**
     * Only stored and returned here; it is never handed to the channel.
     */
    private Object extraObject;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    /**
     * Calls a channel method that may be absent; an absent or failing method is only logged.
     */
    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            // findMethod gives null for an absent method, as isFallbackEnabled relies on. The
            // catch covers only PluginMethodException, so any other runtime exception still
            // escapes to the caller.
            return invokeMethod(findMethod(name, types), args);
        } catch (PluginMethodException e) {
            Logger.debug(logTag, name + ": " + e.getMessage());
            // A channel method that returns nothing also yields null, so callers cannot tell an
            // absent method from a void call.
            return null;
        }
    }

    public void init(Context context, Map<String, Object> params, PluginCallback callback) {
        initConfig(context);
        call("init", new Class[]{Context.class, Map.class, PluginCallback.class}, context, params, callback);
    }

    public void login(Activity activity, PluginCallback callback) {
        // Same as showLoginView with null params, so the channel's login gets no options map.
        showLoginView(activity, null, callback);
    }

    public void showLoginView(Activity activity, Map<String, Object> params, PluginCallback callback) {
        // The lookup uses Context, not Activity, so the channel must declare a Context first
        // parameter, and the activity fills that slot. The guard takes the caller's place as the
        // third argument.
        call("showLoginView", new Class[]{Context.class, Map.class, PluginCallback.class}, activity, params,
                new ResultCacheGuard(this, callback));
    }

    /**
     * The union login opens the channel's own login view; only the result's handling differs.
     */
    public void showUnolLoginView(Activity activity, Map<String, Object> params, PluginCallback callback) {
        call("showLoginView", new Class[]{Context.class, Map.class, PluginCallback.class}, activity, params,
                new NonEmptyResultGuard(this, callback));
    }

    public void cancelLogin(Activity activity, Map<String, Object> params, PluginCallback callback) {
        call("cancelLogin", new Class[]{Context.class, Map.class, PluginCallback.class}, activity, params,
                callback);
    }

    /**
     * The channel can take a login over to another account view only when it has cancelLogin.
     */
    public boolean isFallbackEnabled() {
        // Passes the parameter types as varargs rather than the array that call builds; null means
        // the channel lacks cancelLogin with exactly these types.
        return findMethod("cancelLogin", Context.class, Map.class, PluginCallback.class) != null;
    }

    /**
     * Hands a finished login to the channel when it confirms logins itself; false when it does not.
     */
    public boolean tryHandle(PluginCallback callback) {
        // tryHandle is looked up here only to decide the return value, and call looks it up again.
        Method m = findMethod("tryHandle", PluginCallback.class);
        if (m == null) {
            return false;
        }
        call("tryHandle", new Class[]{PluginCallback.class}, callback);
        // True means only that the method exists; a failure while running it is logged by call and
        // still returns true.
        return true;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The channel's data of the last login.
     */
    public Map getUserInfo() {
        // Returns the live map, not a copy, so a caller's changes alter the cached data.
        return cache;
    }

    public void getUserInfo(PluginCallback callback) {
        // Wraps cache in an OK result and lets NonEmptyResultGuard decide what callback receives.
        // Through PluginResult(OK, Object), a null cache gives a null message and null data.
        new NonEmptyResultGuard(this, callback).onHandlePluginResult(
                new PluginResult(PluginResult.ResultCode.OK, cache));
    }

    /**
     * Runs one signed request for the channel's login on its own thread.
     */
    public void requestOauth(String httpMethod, String url, HashMap params, RequestCallback callback) {
        // Each call starts a new thread, so concurrent requests run side by side rather than
        // queued.
        new Thread(new NicknameFetcher(this, httpMethod, url, params, callback), "channel-request").start();
    }

    public void logout(Context context, PluginCallback callback) throws SdkException {
        // Unlike most methods here, failures are not swallowed: the SdkException from invokeMethod
        // reaches the caller.
        invokeMethod(findMethod("logout", Context.class, PluginCallback.class), context, callback);
    }

    public void exit(Context context, PluginCallback callback) {
        call("exit", new Class[]{Context.class, PluginCallback.class}, context, callback);
    }

    public void pay(Activity activity, HashMap params, PluginCallback callback) {
        call("pay", new Class[]{Context.class, Map.class, PluginCallback.class}, activity, params, callback);
    }

    public void enterPlatform(Context context, Map<String, Object> params, PluginCallback callback) {
        // The channel's enterPlatform takes only a Context and a callback, so params is dropped.
        call("enterPlatform", new Class[]{Context.class, PluginCallback.class}, context, callback);
    }

    public HashMap<String, String> getPayParams(Activity activity) {
        // Checked first so an absent method returns null without call's debug log.
        if (findMethod("getPayParams", Context.class) == null) {
            return null;
        }
        // The unchecked cast expects the channel to return a HashMap of strings. A failing call
        // also gives null.
        return (HashMap<String, String>) call("getPayParams", new Class[]{Context.class}, activity);
    }

    public int getPayMethod() {
        // Looks up getPaymentMethod, not getPayMethod.
        Object payMethod = call("getPaymentMethod", new Class[0]);
        // A null result from an absent or failing method maps to 0; otherwise the cast unboxes an
        // Integer.
        return payMethod == null ? 0 : (Integer) payMethod;
    }

    public boolean isFuncSupport(int func) {
        // Boolean.TRUE.equals makes a null result, from an absent, failing or void method, count
        // as unsupported.
        return Boolean.TRUE.equals(call("isFuncSupport", new Class[]{int.class}, func));
    }

    public void notifyUserLoggedIn() {
        call("onUserLoggedIn", new Class[0]);
    }

    public List<String> getMethodNames() {
        return listPublicMethodNames();
    }

    public void setActivity(Activity activity) throws SdkException {
        // Like logout, this lets the exception from invokeMethod through to the caller.
        invokeMethod(findMethod("setActivity", Activity.class), activity);
    }

    public void setExtraBundle(Bundle bundle) {
        call("setExtraBundle", new Class[]{Bundle.class}, bundle);
    }

    public void setExtraObject(Object object) {
        extraObject = object;
    }

    public Object getExtraObject() {
        return extraObject;
    }

    public void submitExtendData(Activity activity, String data) {
        // Declared with Activity rather than Context, so the channel method must take an Activity
        // first.
        call("submitExtendData", new Class[]{Activity.class, String.class}, activity, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // int.class and the array classes must match the channel's declared parameters exactly for
        // findMethod to succeed.
        call("onRequestPermissionsResult", new Class[]{int.class, String[].class, int[].class}, requestCode,
                permissions, grantResults);
    }

    public void attachBaseContext(Context context) {
        call("attachBaseContext", new Class[]{Context.class}, context);
    }

    public void onApplicationCreate(Context context) {
        call("onApplicationCreate", new Class[]{Context.class}, context);
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        call("onCreate", new Class[]{Context.class, Bundle.class}, context, savedInstanceState);
    }

    /**
     * Calls the channel's lifecycle or float-view method of that name.
     */
    public void forward(String name, Context context) {
        // name goes to findMethod unchanged, so a misspelled name ends only in call's debug log.
        call(name, new Class[]{Context.class}, context);
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
        call("onSaveInstanceState", new Class[]{Context.class, Bundle.class}, context, outState);
    }

    public void onNewIntent(Intent intent) {
        // Passes the Intent alone, with no context, so the channel must declare
        // onNewIntent(Intent).
        call("onNewIntent", new Class[]{Intent.class}, intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        call("onActivityResult", new Class[]{int.class, int.class, Intent.class}, requestCode, resultCode, data);
    }
}
