package com.ixlavik.lingdo.lib.utils;

import com.ixlavik.lingdo.lib.core.SettingsStore;

/**
 * The logged-in channel user's details, read from the settings store.
 */
public final class UserInfo {

	private UserInfo() {
	}

	public static Object get(String key) {
		return SettingsStore.getInstance().get(key);
	}
}
