/*
 * Once a user logs in, checks whether the PSDK class can be loaded and, if so, opens PSDK with the
 * stored user id and a PsdkLoginCallback bound to this plugin, which then drives the certification
 * request.
 */
package com.ixlavik.lingdo.psdk;

import android.app.Activity;
import android.content.Context;

import com.acronym.psdk.PSDK;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;

public class PSDKPlugin extends Plugin implements OnLoginListener {
    protected void onInitialize(Context context) {
    }

    public void onUserLoggedIn(Activity activity) {
        psdk();
    }
    private static final String TAG = "PSDK";
    private void psdk(){
        if(isPSDKEnable()){
            Logger.debug(TAG,"start psdk");
            try {
                String userId = (String) SettingsStore.getInstance().get("userid");
                // Any exception from reading settings or opening PSDK is printed and swallowed, so
                // the login flow carries on.
                PSDK.open(SettingsStore.getInstance().getContext(), userId, new PsdkLoginCallback(PSDKPlugin.this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isPSDKEnable() {
        boolean isPsdkEnable = false;
        try {
            // Loading by name lets the plugin run when the PSDK library is absent; any Throwable,
            // including NoClassDefFoundError, leaves the flag false.
            Class.forName("com.acronym.psdk.PSDK");

            isPsdkEnable = true;
        } catch (Throwable e) {
        }
        return isPsdkEnable;
    }
}
