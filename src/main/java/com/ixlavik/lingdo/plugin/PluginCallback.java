package com.ixlavik.lingdo.plugin;

/**
 * Receives the result of a plugin call.
 */
public interface PluginCallback {

	void onHandlePluginResult(PluginResult result);
}
