/*
 * Passes plugin results on to another callback; for OK or SHIFT results it first stores the data
 * map in the owner's cache field, and turns a null or empty map into a bare ERROR result.
 */
package com.ixlavik.lingdo.manager.login;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.HashMap;

final class ResultCacheGuard implements PluginCallback {
    final ChannelManager owner;
    final PluginCallback delegate;
    ResultCacheGuard(ChannelManager owner, PluginCallback delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }
    @Override
    public final void onHandlePluginResult(PluginResult result) {
        PluginResult.ResultCode code = result.getCode();
        if (!PluginResult.ResultCode.OK.equals(code) &&
                !PluginResult.ResultCode.SHIFT.equals(code)) {
            delegate.onHandlePluginResult(result);
        } else {
            // The cache is overwritten before the empty check, so a null or empty map still
            // replaces earlier cached data while the delegate receives ERROR.
            owner.cache = (HashMap) result.getData();
            if (owner.cache == null || owner.cache.size() == 0) {
                delegate.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR));
            } else {
                delegate.onHandlePluginResult(result);
            }
        }
    }
}
