/*
 * Describes one app's usage and install statistics as a row of the app_behavior SQLite table. The
 * constants name the table and its columns, createTable builds the schema, and the static Uri
 * helpers address that table under the content provider's base Uri. Each instance is keyed by a
 * package name fixed at construction and is filled through setters and the increase counters.
 * CONTENT_URI_APP_BEHAVIOR stays null until initContentUri runs, so that call must come before
 * anything reads the field.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.MarketDataProvider;

import java.util.Date;

public class LocalAppBehavior {
	public static final String TABLE_APP_BEHAVIOR = "app_behavior";

	/**
	 * Assigned only by initContentUri; reading it before that call yields null.
	 */
	public static Uri CONTENT_URI_APP_BEHAVIOR = null;

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_VERSION_CODE = "version_code";
	public static final String COLUMN_VERSION_NAME = "version_name";
	public static final String COLUMN_CPU_USAGE = "cpu_usage";
	public static final String COLUMN_MEMORY_USAGE = "memory_usag";
	public static final String COLUMN_LAUNCH_COUNT = "launch_count";
	public static final String COLUMN_INSTALL_COUNT = "install_count";
	public static final String COLUMN_UNINSTALL_COUNT = "uninstall_count";
	public static final String COLUMN_APK_SIZE = "apk_size";
	public static final String COLUMN_INSTALL_SIZE = "install_size";
	public static final String COLUMN_LAST_MODIFY = "last_modify";
	public static final String COLUMN_INSTALL_DATE = "install_date";

	/**
	 * Path template for a limited query; appendLimit replaces the # with a row count.
	 */
	public static final String LIMIT_APP_BEHAVIOR = "app_behavior/limit/#";

	/**
	 * Holds the row id from the autoincrement id column; stays 0 until setId is called.
	 */
	private long mId;
	private final String mPackageName;
	private String mAppName;
	private String mVersionName;
	private int mVersionCode;
	private int mCPUUsage;
	private long mMemoryUsage;
	private int mLaunchCount;
	private int mInstallCount;
	private int mUninstallCount;
	private long mApkSize;
	private long mInstallSize;
	private Date mLastModify;
	private Date mInstallDate;
	/**
	 * Neither this field nor mDeviceId has a column in PROJECTION or CREATE_STATEMENT, so both
	 * live only on the object.
	 */
	private long mDataSize;
	private String mDeviceId;

	/**
	 * Lists the columns in the same order as CREATE_STATEMENT for use as a query projection; as an
	 * instance field, each object holds its own array.
	 */
	public String[] PROJECTION = new String[] {
	    	COLUMN_ID,
	    	COLUMN_PACKAGE_NAME, 
	    	COLUMN_APP_NAME,
	    	COLUMN_VERSION_CODE,
	    	COLUMN_VERSION_NAME,
	    	COLUMN_CPU_USAGE,
	    	COLUMN_MEMORY_USAGE,
	    	COLUMN_LAUNCH_COUNT,
	    	COLUMN_INSTALL_COUNT,
	    	COLUMN_UNINSTALL_COUNT,
	    	COLUMN_APK_SIZE,
	    	COLUMN_INSTALL_SIZE,
	    	COLUMN_LAST_MODIFY,
	    	COLUMN_INSTALL_DATE
	};
	
	public static final void initContentUri() {
		CONTENT_URI_APP_BEHAVIOR = Uri.withAppendedPath(
				MarketDataProvider.getBaseUri(), TABLE_APP_BEHAVIOR);
	}

	/**
	 * Builds the base Uri plus app_behavior/limit/N, e.g. a limit of 20 gives
	 * .../app_behavior/limit/20. withAppendedPath takes the text as already encoded, so its
	 * slashes stay segment separators, and a negative limit passes through as, e.g., -5.
	 */
	public static Uri appendLimit(int limit) {
		return Uri.withAppendedPath(MarketDataProvider.getBaseUri(),
				LIMIT_APP_BEHAVIOR.replace("#", String.valueOf(limit)));
	}
	
	/**
	 * The package name is the only required value; counters and sizes start at 0 and dates at
	 * null.
	 */
	public LocalAppBehavior(String packageName) {
		mPackageName = packageName;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String appName) {
		mAppName = appName;
	}

	public String getVersionName() {
		return mVersionName;
	}

	public void setVersionName(String versionName) {
		mVersionName = versionName;
	}

	/**
	 * Counters add one without a bound; past Integer.MAX_VALUE they wrap to a negative value.
	 */
	public void increaseInstallCount() {
		mInstallCount++;
	}

	public void increaseUninstallCount() {
		mUninstallCount++;
	}

	public void increaseLaunchCount() {
		mLaunchCount++;
	}

	public int getVersionCode() {
		return mVersionCode;
	}

	public void setVersionCode(int versionCode) {
		mVersionCode = versionCode;
	}

	public long getApkSize() {
		return mApkSize;
	}

	public void setApkSize(long apkSize) {
		mApkSize = apkSize;
	}

	public long getInstallSize() {
		return mInstallSize;
	}

	public void setInstallSize(long installSize) {
		mInstallSize = installSize;
	}

	public Date getLastModify() {
		return mLastModify;
	}

	/**
	 * Treats the value as milliseconds since the epoch, as Date(long) does.
	 */
	public void setLastModify(long lastModify) {
		mLastModify = new Date(lastModify);
	}

	public void setLastModify(Date lastModify) {
		mLastModify = lastModify;
	}

	public long getDataSize() {
		return mDataSize;
	}

	public void setDataSize(long dataSize) {
		mDataSize = dataSize;
	}

	public Date getInstallDate() {
		return mInstallDate;
	}

	public void setInstallDate(long installDate) {
		mInstallDate = new Date(installDate);
	}

	public void setInstallDate(Date installDate) {
		mInstallDate = installDate;
	}

	public int getCPUUsage() {
		return mCPUUsage;
	}

	public void setCPUUsage(int usage) {
		mCPUUsage = usage;
	}

	public long getMemoryUsage() {
		return mMemoryUsage;
	}

	public void setMemoryUsage(long memoryUsage) {
		mMemoryUsage = memoryUsage;
	}

	public int getLaunchCount() {
		return mLaunchCount;
	}

	public void setLaunchCount(int launchCount) {
		mLaunchCount = launchCount;
	}

	public int getInstallCount() {
		return mInstallCount;
	}

	public void setInstallCount(int installCount) {
		mInstallCount = installCount;
	}

	public int getUninstallCount() {
		return mUninstallCount;
	}

	public void setUninstallCount(int uninstallCount) {
		mUninstallCount = uninstallCount;
	}

	public String getDeviceId() {
		return mDeviceId;
	}

	public void setDeviceId(String deviceId) {
		mDeviceId = deviceId;
	}
	public String getPackageName() {
		return mPackageName;
	}


	/**
	 * Column order matches PROJECTION. There is no IF NOT EXISTS clause, so execSQL fails if the
	 * table is already present; run it only when the table is absent.
	 */
	private static String CREATE_STATEMENT = "CREATE TABLE " + TABLE_APP_BEHAVIOR
			+ " ("
			+ (COLUMN_ID + " integer primary key autoincrement ,")
			+ (COLUMN_PACKAGE_NAME + " text,")
			+ (COLUMN_APP_NAME + " text,")
			+ (COLUMN_VERSION_CODE + " integer,")
			+ (COLUMN_VERSION_NAME + " text,")
			+ (COLUMN_CPU_USAGE + " integer ,")
			+ (COLUMN_MEMORY_USAGE + " long,")
			+ (COLUMN_LAUNCH_COUNT + " integer,")
			+ (COLUMN_INSTALL_COUNT + " integer,")
			+ (COLUMN_UNINSTALL_COUNT + " integer,")
			+ (COLUMN_APK_SIZE + " long,")
			+ (COLUMN_INSTALL_SIZE + " long,")
			+ (COLUMN_LAST_MODIFY + " long, ")
			+ (COLUMN_INSTALL_DATE + " long")
			+ ");";
	
	/**
	 * Rejects null up front with IllegalArgumentException; any SQL error from execSQL reaches the
	 * caller.
	 */
	public static void createTable(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}

		db.execSQL(CREATE_STATEMENT);
	}

}
