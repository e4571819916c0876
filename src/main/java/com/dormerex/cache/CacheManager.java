/*
 * Declares an int-keyed cache contract: store, look up with an optional default, remove, and
 * clear.
 */
package com.dormerex.cache;

public interface CacheManager<T> {

    public boolean contains(int key);

    public void put(int key, T value);

    public T get(int key);

    public T get(int key, T defaultVal);

    public T remove(int key);

    public void clear();

}
