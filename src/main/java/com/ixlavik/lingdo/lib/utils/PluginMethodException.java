package com.ixlavik.lingdo.lib.utils;

/**
 * The channel class lacks the called method, or the method failed.
 */
public class PluginMethodException extends SdkException {

	public PluginMethodException(String message) {
		super(message);
	}
}
