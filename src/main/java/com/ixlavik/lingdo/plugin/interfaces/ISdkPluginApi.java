/*
 * Declares the full SDK plugin contract. It adds to the init, login and pay calls of
 * ISdkPluginManager a set of hooks that match the Android Application and Activity lifecycle, plus
 * float-view control, logout, exit, account switching and platform entry. Calls that finish later
 * take a PluginCallback, and each lifecycle hook receives the Context it applies to.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlavik.lingdo.plugin.PluginCallback;

public interface ISdkPluginApi extends ISdkPluginManager {

    /**
     * Takes a function code as an int, so a caller can ask whether a feature is supported before
     * calling it.
     */
    public boolean isFuncSupport(int func);

    public void setExtraBundle(Bundle extraBundle);

    public void onApplicationCreate(Context context);

    public void attachBaseContext(Context context);

    public void onCreate(Context context, Bundle saveInstanceState);

    public void onStart(Context context);

    public void onResume(Context context);

    public void onPause(Context context);

    public void onStop(Context context);

    public void onRestart(Context context);

    public void onSaveInstanceState(Context context, Bundle outState);

    public void onDestroy(Context context);

    public void showFloatView(Context context);

    public void dismissFloatView(Context context);

    public void logout(Context context, PluginCallback callback);

    public void exit(Context context, PluginCallback callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void changeAccount(Activity activity, PluginCallback callback);

    public void onNewIntent(Intent intent);

    public void releaseSdkResource(Context context);

    public void enterPlatform(Context context, PluginCallback callback);

}
