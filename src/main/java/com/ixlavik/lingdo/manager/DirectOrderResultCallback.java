/*
 * Receives the channel's PluginResult for a direct payment and passes it on to the parent's caller
 * through JointManager.onCallBack. OK, TOKEN_EXIPRED and CANCEL keep their code, and any other
 * code goes out as ERROR with the channel's message. Only the OK branch calls marsTrack, with the
 * pay method and the parent's wapMoney and extraInfo.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.data.params.ExtraParams;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.manager.pay.Payment;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;

/**
 * Maps the channel's pay result for a direct order to the caller, as PeakOrderResultCallback
 * does for peak orders.
 */
final class DirectOrderResultCallback implements PluginCallback {
    final DirectPaymentCallback parent;
    final ExtraParams response;
    final Payment payment;

    DirectOrderResultCallback(DirectPaymentCallback directPaymentCallback, ExtraParams extraParams, Payment payment) {
        this.parent = directPaymentCallback;
        this.response = extraParams;
        this.payment = payment;
    }

    @Override
    public final void onHandlePluginResult(PluginResult pluginResult) {
        // Logs the raw channel code before it is mapped.
        Logger.info(parent.manager.logTag, "onHandlePluginResult result" + pluginResult.getCode());
        if (pluginResult.getCode() == ResultCode.OK) {
            // On OK the caller gets the order params, not the channel message.
            parent.manager.onCallBack(parent.callback, ResultCode.OK, response);
            // Runs after the caller has been told of the success.
            parent.manager.marsTrack(parent.activity, payment.paymethod,
                    parent.wapMoney, parent.extraInfo);
        } else if (pluginResult.getCode() == ResultCode.TOKEN_EXIPRED) {
            parent.manager.onCallBack(parent.callback, ResultCode.TOKEN_EXIPRED, pluginResult.getMessage());
        } else if (pluginResult.getCode() == ResultCode.CANCEL) {
            parent.manager.onCallBack(parent.callback, ResultCode.CANCEL, pluginResult.getMessage());
        } else {
            // Any code not matched above ends up here.
            parent.manager.onCallBack(parent.callback, ResultCode.ERROR, pluginResult.getMessage());
        }
    }
}
