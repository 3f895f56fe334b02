package com.ixlavik.lingdo.lib.core;

import android.content.Context;

/**
 * The SDK settings as plugins read them, from the one SettingsStore.
 */
public final class ConfigReader {

    private final SettingsStore store;

    private ConfigReader(SettingsStore store) {
        this.store = store;
    }

    public static ConfigReader getInstance(Context context) {
        return new ConfigReader(SettingsStore.getInstance(context));
    }

    public String getValue(String key) {
        return store.getValue(key);
    }
}
