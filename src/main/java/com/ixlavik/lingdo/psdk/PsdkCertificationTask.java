/*
 * Runs on HttpClient's executor to POST the collected user parameters to account/cpa under the
 * configured base URL, with a 30 second timeout, and only logs the parsed response.
 */
package com.ixlavik.lingdo.psdk;

import android.util.Log;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ResponseParser;
import com.ixlavik.lingdo.lib.http.HttpResponse;

import java.util.HashMap;

 final class PsdkCertificationTask
        implements Runnable
{
    PsdkCertificationTask(final PsdkLoginCallback psdkCallBack, final HashMap<String, String> userParamsData) {
        callback = psdkCallBack;
        params = userParamsData;
    }

    @Override
    public final void run() {

        String url = null;
        if (DomainConfig.currentMode == 0){
            url = DomainConfig.baseUrl + "account/cpa";
        }else{
            url = DomainConfig.baseUrl + "account/cpa";
        }

        Log.d(TAG, "get_certification url:"+url);
        final HttpClient.Builder httpBuilder = new HttpClient.Builder();
        httpBuilder.setMethod("POST");
        httpBuilder.setFlags(257);
        httpBuilder.setTimeout(30000L);
        httpBuilder.setUrl(url);
        httpBuilder.setParams(this.params);
        // execute returns the response directly, so this call blocks the executor thread until the
        // reply arrives or the 30000 ms timeout ends.
        final HttpResponse httpResponse = httpBuilder.build().execute(HttpClient.getDefaultConfig());
        final ResponseParser parser = new ResponseParser(httpResponse);
        final Object parsedObj = parser.parse(null);

        // Success data and an error object both end up here as text; no branch tells them apart.
        Log.e(TAG, "psdk respon:"+parsedObj.toString());
    }

    private static final String TAG = "PSDK";
    final PsdkLoginCallback callback;
    /**
     * Form parameters built by PsdkLoginCallback: any non-empty p and m values plus
     * third_party=psdk.
     */
    final HashMap<String, String> params;
}
