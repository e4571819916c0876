/*
 * Converts text to a gender, trying the exact constant name, then the ordinal, then a default;
 * parse without a default uses Unknown.
 */
package com.dormerex.model;

import android.text.TextUtils;

public enum Gender {
    
    Unknown,
    
    Male,
    
    Female;
    
    /**
     * The name lookup is case-sensitive, so "Male" and "1" both give Male, while "male" or "3"
     * give defaultValue.
     */
    public static Gender valueOf(String value, final Gender defaultValue) {
        Gender gender = defaultValue;
        // Null and empty strings return defaultValue before either lookup runs.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            gender = Gender.valueOf(value);
        } catch (IllegalArgumentException e) {
            try {
                gender = Gender.values()[Integer.valueOf(value)];
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfe) {
                gender = defaultValue;
            }
        }
        
        return gender;
    }
    
    public static Gender parse(final String value, final Gender defaultValue) {
        return valueOf(value, defaultValue);
    }
    
    public static Gender parse(final String value) {
        return valueOf(value, Unknown);
    }

}
