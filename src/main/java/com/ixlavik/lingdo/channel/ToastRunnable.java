/*
 * Shows the given message as a short toast on the activity the settings store reports as current;
 * when no activity is current, the message is dropped.
 */
package com.ixlavik.lingdo.channel;

import android.app.Activity;
import android.widget.Toast;

import com.ixlavik.lingdo.lib.core.SettingsStore;

final class ToastRunnable implements Runnable {
	final SdkPluginDemo demo;
	final String message;
	ToastRunnable(SdkPluginDemo demo, String message) {
		this.demo = demo;
		this.message = message;
	}
	
    @Override
    public final void run() {
    	Activity activity = SettingsStore.getInstance().getCurrentActivity();
        
        if (activity != null) {
        	Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
    }
}
