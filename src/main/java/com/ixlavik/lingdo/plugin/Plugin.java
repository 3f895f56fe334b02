/*
 * Shared base for plugins. initialize keeps the application context, builds a ResourceManager from
 * it, then calls the onInitialize hook, so getString, getDrawable and getResourceManager work only
 * after initialize. Toasts and the loading dialog are posted to a main-looper handler. invoke
 * reaches a subclass's public method by name through reflection.
 */
package com.ixlavik.lingdo.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ixlavik.lingdo.lib.config.DomainConfig;
import com.ixlavik.lingdo.lib.resource.ResourceManager;
import com.ixlavik.lingdo.lib.utils.Logger;
import com.ixlavik.lingdo.plugin.interfaces.PluginInterface;

import java.lang.reflect.Method;

/**
 * Base of every SDK plugin. PluginManager creates a plugin and calls initialize once; UI work is
 * posted to the main looper through handler.
 */
public abstract class Plugin implements PluginInterface {

	protected final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private ResourceManager resourceManager;
	private ProgressDialog loadingBar;

	final void initialize(Context context) {
		// Keeps the application context rather than the one given, so the plugin does not hold an
		// Activity.
		this.context = context.getApplicationContext();
		this.resourceManager = new ResourceManager(this.context);
		// onInitialize receives the context exactly as passed, which may be an Activity.
		onInitialize(context);
	}

	protected void onInitialize(Context context) {
	}

	@Override
	public Context getApplicationContext() {
		return context;
	}

	@Override
	public String getVersion() {
		return DomainConfig.VERSION;
	}

	@Override
	public String getDescription() {
		return getClass().getSimpleName();
	}

	@Override
	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public String getString(String key) {
		return resourceManager.getString(key);
	}

	public Drawable getDrawable(String id) {
		return resourceManager.getDrawable(id);
	}

	public void post(Runnable task) {
		handler.post(task);
	}

	@Override
	public void showLoadingBar(final Activity activity) {
		post(new Runnable() {
			public void run() {
				// Dismisses any earlier dialog first, so at most one loading dialog is tracked.
				closeLoadingBar();
				loadingBar = ProgressDialog.show(activity, null, null);
			}
		});
	}

	@Override
	public void closeLoadingBar() {
		// Runs on the caller's thread, unlike showLoadingBar. Resetting to null makes a second
		// call do nothing.
		if (loadingBar != null) {
			loadingBar.dismiss();
			loadingBar = null;
		}
	}

	@Override
	public void makeToast(final CharSequence str) {
		post(new Runnable() {
			public void run() {
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public Object invoke(String funcName, Class<?>[] paramTypes, Object[] paramValues) {
		try {
			// getMethod finds only public methods, inherited ones included, and the parameter
			// types must match exactly.
			Method method = getClass().getMethod(funcName, paramTypes);
			return method.invoke(this, paramValues);
		} catch (Exception e) {
			Logger.error(getDescription(), "invoke " + funcName + " failed: " + e);
			return null;
		}
	}
}
