/*
 * Turns text into one of the three constants, trying the exact constant name, then the ordinal,
 * and otherwise returning a default chosen by the caller; both parse overloads delegate to
 * valueOf.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum DiggType {
    
    None,
    
    Digg,
    
    Bury;
    
    /**
     * "Bury" matches by name; "2" fails the name lookup, then indexes values() and gives Bury;
     * "bury", "7" or "-1" give defaultValue.
     */
    public static DiggType valueOf(String value, final DiggType defaultValue) {
        DiggType diggType = defaultValue;
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            diggType = DiggType.valueOf(value);
        } catch (IllegalArgumentException e) {
            try {
                diggType = DiggType.values()[Integer.valueOf(value)];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                diggType = defaultValue;
            }
        }
        
        return diggType;
    }
    
    public static DiggType parse(final String value, final DiggType defaultValue) {
        return valueOf(value, defaultValue);
    }
    
    public static DiggType parse(final String value) {
        return valueOf(value, None);
    }
}
