/*
 * Turns the reply to a channel login request into the login result for LoginChooser. The Record's
 * fields fill the result bundle and the SettingsStore keys openid, ts, gameid, sign and
 * channel_uid. fetchPeakPlayId is then called with the open id and game id. The result goes to
 * loginCallback as SHIFT or OK, depending on the plugin code kept in owner.state. A request error
 * only clears loggedIn and reports nothing to loginCallback.
 */
package com.ixlavik.lingdo.manager.login2;

import com.ixlavik.lingdo.common.data.DataBundle;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.okhttp.JsonCallback;
import com.ixlavik.lingdo.lib.okhttp.ValueHolder;
import com.ixlavik.lingdo.lib.okhttp.exception.BaseException;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.bean.Record;
import com.ixlavik.lingdo.plugin.PluginResult;

final class UnolLoginResponseCallback extends JsonCallback<ValueHolder<Record>> {
    final LoginChooser owner;

    UnolLoginResponseCallback(LoginChooser loginChooser) {
        super();
        this.owner = loginChooser;
    }

    @Override
    public final void onResponse(Object obj, int id) {
        // The response must be a ValueHolder whose getValue() holds the Record; getTitle is used
        // as open id, getDescription as session id and getRank as game id.
        ValueHolder<Record> loginInfoVH = (ValueHolder<Record>) obj;
        Logger.debug("LoginChoose", "onResponse:" + loginInfoVH);
        // loggedIn is set before any Record field is read, so it stays true even if a later step
        // throws.
        owner.loggedIn = true;
        Record loginInfo = loginInfoVH.getValue();
        Logger.debug("LoginChoose", "LoginInfo:" + "ts" + loginInfo.getLevel()
                + "--openID:"
                + loginInfo.getTitle());

        // extra_info is always present; a null channel is stored as an empty string.
        DataBundle dataIxlavik = new DataBundle();
        if (owner.channel == null) {
            dataIxlavik.put("extra_info", "");
        } else {
            dataIxlavik.put("extra_info", owner.channel);
        }
        dataIxlavik.put("open_id", loginInfo.getTitle());
        dataIxlavik.put("session_id", loginInfo.getDescription());
        // The bundle keeps getRank's own value, while SettingsStore below receives it converted by
        // String.valueOf.
        dataIxlavik.put("game_id", loginInfo.getRank());

        SettingsStore.getInstance().put("openid", loginInfo.getTitle());
        SettingsStore.getInstance().put("ts", String.valueOf(loginInfo.getLevel()));
        SettingsStore.getInstance().put("gameid", String.valueOf(loginInfo.getRank()));
        SettingsStore.getInstance().put("sign", loginInfo.getSubtitle());
        // channel_uid is written only when the Record carries a detail.
        if (loginInfo.getDetail() != null) {
            SettingsStore.getInstance().put("channel_uid", loginInfo.getDetail().getChannelUid());
        }
        // Called with the same open id and game id that go into the bundle, before the result is
        // delivered.
        owner.fetchPeakPlayId(loginInfo.getTitle(), loginInfo.getRank());

        // Follows the code recorded by UnolLoginResultHandler: SHIFT is delivered as SHIFT and
        // anything else as OK. Nothing is delivered when loginCallback is null.
        if (owner.state == PluginResult.ResultCode.SHIFT.ordinal()) {
            if (owner.loginCallback != null) {
                owner.loginCallback.onHandlePluginResult(new PluginResult(
                        PluginResult.ResultCode.SHIFT, dataIxlavik));
            }
        } else if (owner.loginCallback != null) {
            owner.loginCallback.onHandlePluginResult(new PluginResult(
                    PluginResult.ResultCode.OK, dataIxlavik));
        }
    }

    /**
     * Repeats the steps of onResponse on a holder that is already typed, so no cast is needed.
     */
    private void handleResponse(ValueHolder<Record> record) {
        Logger.debug("LoginChoose", "onResponse:" + record);
        owner.loggedIn = true;
        Record loginInfo = record.getValue();
        Logger.debug("LoginChoose", "LoginInfo:" + "ts" + loginInfo.getLevel()
                + "--openID:"
                + loginInfo.getTitle());

        DataBundle dataIxlavik = new DataBundle();
        if (owner.channel == null) {
            dataIxlavik.put("extra_info", "");
        } else {
            dataIxlavik.put("extra_info", owner.channel);
        }
        dataIxlavik.put("open_id", loginInfo.getTitle());
        dataIxlavik.put("session_id", loginInfo.getDescription());
        dataIxlavik.put("game_id", loginInfo.getRank());

        SettingsStore.getInstance().put("openid", loginInfo.getTitle());
        SettingsStore.getInstance().put("ts", String.valueOf(loginInfo.getLevel()));
        SettingsStore.getInstance().put("gameid", String.valueOf(loginInfo.getRank()));
        SettingsStore.getInstance().put("sign", loginInfo.getSubtitle());
        if (loginInfo.getDetail() != null) {
            SettingsStore.getInstance().put("channel_uid", loginInfo.getDetail().getChannelUid());
        }
        owner.fetchPeakPlayId(loginInfo.getTitle(), loginInfo.getRank());

        if (owner.state == PluginResult.ResultCode.SHIFT.ordinal()) {
            if (owner.loginCallback != null) {
                owner.loginCallback.onHandlePluginResult(new PluginResult(
                        PluginResult.ResultCode.SHIFT, dataIxlavik));
            }
        } else if (owner.loginCallback != null) {
            owner.loginCallback.onHandlePluginResult(new PluginResult(
                    PluginResult.ResultCode.OK, dataIxlavik));
        }
    }

    @Override
    public final void onRequestError(BaseException baseexception,
                               int id) {
        Logger.debug("LoginChoose", "onError:" + baseexception);
        // Failure only clears loggedIn and logs; loginCallback gets no result on this path.
        owner.loggedIn = false;
    }
}
