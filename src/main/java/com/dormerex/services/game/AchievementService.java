/*
 * Defines the achievement calls: the app's achievement catalogue newer than a last-modified value,
 * one user's earned achievements, and an owner's upload of achievement updates that reports
 * success as a boolean.
 */
package com.dormerex.services.game;

import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;

import java.util.List;

public interface AchievementService {
	
	public static final String SERVICE_VERSION = "v1";
	
	public static final String SERVICE_VERSION_1 = "v1";

	public static final String API_PATH_ACHIEVEMENT = "achievements";
	
	List<Achievement> getAchievements(String appID, long lastModified);
	
	List<TaplerAchievement> getUserAchievements(String appID, TaplerUser user);
	
	boolean updateUserAchievements(String appID, TaplerOwner owner, List<TaplerAchievement> updates);
}
