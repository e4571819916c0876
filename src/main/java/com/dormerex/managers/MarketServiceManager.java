/*
 * Caches the market web service's query results on the client side, through a single shared
 * instance. Each cached lookup builds a key from its arguments with generateCacheKey and tries
 * getCachedValue first. Only on a miss does it call the MarketServiceClient returned by getClient,
 * and it stores the result with cacheValue. null results and empty lists are never stored, so
 * those calls reach the server again every time. Report calls go straight to the client, and init
 * must run once before getInstance.
 */
package com.dormerex.managers;

import android.content.Context;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.AbstractAppInfo;
import com.dormerex.model.AppEvent;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.market.ApplicationNotFoundException;
import com.dormerex.services.market.MarketMiniService;
import com.dormerex.services.market.MarketService;
import com.dormerex.services.market.MarketServiceClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 为{@link MarketServiceClient}的一个包装类，对查询调用进行缓存。
 */
public final class MarketServiceManager extends WebServiceManager<MarketServiceClient> implements
		MarketService {
	/**
	 * Set only by init; getInstance throws while it is still null.
	 */
	private static MarketServiceManager sInstance;

	/**
	 * 初始化MarketServiceManager.
	 * @param context
	 * @param appId 应用编号
	 * @param secKey 密钥
	 * @return
	 */
	public static final synchronized MarketServiceManager init(Context context, String appId, String secKey) {
		// Only the first call configures MarketServiceClient with the app id and key; later calls
		// return the existing instance and their arguments have no effect.
		if (sInstance == null) {
			MarketServiceClient.init(appId, secKey);
			sInstance = new MarketServiceManager(context, new BasicCacheManager<Object>(),
					MarketServiceClient.getInstace());
		}

		return sInstance;
	}

	/**
	 * 获得MarketServiceManager的唯一实例，获得前必须调用一次{@link init}。
	 * @return
	 */
	public static final synchronized MarketServiceManager getInstance() {
		if (sInstance == null) {
			// Reaching here means init was never called, because nothing else assigns sInstance.
			throw new IllegalStateException("MarketServiceManager not initialized.");
		}

		return sInstance;
	}

	private MarketServiceManager(Context context, CacheManager<Object> cacheManager, MarketServiceClient client) {
		super(context, cacheManager, client);
	}

	@Override
	public List<Category> getCategories(String type) {
		// For example, getCategories("game") misses the cache the first time and asks the server.
		// If the server returns three categories, they are cached, and the next call with "game"
		// returns that same list without any server call.
		int hashcode = generateCacheKey(type);
		List<Category> categories = getCachedValue(hashcode);

		if (categories == null) {
			MarketService service = getClient();
			categories = service.getCategories(type);

			// An empty list is not cached, so a server that has no categories yet is asked again
			// on the next call.
			if (categories != null && categories.size() > 0) {
				cacheValue(hashcode, categories);
			}
		}

		return categories;
	}

	@Override
	public List<RemoteAppInfo> getApplicationsByCategory(String type, Category category, String brand,
			String order, int offset, int max) {
		// All six arguments go into the key, so a different page (offset, max), brand or order
		// gets its own cache entry.
		int hashcode = generateCacheKey(type, category, order, brand, offset, max);
		List<RemoteAppInfo> appList = getCachedValue(hashcode);

		if (appList == null) {
			MarketService service = getClient();
			appList = service.getApplicationsByCategory(type, category, brand, order, offset, max);

			if (appList != null && appList.size() > 0) {
				cacheValue(hashcode, appList);
			}
		}

		return appList;
	}

	@Override
	public List<TaplerUser> getTopUsers(long time, int offset, int max) {
		return null;
	}

	@Override
	public List<RemoteAppInfo> getTopApps(String label, long time, int offset, int max) {
		return null;
	}

	@Override
	public List<RemoteAppInfo> getApplicationsByTag(String tag, int offset, int max) {
		int hashcode = generateCacheKey(tag, offset, max);
		List<RemoteAppInfo> appList = getCachedValue(hashcode);

		if (appList == null) {
			MarketService service = getClient();
			appList = service.getApplicationsByTag(tag, offset, max);

			if (appList != null && appList.size() > 0) {
				cacheValue(hashcode, appList);
			}
		}

		return appList;
	}

	@Override
	public RemoteAppInfo getApplicationByName(String name, long time) throws ApplicationNotFoundException {
		// The time argument is part of the key, so the same name with a different time misses the
		// cache and goes to the server.
		int hashcode = generateCacheKey(name, time);
		RemoteAppInfo app = getCachedValue(hashcode);

		if (app == null) {
			MarketMiniService service = getClient();
			app = service.getApplicationByName(name, time);

			if (app != null) {
				cacheValue(hashcode, app);
			}
		}

		return app;
	}

	@Override
	public RemoteAppInfo getApplicationByPackageName(String name, long time) throws ApplicationNotFoundException {
		// The extra true argument means this key is not built from the same argument list as
		// getApplicationByName's (name, time) key.
		int hashcode = generateCacheKey(name, true, time);
		RemoteAppInfo app = getCachedValue(hashcode);

		if (app == null) {
			MarketMiniService service = getClient();
			app = service.getApplicationByPackageName(name, time);

			if (app != null) {
				cacheValue(hashcode, app);
			}
		}

		return app;
	}

	@Override
	public List<AppSuite> getAppList(String packageName, int offset, int max) {
		int hashcode = generateCacheKey(packageName, offset, max);
		List<AppSuite> appLists = getCachedValue(hashcode);

		if (appLists == null) {
			MarketService service = getClient();
			appLists = service.getAppList(packageName, offset, max);

			if (appLists != null && appLists.size() > 0) {
				cacheValue(hashcode, appLists);
			}
		}
		return appLists;
	}
	/**
	 * Fetches through the cached getAppListDetail(long) using the suite's id. It attaches any
	 * non-null result, empty included, to the suite itself, so callers can read it from either
	 * place.
	 */
	public List<RemoteAppInfo> getAppListDetail(AppSuite app){
		List<RemoteAppInfo> appList = getAppListDetail(app.getId());
		
		if(appList!=null){
			app.setList(appList);
		}
		
		return appList;
	}
	

	@Override
	public List<RemoteAppInfo> getAppListDetail(long appListId) {
		int hashcode = generateCacheKey(appListId);
		List<RemoteAppInfo> appList = getCachedValue(hashcode);

		if (appList == null) {
			MarketService service = getClient();
			appList = service.getAppListDetail(appListId);

			if (appList != null && appList.size() > 0) {
				cacheValue(hashcode, appList);
			}
		}

		return appList;
	}
	
	@Override
	public AppSuite getAppList(String packageName, long appListId) {
		int hashcode = generateCacheKey(packageName, appListId);
		AppSuite appSuite = getCachedValue(hashcode);

		if (appSuite == null) {
			MarketService service = getClient();
			appSuite = service.getAppList(packageName, appListId);

			if (appSuite != null) {
				cacheValue(hashcode, appSuite);
			}
		}
		return appSuite;
	}
	
	/**
	 * Looks up the extended info by the app's package name through the cached overload. It stores
	 * a non-null result on the app object as well as returning it.
	 */
	public AppExtendInfo getAppExtendInfo(AbstractAppInfo appInfo, long cacheTime){
		AppExtendInfo extendInfo = getAppExtendInfo(appInfo.getPackageName(), cacheTime);
		
		if(extendInfo!=null){
			appInfo.setAppExtendInfo(extendInfo);
		}
		
		return extendInfo;
	}

	@Override
	public AppExtendInfo getAppExtendInfo(String packageName, long cacheTime) {
		int hashcode = generateCacheKey(packageName, cacheTime);

		AppExtendInfo info = getCachedValue(hashcode);

		if (info == null) {
			MarketService service = getClient();
			info = service.getAppExtendInfo(packageName, cacheTime);

			if (info != null) {
				cacheValue(hashcode, info);
			}
		}

		return info;
	}
	
	@Override
	public List<RemoteAppInfo> scanPackages(String[] infoList) {
		// The cast passes the package names as the key's argument list, so the key depends on the
		// names and on their order.
		int hashcode = generateCacheKey((Object[]) infoList);
		List<RemoteAppInfo> detailApps = getCachedValue(hashcode);
		
		if (detailApps == null) {
			MarketService service = getClient();
			detailApps = service.scanPackages(infoList);

			if (detailApps != null && detailApps.size() > 0) {
				cacheValue(hashcode, detailApps);
			}
		}

		return detailApps;
	}

	public RemoteAppInfo scanPackage(String packageName) {
		// A one-element batch through scanPackages. It returns the first match, or null when the
		// server returns null or nothing. Its results share scanPackages' cache.
		List<RemoteAppInfo> apps = scanPackages(new String[] { packageName });

		return (apps != null && apps.size() > 0) ? apps.get(0) : null;
	}

	@Override
	public List<RemoteAppInfo> getGeniusApps(String[] infoList) {
		int hashcode = generateCacheKey((Object[]) infoList);
		List<RemoteAppInfo> geniusApps = getCachedValue(hashcode);

		if (geniusApps == null) {
			MarketService service = getClient();
			geniusApps = service.getGeniusApps(infoList);

			if (geniusApps != null && geniusApps.size() > 0) {
				cacheValue(hashcode, geniusApps);
			}
		}

		return geniusApps;
	}

	@Override
	public List<RemoteAppInfo> search(String tag, int offset, int max) {
		int cacheKey = generateCacheKey(tag, offset, max);
		List<RemoteAppInfo> searchApps = getCachedValue(cacheKey);

		if (searchApps == null) {
			MarketService service = getClient();
			searchApps = service.search(tag, offset, max);

			if (searchApps != null && searchApps.size() > 0) {
				cacheValue(cacheKey, searchApps);
			}
		}

		return searchApps;
	}

	@Override
	public List<RemoteAppInfo> getRelatedApplications(String packageName, int offset, int max) {
		int cacheKey = generateCacheKey(packageName, offset, max);
		List<RemoteAppInfo> relatedApps = getCachedValue(cacheKey);
		
		if (relatedApps == null) {
			MarketService service = getClient();
			relatedApps = service.getRelatedApplications(packageName, offset, max);

			if (relatedApps != null && relatedApps.size() > 0) {
				cacheValue(cacheKey, relatedApps);
			}
		}
		
		return relatedApps;
	}

	/**
	 * 对于client的一个包装，这里不做缓存。
	 */
	@Override
	public boolean reportBehaviors(String token, List<LocalAppBehavior> behaviors) {
		MarketService service = getClient();
		return service.reportBehaviors(token, behaviors);
	}

	/**
	 * 对于client的一个包装，这里不做缓存。
	 */
	@Override
	public boolean reportDeviceInfo(DeviceInfo deviceInfo) {
		MarketService service = getClient();
		return service.reportDeviceInfo(deviceInfo);
	}

	/**
	 * 对于client的一个包装，这里不做缓存。
	 */
	public boolean reportEvent(String token, AppEvent event) {
		// A null event counts as success and makes no server call; otherwise the event is wrapped
		// in a one-element list for reportEvents.
		boolean success = true;
		
		if (null != event) {
			List<AppEvent> eventList = new ArrayList<AppEvent>();
			eventList.add(event);
			success = reportEvents(token, eventList);
		}
		
		return success;
	}

	/**
	 * 对于client的一个包装，这里不做缓存。
	 */
	@Override
	public boolean reportEvents(String token, List<AppEvent> events) {
		MarketService service = getClient();
		return service.reportEvents(token, events);
	}

}
