/*
 * Wraps one installed package. It reads size, date and version data from a PackageInfo and the
 * files it points to, and loads the label and icon either synchronously or from a cache or
 * background task. It maps the same data onto the installed_app table that MarketDataManager
 * writes. Static helpers ask PackageManager whether a package is installed or older than a given
 * version code. An instance built from a package name alone, or whose lookup failed, has no
 * PackageInfo, so exists() is false. CONTENT_URI_INSTALLED_APP is null until initContentUri runs.
 */
package com.dormerex.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.MarketDataManager;
import com.dormerex.database.MarketDataProvider;
import com.dormerex.util.FileSystemUtil;

import java.io.File;
import java.util.Date;

/**
 * Represents the information about a installed app and the logic operation as
 * well.
 */
public class LocalAppInfo extends AbstractAppInfo {

	private static final long serialVersionUID = -4371231902640707368L;
	/**
	 * Order clause for queries that list apps alphabetically by stored label.
	 */
	public static final String SORT_BY_APP_NAME = LocalAppInfo.COLUMN_APP_NAME + " ASC";

	private Drawable mIcon;
	private CharSequence mAppName;
	private PackageInfo mPackageInfo;
	private ApplicationInfo mApplicationInfo;
	/**
	 * Set only when the package reports a sourceDir; getApkSize reads this file's current length.
	 */
	private File mApkFile;
	private File mDataFolder;
	private long mApkSize;
	private Date mInstallDate;
	private long mInstallSize;
	private boolean isChecked;
	private SecurityLevel mSecurityLevel;
	private Date mCreatDate;

	private Date mLastLaunchTime;

	public static boolean isApplicationInstalled(Context context,
			String packageName) {
		// An empty or null name returns false before the context check, so a null context causes
		// no exception in that case.
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		if (context == null) {
			throw new IllegalArgumentException("context may not be null.");
		}

		try {

			// Flags 0 requests no extra data; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;

		} catch (NameNotFoundException e) {
		}

		return false;
	}

