/*
 * Turns a raw leaderboard score into display text; LeaderboardCenter keeps one per leaderboard id.
 */
package com.dormerex.managers.game;

public interface ScoreFormatter {

	public String formatScore(long score);
}
