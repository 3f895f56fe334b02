/*
 * Resolves resource names at runtime with getIdentifier in the app's own package, so no R
 * constants are needed. A name with no match gives id 0, and both lookups then return null instead
 * of throwing.
 */
package com.ixlavik.lingdo.lib.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks up the app's Android resources by name.
 */
public class ResourceManager {

	private final Context context;

	public ResourceManager(Context context) {
		this.context = context;
	}

	public String getString(String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : context.getString(id);
	}

	public Drawable getDrawable(String name) {
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		return id == 0 ? null : context.getResources().getDrawable(id, null);
	}
}
