/*
 * Decides whether to ask the server for an update, and sends the request. With a network
 * available, it reads the last successful check time from the IdsLingdo preferences and skips the
 * request if that was under a day ago, unless game_type is "1". Otherwise it sends the package
 * name, game_version and channel id to "version/checkupdate", and LegacyUpdateCheckResponse stores
 * the new time and notifies the listener. When there is no network or the check is skipped, the
 * listener gets no call.
 */
package com.ixlavik.lingdo.base;

import android.content.Context;
import android.util.Log;

import com.ixlavik.lingdo.base.bean.UpdateInfo;
import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.PackageUtil;

import java.util.HashMap;

public final class LegacyUpdateChecker {

    private static final String TAG = "UpdateChecker";

    BasePlugin plugin;

    public LegacyUpdateChecker(BasePlugin plugin) {
        this.plugin = plugin;
    }

    public final void checkUpdate(LegacyUpdateCheckListener listener) {
        boolean isNetworkAvailable = PackageUtil.isNetworkAvailable(this.plugin.getApplicationContext());

        if (isNetworkAvailable) {

            // Check required per time

            long lastCheck = this.plugin.getApplicationContext()
                    .getSharedPreferences("IdsLingdo", Context.MODE_PRIVATE)
                    .getLong("last_check_update_time",
                            -1);

            // lastCheck is -1 when no successful check has been stored yet, which forces a request
            // below.
            long currentTime = System
                    .currentTimeMillis();

            long timeSpan = currentTime
                    - lastCheck;

            boolean appIsDebug = SettingsStore.getInstance()
                    .getValue("game_type").trim()
                    .equals("1");

            boolean timeToCheckUpdate = true;

            // Example: a check stored 10 hours ago gives a timeSpan of 36,000,000 ms, under the
            // day's 86,400,000 ms, so the request is skipped. With game_type "1" or no stored
            // time, it is always sent.
            if (!appIsDebug && lastCheck != -1
                    && timeSpan < 24 * 3600
                    * 1000) {

                timeToCheckUpdate = false;

            }

            if (timeToCheckUpdate) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("game_uri", this.plugin.getApplicationContext()
                        .getPackageName());
                params.put("internal_version", SettingsStore.getInstance()
                        .getValue("game_version"));
                params.put("channel_id", SettingsStore.getInstance()
                        .getChannelId());

                // 256 goes in as HttpClient's fourth argument and UpdateInfo.class as the result
                // type, which LegacyUpdateCheckResponse casts the result to.
                HttpClient.request("GET",
                        "version/checkupdate",
                        params,
                        256,
                        UpdateInfo.class,
                        new LegacyUpdateCheckResponse(this, listener)
                );
            } else {
                if (DomainConfig.debugLogEnabled) {
                    Log.d(TAG,
                            "update checked in less than a day");
                }
            }
        } else {
            if (DomainConfig.debugLogEnabled) {
                Log.d(TAG,
                        "network no available, checking is aborted");
            }
        }
    }

    /**
     * Listener for the check result; a null listener is allowed and then receives no calls.
     */
    interface LegacyUpdateCheckListener {
        void onUpdateAvailable(UpdateInfo info);

        void onUpdateFailed(ErrorInfo error);

    }
}
