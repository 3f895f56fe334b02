/*
 * Handles the result of the request made by JointManager.requestConfig. Success does nothing here;
 * each failure bumps the manager's shared retry counter and reissues the same request with the
 * same key, parameters and listener.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.utils.Logger;

import java.util.HashMap;

final class ConfigRequestCallback implements RequestCallback {
    final JointManager manager;
    final JointManager.ConfigListener listener;
    final String key;
    final HashMap hashParams;

    ConfigRequestCallback(JointManager jointManager, JointManager.ConfigListener listener, String key, HashMap hashParams) {
        this.manager = jointManager;
        this.listener = listener;
        this.key = key;
        this.hashParams = hashParams;
    }

    @Override
    public final void onSuccess(Object object) {
    }

    @Override
    public final void onFail(ErrorInfo error) {
        // The counter lives on the manager and nothing here resets it: failures 1 to 4 each
        // trigger a retry, and the fifth stops them, across all config requests on that manager.
        // The error is logged on every failure, the last included.
        manager.requestRetryCount++;
        if (manager.requestRetryCount < 5) {
            manager.requestConfig(key, hashParams, listener);
        }
        Logger.error(manager.logTag, "initSdk error");
    }
}
