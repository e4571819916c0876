package com.dormerex.model;

import android.text.TextUtils;

public enum AppEventType {
	None, Install, Uninstall, Update, Launch, Close;
	
	/**
	 * Tries an exact, case-sensitive constant name first, then an ordinal. Empty or non-numeric
	 * input, or an ordinal outside 0-5 such as "9" or "-1", gives defaultValue.
	 */
	public static AppEventType valueOf(String nameOfOrdinal,AppEventType defaultValue) {
		AppEventType eventType = defaultValue;
		
		if(TextUtils.isEmpty(nameOfOrdinal)) {
			eventType = defaultValue;
		} else {
			try {
				eventType = AppEventType.valueOf(nameOfOrdinal);
			} catch (IllegalArgumentException e) {
				try {
					int ordinal = Integer.valueOf(nameOfOrdinal);
					eventType = AppEventType.values()[ordinal];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
					eventType = defaultValue;
				}
			}
		}
		
		return eventType;
	}
	
	public static AppEventType parse(String nameOfOrdinal, AppEventType defaultValue) {
		return valueOf(nameOfOrdinal, defaultValue);
	}
	
	public static AppEventType parse(String nameOfOrdinal) {
		return valueOf(nameOfOrdinal, None);
	}
}
