/*
 * Holds a callback together with a result code and data so the result can be handed over later as
 * a Runnable. run builds a fresh PluginResult each time, so running the task twice delivers the
 * result twice.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

/**
 * Delivers one result to a callback on the plugin's handler.
 */
final class CallbackTask implements Runnable {
    final JointManager manager;
    final PluginCallback callback;
    final PluginResult.ResultCode code;
    final Object data;

    CallbackTask(JointManager manager, PluginCallback callback, PluginResult.ResultCode code, Object data) {
        this.manager = manager;
        this.callback = callback;
        this.code = code;
        this.data = data;
    }

    @Override
    public final void run() {
        callback.onHandlePluginResult(new PluginResult(code, data));
    }
}
