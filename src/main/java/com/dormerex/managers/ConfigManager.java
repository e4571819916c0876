/*
 * Keeps app settings and refresh timestamps in the default SharedPreferences of the wrapped
 * context. Each setter commits synchronously, so a getter called next sees the new value. The
 * staleness checks subtract a stored or database-derived timestamp from the current time and
 * compare the result with APP_LIST_UPDATE_INTERVAL, three hours. The category, app-suite and
 * banner checks read the newest record from the MarketDataManager singleton. Version tracking
 * pairs isFirstLaunchAfterUpgrade with setVersion(): run the check before storing the current
 * versionCode, or the upgrade is no longer seen.
 */
package com.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dormerex.database.MarketDataManager;
import com.dormerex.model.Announcement;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;

import java.util.Date;

public class ConfigManager extends ContextWrapper {

	private final SharedPreferences mPreferences;

	/**
	 * Defaults used when nothing is stored: 120,000 ms (two minutes) for the collect time and
	 * 300,000 ms (five minutes) for the collect interval.
	 */
	private static final long DEFAULT_COLLECT_TIME = 2 * 60 * 1000;

	private static final long DEFAULT_COLLECT_INTERVAL = 5 * 60 * 1000;

	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_COLLECT_INTERVAL = "collect_interval";
	private static final String KEY_COLLECT_TIME = "collect_time";
	private static final String KEY_AGREE_LICENCE = "agree_licence";
	/**
	 * Prefix for per-nickname keys. For nickname "nick" the key is "subscript_header_nick"; string
	 * concatenation turns a null nickname into "subscript_header_null".
	 */
	private static final String KEY_SUBSCRIPT_HEADER = "subscript_header_";
	private static final String KEY_FEATURED_APP_LAST_UPDATE = "featuredAppLastUpdate";
	private static final String KEY_GENIUS_APP_LAST_UPDATE = "geniusAppLastUpdate";
	private static final String KEY_EVER_SCAN_APP = "everScanApp";
	private static final String KEY_EVER_REPORT_DEVICE = "everReportDevice";
	private static final String KEY_VERSION = "version";
	/**
	 * Holds the badge update time in milliseconds, written by setBadgesUpdateTime and read by
	 * getBadgesUpdateTime.
	 */
	private static final String KEY_EVER_DOWNLOAD_BADGES = "everDownloadBadges";
	
	private static final String KEY_ACHIEVEMENT_LAST_UPDATE = "achievementLastUpdate";

	/**
	 * 10,800,000 ms, the threshold used by every staleness check in this class.
	 */
	public static final long APP_LIST_UPDATE_INTERVAL = 3 * 60 * 60 * 1000;

	public ConfigManager(Context base) {
		super(base);
		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
	}

