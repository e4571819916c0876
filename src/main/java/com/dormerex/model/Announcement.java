/*
 * Model for an announcement row together with the SQLite schema and content URI of its table in
 * the market data store, plus a decoded Bitmap kept only in memory. The table statement uses IF
 * NOT EXISTS, so createTable and updateTable can both run it on a database that already has the
 * table without error. CONTENT_URI_ANNOUNCEMENT is null until initContentUri has run.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;

public class Announcement {
	public static final String TABLE_ANNOUNCEMENT = "announcement";
	
	public static Uri CONTENT_URI_ANNOUNCEMENT;
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_IMAGE_URL = "image_url";
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CREATE_TIME = "create_time";
	public static final String COLUMN_LAST_MODIFY = "last_modify";
	
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_ANNOUNCEMENT + " ("
			+ "_id integer primary key,"
			+ "title text,"
			+ "description text,"
			+ "image_url text,"
			+ "link text,"
			+ "type integer,"
			+ "create_time long,"
			+ "last_modify long);"
			;
	
	/**
	 * Built from the COLUMN_ constants in the same order as CREATE_STATEMENT, so cursor index 0 is
	 * _id and index 7 is last_modify.
	 */
	public static final String[] PROJECTION = new String[] {
		COLUMN_ID,
		COLUMN_TITLE,
		COLUMN_DESCRIPTION,
		COLUMN_IMAGE_URL,
		COLUMN_LINK,
		COLUMN_TYPE,
		COLUMN_CREATE_TIME,
		COLUMN_LAST_MODIFY,
	};

	public static final void initContentUri() {
		// Appends "announcement" to the market data provider's base URI.
		CONTENT_URI_ANNOUNCEMENT = Uri.withAppendedPath(MarketDataProvider
				.getBaseUri(), TABLE_ANNOUNCEMENT);
	}
	
	private long _id;
	
	private String mTitle;
	private String mDescription;
	private String mImageUrl;
	private String mLink;
	private int mType;
	private long mCreationDate;
	private long mLastModified;
	/**
	 * Has no column or projection entry, so it is lost whenever the object is rebuilt from the
	 * database.
	 */
	private Bitmap mImage;
	
	public long getId() {
		return _id;
	}
	public void setId(long _id) {
		this._id = _id;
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
	public final String getImageUrl() {
		return mImageUrl;
	}
	public final void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	public final String getLink() {
		return mLink;
	}
	public final void setLink(String link) {
		this.mLink = link;
	}
	public final int getType() {
		return mType;
	}
	public final void setType(int type) {
		this.mType = type;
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
	public final void setLastModified(long lastModified) {
		this.mLastModified = lastModified;
	}	
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.mTitle;
	}
	
	public static void createTable(SQLiteDatabase db) {
		// Fails fast with IllegalArgumentException on null, before any SQL is issued.
		if(db == null) {
			throw new IllegalArgumentException("db must not null");
		}
		
		db.execSQL(CREATE_STATEMENT);
	}
	
	public static void updateTable(SQLiteDatabase db,int oldVersion,int newVersion) {
		if(db == null) {
			throw new IllegalArgumentException("db must not null");
		}
		
		// Only the exact step from version 1 to 2 creates the table; any other pair, such as 1 to
		// 3 or 2 to 3, executes nothing here.
		if(oldVersion == 1 && newVersion == 2) {
			db.execSQL(CREATE_STATEMENT);
		}
	}
	
	public void setImage(Bitmap image) {
		mImage = image;
	}
	
	public Bitmap getImage() {
		return mImage;
	}
}
