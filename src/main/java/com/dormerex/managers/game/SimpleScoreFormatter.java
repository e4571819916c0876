/*
 * Formats a score as a whole number with digit grouping from the default locale, through one
 * lazily created shared instance.
 */
package com.dormerex.managers.game;

public class SimpleScoreFormatter implements ScoreFormatter {
	private static SimpleScoreFormatter sInstance;
	
	public static final SimpleScoreFormatter getInstance(){
		if(sInstance == null){
			sInstance = new SimpleScoreFormatter();
		}
		
		return sInstance;
	}
	
	@Override
	public String formatScore(long score) {
		return String.format("%,d", score);
	}

}
