package com.ixlavik.lingdo.plugin;

import android.content.Context;

import com.ixlavik.lingdo.lib.core.SettingsStore;
import com.ixlavik.lingdo.lib.utils.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the plugins the settings file lists under "plugins" (name:class pairs, comma
 * separated) and hands them out by name or by type.
 */
public final class PluginManager {

	private static PluginManager instance;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

	private PluginManager(Context context) {
		String list = SettingsStore.getInstance().getValue("plugins");
		if (list.isEmpty()) {
			return;
		}
		for (String entry : list.split(",")) {
			String[] pair = entry.trim().split(":");
			if (pair.length != 2) {
				continue;
			}
			Plugin plugin = create(pair[1].trim());
			if (plugin != null) {
				plugins.put(pair[0].trim(), plugin);
				plugin.initialize(context != null ? context : SettingsStore.getInstance().getContext());
			}
		}
	}

	/**
	 * The first call builds the plugins from the settings file; later calls ignore context.
	 */
	public static synchronized PluginManager getInstance(Context context) {
		if (instance == null) {
			instance = new PluginManager(context);
		}
		return instance;
	}

	/**
	 * A plugin class with a static getInstance() is taken from it, so the shared instance the
	 * rest of the SDK uses is the registered one.
	 */
	private static Plugin create(String className) {
		try {
			Class<?> clazz = Class.forName(className);
			try {
				Method getInstance = clazz.getMethod("getInstance");
				return (Plugin) getInstance.invoke(null);
			} catch (NoSuchMethodException e) {
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				constructor.setAccessible(true);
				return (Plugin) constructor.newInstance();
			}
		} catch (Throwable e) {
			Logger.error("PluginManager", "plugin " + className + " not loaded: " + e);
			return null;
		}
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public List<Plugin> getPlugins(Class<?> type) {
		List<Plugin> result = new ArrayList<Plugin>();
		for (Plugin plugin : plugins.values()) {
			if (type.isInstance(plugin)) {
				result.add(plugin);
			}
		}
		return result;
	}
}
