package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;

/**
 * Notified when a user has logged in.
 */
public interface OnLoginListener {
	
	/**
	 * Receives an Activity rather than a Context, so implementers may start UI from it.
	 */
	public void onUserLoggedIn(Activity activity);
	
}
