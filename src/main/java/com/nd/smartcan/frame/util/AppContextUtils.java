package com.nd.smartcan.frame.util;

/**
 * Start-up facts of the application frame.
 */
public final class AppContextUtils {

	private AppContextUtils() {
	}

	/**
	 * This app has no separate frame start-up before AppFactory, so its time is 0 ms.
	 */
	public static long getMafInitMilTime() {
		return 0;
	}
}
