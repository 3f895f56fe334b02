/*
 * Wraps the caller's init callback so that, once the channel init reports back, the manager is
 * marked initialized and SdkCore is told before the result is forwarded.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.lib.net.SdkCore;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

final class InitCallback implements PluginCallback {
    final JointManager manager;
    final PluginCallback callback;

    InitCallback(JointManager jointManager, PluginCallback pluginCallback) {
        this.manager = jointManager;
        this.callback = pluginCallback;
    }

    @Override
    public final void onHandlePluginResult(PluginResult pluginResult) {
        // Set for every result code, errors included, because the code is not checked;
        // hasFinishInit reads this flag.
        manager.initFinished = true;
        SdkCore.getInstance().onInitFinished();
        if (callback != null) {
            callback.onHandlePluginResult(pluginResult);
        }
    }
}
