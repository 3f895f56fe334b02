/*
 * Wraps the caller's exit callback for ChannelManager.exit; each channel result is forwarded
 * unchanged, and nothing happens when the caller passed null.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

final class ExitCallback implements PluginCallback {
    final JointManager manager;
    final PluginCallback callback;

    ExitCallback(JointManager jointManager, PluginCallback pluginCallback) {
        this.manager = jointManager;
        this.callback = pluginCallback;
    }

    @Override
    public final void onHandlePluginResult(PluginResult pluginResult) {
        pluginResult.getCode();
        if (callback != null) {
            callback.onHandlePluginResult(pluginResult);
        }
    }
}
