/*
 * Each call writes one key through SettingsStore and saves at once, so the change is on disk when
 * it returns; remove stores null under the key.
 */
package com.ixlavik.lingdo.lib.utils;

import com.ixlavik.lingdo.lib.core.SettingsStore;

/**
 * Values kept across starts, in the settings store.
 */
public final class StorageUtil {

	private StorageUtil() {
	}

	public static void put(String key, String value) {
		SettingsStore.getInstance().put(key, value);
		SettingsStore.getInstance().save();
	}

	public static void remove(String key) {
		SettingsStore.getInstance().put(key, null);
		SettingsStore.getInstance().save();
	}
}
