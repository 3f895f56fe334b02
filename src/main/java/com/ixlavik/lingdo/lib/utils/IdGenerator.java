package com.ixlavik.lingdo.lib.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Ids unique within this process: the start time in milliseconds, then one more for each call.
 */
public final class IdGenerator {

	private static final AtomicLong last = new AtomicLong(System.currentTimeMillis());

	private IdGenerator() {
	}

	public static long next() {
		return last.incrementAndGet();
	}
}
