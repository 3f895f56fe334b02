package com.ixlavik.lingdo.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class CommonUtil {

	private CommonUtil() {
	}

	/**
	 * Calls a static method of a class that may not be bundled; returns null when it is absent or
	 * fails.
	 */
	public static Object invokeStaticMethod(String className, String methodName, Class<?>[] types, Object[] args) {
		try {
			return Class.forName(className).getMethod(methodName, types).invoke(null, args);
		} catch (Throwable e) {
			Logger.error("CommonUtil", className + "." + methodName + " not called: " + e);
			return null;
		}
	}

	public static void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
