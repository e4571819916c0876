/*
 * Model for one app lifecycle event, holding its type, time, package, app name and device id, plus
 * the SQLite schema of the app_event table. CREATE_STATEMENT is assembled from the COLUMN_
 * constants, so renaming a constant renames the column. CONTENT_URI addresses the whole table once
 * initContentUri has run, and appendLimit builds a URI that carries a row limit.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;

import java.util.Date;

public class AppEvent {
	public static final String TABLE_APP_EVENT = "app_event";
	/**
	 * Resolves to "app_event/limit/#", where # is the UriMatcher wildcard for a numeric path
	 * segment.
	 */
	public static final String LIMIT_APP_EVENT = TABLE_APP_EVENT + "/limit/#";
	public static Uri CONTENT_URI = null;
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_DEVIDE_ID = "device_id";
	public static final String COLUMN_EVENT_TIME = "event_time";
	public static final String COLUMN_EVENT_TYPE = "event_type";
	public static final String COLUMN_CREATE_DATE = "create_date";
	
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_EVENT + " ("
			+ COLUMN_ID + " integer primary key,"
			+ COLUMN_PACKAGE_NAME + " text,"
			+ COLUMN_APP_NAME + " text,"
			+ COLUMN_DEVIDE_ID + " text,"
			+ COLUMN_EVENT_TIME + " long,"
			+ COLUMN_EVENT_TYPE + " text,"
			+ COLUMN_CREATE_DATE + " long"
			+ ");"
			;
	
	public static final void initContentUri() {
		CONTENT_URI = Uri.withAppendedPath(MarketDataProvider
				.getBaseUri(), TABLE_APP_EVENT);
	}
	
	public static Uri appendLimit(int limitCount) {
		// The count replaces the #, so 20 gives the base URI plus "app_event/limit/20";
		// withAppendedPath keeps the slashes as separate segments.
		return Uri.withAppendedPath(MarketDataProvider
				.getBaseUri(), LIMIT_APP_EVENT.replace("#", String.valueOf(limitCount)));
	}
	
	private long mId;
	
	/**
	 * Starts as None, so an event built without setEventType still has a type for toString and
	 * storage.
	 */
	private AppEventType mEventType = AppEventType.None;
	private long mEventTime;
	private String mPackageName;
	private String mAppName;
	private String mDeviceId;
	private Date mCreateDate;
	
	public long getId() {
		return mId;
	}
	public void setId(long id) {
		this.mId = id;
	}
	public final AppEventType getEventType() {
		return mEventType;
	}
	
	public final void setEventType(AppEventType eventType) {
		this.mEventType = eventType;
	}
	
	public final long getEventTime() {
		return mEventTime;
	}
	
	public final void setEventTime(long eventTime) {
		this.mEventTime = eventTime;
	}
	
	public final String getPackageName() {
		return mPackageName;
	}
	
	public final void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
	
	public final String getDeviceId() {
		return mDeviceId;
	}
	
	public final void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}
	public Date getCreateDate() {
		return mCreateDate;
	}
	
	public void setCreateDate(Date createDate) {
		this.mCreateDate = createDate;
	}
	public final String getAppName() {
		return mAppName;
	}
	
	public final void setAppName(String appName) {
		this.mAppName = appName;
	}
	
	public static void createTable(SQLiteDatabase db) {
		if(db == null) {
			throw new IllegalArgumentException("db must not be null");
		}
		
		db.execSQL(CREATE_STATEMENT);
	}
	
	public static void updateTable(SQLiteDatabase db,int oldVersion,int newVersion) {
		// Only validates the argument; no schema change is made for any version pair.
		if(db == null) {
			throw new IllegalArgumentException("db must not null");
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the type, app name and event time, with mEventTime read as milliseconds since the
		// epoch and rendered by Date.toString in the default time zone, for example "Launch :
		// Notes(@...)".
		return String.format("%s : %s(@%s)", mEventType,mAppName,new Date(mEventTime));
	}
	
}
