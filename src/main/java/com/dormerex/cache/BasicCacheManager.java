/*
 * Implements CacheManager over a single Android SparseArray keyed by int, with no expiry or size
 * limit; every operation goes straight to that container.
 */
package com.dormerex.cache;

import android.util.SparseArray;

public class BasicCacheManager<T> extends AbstractCacheManager<T> {

    private final SparseArray<T> mContainer = new SparseArray<T>();
    
    
    @Override
    public boolean contains(int key) {
        // A key stored with a null value counts as absent, because SparseArray.get returns null
        // for both cases.
        return mContainer.get(key) != null;
    }

    @Override
    public void put(int key, T value) {
        mContainer.put(key, value);
    }

    @Override
    public T get(int key, T defaultVal) {
        return mContainer.get(key, defaultVal);
    }

    @Override
    public T remove(int key) {
        final T removedObj = mContainer.get(key);
        mContainer.delete(key);
        return removedObj;
    }

    @Override
    public void clear() {
        mContainer.clear();
    }

}
