package com.ixlavik.lingdo.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random device id made on first use and kept in the app's preferences.
 */
public final class DeviceIdUtil {

	private DeviceIdUtil() {
	}

	public static synchronized String getNudid(Context context) {
		if (context == null) {
			return "";
		}
		SharedPreferences prefs = context.getSharedPreferences("ids_lingdo_device", Context.MODE_PRIVATE);
		String nudid = prefs.getString("nudid", null);
		if (nudid == null) {
			nudid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("nudid", nudid).apply();
		}
		return nudid;
	}
}
