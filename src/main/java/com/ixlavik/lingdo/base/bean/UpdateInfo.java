package com.ixlavik.lingdo.base.bean;

import com.ixlavik.lingdo.plugin.ProguardObject;

/**
 * The version/checkupdate answer: where the new package is, whether the update is forced and
 * whether the download is installed when done.
 */
public class UpdateInfo extends ProguardObject {

	public String url;
	public boolean is_force;
	public boolean is_install;
}
