/*
 * Runs one login request on the calling thread and reports the outcome through a RequestCallback.
 * run builds common parameters, picks an open-id or account endpoint and HTTP method from
 * SettingsStore, executes the request and parses the body into an Account. On success it stores
 * the Account on the owning LoginAccountController and saves the player's nickname and id through
 * its tokenStore. In open-id mode it saves the open id and session id and reports success itself;
 * otherwise it starts a second POST for a SocialLoginId and leaves the reporting to that request.
 */
package com.ixlavik.lingdo.manager.login2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.ResponseParser;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.http.HttpResponse;
import com.ixlavik.lingdo.lib.utils.PackageUtil;
import com.ixlavik.lingdo.manager.bean.Account;
import com.ixlavik.lingdo.manager.bean.Player;
import com.ixlavik.lingdo.manager.bean.SocialLoginId;

import java.util.HashMap;

/**
 * 执行登录的具体操作
 */
final class LoginRunnable implements Runnable{
    /**
     * Sent to the server as the init parameter, "1" when true and "0" when false.
     */
    final boolean initialized;
    /**
     * When true, an error response with status 401 produces no callback from this run.
     */
    final boolean retryOn401;
    /**
     * Checked for null on most paths, but the open-id success branch calls onSuccess without a
     * check.
     */
    final RequestCallback callback;
    /**
     * Forwarded to the openid_sessionid request only when it is not empty.
     */
    final String extraInfo;
    /**
     * Receives the parsed Account and supplies the tokenStore that records the last user.
     */
    final LoginAccountController owner;

    LoginRunnable(LoginAccountController owner, boolean initialized, boolean retryOn401, RequestCallback callback, String extraInfo) {
        this.owner = owner;
        this.initialized = initialized;
        this.retryOn401 = retryOn401;
        this.callback = callback;
        this.extraInfo = extraInfo;
    }

    @Override
    public final void run() {
        final Context context = SettingsStore.getInstance().getContext();
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sdk_version", "2.0");
        params.put("game_version", PackageUtil.getGameVersion(context));
        params.put("channel_id", SettingsStore.getInstance().getChannelId());
        params.put("init", initialized ? "1" : "0");

        String path = null;
        // Open-id mode uses an absolute URL on unionUrl and POST. Otherwise it uses the relative
        // account path and GET.
        if (SettingsStore.getInstance().isOpenIdLogin()) {
            path = DomainConfig.unionUrl + "user/info";
        } else {
            path = "account/basic_info";
        }
        Log.d("LoginCtrl", "LoginCtrl path:" + path);
        // The same flag value is passed to resolveUrl and to setFlags, so the URL and the request
        // are built with matching options.
        final String url = HttpClient.resolveUrl(path, 257);
        final HttpClient.Builder reqBuilder = new HttpClient.Builder();
        if (SettingsStore.getInstance().isOpenIdLogin()) {
            reqBuilder.setMethod("POST");
        } else {
            reqBuilder.setMethod("GET");
        }
        reqBuilder.setFlags(257);
        // Fifteen seconds, written as 15 * 1000 milliseconds.
        reqBuilder.setTimeout(15 * 1000L);
        reqBuilder.setUrl(url);
        reqBuilder.setParams(params);
        // execute returns the response directly, so run blocks its thread until the request
        // finishes.
        HttpResponse response = reqBuilder.build().execute(HttpClient.getDefaultConfig());
        // The parse result is an ErrorInfo, null, or an Account, and the branches below handle
        // each case.
        final Object obj = new ResponseParser(response).parse(Account.class);
        if (obj instanceof ErrorInfo) {
            // Example: status 401 with retryOn401 true sends nothing; status 401 with retryOn401
            // false, or any other error status, calls onFail.
            if (response.statusCode != 401 || !retryOn401) {
                if (callback != null)
                    callback.onFail((ErrorInfo) obj);
            }
        } else {
            try {
                // A body that parses to nothing is reported as a failure with a fixed message
                // asking the user to log in again.
                if (obj == null) {
                    if (callback != null) {
                        final ErrorInfo errorInfo = new ErrorInfo();
                        errorInfo.message = "登录失败，请重新登录";
                        callback.onFail(errorInfo);
                    }
                } else {
                    final Account account = (Account) obj;
                    final Player player = account.player;
                    // The account is stored on the owner before the last user is saved, so it is
                    // set even if a later step throws.
                    owner.account = account;
                    owner.tokenStore.saveLastUser(player.nickname, player.id);

                    // The stored open id and session id are later read by
                    // PaymentManager.createPayment in open-id mode.
                    if (SettingsStore.getInstance().isOpenIdLogin()) {
                        SettingsStore.getInstance().put("idreamsky_openid", player.open_id);
                        SettingsStore.getInstance().put("idreamsky_session_id", player.session_id);
                        callback.onSuccess(obj);
                    } else {
                        final HashMap<String, Object> openIdParams = new HashMap<String, Object>();
                        openIdParams.put("player_id", player.id);
                        if (!TextUtils.isEmpty(extraInfo)) {
                            openIdParams.put("extraInfo", extraInfo);
                        }
                        // The callback is handed to this request, so in this branch success or
                        // failure is reported when the SocialLoginId response arrives, not by run.
                        HttpClient.request("POST", "account/openid_sessionid", openIdParams, 4353, SocialLoginId.class, callback);
                    }
                }
            } catch (Exception e) {
                // Any exception in this block, such as a null player in the Account, turns into
                // onFail with ResponseParser.DEFAULT_ERROR.
                e.printStackTrace();
                if (callback != null) {
                    callback.onFail(ResponseParser.DEFAULT_ERROR);
                }
            }
        }
    }
}
