/*
 * Resolves text to a launch mode by constant name, then by ordinal, and otherwise to a default;
 * the one-argument parse defaults to None.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum LaunchMode {
    
    None,
    
    IntentMode,
    
    AppMode;
    
    /**
     * "IntentMode" and "1" both give IntentMode; "appmode" fails the case-sensitive name lookup
     * and is not a number, so it gives defaultValue, as null or empty text does.
     */
    public static LaunchMode valueOf(String value, final LaunchMode defaultValue) {
        LaunchMode launchMode = defaultValue;
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            launchMode = LaunchMode.valueOf(value);
        } catch (IllegalArgumentException e) {
            try {
                launchMode = LaunchMode.values()[Integer.valueOf(value)];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                launchMode = defaultValue;
            }
        }
        
        return launchMode;
    }
    
    public static LaunchMode parse(final String value, final LaunchMode defaultValue) {
        return valueOf(value, defaultValue);
    }
    
    public static LaunchMode parse(final String value) {
        return valueOf(value, None);
    }

}
