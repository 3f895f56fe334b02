/*
 * Maps the channel SDK's pay result for a peak order onto the caller's callback through
 * JointManager.onCallBack. OK delivers the ExtraParams built by PeakPaymentCallback and then runs
 * marsTrack with the stored purchase details. TOKEN_EXIPRED and CANCEL pass through with the
 * channel's message, and any other code becomes ERROR. All purchase data and the caller's callback
 * are read from the parent PeakPaymentCallback.
 */
package com.ixlavik.lingdo.manager;

import com.ixlavik.lingdo.data.params.ExtraParams;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;
import com.ixlavik.lingdo.plugin.PluginResult.ResultCode;

final class PeakOrderResultCallback implements PluginCallback {
    final PeakPaymentCallback parent;
    final ExtraParams response;

    PeakOrderResultCallback(PeakPaymentCallback peakPaymentCallback, ExtraParams extraParams) {
        this.parent = peakPaymentCallback;
        this.response = extraParams;
    }

    @Override
    public final void onHandlePluginResult(PluginResult pluginResult) {
        Logger.info(parent.manager.logTag, "onHandlePluginResult result" + pluginResult.getCode());
        if (pluginResult.getCode() == ResultCode.OK) {
            String message = pluginResult.getMessage();
            Logger.debug(parent.manager.logTag, "payment result msg:" + message);
            // The result is queued before marsTrack runs, and marsTrack swallows its own failures,
            // so tracking cannot change what the caller receives.
            parent.manager.onCallBack(parent.callback, ResultCode.OK, response);
            parent.manager.marsTrack(parent.activity, parent.payMethod, parent.wapMoney, parent.extraInfo);
        } else if (pluginResult.getCode() == ResultCode.TOKEN_EXIPRED) {
            parent.manager.onCallBack(parent.callback, ResultCode.TOKEN_EXIPRED, pluginResult.getMessage());
        } else if (pluginResult.getCode() == ResultCode.CANCEL) {
            parent.manager.onCallBack(parent.callback, ResultCode.CANCEL, pluginResult.getMessage());
        } else {
            parent.manager.onCallBack(parent.callback, ResultCode.ERROR, pluginResult.getMessage());
        }
    }
}
