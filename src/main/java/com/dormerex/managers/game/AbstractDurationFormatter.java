package com.dormerex.managers.game;

/**
 * The base of the formatters that show a score as a duration.
 */
public abstract class AbstractDurationFormatter implements ScoreFormatter {

	@Override
	public abstract String formatScore(long score);
}
