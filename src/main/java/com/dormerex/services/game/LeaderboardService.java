/*
 * Defines the leaderboard calls: listing an app's leaderboards, paging through rankings, looking
 * up one owner's rank and submitting a score. The SORT_FILTER_ values are filter strings.
 * LeaderboardServiceClient sends the kind argument of getRankings and getUserRank as the
 * sortFilter query, so these are the values that fit there.
 */
package com.dormerex.services.game;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;

import java.util.List;

public interface LeaderboardService {
	public static final String SERVICE_VERSION = "v1";
	
	public static final String SERVICE_VERSION_1 = "v1";

	public static final String SORT_FILTER_FRIEND_ONLY = "FriendlyOnly";
	public static final String SORT_FILTER_REGION = "Region";
	public static final String SORT_FILTER_EVERYONE = "Everybody";

	public static final String LEADER_TYPE_HIGHSCORE = "highscore";

	public static final String API_PATH_SUBMIT = "highscores";
	public static final String API_PATH_LEADERBOARDS = "leaderboards";
	
	List<GameLeaderboard> getLeaderboards(String appID);
	
	List<GameRankingItem> getRankings(TaplerOwner owner, String leaderboardId, String kind, int start, int count);
	
	GameRankingItem getUserRank(TaplerOwner owner, String leaderboardId, String kind);
	
	boolean submitScore(TaplerOwner owner, String leaderboardId, long score, String location);

}
