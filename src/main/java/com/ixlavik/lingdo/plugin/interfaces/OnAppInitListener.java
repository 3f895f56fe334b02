package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;

/**
 * Notified when the app has been initialised.
 */
public interface OnAppInitListener {
	
	/**
	 * Receives an Activity rather than a Context, so implementers may start UI from it.
	 */
	public void onAppInit(Activity activity);
	
}
