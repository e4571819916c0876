package com.dormerex.model;

import android.text.TextUtils;

public enum AppEventType {
	None, Install, Uninstall, Update, Launch, Close;
	
	/**
	 * Tries an exact, case-sensitive constant name first, then an ordinal. Empty or non-numeric
	 * input, or an ordinal outside 0-5 such as "9" or "-1", gives defaultValue.
	 */
	public static AppEventType valueOf(String nameOrOrdinal,AppEventType defaultValue) {
		AppEventType eventType = defaultValue;
		
		if(TextUtils.isEmpty(nameOrOrdinal)) {
			eventType = defaultValue;
		} else {
			try {
				eventType = AppEventType.valueOf(nameOrOrdinal);
			} catch (IllegalArgumentException e) {
				try {
					int ordinal = Integer.valueOf(nameOrOrdinal);
					eventType = AppEventType.values()[ordinal];
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e1) {
					eventType = defaultValue;
				}
			}
		}
		
		return eventType;
	}
	
	public static AppEventType parse(String nameOrOrdinal, AppEventType defaultValue) {
		return valueOf(nameOrOrdinal, defaultValue);
	}
	
	public static AppEventType parse(String nameOrOrdinal) {
		return valueOf(nameOrOrdinal, None);
	}
}
