/*
 * Receives the PSDK result, copies its non-empty p and m values into a parameter map tagged with
 * third_party=psdk, and hands a PsdkCertificationTask to HttpClient's executor.
 */
package com.ixlavik.lingdo.psdk;

import android.text.TextUtils;
import android.util.Log;

import com.acronym.psdk.PSDKCallback;
import com.acronym.psdk.U;
import com.ixlavik.lingdo.lib.core.HttpClient;

import java.util.HashMap;

final class PsdkLoginCallback
        implements PSDKCallback
{
    PsdkLoginCallback(final PSDKPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void finish(final U user) {
        Log.d(TAG, user.toString());
        final HashMap<String, String> userParamsData = new HashMap<String, String>();

        if (!TextUtils.isEmpty(user.p)) {
            userParamsData.put("p", user.p);
        }
        if (!TextUtils.isEmpty(user.m)) {
            userParamsData.put("m", user.m);
        }

        // If both values are null or empty, no request is made; for example p="" and m=null only
        // logs "data null".
        if (userParamsData.size() == 0) {
            Log.d(TAG, "data null");
        }else{
            userParamsData.put("third_party", "psdk");
            HttpClient.getExecutor().execute(new PsdkCertificationTask(PsdkLoginCallback.this, userParamsData));
        }



    }

    private static final String TAG = "PSDK";
    final PSDKPlugin plugin;
}
