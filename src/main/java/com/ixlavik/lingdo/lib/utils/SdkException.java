package com.ixlavik.lingdo.lib.utils;

/**
 * A channel or SDK call that could not be carried out.
 */
public class SdkException extends Exception {

	public SdkException(String message) {
		super(message);
	}
}
