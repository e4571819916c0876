/*
 * Badge categories with lenient parsing: exact constant name, then a decimal ordinal, else the
 * given default, with None as the parse default.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum TaplerBadgeType {

	None, Basic, Special, Application;

	/**
	 * For example "Special" and "2" give Special, "3" gives Application, and "4" or "basic" give
	 * defaultValue.
	 */
	public static TaplerBadgeType valueOf(String s, TaplerBadgeType defaultValue) {
		TaplerBadgeType value = defaultValue;
		if (TextUtils.isEmpty(s)) {
			value = defaultValue;
		} else {
			try {
				value = valueOf(s);
			} catch (IllegalArgumentException e) {
				// Not a constant name; try it as an ordinal.
				try {
					int i = Integer.valueOf(s);
					value = TaplerBadgeType.values()[i];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e2) {
					value = defaultValue;
				}
			}
		}
		return value;
	}

	public static TaplerBadgeType parse(String s, TaplerBadgeType defaultValue) {
		return valueOf(s, defaultValue);
	}

	public static TaplerBadgeType parse(String s) {
		return valueOf(s, None);
	}
}
