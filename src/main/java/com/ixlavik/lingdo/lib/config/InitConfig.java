package com.ixlavik.lingdo.lib.config;

import com.ixlavik.lingdo.plugin.ProguardObject;

/**
 * The app/init answer: whether the player must download another package, and from where.
 */
public class InitConfig extends ProguardObject {

	public boolean needDownload;
	public String downloadUrl;
}
