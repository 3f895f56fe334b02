package com.ixlavik.lingdo.manager;

import android.content.Context;

import com.ixlavik.lingdo.lib.core.SettingsStore;

/**
 * Reads JointManager's keys from the SDK's settings file.
 */
final class CfgConfigFile {

    private final SettingsStore store;

    CfgConfigFile(Context context) {
        store = SettingsStore.getInstance(context);
    }

    String getValue(String key) {
        return store.getValue(key);
    }
}
