/*
 * Wraps android.util.Log so that info, debug and error messages reach logcat only while debugOpen
 * is true.
 */
package com.game.libs;

public class Log {
	/**
	 * Starts false, so every call is silent unless this flag is changed.
	 */
	static Boolean debugOpen = false;
	public static void i(String tag, String msg){
		if(debugOpen){
			android.util.Log.i(tag, msg);
		}
	}
	
	public static void d(String tag, String msg){
		if(debugOpen){
			android.util.Log.d(tag, msg);
		}
	}
	
	public static void e(String tag, String msg){
		if(debugOpen){
			android.util.Log.e(tag, msg);
		}
	}
}
