/*
 * Handles the OAuth token response for LoginChooser. A code of -1 with one specific message
 * cancels the login when ChannelManager allows fallback, and otherwise reports state 5. Any other
 * response has its token pair read from result, cached in AccountStore under the channel user id,
 * and used to log in with a session. A request failure makes the same fallback-or-5 choice, while
 * any parse exception reports 5.
 */
package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.login.ChannelManager;

import java.util.Map;

import org.json.JSONObject;

final class OauthCallback implements RequestCallback {
    final LoginChooser owner;

    OauthCallback(LoginChooser owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess(Object obj) {
        try {
            Log.d("LoginChoose", "requestIdsOauth()-> onSuccess()....");

            // code -1 with message "zyn_uq": fall back if allowed, otherwise fail
            JSONObject j = new JSONObject(obj.toString());
            // Only an Integer code is compared. A code sent in another type skips this check and
            // is handled as a success.
            if (j.has("code")) {
                Object code = j.get("code");
                if (code instanceof Integer) {
                    String message = j.getString("message");
                    if (((Integer) code).intValue() == -1 && message.equals("zyn_uq")) {
                        if (ChannelManager.getInstance().isFallbackEnabled()) {
                            owner.cancelLogin();
                        } else {
                            owner.notifyLoginState(5);
                        }
                        return;
                    }
                }
            }

            // 登录成功
            JSONObject json = new JSONObject(obj.toString()).getJSONObject("result");
            String accessToken = json.getString("token_key");
            String tokenSecret = json.getString("token_secret");

            SettingsStore.getInstance().put("ledoucall", obj);
            Map userInfo = ChannelManager.getInstance().getUserInfo();
            // The pair is cached only when the channel user info has an id; LoginResultHandler
            // looks it up by that id on the next login.
            if (userInfo != null && userInfo.containsKey("id")) {
                AccountStore.getInstance(owner.context).saveAccount(
                        (String) userInfo.get("id"), accessToken, tokenSecret
                );
            }
            owner.loginWithSession(accessToken, tokenSecret, new OauthLoginErrorHandler(this));
        } catch (Exception e) {
            Log.e("LoginChoose", "parse response json happen exception.", e);
            owner.notifyLoginState(5);
        }
    }

    @Override
    public final void onFail(ErrorInfo error) {
        Log.e("LoginChoose", "requestIdsOauth->login:" + error);
        if (ChannelManager.getInstance().isFallbackEnabled()) {
            owner.cancelLogin();
        } else {
            owner.notifyLoginState(5);
        }
    }
}
