/*
 * Adds string keys for intent extras (leaderboard, award, title, message and a start-from-welcome
 * flag) to the constants inherited from DormerexIntent.
 */
package com.dormerex.sdk.game.core;

import com.dormerex.managers.DormerexIntent;

public class GameIntent extends DormerexIntent {
    public static final String EXTRA_LEADERBOARD = "leaderboard";
    
    public static final String EXTRA_TAPLER_AWARD = "taplerAward";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    
    public static final String EXTRA_IS_START_FROM_WELCOME = "startFromWelcome";
}
