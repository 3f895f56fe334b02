/*
 * Receives the peak server's order response for JointManager.showChargeView and starts channel
 * payment for it. The response is cast to Envelope, and its title serves as the order id in both a
 * channel pay map and an ExtraParams object. The pay map also carries the purchase details
 * captured at construction, the manager's gameId and the stored user id. ChannelManager.pay
 * receives the map and a PeakOrderResultCallback, which reads this object's fields when the
 * channel reports back. A failed request, or an exception while building the maps, reports ERROR
 * through JointManager.onCallBack.
 */
package com.ixlavik.lingdo.manager;

import android.app.Activity;

import com.ixlavik.lingdo.data.params.ExtraParams;
import com.ixlavik.lingdo.lib.core.RequestCallback;
import com.ixlavik.lingdo.lib.core.ErrorInfo;
import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.bean.Envelope;
import com.ixlavik.lingdo.manager.login.ChannelManager;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;

import java.util.HashMap;

final class PeakPaymentCallback implements RequestCallback {
    final JointManager manager;
    final String extraInfo;
    final String serverId;
    final int payMethod;
    final String productDesc;
    final float wapMoney;
    final String productName;
    final String productId;
    final String amount;
    final String rate;
    final String monetaryUnit;
    final String chargeId;
    final String goodsId;
    final Activity activity;
    final PluginCallback callback;

    PeakPaymentCallback(JointManager jointManager, String extraInfo, String serverId, int payMethod, String productDesc, float wapMoney, String productName, String productId, String amount, String rate, String monetaryUnit, String chargeId, String goodsId, Activity activity, PluginCallback pluginCallback) {
        this.manager = jointManager;
        this.extraInfo = extraInfo;
        this.serverId = serverId;
        this.payMethod = payMethod;
        this.productDesc = productDesc;
        this.wapMoney = wapMoney;
        this.productName = productName;
        this.productId = productId;
        this.amount = amount;
        this.rate = rate;
        this.monetaryUnit = monetaryUnit;
        this.chargeId = chargeId;
        this.goodsId = goodsId;
        this.activity = activity;
        this.callback = pluginCallback;
    }

    @Override
    public final void onSuccess(Object object) {
        // The cast and the log run before the try block, so only failures from map building onward
        // become an ERROR result.
        Envelope envelope = (Envelope) object;
        Logger.info(manager.logTag, "----------------peak_OrderId:" + envelope.getTitle());
        try {
            ExtraParams extraParams = new ExtraParams();
            // A null extra info becomes an empty string in ExtraParams, while the pay map below
            // keeps it as given.
            if (extraInfo == null) {
                extraParams.put("extra_info", "");
            } else {
                extraParams.put("extra_info", extraInfo);
            }
            extraParams.put("order_id", envelope.getTitle());
            extraParams.put("server_id", serverId);
            HashMap hashMap = new HashMap();
            hashMap.put("orderId", envelope.getTitle());
            // paymentstate is the fixed value 8 here, whereas the direct path takes it from the
            // server's Payment.
            hashMap.put("paymentstate", 8);
            hashMap.put("paymethod", payMethod);
            hashMap.put("product_des", productDesc);
            // String.valueOf yields the text "null" when SettingsStore held no "gameid" value at
            // order time.
            hashMap.put("gameId", String.valueOf(manager.gameId));
            hashMap.put("wapMoney", wapMoney);
            hashMap.put("productName", productName);
            hashMap.put("serverId", serverId);
            hashMap.put("extral_info", extraInfo);
            hashMap.put("product_id", productId);
            hashMap.put("amount", amount);
            hashMap.put("rate", rate);
            hashMap.put("monetaryunit", monetaryUnit);
            hashMap.put("charge_id", chargeId);
            hashMap.put("goods_id", goodsId);
            // channel_sign is added only when the envelope has a detail with a non-null sign;
            // otherwise the key is absent from the map.
            if (envelope.getDetail() != null && envelope.getDetail().getChannelSign() != null) {
                hashMap.put("channel_sign", envelope.getDetail().getChannelSign());
            }
            // The player id comes from the "userid" setting, unlike the direct path, which reads
            // it from the logged-in account.
            hashMap.put("player_id", SettingsStore.getInstance().getValue("userid"));
            // This object is passed so the result callback can reach the manager, the caller's
            // callback and the purchase fields kept here.
            ChannelManager.getInstance().pay(activity, hashMap, new PeakOrderResultCallback(this, extraParams));
        } catch (Exception e) {
            // An exception while building the order reaches the caller as ERROR.
            e.printStackTrace();
            manager.onCallBack(callback, ResultCode.ERROR, "patment order create failed.");
        }
    }

    @Override
    public final void onFail(ErrorInfo requestError) {
        // A failed order request reports the same ERROR message as an exception on the success
        // path.
        manager.onCallBack(callback, ResultCode.ERROR, "patment order create failed.");
    }
}
