package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

/**
 * Tells the player to log in first and refuses the pay request.
 */
final class NotLoggedInTask implements Runnable {
    final JointManager manager;
    final PluginCallback callback;

    NotLoggedInTask(JointManager manager, PluginCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void run() {
        manager.makeToast("请先登录");
        callback.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR, "not logged in"));
    }
}
