/*
 * Ranks app security levels and parses them leniently: exact constant name, then a decimal
 * ordinal, else the given default, with UNKNOWN as the parse default.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum SecurityLevel {

	UNKNOWN, IGNORE, GREEN, SAFE, WARNING, RISKY;

	/**
	 * For example "WARNING" and "4" both give WARNING, while "7" or "safe" give defaultValue.
	 */
	public static SecurityLevel valueOf(String s, SecurityLevel defaultValue) {
		SecurityLevel value = defaultValue;
		if (TextUtils.isEmpty(s)) {
			value = defaultValue;
		} else {
			try {
				value = valueOf(s);
			} catch (IllegalArgumentException e) {
				// Not a constant name; try it as an ordinal.
				try {
					int i = Integer.valueOf(s);
					value = SecurityLevel.values()[i];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e2) {
					value = defaultValue;
				}
			}
		}
		return value;
	}

	public static SecurityLevel parse(String s, SecurityLevel defaultValue) {
		return valueOf(s, defaultValue);
	}

	public static SecurityLevel parse(String s) {
		return valueOf(s, UNKNOWN);
	}
}
