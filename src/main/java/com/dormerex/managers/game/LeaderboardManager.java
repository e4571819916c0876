/*
 * Online leaderboard service. It forwards calls to LeaderboardServiceClient and caches results
 * under keys built from the call's arguments. init creates the singleton and sets up the client
 * with key and secret; getInstance throws before that. Only non-empty results are cached, so null
 * or empty answers are fetched again on every call. submitScore checks the best score stored in
 * the local database and skips sending scores that are worse.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.database.GameDataManager;
import com.dormerex.managers.WebServiceManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
import com.dormerex.services.game.LeaderboardService;
import com.dormerex.services.game.LeaderboardServiceClient;

import java.util.List;

public class LeaderboardManager extends WebServiceManager<LeaderboardServiceClient> implements LeaderboardService {

    /**
     * Lifetime passed to cacheValue for ranking pages only; leaderboard lists use cacheValue's
     * default lifetime.
     */
    private static final int CACHE_DURATION = 15 * 1000;

    private static LeaderboardManager sInstance;

    /**
     * Synchronized lazy creation; the client is set up only with the key and secret of the first
     * call.
     */
    public static final synchronized LeaderboardManager init(Context context, String key, String secret) {
        if (sInstance == null) {
            LeaderboardServiceClient.init(key, secret);
            CacheManager<Object> cacheManager = new BasicCacheManager<Object>();
            LeaderboardServiceClient serviceClient = LeaderboardServiceClient.getInstace();
            sInstance = new LeaderboardManager(context, cacheManager, serviceClient);
        }

        return sInstance;
    }

    public static final synchronized LeaderboardManager getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("OnlineLeaderboardManager not initialized.");
        return sInstance;
    }

    protected LeaderboardManager(Context base, CacheManager<Object> cacheManager, LeaderboardServiceClient client) {
        super(base, cacheManager, client);
    }

    @Override
    public List<GameLeaderboard> getLeaderboards(String packageName) {
        // Null or empty means this app's own package, so the cache key below always has a package
        // name.
        if (TextUtils.isEmpty(packageName))
            packageName = getPackageName();
        int key = generateCacheKey(packageName);
        List<GameLeaderboard> leaderboardList = getCachedValue(key);

        if (leaderboardList == null) {
            LeaderboardService client = getClient();
            leaderboardList = client.getLeaderboards(packageName);

            // Empty lists are not cached, so an empty service answer does not hide leaderboards
            // added later.
            if (leaderboardList != null && leaderboardList.size() > 0)
                cacheValue(key, leaderboardList);
        }

        return leaderboardList;
    }

    public List<GameLeaderboard> getLeaderboards() {
        return getLeaderboards(null);
    }

    @Override
    public GameRankingItem getUserRank(TaplerOwner user, String leaderboardId, String socialType) {
    	LeaderboardService client = getClient();
    	GameRankingItem rankingItem = client.getUserRank(user, leaderboardId, socialType);
    	return rankingItem;
    }

    @Override
    public List<GameRankingItem> getRankings(TaplerOwner user, String leaderboardId, String socialType,
    		int startIndex, int size) {
        // The key covers the user (or "any"), the id, the filter and the page. Different pages or
        // users never share an entry, while a repeat of the same request within the lifetime is
        // served from cache.
        int key = generateCacheKey(user != null ? user : "any", leaderboardId, socialType, startIndex, size);
        List<GameRankingItem> rankingList = getCachedValue(key);

        if (rankingList == null) {
            LeaderboardService client = getClient();
            rankingList = client.getRankings(user, leaderboardId, socialType,
            		startIndex, size);

            if (rankingList != null && rankingList.size() > 0)
                cacheValue(key, rankingList, CACHE_DURATION);
        }

        return rankingList;
    }

    /**
     * Sends only when no top score is stored for this nickname on this leaderboard, or the new
     * score is at least as good as that top score. Otherwise it returns false without contacting
     * the service. On a local leaderboard sorted ASC lower is better; otherwise higher is better.
     * user must not be null.
     */
    @Override
    public boolean submitScore(TaplerOwner user, String leaderboardId, long score, String location) {
    	boolean result = false;
    	GameDataManager dataManager = GameDataManager.getInstance();
    	GameLeaderboard leaderboard = dataManager.queryLeaderboardByLeaderboardId(leaderboardId);
    	SortOrder order = leaderboard != null ? leaderboard.getSortOrder() : null;
    	GameRankingItem item = dataManager.queryTopScoreForUser(user.getNickName().toString(), leaderboardId, order);
    	LeaderboardService client = getClient();
    	// Example with ASC order: a top score of 120 and a new score of 100 give 100 <= 120, so it
    	// is sent. With DESC or unknown order: a top of 500 and a new 450 fail 450 >= 500, so
    	// false is returned and nothing is sent. Ties are sent in both orders.
    	if (item != null && (SortOrder.ASC.equals(order) ? score <= item.getScore() : score >= item.getScore())) {
    		result = client.submitScore(user, leaderboardId, score, location);
    	} else if (item == null) {
    		result = client.submitScore(user, leaderboardId, score, location);
    	}
        return result;
    }
}
