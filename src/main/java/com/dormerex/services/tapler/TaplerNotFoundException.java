/*
 * Checked exception that carries the name that could not be found. Its constructor is
 * package-private, so only code in this package can create it.
 */
package com.dormerex.services.tapler;

public class TaplerNotFoundException extends Exception {

    private static final long serialVersionUID = -6960933750656127744L;

    private final String mUserName;

    TaplerNotFoundException(String name) {
        mUserName = name;
    }

    public String getUserName() {
        return mUserName;
    }
}
