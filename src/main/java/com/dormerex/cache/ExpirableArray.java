/*
 * Mirrors part of the SparseArray API while wrapping each value in an ExpirableReference that
 * carries a deadline in epoch milliseconds. Expired entries are never purged: they stay in the
 * container, still count in size and keyAt, and read back as null or as the caller's default. Put,
 * setValueAt and append each build a new reference, so they throw IllegalArgumentException on a
 * null value or on a negative timestamp other than NEVER_EXPIRE.
 */
package com.dormerex.cache;

import android.util.SparseArray;

public class ExpirableArray<T> {

    private SparseArray<ExpirableReference<T>> mContainer;
    
    //-- Constructor -------------------------/
    public ExpirableArray() {
        // Ten is only the starting capacity; the SparseArray grows as keys are added.
        this(10);
    }
    
    public ExpirableArray(int initialCapacity) {
        mContainer = new SparseArray<ExpirableReference<T>>(initialCapacity);
    }
    
    //-- SparseArray imitated methods --------/

    public T get(int key) {
        // An absent key and an expired entry both return null.
        final ExpirableReference<T> item = mContainer.get(key);
        return item == null ? null : item.get();
    }
    
    public T get(int key, T valueIfKeyNotFound) {
        final ExpirableReference<T> item = mContainer.get(key);
        // Expiry is checked here so that an expired entry yields the caller's default rather than
        // null.
        if (item == null || item.isExpired()) {
            return valueIfKeyNotFound;
        }
        
        return item.get();
    }
    
    public void delete(int key) {
        mContainer.delete(key);
    }
    
    public void remove(int key) {
        delete(key);
    }
    
    public void put(int key, T value, long expiredTimestamp) {
        mContainer.put(key, new ExpirableReference<T>(value, expiredTimestamp));
    }
    
    public int size() {
        return mContainer.size();
    }
    
    public int keyAt(int index) {
        return mContainer.keyAt(index);
    }
    
    public T valueAt(int index) {
        final ExpirableReference<T> item = mContainer.valueAt(index);
        // An expired entry at this index reads back as null, although it still occupies the index.
        return item.get();
    }
    
    public void setValueAt(int index, T value, long expiredTimestamp) {
        mContainer.setValueAt(index, new ExpirableReference<T>(value, expiredTimestamp));
    }
    
    public int indexOfKey(int key) {
        return mContainer.indexOfKey(key);
    }
    
    public int indexOfValue(T value) {
        // The probe is built only for its value-based equals; a null value makes this constructor
        // throw IllegalArgumentException.
        final ExpirableReference<T> item = new ExpirableReference<T>(value);
        
        // SparseArray.indexOfValue compares by identity, so the stored values are compared by
        // equals here. Make sure that item retrieved is not expired
        int index = -1;
        for (int i = 0; i < mContainer.size() && index < 0; i++) {
            if (item.equals(mContainer.valueAt(i))) {
                index = i;
            }
        }
        // Only the first equal entry is checked for expiry, so if it has expired the result is -1
        // even when a later equal entry is still live.
        if (index >= 0) {
            ExpirableReference<T>  foundItem = mContainer.valueAt(index);
            if (foundItem.isExpired()) {
                index = -1;
            }
        }
        
        return index;
    }
    
    public void clear() {
        mContainer.clear();
    }
    
    public void append(int key, T value, long expiredTimestamp) {
        mContainer.append(key, new ExpirableReference<T>(value, expiredTimestamp));
    }
    
}
