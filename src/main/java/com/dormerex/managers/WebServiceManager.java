package com.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.dormerex.cache.CacheManager;
import com.dormerex.services.WebServiceClient;

import dalvik.system.VMStack;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * Base class for WebServiceManager that supports caching capabilities.
 * 
 * 
 * @param <TClient>
 *            the generic type
 */
public abstract class WebServiceManager<TClient extends WebServiceClient> extends ContextWrapper {

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread constructing the
     * manager and throws if that thread has none. Removals then run on that thread.
     */
    private final ExpirationHandler mHandler = new ExpirationHandler();
    private final TClient mClient;
    private final CacheManager<Object> mCacheManager;
    private static final int STACK_CALLER_METHOD_INDEX = 2;

    /**
     * Generate a cache key based on the method signature and method parameter.
     * 
     * @param args
     * @return
     */
    public static int generateCacheKey(Object... args) {
        // The key embeds the name of the frame at STACK_CALLER_METHOD_INDEX, taken as the method
        // that called this one. Routing calls through an extra helper would key every entry by the
        // helper's name instead.
        StackTraceElement caller = VMStack.getThreadStackTrace(Thread.currentThread())[STACK_CALLER_METHOD_INDEX];
        final String methodName = caller.getMethodName();
        final StringBuilder builder = new StringBuilder();
        builder.append(methodName).append('(');
        // Each argument is added in its string form, so null becomes "null", and two calls get
        // distinct patterns only if their arguments print differently. For example, getBadges(5)
        // yields "getBadges(5,)".
        for (Object arg : args) {
            builder.append(arg).append(',');
        }
        builder.append(')');
        final String pattern = builder.toString();
        return calculateKey(pattern);
    }

    protected static int calculateKey(String str) {
        int key;
        try {
            final byte[] data = str.getBytes("UTF-8");
            final CRC32 crc = new CRC32();
            crc.update(data);
            // The cast keeps the low 32 bits of the checksum, so distinct patterns can map to the
            // same key.
            key = (int) crc.getValue();
        } catch (UnsupportedEncodingException e) {
            key = str.hashCode();
        }
        return key;
    }

    /**
     * Instantiates a new abstract service manager.
     * 
     * @param base the base
     * @param cacheManager the cache manager
     * @param client the client
     */
    protected WebServiceManager(Context base, CacheManager<Object> cacheManager, TClient client) {
        super(base);
        mClient = client;
        mCacheManager = cacheManager;
    }

    /**
     * Gets the service client.
     * 
     * @return the service client instance
     */
    protected final TClient getClient() {
        return mClient;
    }

    /**
     * Gets the assigned cache manager.
     * 
     * @return the cache manager
     */
    public final CacheManager<Object> getCacheManager() {
        return mCacheManager;
    }

    /**
     * Put an object into cache.
     * 
     * @param key
     * @param value
     */
    protected final void putCacheValue(int key, Object value) {
        mCacheManager.put(key, value);
    }

    /**
     * Checks if a key is currently cached.
     * 
     * @param key the key
     * @return true, if is cached
     */
    public final boolean isCached(int key) {
        return mCacheManager.contains(key);
    }

    /**
     * Cache a value with specified key.
     * 
     * @param <T>
     * @param key
     * @param value
     */
    public final <T> void cacheValue(int key, T value) {
        mCacheManager.put(key, value);
        mHandler.queue(key);
    }

    /**
     * Cache a value with specified key and duration.
     * 
     * @param <T>
     * @param key
     * @param value
     * @param duration How long the cache should be kept in cache.
     */
    public final <T> void cacheValue(int key, T value, long duration) {
        mCacheManager.put(key, value);
        // Expiry is scheduled after the store, so this removal cannot run before the put.
        mHandler.queue(key, duration);
    }

    /**
     * Retrieve a cached value with specified key. If the value is not found, a null will be returned.
     * 
     * @param <T>
     * @param key
     * @return
     */
    public final <T> T getCachedValue(int key) {
        // Every lookup, hit or miss, schedules another removal of the key after the default 60 s.
        mHandler.queue(key);
        return getCachedValue(key, null);
    }

    /**
     * Retrieve a cached value with specified key. If the value is not found, a defeault value will be returned.
     * 
     * @param <T>
     * @param key
     * @param defaultValue
     * @return
     */
    public final <T> T getCachedValue(int key, T defaultValue) {
        mHandler.queue(key);
        return (T) mCacheManager.get(key, defaultValue);
    }

    /**
     * Removes a cached value with specified key and returns that value.
     * 
     * @param <T>
     * @param key
     * @return
     */
    public final <T> T removeCache(int key) {
        return (T) mCacheManager.remove(key);
    }

    /**
     * Clears all the cached values.
     */
    public final void clearCache() {
        mCacheManager.clear();
    }

    protected class ExpirationHandler extends Handler {

        protected static final long DEFAULT_EXPIRATE_DURATION = 60 * 1000L;

        protected static final int MSG_EXPIRE = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_EXPIRE:
                final int key = (Integer) msg.obj;
                removeCache(key);
                break;
            }
        }

        protected void queue(int key, long duration) {
            dequeue(key);
            final Message msg = obtainMessage(MSG_EXPIRE, key);
            sendMessageDelayed(msg, duration);
        }

        protected void queue(int key) {
            queue(key, DEFAULT_EXPIRATE_DURATION);
        }

        protected void dequeue(int key) {
            removeMessages(MSG_EXPIRE, key);
        }

        protected void clear() {
            removeMessages(MSG_EXPIRE);
        }
    }
}
