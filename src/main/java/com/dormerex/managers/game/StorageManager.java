/*
 * Process-wide singleton that initialises the storage service client with the API key and secret
 * and forwards custom-data reads and writes to it. init and getInstance are both synchronized on
 * the class, only the first init's keys take effect, and getInstance throws until init has run.
 */
package com.dormerex.managers.game;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.services.game.StorageService;
import com.dormerex.services.game.StorageServiceClient;

public class StorageManager extends WebServiceManager<StorageServiceClient> implements
		StorageService {
	private static StorageManager sInstance;

	public static final synchronized StorageManager init(Context context, String apiKey, String apiSecret){
		if(sInstance == null){
			// The client is initialised before getInstace is read, so the manager is built around
			// a configured client.
			StorageServiceClient.init(apiKey, apiSecret);
			sInstance = new StorageManager(context, new BasicCacheManager<Object>(), StorageServiceClient.getInstace());
		}
		
		return sInstance;
	}
	
	public static final synchronized StorageManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("StorageManager not initialized.");
		}

		return sInstance;
	}

	private StorageManager(Context base, CacheManager<Object> cacheManager,
			StorageServiceClient client) {
		super(base, cacheManager, client);
	}

	@Override
	public byte[] getCustomData(String packageName, TaplerOwner owner) {
		// Passes the call straight to the client on the caller's thread, without using the cache
		// manager handed to the superclass.
		StorageService service = getClient();
		return service.getCustomData(packageName, owner);
	}

	@Override
	public boolean saveCustomData(String packageName, TaplerOwner owner,
			byte[] data) {
		StorageService service = getClient();
		return service.saveCustomData(packageName, owner, data);
	}

}
