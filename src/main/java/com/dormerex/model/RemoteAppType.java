/*
 * Lists remote app list kinds and parses them leniently: exact constant name first, then a decimal
 * ordinal, else the given default, with none as the parse default.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum RemoteAppType {
	none, hottest, featured, genius, popular, related;

	/**
	 * For example "featured" and "2" both give featured, while "Featured" or "9" give
	 * defaultValue, since name matching is case-sensitive.
	 */
	public static RemoteAppType valueOf(String s, RemoteAppType defaultValue) {
		RemoteAppType value = defaultValue;
		if (TextUtils.isEmpty(s)) {
			value = defaultValue;
		} else {
			try {
				value = valueOf(s);
			} catch (IllegalArgumentException e) {
				// Not a constant name; try it as an ordinal.
				try {
					int i = Integer.valueOf(s);
					value = RemoteAppType.values()[i];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e2) {
					value = defaultValue;
				}
			}
		}
		return value;
	}

	public static RemoteAppType parse(String s, RemoteAppType defaultValue) {
		return valueOf(s, defaultValue);
	}

	public static RemoteAppType parse(String s) {
		return valueOf(s, none);
	}
}
