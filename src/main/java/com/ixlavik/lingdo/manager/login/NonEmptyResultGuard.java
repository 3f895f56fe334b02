/*
 * Wraps another PluginCallback and passes results through unchanged, except that an OK or SHIFT
 * result whose data map is null or empty is replaced by a bare ERROR result.
 */
package com.ixlavik.lingdo.manager.login;

import com.ixlavik.lingdo.plugin.PluginCallback;
import com.ixlavik.lingdo.plugin.PluginResult;

import java.util.HashMap;

final class NonEmptyResultGuard implements PluginCallback {

    final ChannelManager owner;
    final PluginCallback delegate;
    NonEmptyResultGuard(ChannelManager owner, PluginCallback delegate) {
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
            // The data of an OK or SHIFT result is cast to HashMap, so data of any other type
            // throws ClassCastException here.
            HashMap map = (HashMap) result.getData();
            if (map == null || map.size() == 0) {
                delegate.onHandlePluginResult(new PluginResult(PluginResult.ResultCode.ERROR));
            } else {
                delegate.onHandlePluginResult(result);
            }
        }
    }
}
