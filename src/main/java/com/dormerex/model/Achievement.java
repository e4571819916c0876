/*
 * Serializable achievement model plus the SQLite schema and content URI for its table.
 * CREATE_STATEMENT, PROJECTION and the COLUMN_ constants name the same eight columns, while the
 * granted flag and grant date live only in memory and have no column. CONTENT_URI_ACHIEVEMENT
 * stays null until initContentUri runs, so that must happen before any query uses it.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;

import java.io.Serializable;

public class Achievement implements Serializable {
	private static final long serialVersionUID = 3450109577290229194L;
	public static final String TABLE_ACHIEVEMENT = "achievement";

	/**
	 * Plain CREATE TABLE without IF NOT EXISTS, so running createTable on a database that already
	 * has the table makes execSQL throw an SQLException.
	 */
	private static String CREATE_STATEMENT = "CREATE TABLE "
			+ TABLE_ACHIEVEMENT + " (" + "_id integer primary key,"
			+ "achievement_id text," + "title text," + "description text,"
			+ "icon_url text," + "points long," + "create_date long,"
			+ "last_modify long);";

	/**
	 * Same order as the table definition, so in a cursor built from this projection index 0 is _id
	 * and index 7 is last_modify.
	 */
	public static final String[] PROJECTION = { "_id", "achievement_id",
			"title", "description", "icon_url", "points", "create_date",
			"last_modify", };
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_ACHIEVEMENT_ID = "achievement_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_POINTS = "points";
	public static final String COLUMN_CREATE_DATE = "create_date";
	public static final String COLUMN_LAST_MODIFY = "last_modify";

	public static Uri CONTENT_URI_ACHIEVEMENT = null;
	private boolean isGranted;
	private long _id;
	private String mAchievementId;
	private String mTitle;
	private String mDescription;
	private String mIconUrl;
	private int mPoints;
	private long mCreationDate;
	private long mLastModified;
	private long mGrantDate;

	public static final void initContentUri() {
		// Appends "achievement" as a path segment to the game data provider's base URI.
		CONTENT_URI_ACHIEVEMENT = Uri.withAppendedPath(
				GameDataProvider.getBaseUri(), Achievement.TABLE_ACHIEVEMENT);
	}

	public static void createTable(SQLiteDatabase db) {
		// Rejects null up front with IllegalArgumentException rather than failing inside execSQL.
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}

		db.execSQL(CREATE_STATEMENT);
	}

	public long getId() {
		return _id;
	}

	public void setId(long _id) {
		this._id = _id;
	}

	public long getGrantDate() {
		return mGrantDate;
	}

	public void setGrantDate(long grantDate) {
		this.mGrantDate = grantDate;
	}

	public boolean isGranted() {
		return isGranted;
	}

	public void setGranted(boolean isGranted) {
		this.isGranted = isGranted;
	}

	public final String getAchievementId() {
		return mAchievementId;
	}

	public final void setAchievementId(String achievementId) {
		this.mAchievementId = achievementId;
	}

	public final String getTitle() {
		return mTitle;
	}

	public final void setTitle(String title) {
		this.mTitle = title;
	}

	public final String getDescription() {
		return mDescription;
	}

	public final void setDescription(String description) {
		this.mDescription = description;
	}

	public final String getIconUrl() {
		return mIconUrl;
	}

	public final void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public final int getPoints() {
		return mPoints;
	}

	public final void setPoints(int points) {
		this.mPoints = points;
	}

	public final long getCreationDate() {
		return mCreationDate;
	}

	public final void setCreationDate(long creationDate) {
		this.mCreationDate = creationDate;
	}

	public final long getLastModified() {
		return mLastModified;
	}

	public final void setLastModified(long lastModifiedDate) {
		this.mLastModified = lastModifiedDate;
	}

	@Override
	public String toString() {
		// Returns the title alone, which is null until setTitle runs.
		return this.mTitle;
	}

}
