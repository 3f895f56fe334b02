/*
 * Receives the init config reply. On success it logs the result when debug logging is on, then
 * posts applyInitConfig through the plugin with the result cast to InitConfig. A failure is
 * ignored, which leaves any saved config file as it was.
 */
package com.ixlavik.lingdo.base;

import android.util.Log;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.config.InitConfig;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.ErrorInfo;

final class InitConfigCallback implements RequestCallback {
    @Override
    public void onSuccess(final Object result) {
        if (DomainConfig.debugLogEnabled) {
            Log.i("Environment",
                    "" + result.toString());
        }
        BasePlugin.getInstance().post(new Runnable() {
            public void run() {
                InitConfigManager.applyInitConfig((InitConfig) result);
            }
        });
    }

    @Override
    public void onFail(ErrorInfo ex) {
    }
}
