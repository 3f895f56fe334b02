/*
 * Carries an activity, a channel string and a callback until run, then passes all three to the
 * LoginChooser singleton's showLogin.
 */
package com.ixlavik.lingdo.manager;

import android.app.Activity;

import com.ixlavik.lingdo.manager.login2.LoginChooser;
import com.ixlavik.lingdo.plugin.PluginCallback;

/**
 * Opens the login on the handler; the extend string travels as the login's channel.
 */
final class LoginTask implements Runnable {
    final JointManager manager;
    final Activity activity;
    final String channel;
    final PluginCallback callback;

    LoginTask(JointManager manager, Activity activity, String channel, PluginCallback callback) {
        this.manager = manager;
        this.activity = activity;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The callback is passed on as given, not wrapped, so whatever LoginChooser reports goes
        // to the caller's own callback.
        LoginChooser.getInstance().showLogin(activity, channel, callback);
    }
}
