/*
 * Static logging calls, one per Android log level, each handing its tag and text straight to the
 * matching android.util.Log method.
 */
package com.nd.smartcan.commons.util.logger;

import android.util.Log;

/**
 * Logging facade over android.util.Log; a null message is logged as "null".
 */
public final class Logger {

	private Logger() {
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void i(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void w(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	/**
	 * Tags the entry with the class's simple name, so passing a null class throws
	 * NullPointerException.
	 */
	public static void w(Class<?> source, String message) {
		w(source.getSimpleName(), message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
