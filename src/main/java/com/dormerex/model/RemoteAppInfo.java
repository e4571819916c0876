/*
 * Holds one app as listed by a remote store, together with the static schema, projection and
 * content URI for its local SQLite table. Instances are filled through setters and combined with
 * merge, which lets an incoming record fill fields while keeping values it lacks. The digs and
 * bury getters also read the base class's AppExtendInfo and keep the larger count. The static
 * members work apart from any instance: CONTENT_URI_REMOTE_APP_INFO stays null until
 * initContentUri runs, and creaeTable builds the table from the same column constants that
 * PROJECTION lists.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.MarketDataProvider;
import com.dormerex.util.ArrayUtils;
import com.dormerex.util.StringUtil;

import java.util.Date;

public class RemoteAppInfo extends AbstractAppInfo {

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CATEGORY_ID = "category_id";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_PACKAGE_NAME = "package_name";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_VERSION_NAME = "version_name";
	public static final String COLUMN_VERSION_CODE = "version_code";
	public static final String COLUMN_PUBLISHER = "publisher";
	public static final String COLUMN_RATING = "rating";
	public static final String COLUMN_CHECK_IN = "check_in";
	public static final String COLUMN_LIKE = "like";
	public static final String COLUMN_DISLIKE = "dislike";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_TAGS = "tags";
	public static final String COLUMN_INSTALL_SIZE = "install_size";
	public static final String COLUMN_SORT_TYPE = "sort_type";
	public static final String COLUMN_REVIEW = "review";
	public static final String COLUMN_PUBLISH_DATE = "publish_date";
	public static final String COLUMN_CREATE_DATE = "create_date";
	public static final String TABLE_REMOTE_APP = "remote_app_info";

	private static final long serialVersionUID = 1982709478440280218L;
	/**
	 * Cached once because values() returns a fresh array copy on every call; setSecurityLevel(int)
	 * indexes it by ordinal.
	 */
	private static final SecurityLevel[] LEVELS = SecurityLevel.values();
	/**
	 * Static and mutable, shared by every instance; reading it before initContentUri runs yields
	 * null.
	 */
	public static Uri CONTENT_URI_REMOTE_APP_INFO = null;
	/**
	 * Lists all 19 columns in the same order as CREATE_STATEMENT, so a query with this projection
	 * returns id at index 0 through create_date at index 18.
	 */
	public static final String[] PROJECTION = new String[] { COLUMN_ID,
			COLUMN_CATEGORY_ID, COLUMN_APP_NAME, COLUMN_PACKAGE_NAME,
			COLUMN_ICON_URL, COLUMN_VERSION_NAME, COLUMN_VERSION_CODE,
			COLUMN_PUBLISHER, COLUMN_RATING, COLUMN_CHECK_IN, COLUMN_LIKE,
			COLUMN_DISLIKE, COLUMN_DESCRIPTION, COLUMN_TAGS,
			COLUMN_INSTALL_SIZE, COLUMN_SORT_TYPE, COLUMN_REVIEW,
			COLUMN_PUBLISH_DATE, COLUMN_CREATE_DATE };

	/**
	 * Highest rating first, as an ORDER BY clause.
	 */
	public static final String SORT_ORDER_BY_RATING = COLUMN_RATING + " DESC";

	private String mAssetId;
	private Date mCreateDate;
	private String mCategoryId;
	private String mPrice;
	private int mMinSdk;
	private int mMaxSdk;
	private double mRating;
	private long mPublishDate;
	private String mIconUrl;
	private String mDescription;
	private String mPublisherName;
	/**
	 * Starts as an empty array; setTags(String) keeps it non-null, but setTags(String[]) stores
	 * whatever it is given, null included.
	 */
	private String[] mTags;
	private RemoteAppType mRemoteAppType;
	private SecurityLevel mSecurityLevel;
	private long mInstallationSize;
	private long mCheckIns;
	private int mDigs;
	private int mBury;
	private int mHeat;
	private int mUpdates;
	private int mUninstalls;
	private int mInstalls;
	private CharSequence mAppName;
	private Drawable mIcon;
	/**
	 * Read by isUpdated and written only through setIsUpdated; merge leaves it untouched.
	 */
	private boolean isUpated;

	/**
	 * The package name goes to the base class; tags start empty so getTags and merge see a
	 * zero-length array rather than null.
	 */
	public RemoteAppInfo(String pkgName) {
		super(pkgName);
		this.mTags = new String[0];
	}

	public final void setAssetId(String assetId) {
		this.mAssetId = assetId;
	}

	public final String getAssetId() {
		return mAssetId;
	}

	public final void setMinSdk(int minSdk) {
		this.mMinSdk = minSdk;
	}

	public final int getMinSdk() {
		return mMinSdk;
	}

	public void setCreateDate(Date createDate) {

		this.mCreateDate = createDate;
	}

	public Date getCreateDate() {

		return mCreateDate;
	}

	public final void setMaxSdk(int maxSdk) {
		this.mMaxSdk = maxSdk;
	}

	public final int getMaxSdk() {
		return mMaxSdk;
	}

	public void setAppName(CharSequence appName) {
		this.mAppName = appName;
	}

	public CharSequence getAppName() {
		return mAppName;
	}

	public final void setRating(double rating) {
		this.mRating = rating;
	}

	public double getRating() {
		return mRating;
	}

	public void setCategoryId(String categoryId) {
		this.mCategoryId = categoryId;
	}

	public String getCategoryId() {
		return mCategoryId;
	}

	public void setPublishDate(long publishDate) {
		this.mPublishDate = publishDate;
	}

	public long getPublishDate() {
		return mPublishDate;
	}

	public void setIconUrl(String iconUrl) {
		this.mIconUrl = iconUrl;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setRemoteAppType(RemoteAppType appType) {
		this.mRemoteAppType = appType;
	}

	public RemoteAppType getRemoteAppType() {
		return mRemoteAppType;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setInstallationSize(long installationSize) {
		this.mInstallationSize = installationSize;
	}

	public long getInstallationSize() {
		return mInstallationSize;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show through getTags.
	 */
	public void setTags(String[] tags) {
		this.mTags = tags;
	}

	public String[] getTags() {
		return mTags;
	}

	/**
	 * Parses a comma-separated list: null or empty input gives an empty array, otherwise the split
	 * pieces, such as the two from "a,b", pass through ArrayUtils.normalize before being stored.
	 */
	public void setTags(String tags) {

		if (TextUtils.isEmpty(tags)) {
			this.mTags = new String[0];
		} else {
			this.mTags = ArrayUtils.normalize(tags.split(","));
		}
	}

	public void setPublisherName(String publisherName) {
		this.mPublisherName = publisherName;
	}

	public String getPublisherName() {
		return mPublisherName;
	}

	/**
	 * Package-private, so only classes in com.dormerex.model can set the icon, though getIcon is
	 * public.
	 */
	void setIcon(Drawable icon) {
		this.mIcon = icon;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public SecurityLevel getSecurityLevel() {
		return mSecurityLevel;
	}

	/**
	 * Returns the larger of this object's count and the extended info's count and writes the
	 * larger back, so it persists in later calls. With mBury 3 and extended 7 it stores and
	 * returns 7; with extended 2 it returns 3 and changes nothing.
	 */
	public int getBury() {
		AppExtendInfo info = getAppExtendInfo();
		int bury = mBury;
		if (info != null) {
			int extendedBury = info.getBury();
			if (extendedBury > bury) {
				mBury = bury = extendedBury;
			}
		}
		return bury;
	}

	/**
	 * Same rule as getBury: with mDigs 10 and extended 4 it returns 10; with no extended info it
	 * returns mDigs unchanged.
	 */
	public int getDigs() {
		AppExtendInfo info = getAppExtendInfo();
		int digs = mDigs;
		if (info != null) {
			int extendedDigs = info.getDigs();
			if (extendedDigs > digs) {
				mDigs = digs = extendedDigs;
			}
		}
		return digs;
	}

	public int getHeat() {
		return mHeat;
	}

	public void setBury(int bury) {
		this.mBury = bury;
	}

	public void setDigs(int digs) {
		this.mDigs = digs;
	}

	public void setHeat(int heat) {
		this.mHeat = heat;
	}

	public void setSecurityLevel(SecurityLevel securityLevel) {
		this.mSecurityLevel = securityLevel;
	}

	/**
	 * Maps an ordinal to a level; anything below 0 or at or past the number of levels becomes
	 * UNKNOWN, so 3 gives SAFE while 6 or -1 give UNKNOWN.
	 */
	public void setSecurityLevel(int securityLevel) {
		if (securityLevel < 0 || securityLevel >= LEVELS.length) {
			securityLevel = SecurityLevel.UNKNOWN.ordinal();
		}
		this.mSecurityLevel = LEVELS[securityLevel];
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public int getInstalls() {
		return mInstalls;
	}

	public int getUninstalls() {
		return mUninstalls;
	}

	public int getUpdates() {
		return mUpdates;
	}

	public void setInstalls(final int installs) {
		this.mInstalls = installs;
	}

	public void setUninstalls(final int uninstalls) {
		this.mUninstalls = uninstalls;
	}

	public void setUpdates(final int updates) {
		this.mUpdates = updates;
	}

	public void setCheckIns(long checkIns) {
		this.mCheckIns = checkIns;
	}

	public long getCheckIns() {
		return mCheckIns;
	}

	/**
	 * Builds a market: URI with the package name as the id query parameter; a null package name
	 * becomes the text "null".
	 */
	public String getMarketUrl() {
		return "market://details?id=" + this.getPackageName();
	}

	public boolean isUpdated() {
		return isUpated;
	}

	public void setIsUpdated(boolean isUpdated) {
		this.isUpated = isUpdated;
	}

	/**
	 * Joins the MarketDataProvider base URI with the table name; each call replaces the shared
	 * value.
	 */
	public static final void initContentUri() {
		CONTENT_URI_REMOTE_APP_INFO = Uri.withAppendedPath(
				MarketDataProvider.getBaseUri(), TABLE_REMOTE_APP);
	}

	/**
	 * Does nothing when that is null or has another package name. Otherwise the base fields merge
	 * first, then each field takes that's value when it passes the StringUtil helper's test and
	 * keeps its own when not; that is always the first argument, so the incoming record wins where
	 * it has data.
	 */
	public void merge(RemoteAppInfo that) {
		if (that == null
				|| !that.getPackageName().equals(this.getPackageName())) {
			return;
		}
		super.merge(that);
		mAppName = StringUtil.firstNotEmpty(that.mAppName, this.mAppName);
		mAssetId = StringUtil.firstNotEmpty(that.mAssetId, this.mAssetId);
		mBury = StringUtil.firstPostiveInt(that.mBury, this.mBury);
		mCategoryId = StringUtil.firstNotEmpty(that.mCategoryId,
				this.mCategoryId);
		mCheckIns = StringUtil.firstPostiveLong(that.mCheckIns, this.mCheckIns);
		mCreateDate = StringUtil.firstNotNull(that.mCreateDate, this.mCreateDate);
		mDescription = StringUtil.firstNotEmpty(that.mDescription,
				this.mDescription);
		mDigs = StringUtil.firstPostiveInt(that.mDigs, this.mDigs);
		mHeat = StringUtil.firstPostiveInt(that.mHeat, this.mHeat);
		mIcon = StringUtil.firstNotNull(that.mIcon, this.mIcon);
		mIconUrl = StringUtil.firstNotEmpty(that.mIconUrl, this.mIconUrl);
		mInstallationSize = StringUtil.firstPostiveLong(that.mInstallationSize,
				this.mInstallationSize);
		mInstalls = StringUtil.firstPostiveInt(that.mInstalls, this.mInstalls);
		mMaxSdk = StringUtil.firstPostiveInt(that.mMaxSdk, this.mMaxSdk);
		mMinSdk = StringUtil.firstPostiveInt(that.mMinSdk, this.mMinSdk);
		mPrice = StringUtil.firstNotNull(that.mPrice, this.mPrice);
		mPublishDate = StringUtil.firstPostiveLong(that.mPublishDate,
				this.mPublishDate);
		mPublisherName = StringUtil.firstNotEmpty(that.mPublisherName,
				this.mPublisherName);
		mRating = StringUtil.firstPostive(that.mRating, this.mRating);
		mRemoteAppType = StringUtil.firstNotNull(that.mRemoteAppType,
				this.mRemoteAppType);
		mSecurityLevel = StringUtil.firstNotNull(that.mSecurityLevel,
				this.mSecurityLevel);
		// Tags merge inline: that's array replaces this one unless null or empty, so that.mTags {}
		// with this.mTags {"game"} keeps {"game"}.
		mTags = that.mTags == null || that.mTags.length == 0 ? this.mTags
				: that.mTags;
		mUninstalls = StringUtil.firstPostiveInt(that.mUninstalls,
				this.mUninstalls);
		mUpdates = StringUtil.firstPostiveInt(that.mUpdates, this.mUpdates);
	}

	/** Create table remote_app_info(..); sql statement **/
	private static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_REMOTE_APP
			+ "("
			+ COLUMN_ID
			+ " integer primary key,"
			+ COLUMN_CATEGORY_ID
			+ " text,"
			+ COLUMN_APP_NAME
			+ " text,"
			+ COLUMN_PACKAGE_NAME
			+ " text,"
			+ COLUMN_ICON_URL
			+ " text,"
			+ COLUMN_VERSION_NAME
			+ " text, "
			+ COLUMN_VERSION_CODE
			+ " integer,"
			+ COLUMN_PUBLISHER
			+ " text,"
			+ COLUMN_RATING
			+ " double,"
			+ COLUMN_CHECK_IN
			+ " long, "
			+ COLUMN_LIKE
			+ " long,"
			+ COLUMN_DISLIKE
			+ " long,"
			+ COLUMN_DESCRIPTION
			+ " text, "
			+ COLUMN_TAGS
			+ " text,"
			+ COLUMN_INSTALL_SIZE
			+ " long,"
			+ COLUMN_SORT_TYPE
			+ " text,"
			+ COLUMN_REVIEW
			+ " text,"
			+ COLUMN_PUBLISH_DATE
			+ " long, "
			+ COLUMN_CREATE_DATE
			+ " long);";

	/**
	 * Rejects a null database with IllegalArgumentException before any SQL runs; IF NOT EXISTS
	 * makes a repeat call on an existing table a no-op.
	 */
	public static void creaeTable(SQLiteDatabase database) {

		if (database == null) {
			throw new IllegalArgumentException("db must not be null");
		}

		database.execSQL(CREATE_STATEMENT);
	}

	/**
	 * Only checks that db is non-null; no schema change is made for any pair of versions.
	 */
	public static void updateTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		if (db == null) {
			throw new IllegalArgumentException("db must not null");
		}

	}

}
