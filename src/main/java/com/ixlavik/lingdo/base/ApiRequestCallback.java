package com.ixlavik.lingdo.base;

import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

/**
 * Hands a requestApi answer to the plugin caller: OK with the body, or ERROR with the message.
 */
final class ApiRequestCallback implements RequestCallback {
    final BasePlugin plugin;
    final PluginCallback callback;

    ApiRequestCallback(BasePlugin plugin, PluginCallback callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object result) {
        callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.OK, result));
    }

    @Override
    public void onFail(ErrorInfo error) {
        callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, error.message));
    }
}
