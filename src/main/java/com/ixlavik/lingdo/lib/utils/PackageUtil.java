/*
 * Stateless helpers that read package, signing, device id and network data through Android system
 * services. Package lookups catch NameNotFoundException and return false or an empty string
 * instead of throwing. getImei and getUdid give the same value: the Android id, or, when the
 * system gives none, the random id DeviceIdUtil keeps.
 */
package com.ixlavik.lingdo.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.security.MessageDigest;

/**
 * Package, device and network facts the SDK sends or checks.
 */
public final class PackageUtil {

	private PackageUtil() {
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an Activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Device ids need a permission games rarely hold; the Android id stands in.
	 */
	public static String getImei(Context context) {
		return getUdid(context);
	}

	public static String getUdid(Context context) {
		if (context == null) {
			return "";
		}
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// When the system has no Android id, falls back to the id stored in preferences, which
		// DeviceIdUtil makes on first use.
		return id != null ? id : DeviceIdUtil.getNudid(context);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getGameVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The MD5 of this app's signing certificate, in hex.
	 */
	public static String getSignature(Context context) {
		return getSignatureMd5(context, context.getPackageName());
	}

	public static String getSignatureMd5(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0) {
				return "";
			}
			StringBuilder hex = new StringBuilder();
			// Only the first certificate is hashed.
			for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
				// %02x on a byte gives two lowercase digits, with -1 shown as "ff", so the result
				// is 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
