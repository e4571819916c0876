/*
 * Leaderboard service backed by the GameDataManager database, with one lazily created instance. A
 * leaderboard must be created with ensureLeaderboard before its rankings can be read. Leaderboard
 * lists ignore the package name, rankings ignore user, filter and paging, and getUserRank always
 * returns null. Every submitted score is inserted as a new row, with no comparison against earlier
 * scores.
 */
package com.dormerex.managers.game;

import com.dormerex.database.GameDataManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
import com.dormerex.services.game.LocalLeaderboardService;
import com.dormerex.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocalLeaderboardManager implements LocalLeaderboardService {
	private static LocalLeaderboardManager sInstance;
	private final String TAG = LocalLeaderboardManager.class.getSimpleName();
	public static final synchronized LocalLeaderboardManager getInstance() {
		if (sInstance == null) {
			sInstance = new LocalLeaderboardManager();
		}
		return sInstance;
	}

	private LocalLeaderboardManager() {

	}

	@Override
	public List<GameLeaderboard> getLeaderboards(String packageName) {
		GameDataManager dataManager = GameDataManager.getInstance();
		return dataManager.queryAllLeaderboards();
	}

	public List<GameLeaderboard> getLeaderboards() {
		return getLeaderboards(null);
	}

	/**
	 * No per-user rank is kept locally; callers always get null.
	 */
	@Override
	public GameRankingItem getUserRank(TaplerOwner user, String leaderboardId,
			String socialType) {
		return null;
	}

	/**
	 * Returns every row for the leaderboard, ordered by that leaderboard's stored sort order. If
	 * the id has no leaderboard it returns an empty list (not null) and logs an error.
	 */
	@Override
	public List<GameRankingItem> getRankings(TaplerOwner user,
			String leaderboardId, String socialType, int startIndex, int size) {
		// We don't care start index or size
		List<GameRankingItem> rankingItemList = new ArrayList<GameRankingItem>();
		GameDataManager dataManager = GameDataManager.getInstance();
		GameLeaderboard leaderboard = dataManager.queryLeaderboardByLeaderboardId(leaderboardId);
		if (leaderboard != null) {
			rankingItemList = dataManager.queryRankingItemByLeaderboard(leaderboardId, leaderboard.getSortOrder());
		} else {
			Log.e(TAG, "We detected no local leaderboards created, Please call LeaderboardCenter.ensureLocalLeaderboard on the begining of launching activity...");
		}
		return rankingItemList;
	}
	
	/**
	 * Convenience form that passes nulls and zeros; the method above ignores them.
	 */
	public List<GameRankingItem> getRankings(String leaderboardId) {
		return getRankings(null, leaderboardId, null, 0, 0);
	}

	/**
	 * Inserts a new row on every call, so one user can hold several rows; returns whatever
	 * insertRankingItem reports.
	 */
	@Override
	public boolean submitScore(TaplerOwner user, String leaderboardId,
			long score, String location) {
		GameDataManager dataManager = GameDataManager.getInstance();
		GameRankingItem rankingItem = new GameRankingItem();
		rankingItem.setLocation(location);
		rankingItem.setScore(score);
		rankingItem.setUser(user);
		rankingItem.setLeaderboardId(leaderboardId);
		return dataManager.insertRankingItem(rankingItem);
	}

	/**
	 * An existing leaderboard keeps its other fields and gets the new display text and order. A
	 * new one is created active, with start and end version 0.
	 */
	@Override
	public GameLeaderboard ensureLeaderboard(String leaderboardId,
			String displayText, SortOrder order) {
		GameDataManager gameDataManager = GameDataManager.getInstance();
		GameLeaderboard leaderboard = gameDataManager.queryLeaderboardByLeaderboardId(leaderboardId);
		if (leaderboard != null) {
			leaderboard.setDisplayText(displayText);
			leaderboard.setSortOrder(order);
			gameDataManager.updateLeaderboard(leaderboard);
		} else {
			leaderboard = new GameLeaderboard();
			leaderboard.setActivie(true);
			leaderboard.setDisplayText(displayText);
			leaderboard.setEndVersion(0);
			leaderboard.setLeaderboardId(leaderboardId);
			leaderboard.setSortOrder(order);
			leaderboard.setStartVersion(0);
			gameDataManager.insertLeaderboard(leaderboard);
		}
		return leaderboard;
	}

	@Override
	public void deleteLeaderboard(String leaderboardId) {
		GameDataManager gameDataManager = GameDataManager.getInstance();
		gameDataManager.deleteLeaderboardByLeaderboardId(leaderboardId);
	}

}
