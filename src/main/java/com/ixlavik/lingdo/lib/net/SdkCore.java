package com.ixlavik.lingdo.lib.net;

/**
 * Process-wide SDK state: whether the channel's init has answered.
 */
public final class SdkCore {

	private static final SdkCore instance = new SdkCore();
	private volatile boolean initFinished;

	private SdkCore() {
	}

	public static SdkCore getInstance() {
		return instance;
	}

	public void onInitFinished() {
		initFinished = true;
	}

	public boolean isInitFinished() {
		return initFinished;
	}
}
