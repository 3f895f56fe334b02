/*
 * Runnable that starts LoginChooser's login flow for the stored activity and passes the plugin
 * callback straight through; JointManager.changeAccount posts it to the handler, and run never
 * reads the stored manager.
 */
package com.ixlavik.lingdo.manager;

import android.app.Activity;

import com.ixlavik.lingdo.manager.login2.LoginChooser;
import com.ixlavik.lingdo.plugin.PluginCallback;

final class ChangeAccountTask implements Runnable {
    final JointManager manager;
    final Activity activity;
    final PluginCallback callback;

    ChangeAccountTask(JointManager jointManager, Activity activity, PluginCallback pluginCallback) {
        this.manager = jointManager;
        this.activity = activity;
        this.callback = pluginCallback;
    }

    @Override
    public final void run() {
        LoginChooser.getInstance().login(activity, callback);
    }
}
