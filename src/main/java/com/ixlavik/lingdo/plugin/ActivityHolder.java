package com.ixlavik.lingdo.plugin;

import android.app.Activity;

import com.ixlavik.lingdo.lib.core.SettingsStore;

/**
 * Holds the Activity the SDK currently shows its UI on.
 */
public final class ActivityHolder {

	private ActivityHolder() {
	}

	public static void setActivity(Activity activity) {
		SettingsStore.getInstance().setCurrentActivity(activity);
	}
}
