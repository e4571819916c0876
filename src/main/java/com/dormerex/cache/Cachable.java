package com.dormerex.cache;

/**
 * The interface that group of {@code com.dormerex.cache} classes provide. You
 * should implement this any time you want to enable your custom instance to be
 * cached using {@code com.dormerex.cache} classes.
 */
public interface Cachable {

    /**
     * Return the cache-key String represent associated with this class.
     * 
     * @return Cache-key String used to cache this class or its instance.
     */
    public String getCacheKey();
}
