/*
 * Holds a non-null value together with an absolute deadline compared against
 * System.currentTimeMillis, and hides the value once that deadline is reached. NEVER_EXPIRE (-1)
 * disables the check, while ALWAYS_EXPIRE (0) is already in the past, so such a reference is
 * expired from the moment it is created. Equality and hashing use only the wrapped value, which is
 * what ExpirableArray.indexOfValue relies on.
 */
package com.dormerex.cache;

public class ExpirableReference<T> {

    public static final long NEVER_EXPIRE = -1;
    public static final long ALWAYS_EXPIRE = 0;
    
    private final T mValue;
    private long mExpiredTimestamp;
    
    
    //-- Constructor--------------/
    public ExpirableReference(T value, long expiredTimestamp) {
        if (value == null) {
            throw new IllegalArgumentException("value may not be null.");
        }
        // Any negative deadline other than -1 is rejected: -5 throws, while -1 and 0 are accepted.
        if (expiredTimestamp < 0 && NEVER_EXPIRE != expiredTimestamp) {
            throw new IllegalArgumentException("expirationTime must be postivie or zero.");
        }
        
        mValue = value;
        mExpiredTimestamp = expiredTimestamp;
    }
    
    public ExpirableReference(T value) {
        this(value, NEVER_EXPIRE);
    }
    
    
    public boolean isExpired() {
        // The check is inclusive: with a deadline of 1000, a clock reading of exactly 1000 already
        // counts as expired.
        return NEVER_EXPIRE != mExpiredTimestamp 
                && System.currentTimeMillis() >= mExpiredTimestamp;
    }
    
    public T get() {
        return isExpired() ? null : mValue;
    }
    
    /**
     * Adds to the stored deadline rather than measuring from now, e.g. 5000 extended by 2000
     * becomes 7000.
     */
    public void expandBy(long additionalTime) {
        mExpiredTimestamp += additionalTime;
    }
    
    public void expandTo(long expiredTimestamp) {
        mExpiredTimestamp = expiredTimestamp;
    }
    
    @Override
    public boolean equals(Object other) {
        final boolean isMatched;
        
        if (other == null) {
            isMatched = false;
        }
        else if (other instanceof ExpirableReference) {
            final ExpirableReference<?> expItem = (ExpirableReference<?>) other;
            isMatched = mValue.equals(expItem.mValue);
        }
        else {
            isMatched = false;
        }
        
        return isMatched;
    }
    
    @Override
    public int hashCode() {
        return mValue.hashCode();
    }
}
