package com.ixlavik.lingdo.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import com.ixlavik.lingdo.lib.resource.ResourceManager;

/**
 * 插件的接口类
 *
 */
public interface PluginInterface {

	public Context getApplicationContext();

	public String getVersion();

	public String getDescription();

	public ResourceManager getResourceManager();

	void showLoadingBar(Activity activity);

	void closeLoadingBar();

	void makeToast(CharSequence str);

	/**
	 * Calls a function by name. paramTypes and paramValues are matched by position, one type per
	 * value, and should have equal length.
	 */
	Object invoke(String funcName, Class<?>[] paramTypes, Object[] paramValues);
}