	public boolean isFirstLaunch() {
		// Defaults to true, so a fresh install counts as a first launch until
		// setFirstLaunch(false) has been stored.
		return mPreferences.getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public void setFirstLaunch(boolean isFirstLaunch) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_FIRST_LAUNCH, isFirstLaunch);
		editor.commit();
	}

	public long getCollectInterval() {
		return mPreferences.getLong(KEY_COLLECT_INTERVAL,
				DEFAULT_COLLECT_INTERVAL);
	}

	public void setCollectInterval(long interval) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_COLLECT_INTERVAL, interval);
		editor.commit();
	}

	public long getCollectTime() {
		return mPreferences.getLong(KEY_COLLECT_TIME, DEFAULT_COLLECT_TIME);
	}

	public void setCollectTime(long collectTime) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_COLLECT_TIME, collectTime);
		editor.commit();
	}

	public boolean isUserAgreeLicence() {
		return mPreferences.getBoolean(KEY_AGREE_LICENCE, false);
	}

	public boolean isUserSubscript(String nickName) {
		return mPreferences.getBoolean(KEY_SUBSCRIPT_HEADER + nickName, false);
	}

	public void setUserSubscript(String nickName, boolean subscript) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_SUBSCRIPT_HEADER + nickName, subscript);
		editor.commit();
	}

	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	/**
	 * Lets callers tell a subscription that was never set apart from an explicit false, which
	 * isUserSubscript alone cannot do.
	 */
	public boolean containsKeySubscript(String nickName) {
		return contains(KEY_SUBSCRIPT_HEADER + nickName);
	}

	public void setUserAgreeLicence(boolean agree) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_AGREE_LICENCE, agree);
		editor.commit();
	}

	public void setFeaturedAppLastUpdate(long lastUpdateTime) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_FEATURED_APP_LAST_UPDATE, lastUpdateTime);
		editor.commit();
	}

	public long getFeaturedAppLastUpdate() {
		return mPreferences.getLong(KEY_FEATURED_APP_LAST_UPDATE, 0L);
	}

	public boolean isFeaturedAppsTimeOut() {
		long lastUpdate = this.getFeaturedAppLastUpdate();
		Date now = new Date();

		// With nothing stored the timestamp is 0, so the difference is the full epoch time and the
		// list counts as stale. A value stored two hours ago gives 7,200,000 ms, which is below
		// the interval, so the result is false.
		return (now.getTime() - lastUpdate) > APP_LIST_UPDATE_INTERVAL;
	}

	public long getGeniusAppLastUpdate() {
		return mPreferences.getLong(KEY_GENIUS_APP_LAST_UPDATE, 0L);
	}

	public void setGeniusAppLastUpdate(long updateTime) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_GENIUS_APP_LAST_UPDATE, updateTime);
		editor.commit();
	}

	public boolean isGeniusAppOvertime() {
		long lastUpdate = this.getGeniusAppLastUpdate();
		Date now = new Date();

		return (now.getTime() - lastUpdate) > APP_LIST_UPDATE_INTERVAL;
	}

	public boolean isEverScanApp() {
		return mPreferences.getBoolean(KEY_EVER_SCAN_APP, false);
	}

	public void setEverScanApp(boolean everScan) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_EVER_SCAN_APP, everScan);
		editor.commit();
	}

	public boolean isEverReportDeviceInfo() {
		return mPreferences.getBoolean(KEY_EVER_REPORT_DEVICE, false);
	}

	public void setEverReportDeviceInfo(boolean everReport) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_EVER_REPORT_DEVICE, everReport);
		editor.commit();
	}

	/**
	 * Stale by default: returns false only when a newest category of this type exists, has a
	 * creation date and that date is at most three hours old.
	 */
	public boolean isCategoryOvertime(String type) {

		boolean isOverTime = true;

		MarketDataManager dataManager = MarketDataManager.getInstance();

		Category latestCategory = dataManager.queryLatestCategoryByType(type);

		if (latestCategory != null) {

			Date createDate = latestCategory.getCreateDate();

			if (createDate != null) {

				Date now = new Date();

				if ((now.getTime() - createDate.getTime()) > APP_LIST_UPDATE_INTERVAL) {

					isOverTime = true;

				} else {

					isOverTime = false;
				}
			}
		}

		return isOverTime;
	}

	public boolean isAppSuiteOvertime(String type) {

		boolean isOvertime = true;
		MarketDataManager dataManager = MarketDataManager.getInstance();
		AppSuite latestAppSuite = dataManager.queryLatestAppSuiteByType(type);

		if (latestAppSuite != null) {

			Date createDate = latestAppSuite.getCreateDate();

			if (createDate != null) {

				Date now = new Date();

				if ((now.getTime() - createDate.getTime()) > APP_LIST_UPDATE_INTERVAL) {

					isOvertime = true;

				} else {

					isOvertime = false;
				}
			}
		}

		return isOvertime;
	}

	public boolean isBannerOvertime() {

		boolean isOvertime = true;

		MarketDataManager dataManager = MarketDataManager.getInstance();

		Announcement latestAnnouncement = dataManager.queryLatestAnnouncement();

		if (latestAnnouncement != null) {

			// The creation time here is in epoch milliseconds, and 0 is treated like a missing
			// date, which leaves the banner stale.
			long createDate = latestAnnouncement.getCreationDate();

			if (0L != createDate) {

				Date now = new Date();

				if ((now.getTime() - createDate) > APP_LIST_UPDATE_INTERVAL) {

					isOvertime = true;

				} else {

					isOvertime = false;
				}
			}
		}

		return isOvertime;
	}

	/**
	 * Applies the same rule as the featured-app check to the stored badge time, so a badge time
	 * that was never set counts as stale.
	 */
	public boolean isBadgesOverTime() {
		long lastUpdateTime = getBadgesUpdateTime();
		Date now = new Date();
		return (now.getTime() - lastUpdateTime) > APP_LIST_UPDATE_INTERVAL;

	}

	public boolean isFirstLaunchAfterUpgrade() {

		boolean isUpgraded = true;
		// If the package lookup throws NameNotFoundException, the exception is swallowed and the
		// initial true is returned.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = pm.getPackageInfo(getPackageName(), 0);
			int versionCode = packageInfo.versionCode;

			// The stored version defaults to 0, so a first install also reports true. The result
			// is false only when the stored code is equal to or above the installed one.
			if (versionCode > getVersion()) {
				isUpgraded = true;

			} else {
				isUpgraded = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
		}

		return isUpgraded;
	}

	public int getVersion() {
		return mPreferences.getInt(KEY_VERSION, 0);
	}

	public void setVersion(int version) {
		mPreferences.edit().putInt(KEY_VERSION, version).commit();
	}

	/**
	 * Records the installed versionCode. If the package lookup fails, the stored version stays
	 * unchanged.
	 */
	public void setVersion() {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo;
			packageInfo = pm.getPackageInfo(getPackageName(), 0);

			setVersion(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}

	}

	public void setBadgesUpdateTime(long updateTime) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_EVER_DOWNLOAD_BADGES, updateTime);
		editor.commit();
	}

	public long getBadgesUpdateTime() {

		return mPreferences.getLong(KEY_EVER_DOWNLOAD_BADGES, 0L);
	}

	public long getAchievementUpdateTime() {
		return mPreferences.getLong(KEY_ACHIEVEMENT_LAST_UPDATE, 0L);
	}

	public void setAchievementUpdateTime(long updateTime) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_ACHIEVEMENT_LAST_UPDATE, updateTime);
		editor.commit();
	}

	public boolean isAchievementOverTime() {
		long lastUpdateTime = getAchievementUpdateTime();
		Date now = new Date();
		return (now.getTime() - lastUpdateTime) > APP_LIST_UPDATE_INTERVAL;

	}

}
