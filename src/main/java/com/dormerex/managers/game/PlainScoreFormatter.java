/*
 * Formats a score as its plain decimal digits, for example 1234 gives "1234", using one lazily
 * created shared instance.
 */
package com.dormerex.managers.game;

public class PlainScoreFormatter implements ScoreFormatter {

	private static PlainScoreFormatter sInstance;
	
	public static final PlainScoreFormatter getInstance() {
		if (sInstance == null)
			sInstance = new PlainScoreFormatter();
		return sInstance;
	}
	
	@Override
	public String formatScore(long score) {
		return String.valueOf(score);
	}

}
