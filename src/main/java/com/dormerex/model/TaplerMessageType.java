/*
 * Lists the kinds of activity message and parses them leniently from text.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum TaplerMessageType {
    None, CheckIn, PostComment, Follow, BeFollow, Digg, GetBadge, BeMayor, Register, Install, Update, Remove, Playing;

    /**
     * Tries the exact constant name first, then the ordinal: "Digg" and "5" both give Digg, while
     * "digg", "99" or "-1" fall back to defaultValue, as do null and empty input.
     */
    public static TaplerMessageType valueOf(String value, TaplerMessageType defaultValue) {
        TaplerMessageType result = defaultValue;
        if (!TextUtils.isEmpty(value)) {

            try {
                result = TaplerMessageType.valueOf(value);
            } catch (IllegalArgumentException e) {
                try {
                    int valueOfInt = Integer.valueOf(value);
                    result = TaplerMessageType.values()[valueOfInt];
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e2) {
                }
            }
        }
        return result;
    }

    public static TaplerMessageType parse(String value, TaplerMessageType defaultValue) {
        return valueOf(value, defaultValue);
    }

    public static TaplerMessageType parse(String value) {
        return valueOf(value, None);
    }
};
