package com.ixlavik.lingdo.manager.login2;

import android.util.Log;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.plugin.interfaces.OnLoginListener;
import com.ixlavik.lingdo.plugin.interfaces.PluginInterface;

final class LoginNotifier implements Runnable {
	final LoginChooser owner;
	final PluginInterface plugin;

	LoginNotifier(LoginChooser owner, PluginInterface plugin) {
		this.owner = owner;
		this.plugin = plugin;
	}

	@Override
	public final void run() {
		// The plugin must implement OnLoginListener or the cast throws; it receives the current
		// Activity held in SettingsStore.
		Log.d("LoginChoose", plugin.getClass().getSimpleName());
		((OnLoginListener) plugin).onUserLoggedIn(SettingsStore.getInstance()
				.getCurrentActivity());
	}
}
