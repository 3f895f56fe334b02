/*
 * Handles a reply that carries a user id and a token pair for a given open id and game id. The
 * token pair is always saved through the session controller, even when the user id is null. Only a
 * non-null user id is stored as userid, reported as a player switch and followed by notifying the
 * login listeners. Request errors are only logged.
 */
package com.ixlavik.lingdo.manager.login2;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.okhttp.JsonCallback;
import com.ixlavik.lingdo.lib.okhttp.ValueHolder;
import com.ixlavik.lingdo.lib.okhttp.exception.BaseException;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.bean.Credentials;

final class UserInfoCallback extends JsonCallback<ValueHolder<Credentials>> {
    final LoginChooser owner;
    /**
     * openId and gameId are used only for reportPlayerSwitch, where gameId is passed as a string.
     */
    final String openId;
    final int gameId;

    UserInfoCallback(LoginChooser loginChooser, String openId, int gameId) {
        super();
        this.owner = loginChooser;
        this.openId = openId;
        this.gameId = gameId;
    }

    @Override
    public final void onResponse(Object obj, int id) {
        ValueHolder<Credentials> r = (ValueHolder<Credentials>) obj;
        Logger.debug("LoginChoose", "onResponse:" + r);
        // getFirst, getSecond and getThird hold the user id, token and secret, in that order. A
        // null getValue would throw here.
        String userId = r.getValue().getFirst();
        String token = r.getValue().getSecond();
        String secret = r.getValue().getThird();
        owner.session.saveToken(token, secret);
        if (userId != null) {
            SettingsStore.getInstance().put("userid", userId);
            owner.reportPlayerSwitch(userId, openId,
                    String.valueOf(gameId));
            owner.notifyLoginListeners();
        }
    }

    /**
     * Repeats the steps of onResponse on a holder that is already typed.
     */
    private void handleResponse(ValueHolder<Credentials> r) {
        Logger.debug("LoginChoose", "onResponse:" + r);
        String userId = r.getValue().getFirst();
        String token = r.getValue().getSecond();
        String secret = r.getValue().getThird();
        owner.session.saveToken(token, secret);
        if (userId != null) {
            SettingsStore.getInstance().put("userid", userId);
            owner.reportPlayerSwitch(userId, openId,
                    String.valueOf(gameId));
            owner.notifyLoginListeners();
        }
    }

    @Override
    public final void onRequestError(BaseException baseexception,
                               int id) {
        Logger.debug("LoginChoose", "onError:" + baseexception);
    }
}
