/*
 * Pairs an achievement id and timestamp with the Achievement object resolved from it through
 * AchievementManager's shared instance.
 */
package com.dormerex.model;

import com.dormerex.managers.game.AchievementManager;

public class TaplerAchievement {
	private String mAchievementId;
	private long mTimestamp;
	private Achievement mAchievement;

	public TaplerAchievement() {
	}

	public final String getAchievementId() {
		return mAchievementId;
	}

	/**
	 * The id is stored before the lookup, so if the lookup throws, the id stays set and
	 * mAchievement keeps its previous value.
	 */
	public final void setAchievementId(String achievementId) {
		try {
			this.mAchievementId = achievementId;
			mAchievement = AchievementManager.getInstance().getAchievement(achievementId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final long getTimestamp() {
		return mTimestamp;
	}

	public final void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}

	public final Achievement getAchievement() {
		return mAchievement;
	}

	public final void setAchievement(Achievement achievement) {
		this.mAchievement = achievement;
	}
}
