/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message prints as "null"; debug and log both write at debug level.
 */
package com.ixlavik.lingdo.lib.utils;

import android.util.Log;

/**
 * The SDK's logger, over android.util.Log.
 */
public final class Logger {

	private Logger() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
