/*
 * Receives the server's order-creation result on the direct (non-peak) payment path and passes the
 * order to the channel SDK. On success the response is cast to Payment, and its fields are merged
 * with the purchase details captured by JointManager.showChargeView into a channel pay map. A
 * smaller ExtraParams holding the extra info, order id and server id is built alongside it.
 * ChannelManager.pay receives both through DirectOrderResultCallback. A failed request, or an
 * exception while building the maps, reports ERROR to the plugin callback through
 * JointManager.onCallBack.
 */
package com.ixlavik.lingdo.manager;

import android.app.Activity;
import android.util.Log;

import com.ixlavik.lingdo.data.params.ExtraParams;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.manager.bean.Account;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.manager.login2.LoginChooser;
import com.ixlavik.lingdo.manager.pay.Payment;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;

import java.util.HashMap;

final class DirectPaymentCallback implements RequestCallback {
    final JointManager manager;
    final String productDesc;
    final float wapMoney;
    final String productName;
    final String serverId;
    final String extraInfo;
    final String amount;
    final String rate;
    final String monetaryUnit;
    final String goodsId;
    final Activity activity;
    final PluginCallback callback;

    DirectPaymentCallback(JointManager jointManager, String productDesc, float wapMoney, String productName, String serverId, String extraInfo, String amount, String rate, String monetaryUnit, String goodsId, Activity activity, PluginCallback pluginCallback) {
        this.manager = jointManager;
        this.productDesc = productDesc;
        this.wapMoney = wapMoney;
        this.productName = productName;
        this.serverId = serverId;
        this.extraInfo = extraInfo;
        this.amount = amount;
        this.rate = rate;
        this.monetaryUnit = monetaryUnit;
        this.goodsId = goodsId;
        this.activity = activity;
        this.callback = pluginCallback;
    }

    @Override
    public final void onSuccess(Object object) {
        // This log and the cast below run before the try block, so only failures from map building
        // onward are turned into an ERROR result.
        Log.i("debug....", "object:" + object.toString());
        Payment payment = (Payment) object;
        try {
            HashMap hashMap = new HashMap();
            // The order id depends on the login mode: open-id login sends the Payment's order_id,
            // otherwise its id. The same choice is made again below for ExtraParams.
            if (SettingsStore.getInstance().isOpenIdLogin()) {
                hashMap.put("orderId", payment.order_id);
            } else {
                hashMap.put("orderId", payment.id);
            }
            hashMap.put("paymentstate", payment.paymentstate);
            hashMap.put("paymethod", payment.paymethod);
            hashMap.put("product_des", productDesc);
            // Game id and name are read from the logged-in account, and are null without one.
            Account account = LoginChooser.getInstance().getAccount();
            hashMap.put("gameId", account == null ? null : account.game.id);
            // wapMoney goes in as a boxed Float, while amount and rate stay the strings taken from
            // the caller's map.
            hashMap.put("wapMoney", wapMoney);
            hashMap.put("submitTime", payment.submit_time);
            hashMap.put("gameName", account == null ? null : account.game.name);
            hashMap.put("productName", productName);
            hashMap.put("serverId", serverId);
            hashMap.put("extral_info", extraInfo);
            hashMap.put("product_id", payment.product_id);
            hashMap.put("amount", amount);
            hashMap.put("rate", rate);
            hashMap.put("monetaryunit", monetaryUnit);
            hashMap.put("goods_id", goodsId);
            // Without an account, player_id is left out of the map entirely, whereas gameId and
            // gameName above are put with null values.
            if (account != null) {
                hashMap.put("player_id", account.player.id);
            }
            ExtraParams extraParams = new ExtraParams();
            // A null extra info becomes an empty string in ExtraParams, while the pay map above
            // keeps it as given under "extral_info".
            if (extraInfo == null) {
                extraParams.put("extra_info", "");
            } else {
                extraParams.put("extra_info", extraInfo);
            }
            if (SettingsStore.getInstance().isOpenIdLogin()) {
                extraParams.put("order_id", payment.order_id);
            } else {
                extraParams.put("order_id", payment.id);
            }
            extraParams.put("server_id", serverId);
            // This object is passed along with extraParams and payment, so the result callback can
            // read the caller's callback and the purchase fields held here.
            ChannelManager.getInstance().pay(activity, hashMap, new DirectOrderResultCallback(this, extraParams, payment));
        } catch (Exception e) {
            // An exception while building the maps reaches the caller as ERROR.
            e.printStackTrace();
            manager.onCallBack(callback, ResultCode.ERROR, "patment order create failed.");
        }
    }

    @Override
    public final void onFail(ErrorInfo requestError) {
        // A failed order request reports the same ERROR message as an exception on the success
        // path, so the two cannot be told apart by message.
        manager.onCallBack(callback, ResultCode.ERROR, "patment order create failed.");
    }
}
