/*
 * Saves game progress in one private SharedPreferences file, "record_beetle": two high scores, the
 * opened state of each beetle, the current beetle and the current sound. Each writer commits right
 * away with commit(), which writes to disk synchronously before it returns. Each reader returns 0
 * for a key that was never written, so a fresh install reads as zero scores, no opened beetles,
 * beetle 0 and sound 0.
 */
package com.game.libs;

import android.content.Context;
import android.content.SharedPreferences;

public class History {
	private static final String KEY_SCORE_CLASSIC = "score_classic";
	private static final String KEY_SCORE_SLIDE = "score_slide";
	private static final String PREFS_NAME = "record_beetle";
	private static final String KEY_OPEN_BEETLE = "openbeetle";
	private static final String KEY_CURR_BEETLE = "currentbeetle";
	private static final String KEY_CURR_SOUND = "curr_sound";
	/**
	 * Fixes how many per-beetle keys are written and read; changing it changes which stored
	 * entries are visible.
	 */
	private static final int NUM_OF_BEETLE = 18;
	
	public static void writeClassicScore(Context context, int score){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(KEY_SCORE_CLASSIC, score).commit();
	}
	
	public static int getClassicScore(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(KEY_SCORE_CLASSIC, 0);
	}
	
	public static void writeSlideScore(Context context, int score){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(KEY_SCORE_SLIDE, score).commit();
	}
	
	public static int getSlideScore(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(KEY_SCORE_SLIDE, 0);
	}
	
	/**
	 * The array must hold at least NUM_OF_BEETLE entries or the loop throws
	 * ArrayIndexOutOfBoundsException; extra entries are ignored.
	 */
	public static void writeOpenedBeetle(Context context, int[] beetle){
		for(int i=0; i<NUM_OF_BEETLE; i++){
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Each beetle gets its own key built by appending the index, "openbeetle0" through
			// "openbeetle17", and is committed separately, so a failure partway through leaves
			// earlier entries saved.
			sharedPreferences.edit().putInt(KEY_OPEN_BEETLE + i, beetle[i]).commit();
		}
	}
	
	public static int[] getOpenedBeetle(Context context){
		// Always sized NUM_OF_BEETLE, whatever count was last written.
		int[] openedBeetle = new int[NUM_OF_BEETLE];
		for(int i=0; i<NUM_OF_BEETLE; i++){
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			openedBeetle[i] = sharedPreferences.getInt(KEY_OPEN_BEETLE + i, 0);
		}
		return openedBeetle;
	}
	
	/**
	 * Overwrites the single stored value; no range check against NUM_OF_BEETLE is made.
	 */
	public static void writeCurrBeetle(Context context, int currBeetle){
			SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			sharedPreferences.edit().putInt(KEY_CURR_BEETLE, currBeetle).commit();
	}

	public static int getCurrBeetle(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(KEY_CURR_BEETLE, 0);
	}

	public static void writeCurrSound(Context context, int sound){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(KEY_CURR_SOUND, sound).commit();
	}

	public static int getCurrSound(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(KEY_CURR_SOUND, 0);
	}

}
