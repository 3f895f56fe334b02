/*
 * Declares an operations plugin. It shows an activities box that reports through
 * ActivitiesBoxListener, and sends post and get requests to a URL with a parameter map.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;

import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.Map;

public interface OperatingInterface extends PluginInterface {
    public void showActivitiesBoxView(Activity activity, String openType, Map<String, Object> map, ActivitiesBoxListener aListener);

    public void post(String url, Map<String, Object> map, PluginCallback callback);

    public void get(String url, Map<String, Object> map, PluginCallback callback);

    /**
     * Receives three outcomes: completion with a value, an error with an int flag and a message,
     * or a return to the game.
     */
    public interface ActivitiesBoxListener {
        public void onComplete(Object value);

        public void onError(int flag, String msg);

        public void onReturnGame();
    }

}
