/*
 * Adds deleting a leaderboard by id and ensuring one exists with the given text and sort order.
 */
package com.dormerex.services.game;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.SortOrder;

public interface LocalLeaderboardService extends LeaderboardService {
	
	void deleteLeaderboard(String id);
	
	GameLeaderboard ensureLeaderboard(String leaderboardId, String displayText, SortOrder sortOrder);
}
