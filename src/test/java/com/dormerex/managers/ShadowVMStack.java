package com.dormerex.managers;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Android's VMStack is native and Robolectric has no shadow of it (it answers
 * null). A thread's stack as ART gives it, starting at the getThreadStackTrace call.
 */
@Implements(className = "dalvik.system.VMStack", isInAndroidSdk = false)
public class ShadowVMStack {

	@Implementation
	protected static StackTraceElement[] getThreadStackTrace(Thread thread) {
		StackTraceElement[] trace = thread.getStackTrace();
		int call = trace.length;
		while (call > 0 && !"dalvik.system.VMStack".equals(trace[call - 1].getClassName())) {
			call--;
		}
		return call == 0 ? trace : Arrays.copyOfRange(trace, call - 1, trace.length);
	}
}
