/*
 * Sort directions with lenient parsing: exact constant name, then a decimal ordinal, else the
 * given default, with NONE as the parse default.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum SortOrder {
	NONE, ASC, DESC;

	/**
	 * For example "DESC" and "2" give DESC, "1" gives ASC, and "desc" gives defaultValue.
	 */
	public static SortOrder valueOf(String s, SortOrder defaultValue) {
		SortOrder value = defaultValue;
		if (TextUtils.isEmpty(s)) {
			value = defaultValue;
		} else {
			try {
				value = valueOf(s);
			} catch (IllegalArgumentException e) {
				// Not a constant name; try it as an ordinal.
				try {
					int i = Integer.valueOf(s);
					value = SortOrder.values()[i];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e2) {
					value = defaultValue;
				}
			}
		}
		return value;
	}

	public static SortOrder parse(String s, SortOrder defaultValue) {
		return valueOf(s, defaultValue);
	}

	public static SortOrder parse(String s) {
		return valueOf(s, NONE);
	}
}
