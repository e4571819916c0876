/*
 * Array helpers that treat a null array as an empty one, except join, which returns null for it.
 */
package com.dormerex.util;

import android.app.ActivityManager.RunningAppProcessInfo;

import java.util.ArrayList;
import java.util.List;

public final class ArrayUtils {

	/**
	 * E.g. {1, null, "a"} with "," gives "1,null,a", since a null item is appended as "null"; an
	 * empty array gives "".
	 */
	public static String join(Object[] items, String separator) {
		if (items == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				builder.append(separator);
			}
			builder.append(items[i]);
		}
		return builder.toString();
	}

	/**
	 * Joins the processes' pids, the form that the account synchronizer parses back.
	 */
	public static String join(RunningAppProcessInfo[] processes, String separator) {
		if (processes == null) {
			return null;
		}
		Integer[] pids = new Integer[processes.length];
		for (int i = 0; i < processes.length; i++) {
			// Each pid is boxed so that the Object[] join can be reused.
			pids[i] = processes[i].pid;
		}
		return join(pids, separator);
	}

	/**
	 * Trims the entries and drops the null and empty ones.
	 */
	public static String[] normalize(String[] items) {
		List<String> result = new ArrayList<String>();
		if (items != null) {
			for (String item : items) {
				// E.g. {" a ", "", null, "  "} gives {"a"}.
				if (item != null && item.trim().length() > 0) {
					result.add(item.trim());
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	public static boolean contains(Object[] items, Object value) {
		if (items != null) {
			for (Object item : items) {
				// Items are compared with equals, and a null item matches only a null value.
				if (item == null ? value == null : item.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}
}
