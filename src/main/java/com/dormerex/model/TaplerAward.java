package com.dormerex.model;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing an award needs every TaplerUserBadge in the list to be serializable as well.
 */
public class TaplerAward implements Serializable {

	private static final long serialVersionUID = -1392142982976859029L;
	private String mUserId;
	private int mCredits;
	/**
	 * Null until setBadges() runs. The setter keeps the caller's list itself, so later changes to
	 * it show here.
	 */
	private List<TaplerUserBadge> mBadges;

	public TaplerAward() {
	}

	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return mUserId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public final void setUserId(String userId) {
		this.mUserId = userId;
	}

	/**
	 * @return the credits
	 */
	public final int getCredits() {
		return mCredits;
	}

	/**
	 * @param credits
	 *            the credits to set
	 */
	public final void setCredits(int credits) {
		this.mCredits = credits;
	}

	/**
	 * @return the badges
	 */
	public final List<TaplerUserBadge> getBadges() {
		return mBadges;
	}

	/**
	 * @param badges
	 *            the badges to set
	 */
	public final void setBadges(List<TaplerUserBadge> badges) {
		this.mBadges = badges;
	}

}
