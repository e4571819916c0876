/*
 * Supplies the one-argument get by delegating to get with a null default.
 */
package com.dormerex.cache;

public abstract class AbstractCacheManager<T> implements CacheManager<T> {

    @Override
    public T get(int key) {
        return get(key, null);
    }

}
