package com.dormerex.services.update;

import com.dormerex.util.Log;

/**
 * The update service's log, written through the SDK's log.
 */
public final class MoboLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
