/*
 * A badge granted to a user: the badge id, the grant time as a long, and the badge object resolved
 * from that id.
 */
package com.dormerex.model;

import com.dormerex.managers.TaplerBadgeManager;

import java.io.Serializable;

public class TaplerUserBadge implements Serializable {
	private static final long serialVersionUID = -103437867398171411L;

	private TaplerBadge mBadge;
	private int mBadgeId;
	private long mGreatedDate;

	public TaplerBadge getBadge() {
		return mBadge;
	}

	public int getBadgeId() {
		return mBadgeId;
	}

	public long getGreatedDate() {
		return mGreatedDate;
	}

	public void setBadge(TaplerBadge badge) {
		this.mBadge = badge;
	}

	/**
	 * Also looks up the badge object for the id. If the lookup throws, the error is printed and
	 * the previous badge stays. A later setBadge call overrides the looked-up badge.
	 */
	public void setBadgeId(int badgeId) {
		this.mBadgeId = badgeId;
		try {
			mBadge = TaplerBadgeManager.getInstance().getBadge(badgeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setGreatedDate(long greatedDate) {
		this.mGreatedDate = greatedDate;
	}
}
