/*
 * Looks up remote app info by application name or by package name through a singleton that puts a
 * cache in front of the market web service client. initMini configures the client with the API key
 * and secret and creates the instance once; later calls return it unchanged. getMiniInstance
 * throws until initMini has run. Each lookup checks the cache under a key built from its
 * arguments, calls the client on a miss and caches any non-null result.
 */
package com.dormerex.managers;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.services.market.ApplicationNotFoundException;
import com.dormerex.services.market.MarketMiniService;
import com.dormerex.services.market.MarketMiniServiceClient;

public class MarketMiniServiceManager
		extends
		WebServiceManager<MarketMiniServiceClient>
		implements
		MarketMiniService {

	private static MarketMiniServiceManager sInstance;

	public static final synchronized MarketMiniServiceManager initMini(
			Context context, String apiKey, String apiSecret) {
		if (sInstance == null) {
			MarketMiniServiceClient.initMini(apiKey, apiSecret);
			sInstance = new MarketMiniServiceManager(context,
					new BasicCacheManager<Object>(),
					MarketMiniServiceClient.getMiniInstace());
		}

		return sInstance;
	}

	public static final synchronized MarketMiniServiceManager getMiniInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(
					"MarketMiniServiceManager not initialized.");
		}

		return sInstance;
	}

	/**
	 * Protected rather than private, so a subclass can pass its own cache manager and client.
	 */
	protected MarketMiniServiceManager(Context base,
			CacheManager<Object> cacheManager, MarketMiniServiceClient client) {
		super(base, cacheManager, client);
	}

	@Override
	public RemoteAppInfo getApplicationByName(String applicationName,
			long timeline) throws ApplicationNotFoundException {
		int key = generateCacheKey(applicationName, timeline);
		RemoteAppInfo remoteAppInfo = getCachedValue(key);
		if (remoteAppInfo == null) {
			MarketMiniService client = getClient();
			// An ApplicationNotFoundException from the client passes straight to the caller, and
			// nothing is cached for that key.
			remoteAppInfo = client.getApplicationByName(applicationName,
					timeline);
			if (remoteAppInfo != null)
				cacheValue(key, remoteAppInfo);
		}

		return remoteAppInfo;
	}

	@Override
	public RemoteAppInfo getApplicationByPackageName(String packageName,
			long timeline) throws ApplicationNotFoundException {
		// Passes an extra true to generateCacheKey, unlike the name lookup, which uses the
		// two-argument form.
		int key = generateCacheKey(packageName, true, timeline);
		RemoteAppInfo remoteAppInfo = getCachedValue(key);
		if (remoteAppInfo == null) {
			MarketMiniService client = getClient();
			remoteAppInfo = client.getApplicationByPackageName(packageName,
					timeline);
			if (remoteAppInfo != null) {
				cacheValue(key, remoteAppInfo);
			}
		}

		return remoteAppInfo;
	}

}
