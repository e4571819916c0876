/*
 * Singleton that answers achievement queries by forwarding them to an AchievementServiceClient,
 * which the first init creates with the API key and secret. Lists of a user's earned achievements
 * are held in a short-lived cache keyed by package and user id, while catalog and update calls
 * reach the client each time. init must precede getInstance, which throws otherwise.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.game.AchievementService;
import com.dormerex.services.game.AchievementServiceClient;

import java.util.List;

public class AchievementManager extends WebServiceManager<AchievementServiceClient> implements AchievementService {

    private static final long CACHE_DURATION = 30000L; // 30s

    private static AchievementManager sInstance;

    /**
     * Synchronized so only one thread creates the client and instance; later calls ignore their
     * arguments.
     */
    public static final synchronized AchievementManager init(Context context, String apiKey, String apiSecret) {
        if (sInstance == null) {
            AchievementServiceClient.init(apiKey, apiSecret);
            sInstance = new AchievementManager(context, new BasicCacheManager<Object>(), AchievementServiceClient.getInstace());
        }
        return sInstance;
    }

    public static final synchronized AchievementManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("AchievementManager not initialized.");
        }
        return sInstance;
    }

    private AchievementManager(Context base, CacheManager<Object> cacheManager, AchievementServiceClient client) {
        super(base, cacheManager, client);
    }

    public Achievement getAchievement(String achievementId) {
        if(TextUtils.isEmpty(achievementId)) {
        }
        return null;
    }

    @Override
    public List<Achievement> getAchievements(String packageName, long timestamp) {
        // A null or empty package name falls back to getPackageName().
        String resolvedPackageName = TextUtils.isEmpty(packageName) ? getPackageName() : packageName;
        AchievementService service = getClient();
        return service.getAchievements(resolvedPackageName, timestamp);
    }

    @Override
    public List<TaplerAchievement> getUserAchievements(String packageName, TaplerUser user) {
        // Only non-empty results are cached, so an empty or null answer is fetched again on the
        // next call rather than served from cache. user must be non-null because its id forms the
        // key.
        int key = generateCacheKey(packageName, user.getUserId());
        List<TaplerAchievement> items = getCachedValue(key);
        if (items == null) {
            AchievementService service = getClient();
            items = service.getUserAchievements(packageName, user);
            if(items != null && items.size() > 0) {
                cacheValue(key, items, CACHE_DURATION);
            }
        }
        return items;
    }

    @Override
    public boolean updateUserAchievements(String packageName, TaplerOwner owner, List<TaplerAchievement> earnedAchievements) {
        // Goes straight to the service and leaves the cache untouched, so getUserAchievements may
        // still return the cached list until it expires.
        AchievementService service = getClient();
        return service.updateUserAchievements(packageName, owner, earnedAchievements);
    }
}
