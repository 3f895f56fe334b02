package com.ixlavik.lingdo.usernoui;

import com.ixlavik.lingdo.lib.core.HttpClient;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.plugin.Plugin;
import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.HashMap;

/**
 * The account plugin for games with their own login screens: each call runs its task on the HTTP
 * executor and hands the outcome to the given callback. The game and player are the ones login
 * stored in the settings.
 */
public class UserLoginPlugin extends Plugin {

    String gameId;
    final Account account = new Account();

    /** Asks the player id of the channel user sdkuid in the current game. */
    public void checkUid(String sdkuid, PluginCallback callback) {
        gameId = SettingsStore.getInstance().getGameId();
        HttpClient.getExecutor().execute(new CheckUidTask(this, sdkuid, callback));
    }

    /** Ends the logged-in player's session on the server. */
    public void logout(PluginCallback callback) {
        HttpClient.getExecutor().execute(new LogoutTask(this, callback));
    }

    /** A signed request to url (absolute, or a path under DomainConfig.baseUrl). */
    public void requestOauth(String httpMethod, String url, HashMap params, RequestCallback listener) {
        HttpClient.getExecutor().execute(new OauthRequestTask(this, httpMethod, url, params, listener));
    }

    /** Fetches the verification picture for this device. */
    public void getVerifyCode(PluginCallback callback) {
        HttpClient.getExecutor().execute(new VerifyCodeTask(this, callback));
    }

    static final class Account {
        public String getPlayerId() {
            return SettingsStore.getInstance().getUserId();
        }
    }
}
