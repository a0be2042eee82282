package com.nd.smartcan.core.restful;

import android.util.Log;

/**
 * Logging facade of the REST layer over android.util.Log; a null message is logged as "null".
 */
public final class LogHandler {

	private LogHandler() {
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

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
