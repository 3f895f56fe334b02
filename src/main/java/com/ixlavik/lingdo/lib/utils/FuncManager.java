package com.ixlavik.lingdo.lib.utils;

import com.ixlavik.lingdo.lib.core.SettingsStore;

/**
 * Whether login and pay are open. Both are open unless the settings turn them off with
 * login_open / pay_open set to 0.
 */
public final class FuncManager {

	private static final FuncManager instance = new FuncManager();
	private boolean loginOpen = true;
	private boolean payOpen = true;

	private FuncManager() {
	}

	public static FuncManager getInstance() {
		return instance;
	}

	public void load() {
		SettingsStore store = SettingsStore.getInstance();
		loginOpen = !"0".equals(store.getValue("login_open"));
		payOpen = !"0".equals(store.getValue("pay_open"));
	}

	public boolean isLoginOpen() {
		return loginOpen;
	}

	public boolean isPayOpen() {
		return payOpen;
	}
}