	public static boolean isApplicationUpdatable(Context context,
			String packageName, int versionCode) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}

		if (context == null) {
			throw new IllegalArgumentException("context may not be null.");
		}

		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					packageName, 0);
			// Uses a strict comparison. For example, installed 5 against 7 gives true, while equal
			// codes give false, and a package that is not installed also gives false.
			if (pkgInfo.versionCode < versionCode) {
				return true;
			}
		} catch (NameNotFoundException e) {
		}
		return false;
	}

	public static final void initContentUri() {
		CONTENT_URI_INSTALLED_APP = Uri.withAppendedPath(
				MarketDataProvider.getBaseUri(), TABLE_INSTALLED_APP);
	}

	public static final LocalAppInfo createLocalAppInfo(
			PackageInfo packageInfo) {
		if (packageInfo == null) {
			throw new IllegalArgumentException("packageInfo may not be null.");
		}
		return new LocalAppInfo(packageInfo);
	}

	/**
	 * Passes straight to initLocalAppInfo, so packageInfo must be non-null and carry
	 * applicationInfo; createLocalAppInfo adds the null check.
	 */
	public LocalAppInfo(PackageInfo packageInfo) {
		super(packageInfo.packageName);
		initLocalAppInfo(packageInfo);
	}

	public LocalAppInfo(String packageName, PackageManager pm) {
		super(packageName);
		try {
			// A missing package is only printed. The object keeps null package fields and exists()
			// returns false.
			initLocalAppInfo(pm.getPackageInfo(packageName, 0));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a bare entry with no package data, filled afterwards through the setters.
	 */
	public LocalAppInfo(String packageName) {
		super(packageName);
	}

	public final boolean exists() {
		return mPackageInfo != null && mApplicationInfo != null;
	}

	private void initLocalAppInfo(PackageInfo packageInfo) {
		mPackageInfo = packageInfo;
		mApplicationInfo = packageInfo.applicationInfo;
		// Apk size and install date both come from the apk file; the install date is its
		// last-modified time.
		if (!TextUtils.isEmpty(mApplicationInfo.sourceDir)) {
			mApkFile = new File(mApplicationInfo.sourceDir);
			mApkSize = mApkFile.length();
			mInstallDate = new Date(mApkFile.lastModified());
		}

		if (!TextUtils.isEmpty(mApplicationInfo.dataDir)) {
			mDataFolder = new File(mApplicationInfo.dataDir);
		}

		// Computed only when both paths are known, e.g. a 2,000,000-byte apk plus a data folder
		// measured at 500,000 gives 2,500,000; otherwise it stays 0.
		if (mDataFolder != null && mApkFile != null) {
			mInstallSize = mApkFile.length()
					+ FileSystemUtil.computeFolderSize(mDataFolder);
		}

		setVersionCode(packageInfo.versionCode);
		setVersionName(packageInfo.versionName);
	}

	public SecurityLevel getSecurityLevel() {
		return mSecurityLevel;
	}

	public void setSecurityLevel(SecurityLevel securityLevel) {
		this.mSecurityLevel = securityLevel;
	}

	/**
	 * A cached label and icon are used when present. Otherwise nothing is set here and, when an
	 * ApplicationInfo was loaded, a LoadLabelIconTask is started if get returns one, so getAppName
	 * and getIcon may still return null afterwards.
	 */
	public final void loadNameAndIconAsync(PackageManager pm) {
		LabelIcon labelIcon = LabelIcon.get(getPackageName());
		if (labelIcon != null) {
			mAppName = labelIcon.label;
			mIcon = labelIcon.icon;
		} else if (mApplicationInfo != null) {
			LoadLabelIconTask task = LoadLabelIconTask.get(pm, this);
			if (task != null) {
				task.execute();
			}
		}
	}

	public Date getLastLaunchTime() {
		return mLastLaunchTime;
	}

	public void setLastLaunchTime(Date lastLaunchTime) {
		this.mLastLaunchTime = lastLaunchTime;
	}

	/**
	 * Blocks the calling thread while PackageManager loads label and icon; leaves both untouched
	 * when no ApplicationInfo was loaded.
	 */
	public final void loadNameAndIconSync(PackageManager pm) {
		ApplicationInfo info = mApplicationInfo;
		if (info != null) {
			mAppName = info.loadLabel(pm);
			mIcon = info.loadIcon(pm);
		}
	}

	/**
	 * Rereads the file length on every call and overwrites the field, so a value from setApkSize
	 * is replaced on the next call. Without an apk file the result is 0.
	 */
	public long getApkSize() {
		if (mApkFile != null) {
			this.mApkSize = this.mApkFile.length();
		} else {
			this.mApkSize = 0L;
		}
		return this.mApkSize;
	}

	public void setApkSize(long apkSize) {
		this.mApkSize = apkSize;
	}

	public final long getInstallSize() {
		return mInstallSize;
	}

	public Date getCreatDate() {
		return mCreatDate;
	}

	public void setCreatDate(Date creatDate) {
		this.mCreatDate = creatDate;
	}

	public void setInstallSize(long installSize) {
		mInstallSize = installSize;
	}

	public final Date getInstallDate() {
		return mInstallDate;
	}

	public void setInstallDate(Date installDate) {
		mInstallDate = installDate;
	}

	/**
	 * Measured afresh from the data folder on each call rather than cached.
	 */
	public long getDataSize() {
		return FileSystemUtil.computeFolderSize(mDataFolder);
	}

	@Override
	public final CharSequence getAppName() {
		return mAppName;
	}

	@Override
	public final Drawable getIcon() {
		return mIcon;
	}

	public final PackageInfo getPackageInfo() {
		return mPackageInfo;
	}

	public final ApplicationInfo getApplicationInfo() {
		return mApplicationInfo;
	}

	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	public void setAppName(CharSequence appName) {
		mAppName = appName;
	}

	/**
	 * These three getters read mPackageInfo directly, so a bare instance throws
	 * NullPointerException. Because the lookups here use flags 0, requestedPermissions and
	 * signatures are null unless the caller's PackageInfo was fetched with the matching flags.
	 */
	public String[] getRequestPermission() {
		return mPackageInfo.requestedPermissions;
	}

	public String getShareUserId() {
		return mPackageInfo.sharedUserId;
	}

	public Signature[] getSignatures() {
		return mPackageInfo.signatures;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * SQLite statement to create installed_app table
	 */
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "
			+ LocalAppInfo.TABLE_INSTALLED_APP
			+ "("
			+ (LocalAppInfo.COLUMN_PACKAGE_NAME + " text primary key,")
			+ (LocalAppInfo.COLUMN_APP_NAME + " text,")
			+ (LocalAppInfo.COLUMN_ICON + " blob,")
			+ (LocalAppInfo.COLUMN_VERSION_NAME + " text,")
			+ (LocalAppInfo.COLUMN_VERSION_CODE + " integer,")
			+ (LocalAppInfo.COLUMN_APK_SIZE + " long,")
			+ (LocalAppInfo.COLUMN_INSTALL_DATE + " long,")
			+ (LocalAppInfo.COLUMN_INSTALL_SIZE + " long, ")
			+ (LocalAppInfo.COLUMN_SECURITY_LEVEL + " text, ")
			+ (LocalAppInfo.COLUMN_CREATE_DATE + " long, ")
			+ (LocalAppInfo.COLUMN_LAST_LAUNCH_TIME + " long")
			+ ");";

	/**
	 * Stamps the current time, then writes the whole object through MarketDataManager: an update
	 * when a row for it already exists, an insert otherwise.
	 */
	public void updateLastLaunchTime() {
		setLastLaunchTime(new Date());
		MarketDataManager dataManager = MarketDataManager.getInstance();
		if (dataManager.isInstallAppExist(this)){
			dataManager.updateInstalledApp(this);
		} else {
			dataManager.insertInstlledApp(this);
		}
		
	}

	/**
	 * Creates the installed_app table.
	 * 
	 * @param db
	 *            The sqlite database to create the table
	 */
	public static void createTable(SQLiteDatabase db) {
		if (db == null) {
			throw new IllegalArgumentException("db must not be null");
		}

		// The statement uses IF NOT EXISTS, so running it on a database that already has the table
		// leaves that table unchanged.
		db.execSQL(CREATE_STATEMENT);
	}

	/**
	 * Updates the table if necessary.
	 * 
	 * @param db
	 *            The sqlite database to update
	 * @param oldVersion
	 *            The old version of this table
	 * @param newVersion
	 *            The new version of this table
	 */
	public static void updateTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (db == null) {
			throw new IllegalArgumentException("db must not null");
		}
	}

	/**
	 * Loads the icon of the specific app.
	 * 
	 * @param context
	 *            The Context to retrieve all resources
	 * @param packageName
	 *            The app's package name
	 * @return The app icon drawable
	 * @throws NameNotFoundException
	 */
	public static Drawable loadAppIcon(Context context, String packageName)
			throws NameNotFoundException {
		// Throws NameNotFoundException when the package is not installed; context must be
		// non-null.
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
		return ai.loadIcon(pm);
	}

	/**
	 * Declared below its use in initContentUri, which Java allows for static fields referenced
	 * from a method.
	 */
	public static Uri CONTENT_URI_INSTALLED_APP = null;

	// installed app table
	public static final String TABLE_INSTALLED_APP = "installed_app";

	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_ICON = "icon";
	public static final String COLUMN_VERSION_NAME = "version_name";
	public static final String COLUMN_VERSION_CODE = "version_code";
	public static final String COLUMN_APK_SIZE = "apk_size";
	public static final String COLUMN_INSTALL_SIZE = "install_size";
	public static final String COLUMN_INSTALL_DATE = "install_date";
	public static final String COLUMN_CREATE_DATE = "create_date";
	public static final String COLUMN_LAST_LAUNCH_TIME = "last_launch_time";
	public static final String COLUMN_SECURITY_LEVEL = "security_level";

	/**
	 * Same columns and order as CREATE_STATEMENT; the icon column is a blob in the table, while
	 * mIcon holds a Drawable.
	 */
	public static final String[] PROJECTION = { COLUMN_PACKAGE_NAME,
			COLUMN_APP_NAME, COLUMN_ICON, COLUMN_VERSION_NAME,
			COLUMN_VERSION_CODE, COLUMN_APK_SIZE, COLUMN_INSTALL_DATE,
			COLUMN_INSTALL_SIZE, COLUMN_SECURITY_LEVEL, COLUMN_CREATE_DATE,
			COLUMN_LAST_LAUNCH_TIME };
}
