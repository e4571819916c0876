/*
 * Enum of three account states, parsed leniently from either a constant name or its position.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum TaplerType {
	None, UnRegistered, Registered;

	/**
	 * Tries the exact, case-sensitive name first, then reads the string as an index into values().
	 * "Registered" or "2" give Registered, while "registered", "3", "-1", empty or null give
	 * defaultValue.
	 */
	public static TaplerType valueOf(String value, TaplerType defaultValue) {
		TaplerType type = defaultValue;
		if (!TextUtils.isEmpty(value)) {
			try {
				type = TaplerType.valueOf(value);
			} catch (IllegalArgumentException e) {
				try {
					int index = Integer.valueOf(value);
					type = TaplerType.values()[index];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
					type = defaultValue;
				}
			}
		}

		return type;
	}

	public static TaplerType parse(String value, TaplerType defaultValue) {
		return TaplerType.valueOf(value, defaultValue);
	}

	public static TaplerType parse(String value) {

		return TaplerType.valueOf(value, None);
	}
}
