/*
 * Declares the core plugin operations: a payment-method query, and init, login and pay. Init,
 * login and pay each take a Context, a parameter map keyed by String, and a callback for the
 * result.
 */
package com.ixlavik.lingdo.plugin.interfaces;

import android.content.Context;

import com.ixlavik.lingdo.plugin.PluginCallback;

import java.util.Map;

public interface ISdkPluginManager {

    public int getPaymentMethod();

    public void init(Context cxt, Map<String, Object> paramMap, PluginCallback callback);

    public void showLoginView(Context cxt, Map<String, Object> paramMap, PluginCallback callback);

    public void pay(Context cxt, Map<String, Object> paramMap, PluginCallback callback);

}
