package com.dormerex.util;

import android.content.Context;

/**
 * The SDK's log. Messages are printf-style formats with their arguments; debug and verbose
 * messages are written only when {@link #init(Context, boolean)} turned debugging on.
 */
public final class Log {
	private static boolean sDebug;

	public static void init(Context context, boolean debug) {
		sDebug = debug;
	}

	public static void v(String tag, String format, Object... args) {
		if (sDebug) {
			android.util.Log.v(tag, format(format, args));
		}
	}

	public static void d(String tag, String format, Object... args) {
		if (sDebug) {
			android.util.Log.d(tag, format(format, args));
		}
	}

	public static void w(String tag, String format, Object... args) {
		android.util.Log.w(tag, format(format, args));
	}

	public static void w(String tag, String message, Throwable t) {
		android.util.Log.w(tag, message, t);
	}

	public static void e(String tag, String format, Object... args) {
		android.util.Log.e(tag, format(format, args));
	}

	private static String format(String format, Object... args) {
		return args == null || args.length == 0 ? format : String.format(format, args);
	}
}
