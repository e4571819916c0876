/*
 * Fetches announcements for a package through a process-wide singleton that caches non-empty
 * results from the web service client for six hours. init configures the client with the API key
 * and secret and builds the instance once. Later init calls return that same instance and ignore
 * their arguments, and getInstance throws until init has run.
 */
package com.dormerex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.Achievement;
import com.dormerex.model.Announcement;
import com.dormerex.services.announcement.AnnouncementService;
import com.dormerex.services.announcement.AnnouncementServiceClient;

import java.util.List;

public class AnnouncementManager
	extends WebServiceManager<AnnouncementServiceClient>
	implements AnnouncementService {

	private static final long CACHE_DURATION = 21600000L; // 6 hours

	private static AnnouncementManager sInstance;

	public static final synchronized AnnouncementManager init(Context context,
			String apiKey, String apiSecret) {
		if (sInstance == null) {
			AnnouncementServiceClient.init(apiKey, apiSecret);

			sInstance = new AnnouncementManager(context,
					new BasicCacheManager<Object>(),
					AnnouncementServiceClient.getInstace());
		}

		return sInstance;
	}

	public static final synchronized AnnouncementManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(
					"AnnouncementManager not initialized.");
		}

		return sInstance;
	}

	private AnnouncementManager(Context base,
			CacheManager<Object> cacheManager, AnnouncementServiceClient client) {
		super(base, cacheManager, client);
	}

	@Override
	public List<Announcement> getAnnouncements(String packageName,
			long lastModified) {
		// A null or empty package name falls back to this manager's own getPackageName() before
		// the cache key is built.
		if (TextUtils.isEmpty(packageName)) {
			packageName = this.getPackageName();
		}

		int key = generateCacheKey(packageName, lastModified);
		List<Announcement> items = getCachedValue(key);
		if (items == null) {
			AnnouncementService service = getClient();
			items = service.getAnnouncements(packageName, lastModified);
			// Null or empty lists are not cached, so the next call with the same package and
			// timestamp asks the service again.
			if (items != null && items.size() > 0)
				cacheValue(key, items, CACHE_DURATION);
		}

		return items;
	}

	public Achievement getAchievement(String achievementId) {
		if (TextUtils.isEmpty(achievementId)) {
		}

		return null;
	}

}
