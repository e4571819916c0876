package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.model.Announcement;
import com.dormerex.model.AppEvent;
import com.dormerex.model.AppEventType;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.LocalAppInfo;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.RemoteAppType;
import com.dormerex.model.SecurityLevel;
import com.dormerex.model.TaplerOwner;
import com.dormerex.util.ArrayUtils;
import com.dormerex.util.ImageManager;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * This class is responsible to control data to/from sqlite
 * 
 */
public class MarketDataManager extends AbstractDataManager {

    /**
     * The single shared instance. It is set once by init and never cleared.
     */
    private static MarketDataManager sInstance;

    /**
     * Throws IllegalArgumentException when init(Context) has not run yet, so init must be called
     * before any caller reaches getInstance.
     */
    public static MarketDataManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("You must call init() method before call getInstance()");
        }

        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     * The check is not synchronized, so concurrent first calls could each construct one.
     */
    public static MarketDataManager init(Context context) {
        if (sInstance == null) {
            sInstance = new MarketDataManager(context);
        }

        return sInstance;
    }

    /**
     * Create new instance of {@link MarketDataManager}
     * 
     * @param context
     */
    private MarketDataManager(Context context) {
        super(context);
        // The provider receives its authority here, before any content URI in this class is used
        // for a query.
        String authority = getAuthority(context, MarketDataProvider.class);
        MarketDataProvider.init(authority);
    }

    /**
     * Delete all app behaviors existing in the application database
     * 
     * @return true - if successful,<br>
     *         false - otherwise
     */
    public boolean deleteAllAppBehavior() {
        // Returns false when the table was already empty, so false does not by itself mean the
        // delete failed.
        boolean success = false;

        ContentResolver contentResolver = getContext().getContentResolver();
        int rows = contentResolver.delete(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, null, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete all app events having in the specified {@link AppEvent#CONTENT_URI} table
     * 
     * @return true - if successful delete,<br>
     *         false - otherwise
     */
    public boolean deleteAllAppEvent() {
        boolean success = false;

        ContentResolver resolver = getContext().getContentResolver();
        int rows = resolver.delete(AppEvent.CONTENT_URI, null, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Remove all {@link AppSuite} from application space
     * 
     * @return true - if deleted successfully,<br>
     *         false - otherwise
     */
    public boolean deleteAllAppSuite() {
        boolean success = false;

        ContentResolver resolver = getContext().getContentResolver();
        int rows = resolver.delete(AppSuite.CONTENT_URI, null, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete all categories in application database
     * 
     * @return true - if deleted completed,<br>
     *         false - otherwise
     */
    public boolean deleteAllCategory() {
        boolean success = false;

        ContentResolver resolver = getContext().getContentResolver();
        int rows = resolver.delete(Category.CONTENT_URI_CATEGORY, null, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete app behavior by specified id
     * 
     * @param id application id
     * @return true - if delete successful,<br>
     *         false - otherwise
     */
    public boolean deleteAppBehaviorById(long id) {
        boolean success = false;

        ContentResolver contentResolver = getContext().getContentResolver();
        // The id is a long concatenated into the where clause, so it needs no quoting. String keys
        // in this class go through "?" selection arguments instead.
        String where = "id=" + id;
        int rows = contentResolver.delete(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, where, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete {@link AppSuite} from app database by app id
     * 
     * @param appSuite
     * @return true - if successfully,<br>
     *         false - otherwise
     */
    public boolean deleteAppSuite(AppSuite appSuite) {
        boolean success = false;

        // A null suite returns false without touching the table. deleteCategory, deleteDeviceInfo,
        // deleteInstalledApp and deleteRemoteAppInfo throw IllegalArgumentException on null
        // instead.
        if (appSuite != null) {
            ContentResolver resolver = getContext().getContentResolver();

            String where = "id=" + appSuite.getId();
            int rows = resolver.delete(AppSuite.CONTENT_URI, where, null);

            if (rows > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Delete appEvent exist in the application database
     * 
     * @param appEvent
     * @return true - if delete successful <br>
     *         false - otherwise
     */
    public boolean deleteAppEvent(AppEvent appEvent) {
        boolean success = false;

        if (appEvent != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "id=" + appEvent.getId();
            int rows = resolver.delete(AppEvent.CONTENT_URI, where, null);

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Delete all application suite having same type
     * 
     * @param appType
     * @return true - if delete successful,<br>
     *         false - otherwise
     */
    public boolean deleteAppSuiteByType(String appType) {
        boolean success = false;

        // A null or empty type returns false without touching the table, so it never becomes a
        // delete of every row.
        if (!TextUtils.isEmpty(appType)) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "type=?";
            int rows = resolver.delete(AppSuite.CONTENT_URI, where, new String[] {
                appType
            });
            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Delete specified category
     * 
     * @param category
     * @return true - if delete successful,<br>
     *         false - otherwise
     * @throws IllegalArgumentException if the specified category is null
     */
    public boolean deleteCategory(Category category) {
        if (category == null) {
            throw new IllegalArgumentException("Category must not be null");
        }

        return deleteCategoryById(category.getId());
    }

    /**
     * Delete category by specified id
     * 
     * @param id
     * @return true - if delete completed,<br>
     *         false - otherwise
     */
    public boolean deleteCategoryById(long id) {
        boolean success = false;

        ContentResolver resolver = getContext().getContentResolver();
        String where = "id=" + id;
        int rows = resolver.delete(Category.CONTENT_URI_CATEGORY, where, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete categories by type
     * 
     * @param type
     * @return true - if delete successfully,<br>
     *         false - otherwise
     */
    public boolean deleteCategoryByType(String type) {
        boolean success = false;

        if (!TextUtils.isEmpty(type)) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "type=?";
            int rows = resolver.delete(Category.CONTENT_URI_CATEGORY, where, new String[] {
                type
            });

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Delete device info from local database
     * 
     * @param deviceInfo
     * @return true - if delete successfully,<br>
     *         false - otherwise
     */
    public boolean deleteDeviceInfo(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            throw new IllegalArgumentException("DeviceInfo must not be null");
        }

        return deleteDeviceInfoById(deviceInfo.getId());
    }

    /**
     * Delete device info searched by Id
     * 
     * @param id
     * @return true - if delete complete,<br>
     *         false - otherwise
     */
    public boolean deleteDeviceInfoById(long id) {
        boolean success = false;

        ContentResolver resolver = getContext().getContentResolver();
        String where = "id=" + id;
        int rows = resolver.delete(DeviceInfo.CONTENT_URI_DEVICE_INFO, where, null);

        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete installed app info from local database
     * 
     * @param installAppInfo
     * @return true - if delete successfully,<br>
     *         false - otherwise
     */
    public boolean deleteInstalledApp(LocalAppInfo installAppInfo) {
        if (installAppInfo == null) {
            throw new IllegalArgumentException("Installed app must not be null");
        }

        return deleteInstalledAppByPkgName(installAppInfo.getPackageName());
    }

    /**
     * Delete installed app searched by package name
     * 
     * @param packageName
     * @return true - if delete successfully,<br>
     *         false - otherwise
     */
    public boolean deleteInstalledAppByPkgName(String packageName) {
        boolean success = false;

        if (!TextUtils.isEmpty(packageName)) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "package_name=?";
            int rows = resolver.delete(LocalAppInfo.CONTENT_URI_INSTALLED_APP, where, new String[] {
                packageName
            });

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Delete {@link RemoteAppInfo} from the app database
     * 
     * @param appInfo RemoteAppInfo that will be deleted
     * @return true - if delete completed,<br>
     *         false - otherwise
     */
    public boolean deleteRemoteAppInfo(RemoteAppInfo appInfo) {
        if (appInfo == null) {
            throw new IllegalArgumentException("RemoteAppInfo must not be null");
        }

        return deleteRemoteAppInfoById(appInfo.getId());
    }

    /**
     * Delete {@link RemoteAppInfo} from local database searched by id
     * 
     * @param appId app Id
     * @return true - if delete application successfully,<br>
     *         false - otherwise
     */
    public boolean deleteRemoteAppInfoById(long appId) {
        boolean success = false;

        ContentResolver resolver = getContext().getContentResolver();
        String where = "id=" + appId;
        int rows = resolver.delete(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, where, null);
        if (rows > 0) {
            success = true;
        }

        return success;
    }

    /**
     * Delete list of {@link RemoteAppInfo}
     * 
     * @param remoteAppType type of {@link RemoteAppInfo} that need to remove
     * @return true - if delete successfully,<br>
     *         false - otherwise
     */
    public boolean deleteRemoteAppInfoByType(RemoteAppType remoteAppType) {
        boolean success = false;

        if (remoteAppType != null) {
            ContentResolver resolver = getContext().getContentResolver();
            // Matches on the enum's name(), the same form buildRemoteAppInfoValue writes to
            // sort_type.
            String where = "sort_type=?";
            int rows = resolver.delete(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, where, new String[] {
                remoteAppType.name()
            });

            if (rows > 0) {
                success = true;
            }

        }

        return success;
    }

    /**
     * Insert app behavior
     * 
     * @param localAppBehavior
     * @return
     */
    public Uri insertAppBehavior(LocalAppBehavior localAppBehavior) {
        // Returns the provider's Uri for the new row, which may be null. localAppBehavior must not
        // be null, since building the values dereferences it.
        ContentValues contentValues = createAppBehaviorContentValuesWithoutId(localAppBehavior);

        ContentResolver contentResolver = getContext().getContentResolver();
        Uri uri = contentResolver.insert(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, contentValues);
        return uri;
    }

    /**
     * Insert {@link AppEvent} to application database
     * 
     * @param appEvent contain information to insert into application database
     * @return true - if successful,<br>
     *         false - otherwise
     */
    public boolean insertAppEvent(AppEvent appEvent) {
        boolean success = false;

        if (appEvent != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildAppEventValues(appEvent);
            Uri uri = resolver.insert(AppEvent.CONTENT_URI, values);
            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Insert newly {@link AppSuite} into application database
     * 
     * @param appSuite
     * @return true - if insert successfully,<br>
     *         false - otherwise
     */
    public boolean insertAppSuite(AppSuite appSuite) {
        boolean success = false;

        if (appSuite != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildAppSuiteValues(appSuite);
            Uri uri = resolver.insert(AppSuite.CONTENT_URI, values);
            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Insert newly {@link Category} into application database
     * 
     * @param category
     * @return true - if insert completed,<br>
     *         false - otherwise
     */
    public boolean insertCategory(Category category) {

        boolean success = false;

        if (category != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildCategoryValues(category);
            Uri uri = resolver.insert(Category.CONTENT_URI_CATEGORY, values);

            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Insert {@link DeviceInfo} to application database
     * 
     * @param deviceInfo device info need to save
     * @return true - if successful added <br>
     *         false - otherwise
     */
    public boolean insertDeviceInfo(DeviceInfo deviceInfo) {
        boolean success = false;

        if (deviceInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildDeviceInfoValues(deviceInfo);
            Uri uri = resolver.insert(DeviceInfo.CONTENT_URI_DEVICE_INFO, values);

            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Insert Installed app to local database
     * 
     * @param installAppInfo installed app that needs to save into application database
     * @return true - if insert successfully,<br>
     *         false - otherwise
     */
    public boolean insertInstlledApp(LocalAppInfo installAppInfo) {
        boolean success = false;

        if (installAppInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildInstalledAppValues(installAppInfo);
            Uri uri = resolver.insert(LocalAppInfo.CONTENT_URI_INSTALLED_APP, values);

            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Insert application object into local database
     * 
     * @param remoteAppInfo
     * @return true - if insert completed,<br>
     *         false - otherwise
     */
    public boolean insertRemoteAppInfo(RemoteAppInfo remoteAppInfo) {
        boolean success = false;

        if (remoteAppInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildRemoteAppInfoValue(remoteAppInfo);
            Uri uri = resolver.insert(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, values);

            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Insert announcement into local database 
     * @param announcement
     * @return true - if insert completed,<br>
     *         false - otherwise
     */
    public boolean insertAnnouncement(Announcement announcement) {
        boolean success = false;

        if (announcement != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildAnnouncementValues(announcement);
            Uri uri = resolver.insert(Announcement.CONTENT_URI_ANNOUNCEMENT, values);
            if (uri != null) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Check for AppBehavior existence in database
     * 
     * @param pkgName package name of the application
     * @return true - if exists,<br>
     *         false - otherwise
     */
    public boolean isAppBehaviorExist(String pkgName) {
        boolean isExist = false;

        if (!TextUtils.isEmpty(pkgName)) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, null, "package_name=?",
                    new String[] {
                        pkgName
                    }, null);

            // True when at least one row has the package name. Duplicate rows still give true.
            if (cursor.moveToFirst()) {
                isExist = true;
            }

            cursor.close();
        }

        return isExist;
    }

    /**
     * Check for the existence of the {@link AppSuite} in application database.
     * 
     * @param appSuite
     * @return true - if existing,<br>
     *         false - otherwise
     */
    public boolean isAppSuiteExist(AppSuite appSuite) {
        boolean exist = false;

        if (appSuite != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "id=" + appSuite.getId();
            Cursor cursor = resolver.query(AppSuite.CONTENT_URI, null, where, null, null);

            if (cursor.moveToFirst()) {
                exist = true;
            }

            cursor.close();
        }

        return exist;
    }

    /**
     * Check for the existence of the {@link Announcement}
     * @param announcement
     * @return true - if announcement is in local database,<br>
     *         false - otherwise
     */
    public boolean isAnnouncementExist(Announcement announcement) {
        boolean exist = false;

        if (announcement != null) {
            ContentResolver resolver = getContext().getContentResolver();
            // Matches on "_id", because buildAnnouncementValues stores the announcement id there.
            String where = "_id=" + announcement.getId();
            Cursor cursor = resolver.query(Announcement.CONTENT_URI_ANNOUNCEMENT, null, where, null, null);

            if (cursor.moveToFirst()) {
                exist = true;
            }

            cursor.close();
        }

        return exist;
    }

    /**
     * Check for existence of the category in application space by category id
     * 
     * @param category
     * @return true -- if exists,<br>
     *         false -- otherwise
     */
    public boolean isCategoryExist(Category category) {
        boolean isExist = false;

        if (category != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "id=" + category.getId();
            Cursor cursor = resolver.query(Category.CONTENT_URI_CATEGORY, null, where, null, null);

            if (cursor.moveToFirst()) {
                isExist = true;
            }

            cursor.close();
        }

        return isExist;
    }

    /**
     * Check for existence of application in default application database
     * 
     * @param installedAppInfo
     * @return true - if exists,<br>
     *         false - otherwise
     */
    public boolean isInstallAppExist(LocalAppInfo installedAppInfo) {
        boolean isExist = false;

        if (installedAppInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "package_name=?";
            Cursor cursor = resolver.query(LocalAppInfo.CONTENT_URI_INSTALLED_APP, null, where, new String[] {
                installedAppInfo.getPackageName()
            }, null);

            if (cursor.moveToFirst()) {
                isExist = true;
            }

            cursor.close();
        }

        return isExist;
    }

    /**
     * Check if the specified user has already existed in local database.
     * 
     * @param taplerAccount
     * @return true - if specified user is existed,<br>
     *         false - otherwise
     */
    public boolean isTaplerAccountExist(TaplerOwner taplerAccount) {
        boolean isExist = false;

        // A null account or an empty user id gives false without a query. Only whether a first row
        // exists matters, so the sort order does not change the result.
        if (taplerAccount != null && !TextUtils.isEmpty(taplerAccount.getUserId())) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, null,
                    "user_id=?", new String[] {
                        taplerAccount.getUserId()
                    }, "create_date DESC");
            if (cursor.moveToFirst()) {
                isExist = true;
            }

            cursor.close();
        }

        return isExist;
    }

    /**
     * Check if specified tappler user is existed
     * 
     * @param userId
     * @return true - if specified user is existed,<br>
     *         false - otherwise
     */
    public boolean isTaplerUserIdExist(String userId) {
        boolean isExist = false;

        if (!TextUtils.isEmpty(userId)) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, null,
                    "user_id=?", new String[] {
                        userId
                    }, "create_date DESC");
            if (cursor.moveToFirst()) {
                isExist = true;
            }

            cursor.close();
        }

        return isExist;
    }

    /**
     * Get all {@link LocalAppBehavior} from local database
     * 
     * @return list of {@link LocalAppBehavior}
     */
    public List<LocalAppBehavior> queryAllAppBehavior() {
        List<LocalAppBehavior> behaviorList = new ArrayList<LocalAppBehavior>();

        ContentResolver resolver = getContext().getContentResolver();
        // last_modify is rewritten to the current time on every insert and update, so the most
        // recently written behavior comes first.
        Cursor cursor = resolver.query(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, null, null, null, "last_modify DESC");

        while (cursor.moveToNext()) {
            LocalAppBehavior localAppBehavior = createAppBehavior(cursor);
            behaviorList.add(localAppBehavior);
        }

        cursor.close();

        return behaviorList;
    }

    /**
     * Get the specified number of top<code>limit</code> {@link LocalAppBehavior} by order last modified date descending
     * 
     * @param limit
     * @return
     */
    public List<LocalAppBehavior> queryTopAppBehavior(int limit) {
        List<LocalAppBehavior> behaviorList = new ArrayList<LocalAppBehavior>();

        ContentResolver resolver = getContext().getContentResolver();
        // The row limit is carried in the URI built by appendLimit, not in the selection or sort
        // string.
        Cursor cursor = resolver.query(LocalAppBehavior.appendLimit(limit), null, null, null, "last_modify DESC");

        while (cursor.moveToNext()) {
            LocalAppBehavior localAppBehavior = createAppBehavior(cursor);
            behaviorList.add(localAppBehavior);
        }

        cursor.close();

        return behaviorList;
    }

    /**
     * Get all {@link AppEvent} stored in the database
     * 
     * @return list of app event
     */
    public List<AppEvent> queryAllAppEvent() {
        List<AppEvent> eventList = new ArrayList<AppEvent>();

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(AppEvent.CONTENT_URI, null, null, null, "event_time DESC");

        while (cursor.moveToNext()) {
            AppEvent appEvent = createAppEvent(cursor);
            eventList.add(appEvent);
        }

        cursor.close();

        return eventList;
    }

    /**
     * Query for the specified number of {@link AppEvent} in the database. The list is sorted by event time descending
     * 
     * @param limit
     * @return List of {@link AppEvent}
     */
    public List<AppEvent> queryTopAppEvent(int limit) {
        List<AppEvent> eventList = new ArrayList<AppEvent>();

        ContentResolver resolver = getContext().getContentResolver();
        // As in queryTopAppBehavior, the limit travels in the URI. Rows come newest event_time
        // first.
        Cursor cursor = resolver.query(AppEvent.appendLimit(limit), null, null, null, "event_time DESC");

        while (cursor.moveToNext()) {
            AppEvent appEvent = createAppEvent(cursor);
            eventList.add(appEvent);
        }

        cursor.close();

        return eventList;
    }

    /**
     * Retrieve all {@link AppSuite} exist in application database
     * 
     * @return
     */
    public List<AppSuite> queryAllAppSuite() {
        List<AppSuite> appSuiteList = new ArrayList<AppSuite>();

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(AppSuite.CONTENT_URI, AppSuite.PROJECTION, null, null, null);

        while (cursor.moveToNext()) {
            AppSuite appSuite = createAppSuite(cursor);
            appSuiteList.add(appSuite);
        }

        cursor.close();

        return appSuiteList;
    }

    /**
     * Retrieve all {@link Category} available in application database
     * 
     * @return list of category
     */
    public List<Category> queryAllCategories() {
        List<Category> categoryList = new ArrayList<Category>();

        ContentResolver resolver = getContext().getContentResolver();
        // Sorted by name ascending. queryCategoryByType passes no sort order.
        Cursor cursor = resolver.query(Category.CONTENT_URI_CATEGORY, Category.PROJECTION, null, null,
                "name ASC");

        while (cursor.moveToNext()) {
            Category category = createCategory(cursor);
            categoryList.add(category);
        }

        cursor.close();

        return categoryList;
    }

    /**
     * Query all {@link DeviceInfo} exist in database
     * 
     * @return
     */
    public List<DeviceInfo> queryAllDeviceInfo() {
        List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(DeviceInfo.CONTENT_URI_DEVICE_INFO, DeviceInfo.PROJECTION, null, null, null);

        while (cursor.moveToNext()) {
            DeviceInfo oneDeviceInfo = createDeviceInfo(cursor);
            deviceInfoList.add(oneDeviceInfo);
        }

        cursor.close();
        return deviceInfoList;
    }

    /**
     * Retrieve all {@link LocalAppInfo} from local database
     * 
     * @return list of application info
     */
    public List<LocalAppInfo> queryAllInstalledApp() {
        List<LocalAppInfo> installAppList = new ArrayList<LocalAppInfo>();

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(LocalAppInfo.CONTENT_URI_INSTALLED_APP, LocalAppInfo.PROJECTION, null, null,
                "app_name ASC");

        while (cursor.moveToNext()) {
            LocalAppInfo installAppInfo = createInstalledApp(cursor);
            installAppList.add(installAppInfo);
        }

        cursor.close();

        return installAppList;
    }

    /**
     * Get all {@link RemoteAppInfo} stored in local database
     * 
     * @return
     */
    public List<RemoteAppInfo> queryAllRemoteAppInfo() {
        List<RemoteAppInfo> remoteAppList = new ArrayList<RemoteAppInfo>();

        ContentResolver resolver = getContext().getContentResolver();

        Cursor cursor = resolver.query(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, RemoteAppInfo.PROJECTION, null,
                null, null);

        while (cursor.moveToNext()) {
            remoteAppList.add(createRemoteAppInfo(cursor));
        }

        cursor.close();

        return remoteAppList;
    }

    /**
     * Get all announcement in the local database
     * @return
     */
    public List<Announcement> queryAllAnnouncement() {
        List<Announcement> announcementList = new ArrayList<Announcement>();

        ContentResolver resolver = getContext().getContentResolver();

        Cursor cursor = resolver.query(Announcement.CONTENT_URI_ANNOUNCEMENT, Announcement.PROJECTION, null, null, null);

        while (cursor.moveToNext()) {
            announcementList.add(createAnnouncement(cursor));
        }

        cursor.close();

        return announcementList;
    }

    /**
     * Get the specified {@link LocalAppBehavior} from default application database
     * 
     * @param pkgName package name search for its behavior
     * @return LocalAppBehavior record
     */
    public LocalAppBehavior queryAppBehaviorByPkgName(String pkgName) {
        LocalAppBehavior appBehavior = null;

        // An empty package name gives null without a query, as does a name with no stored row.
        if (!TextUtils.isEmpty(pkgName)) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, null, "package_name=?",
                    new String[] {
                        pkgName
                    }, null);

            if (cursor.moveToFirst()) {
                appBehavior = createAppBehavior(cursor);
            }

            cursor.close();
        }

        return appBehavior;
    }

    /**
     * Query the database for {@link AppEvent} by type
     * 
     * @param eventType
     * @return a list of {@link AppEvent} in the specified&nbsp;type
     */
    public List<AppEvent> queryAppEventByType(String eventType) {
        List<AppEvent> eventList = new ArrayList<AppEvent>();

        // An empty type gives an empty list rather than every event. Matches come newest
        // event_time first.
        if (!TextUtils.isEmpty(eventType)) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(AppEvent.CONTENT_URI, null, "event_type=?", new String[] {
                eventType
            }, "event_time DESC");

            while (cursor.moveToNext()) {
                AppEvent appEvent = createAppEvent(cursor);
                eventList.add(appEvent);
            }

            cursor.close();
        }

        return eventList;
    }

    /**
     * Get {@link AppSuite} in the system having the specified id
     * 
     * @param id id to search
     * @return AppSuite have the same id
     */
    public AppSuite queryAppSuitById(long id) {
        AppSuite appSuite = null;

        ContentResolver resolver = getContext().getContentResolver();
        // Returns null when no suite has this id.
        Cursor cursor = resolver.query(AppSuite.CONTENT_URI, AppSuite.PROJECTION, "id=" + id, null, null);

        if (cursor.moveToFirst()) {
            appSuite = createAppSuite(cursor);
        }

        cursor.close();

        return appSuite;
    }

    /**
     * Get a list of {@link AppSuite} having a type same as specified&nbsp;type
     * 
     * @param type type to compare
     * @return a list of AppSuite have the same type
     */
    public List<AppSuite> queryAppSuiteByType(String type) {
        List<AppSuite> appSuiteList = new ArrayList<AppSuite>();

        // An empty type gives an empty list without a query.
        if (!TextUtils.isEmpty(type)) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(AppSuite.CONTENT_URI, AppSuite.PROJECTION, "type=?", new String[] {
                type
            }, null);

            while (cursor.moveToNext()) {
                AppSuite appSuite = createAppSuite(cursor);
                appSuiteList.add(appSuite);
            }

            cursor.close();
        }

        return appSuiteList;
    }

    /**
     * Get categories by specified type
     * 
     * @param type
     * @return list of category having the same type with specified type
     */
    public List<Category> queryCategoryByType(String type) {
        List<Category> categoryList = new ArrayList<Category>();

        if (!TextUtils.isEmpty(type)) {
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(Category.CONTENT_URI_CATEGORY, Category.PROJECTION,
                    "type=?", new String[] {
                        type
                    }, null);

            while (cursor.moveToNext()) {
                Category category = createCategory(cursor);
                categoryList.add(category);
            }

            cursor.close();
        }

        return categoryList;
    }

    /**
     * Get specified {@link DeviceInfo} by Id
     * 
     * @param id device info id
     * @return DeviceInfo found from database
     */
    public DeviceInfo queryDeviceInfoById(long id) {
        DeviceInfo deviceInfo = null;

        ContentResolver resolver = getContext().getContentResolver();
        // The id is passed as a bound argument here rather than concatenated as in the other id
        // lookups. Either way only rows with that id match.
        Cursor cursor = resolver.query(DeviceInfo.CONTENT_URI_DEVICE_INFO, DeviceInfo.PROJECTION,
                "id=?", new String[] {
                    String.valueOf(id)
                }, null);

        if (cursor.moveToFirst()) {
            deviceInfo = createDeviceInfo(cursor);
        }

        cursor.close();

        return deviceInfo;
    }

    /**
     * Query database for Installed App similar to the specified&nbsp;app name
     * @param appName App name (or part of it) to search for installed app
     * @return List of app that have similar app name
     */
    public List<LocalAppInfo> queryInstalledAppByAppName(String appName) {
        List<LocalAppInfo> installAppList = new ArrayList<LocalAppInfo>();

        if (!TextUtils.isEmpty(appName)) {
            ContentResolver resolver = getContext().getContentResolver();
            // The name is wrapped in % so it matches anywhere in app_name: "map" finds "Maps" and
            // "Bitmap Editor". A % or _ inside the given name also acts as a LIKE wildcard. A null
            // cursor yields an empty list.
            Cursor cursor = resolver.query(LocalAppInfo.CONTENT_URI_INSTALLED_APP, LocalAppInfo.PROJECTION,
                    "app_name like ?", new String[] {
                        "%" + appName + "%"
                    }, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LocalAppInfo installAppInfo = createInstalledApp(cursor);
                    installAppList.add(installAppInfo);
                }
                cursor.close();
            }
        }

        return installAppList;
    }

    /**
     * Get Installed app searched by package name
     * @param packageName
     * @return LocalAppInfo have the same package name
     */
    public LocalAppInfo queryInstalledAppByPkgName(String packageName) {
        LocalAppInfo installAppInfo = null;

        if (!TextUtils.isEmpty(packageName)) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "package_name=?";
            // Sorting by app_name only decides which row is read when several rows share one
            // package name.
            Cursor cursor = resolver.query(LocalAppInfo.CONTENT_URI_INSTALLED_APP, LocalAppInfo.PROJECTION, where,
                    new String[] {
                        packageName
                    }, "app_name ASC");

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    installAppInfo = createInstalledApp(cursor);
                }

                cursor.close();
            }
        }

        return installAppInfo;
    }

    /**
     * Get the latest record appsuite record have specified type
     * 
     * @param type
     * @return
     */
    public AppSuite queryLatestAppSuiteByType(String type) {
        AppSuite appSuite = null;

        // Unlike the other type queries, an empty type drops the filter and returns the latest
        // suite of any type. create_date is reset on every write, so "latest" means last inserted
        // or updated.
        String selection = null;
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(type)) {
            selection = "type=?";
            selectionArgs = new String[] {
                type
            };
        }

        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(AppSuite.CONTENT_URI, null, selection, selectionArgs, "create_date DESC");

        if (cursor.moveToFirst()) {
            appSuite = createAppSuite(cursor);
        }

        cursor.close();

        return appSuite;
    }

    /**
     * Query for the latest {@link Announcement}
     * @return an {@link Announcement} object. The one that was added last
     */
    public Announcement queryLatestAnnouncement() {
        Announcement announcement = null;

        ContentResolver resolver = getContext().getContentResolver();
        // Ordered by create_time, which holds the creation date supplied on the announcement, not
        // the local write time. Returns null when the table is empty or the cursor is null.
        Cursor cursor = resolver.query(Announcement.CONTENT_URI_ANNOUNCEMENT, null, null, null, "create_time DESC");

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                announcement = createAnnouncement(cursor);
            }

            cursor.close();
        }

        return announcement;
    }

    /**
     * Return the latest category having the same type
     * 
     * @param type
     * @return Category if type is same as the category in database, the latest category having the same type
     */
    public Category queryLatestCategoryByType(String type) {
        Category category = null;

        if (!TextUtils.isEmpty(type)) {
            ContentResolver resolver = getContext().getContentResolver();
            // An empty type gives null without a query.
            Cursor cursor = resolver.query(Category.CONTENT_URI_CATEGORY, null, "type=?", new String[] {
                type
            }, "create_date DESC");

            if (cursor.moveToFirst()) {
                category = createCategory(cursor);
            }

            cursor.close();
        }

        return category;
    }

    /**
     * Retrieve list of {@link RemoteAppInfo} from local database
     * 
     * @param appType
     * @return
     */
    public List<RemoteAppInfo> queryRemoteAppInfoByAppType(RemoteAppType appType) {
        List<RemoteAppInfo> remoteAppList = new ArrayList<RemoteAppInfo>();

        if (appType != null) {
            ContentResolver resolver = getContext().getContentResolver();
            String where = "sort_type=?";
            // Ordered by rating, highest first. An empty list is returned for a null type.
            Cursor cursor = resolver.query(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, RemoteAppInfo.PROJECTION,
                    where, new String[] {
                        appType.name()
                    }, "rating DESC");

            while (cursor.moveToNext()) {
                RemoteAppInfo remoteAppInfo = createRemoteAppInfo(cursor);
                remoteAppList.add(remoteAppInfo);
            }

            cursor.close();
        }

        return remoteAppList;
    }

    /**
     * Get application object specified by app id
     * 
     * @param appId app id
     * @return RemoteAppInfo found from local database
     */
    public RemoteAppInfo queryRemoteAppInfoById(long appId) {
        RemoteAppInfo remoteAppInfo = null;

        ContentResolver resolver = getContext().getContentResolver();
        // Returns null when no stored app has this id.
        Cursor cursor = resolver.query(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, RemoteAppInfo.PROJECTION,
                "id=" + appId, null, null);

        if (cursor.moveToFirst()) {
            remoteAppInfo = createRemoteAppInfo(cursor);
        }

        cursor.close();

        return remoteAppInfo;
    }

    /**
     * Update application behavior
     * 
     * @param localAppBehavior
     * @return
     */
    public int updateAppBehavior(LocalAppBehavior localAppBehavior) {
        ContentResolver contentResolver = getContext().getContentResolver();

        ContentValues contentValues = createAppBehaviorContentValuesWithoutId(localAppBehavior);

        // Returns the number of rows updated, which is 0 when no row has this id. The id comes
        // only from the where clause, since the values omit it.
        int rows = contentResolver.update(LocalAppBehavior.CONTENT_URI_APP_BEHAVIOR, contentValues,
                "id=" + localAppBehavior.getId(), null);

        return rows;
    }

    /**
     * Update specified AppEvent information for the database record
     * 
     * @param appEvent app event object that contain information to update
     * @return true - if update successful
     */
    public boolean updateAppEvent(AppEvent appEvent) {
        boolean success = false;

        if (appEvent != null) {
            ContentResolver resolver = getContext().getContentResolver();
            // buildAppEventValues resets create_date, so updating an event also moves its
            // create_date to now.
            int rows = resolver.update(AppEvent.CONTENT_URI, buildAppEventValues(appEvent), "id="
                    + appEvent.getId(), null);
            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Update AppSuite correspond to its id
     * 
     * @param appSuite
     * @return true - if update successfully,<br>
     *         false - otherwise
     */
    public boolean updateAppSuite(AppSuite appSuite) {
        boolean success = false;

        if (appSuite != null) {
            ContentResolver resolver = getContext().getContentResolver();

            ContentValues values = buildAppSuiteValues(appSuite);
            // Also rewrites the stored "id" to the same value and resets create_date to now.
            int rows = resolver.update(AppSuite.CONTENT_URI, values, "id=" + appSuite.getId(), null);

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Update category by specified Id
     * 
     * @param category
     * @return true - if update successfully,<br>
     *         false - otherwise
     */
    public boolean updateCategory(Category category) {
        boolean success = false;

        if (category != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildCategoryValues(category);
            // create_date is reset to now, so the updated category becomes the latest for its
            // type.
            int rows = resolver.update(Category.CONTENT_URI_CATEGORY, values,
                    "id=" + category.getId(), null);

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Update phone information to database
     * 
     * @param deviceInfo new device information
     * @return true - if update successful,<br>
     *         false - otherwise
     */
    public boolean updateDeviceInfo(DeviceInfo deviceInfo) {
        boolean success = false;

        if (deviceInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();

            ContentValues values = buildDeviceInfoValues(deviceInfo);
            int rows = resolver.update(DeviceInfo.CONTENT_URI_DEVICE_INFO, values, "id="
                    + deviceInfo.getId(), null);

            if (rows > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Update installed app infomation
     * 
     * @param installAppInfo
     * @return true - if update completed,<br>
     *         false - otherwise
     */
    public boolean updateInstalledApp(LocalAppInfo installAppInfo) {
        boolean success = false;

        if (installAppInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();

            ContentValues values = buildInstalledAppValues(installAppInfo);

            // Installed apps are matched by package_name, not by id, so the package name must not
            // change between insert and update.
            int rows = resolver.update(LocalAppInfo.CONTENT_URI_INSTALLED_APP, values, "package_name=?",
                    new String[] {
                        installAppInfo.getPackageName()
                    });

            if (rows > 0) {
                success = true;
            }
        }
        return success;
    }

    /**
     * Update {@link RemoteAppInfo}
     * 
     * @param appInfo information about remote application
     * @return true - if updated successfully,<br>
     *         false&nbsp;otherwise
     */
    public boolean updateRemoteAppInfo(RemoteAppInfo appInfo) {
        boolean success = false;
        if (appInfo != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildRemoteAppInfoValue(appInfo);
            int rows = resolver.update(RemoteAppInfo.CONTENT_URI_REMOTE_APP_INFO, values, "id="
                    + appInfo.getId(), null);

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    /**
     * Update announcement
     * @param announcement {@link Announcement}
     * @return true - if update completed, <br>
     *         false - otherwise
     */
    public boolean updateAnnouncement(Announcement announcement) {
        boolean success = false;
        if (announcement != null) {
            ContentResolver resolver = getContext().getContentResolver();
            ContentValues values = buildAnnouncementValues(announcement);
            // The values also carry "_id", written with the same id the where clause matches.
            int rows = resolver.update(Announcement.CONTENT_URI_ANNOUNCEMENT, values, "_id="
                    + announcement.getId(), null);

            if (rows > 0) {
                success = true;
            }
        }

        return success;
    }

    // ////////////////////////PRIVATE METHODS
    /**
     * Build the ContentValues used to store a {@link DeviceInfo}
     * 
     * @return
     */
    private ContentValues buildDeviceInfoValues(DeviceInfo deviceInfo) {

        // No id is written, so the table assigns it. These column names must match those read in
        // createDeviceInfo.
        ContentValues values = new ContentValues();

        values.put("architecture", deviceInfo.getArchitecture());
        values.put("bogomips", deviceInfo.getBogoMIPS());
        values.put("cpu_abi", deviceInfo.getCPUABI());
        values.put("device_id", deviceInfo.getDeviceId());
        values.put("device_name", deviceInfo.getDevice());
        values.put("features", deviceInfo.getFeatures());
        values.put("free_memory", deviceInfo.getFreeMem());
        values.put("hardware", deviceInfo.getHardware());
        values.put("manufacturer", deviceInfo.getManufacturer());
        values.put("processor", deviceInfo.getProcessor());
        values.put("product", deviceInfo.getProduct());
        values.put("screen_height", deviceInfo.getScreenHeight());
        values.put("screen_width", deviceInfo.getScreenWidth());
        values.put("sdk_version", deviceInfo.getSDK());
        values.put("total_memory", deviceInfo.getTotalMemText());

        return values;
    }

    /**
     * create_date is set to the current time on every call, so updateAppEvent also overwrites the
     * stored create_date. It records the last write, not the first. When the event type is null,
     * event_type is left out, so an update keeps the stored type.
     */
    private ContentValues buildAppEventValues(AppEvent appEvent) {
        ContentValues values = new ContentValues();
        values.put("app_name", appEvent.getAppName());
        // Always set the Create date to current date
        values.put("create_date", new Date().getTime());
        values.put("device_id", appEvent.getDeviceId());
        values.put("event_time", appEvent.getEventTime());
        if (appEvent.getEventType() != null) {
            values.put("event_type", appEvent.getEventType().name());
        }
        values.put("package_name", appEvent.getPackageName());

        return values;
    }

    /**
     * The suite's own id goes into "id", and deleteAppSuite, isAppSuiteExist, queryAppSuitById and
     * updateAppSuite all find rows by that value. create_date is reset to now on both insert and
     * update, which is what queryLatestAppSuiteByType orders by. No "icon" column is written, so
     * an update leaves any stored icon as it is.
     */
    private ContentValues buildAppSuiteValues(AppSuite appSuite) {
        ContentValues values = new ContentValues();
        values.put("create_time", appSuite.getCreationTime());
        values.put("creator", appSuite.getCreator());
        values.put("description", appSuite.getDescription());
        values.put("id", appSuite.getId());
        values.put("icon_url", appSuite.getIconUrl());
        values.put("last_modify", appSuite.getLastModified());
        values.put("max_sdk", appSuite.getMaxSdk());
        values.put("min_sdk", appSuite.getMinSdk());
        values.put("model", appSuite.getModel());
        values.put("name", appSuite.getName());
        values.put("type", appSuite.getType());

        // Always set createDate equal to current date time
        values.put("create_date", new Date().getTime());
        return values;
    }

    /**
     * No "id" is written. The row's "id" is what deleteCategoryById, isCategoryExist and
     * updateCategory match on, and it is separate from "category_id". create_date is refreshed on
     * every insert and update, so queryLatestCategoryByType returns the category written last.
     */
    private ContentValues buildCategoryValues(Category category) {
        ContentValues values = new ContentValues();

        values.put("icon_url", category.getIconUrl());
        values.put("category_id", category.getCategoryId());
        // getCategoryName() must not be null, because toString is called on it.
        values.put("name", category.getCategoryName().toString());
        values.put("type", category.getType());

        // Always create date equal to current date time
        values.put("create_date", new Date().getTime());
        return values;
    }

    /**
     * The install date, security level and last launch time are left out when null rather than
     * written as null, so an update keeps whatever those columns already hold. create_date is
     * replaced on every insert and update.
     */
    private ContentValues buildInstalledAppValues(LocalAppInfo installAppInfo) {
        ContentValues values = new ContentValues();

        values.put("apk_size", installAppInfo.getApkSize());
        values.put("app_name", StringUtil.valueOf(installAppInfo.getAppName()));
        // Dates are stored as epoch milliseconds and wrapped back into Date when read in
        // createInstalledApp.
        if (installAppInfo.getInstallDate() != null) {
            values.put("install_date", installAppInfo.getInstallDate().getTime());
        }

        SecurityLevel securityLevel = installAppInfo.getSecurityLevel();

        if (securityLevel != null) {
            values.put("security_level", securityLevel.name());
        }

        values.put("install_size", installAppInfo.getInstallSize());
        values.put("package_name", installAppInfo.getPackageName());
        values.put("version_code", installAppInfo.getVersionCode());
        values.put("version_name", installAppInfo.getVersionName());

        // Call method #Date().getTime() to replace current time for every insert or update
        values.put("create_date", new Date().getTime());

        if (installAppInfo.getLastLaunchTime() != null) {
            values.put("last_launch_time", installAppInfo.getLastLaunchTime().getTime());
        }

        return values;
    }

    /**
     * getAppName() must not be null, because toString is called on it. The like, dislike and
     * review columns are written only when extend info is present, and sort_type only when a type
     * is set. An update without them leaves the stored values unchanged.
     */
    private ContentValues buildRemoteAppInfoValue(RemoteAppInfo remoteAppInfo) {

        ContentValues values = new ContentValues();

        values.put("app_name", remoteAppInfo.getAppName().toString());
        values.put("category_id", remoteAppInfo.getCategoryId());
        values.put("check_in", remoteAppInfo.getCheckIns());
        values.put("description", remoteAppInfo.getDescription());
        values.put("icon_url", remoteAppInfo.getIconUrl());
        values.put("install_size", remoteAppInfo.getInstallationSize());
        values.put("package_name", remoteAppInfo.getPackageName());
        values.put("publish_date", remoteAppInfo.getPublishDate());
        values.put("publisher", remoteAppInfo.getPublisherName());
        // The rating is narrowed to float here but read back with getDouble in
        // createRemoteAppInfo, so it does not round-trip exactly. A rating of 4.3 is stored as a
        // float and comes back as about 4.300000190734863, so compare ratings with a tolerance
        // rather than ==.
        values.put("rating", (float) remoteAppInfo.getRating());

        if (remoteAppInfo.getAppExtendInfo() != null) {
            values.put("review", remoteAppInfo.getAppExtendInfo().getReviewLinksString());
            values.put("like", remoteAppInfo.getAppExtendInfo().getDigs());
            values.put("dislike", remoteAppInfo.getAppExtendInfo().getBury());
        }

        if (remoteAppInfo.getRemoteAppType() != null) {
            values.put("sort_type", remoteAppInfo.getRemoteAppType().name());
        }

        values.put("create_date", new Date().getTime());
        // Tags are stored as one comma-joined string and turned back into tags with
        // StringUtil.parseTags in createRemoteAppInfo.
        values.put("tags", ArrayUtils.join(remoteAppInfo.getTags(), ","));
        values.put("version_code", remoteAppInfo.getVersionCode());
        values.put("version_name", remoteAppInfo.getVersionName());

        return values;
    }

    private ContentValues buildAnnouncementValues(Announcement announcement) {
        ContentValues values = new ContentValues();

        // The announcement's own id is written into "_id", and isAnnouncementExist and
        // updateAnnouncement match on "_id". The other tables in this class match on "id".
        values.put("_id", announcement.getId());
        values.put("title", announcement.getTitle());
        values.put("description", announcement.getDescription());
        values.put("image_url", announcement.getImageUrl());
        values.put("link", announcement.getLink());
        values.put("type", announcement.getType());
        values.put("create_time", announcement.getCreationDate());
        values.put("last_modify", announcement.getLastModified());

        return values;
    }

    /**
     * Create a {@link LocalAppBehavior} record from cursor
     * 
     * @param cursor
     * @return
     */
    private LocalAppBehavior createAppBehavior(Cursor cursor) {

        // The package name is passed to the constructor, and every other field is set afterwards
        // from its own column.
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        LocalAppBehavior localAppBehavior = new LocalAppBehavior(packageName);

        localAppBehavior.setApkSize(cursor.getLong(cursor.getColumnIndex("apk_size")));
        localAppBehavior.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        localAppBehavior.setCPUUsage(cursor.getInt(cursor.getColumnIndex("cpu_usage")));
        localAppBehavior.setId(cursor.getInt(cursor.getColumnIndex("id")));
        localAppBehavior.setInstallSize(cursor.getLong(cursor.getColumnIndex("install_size")));
        localAppBehavior.setInstallCount(cursor.getInt(cursor.getColumnIndex("install_count")));
        localAppBehavior.setLastModify(cursor.getLong(cursor.getColumnIndex("last_modify")));
        localAppBehavior.setLaunchCount(cursor.getInt(cursor.getColumnIndex("launch_count")));
        localAppBehavior.setMemoryUsage(cursor.getLong(cursor.getColumnIndex("memory_usag")));
        localAppBehavior.setUninstallCount(cursor.getInt(cursor.getColumnIndex("uninstall_count")));
        localAppBehavior.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        localAppBehavior.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        localAppBehavior.setInstallDate(cursor.getLong(cursor.getColumnIndex("install_date")));

        return localAppBehavior;
    }

    /**
     * "id" is left out, so an insert does not set it and an update does not change it;
     * updateAppBehavior picks the row through its where clause instead. last_modify is always set
     * to the current time, which the last_modify DESC ordering in queryAllAppBehavior and
     * queryTopAppBehavior sorts on. getInstallDate() must not be null here, or this throws
     * NullPointerException.
     */
    private ContentValues createAppBehaviorContentValuesWithoutId(LocalAppBehavior localAppBehavior) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("apk_size", localAppBehavior.getApkSize());
        contentValues.put("app_name", localAppBehavior.getAppName());
        contentValues.put("cpu_usage", localAppBehavior.getCPUUsage());
        contentValues.put("install_count", localAppBehavior.getInstallCount());
        contentValues.put("install_size", localAppBehavior.getInstallSize());
        contentValues.put("last_modify", System.currentTimeMillis());
        contentValues.put("launch_count", localAppBehavior.getLaunchCount());
        // "memory_usag" must be spelled exactly as createAppBehavior reads it. The write and read
        // sides share this column name.
        contentValues.put("memory_usag", localAppBehavior.getMemoryUsage());
        contentValues.put("package_name", localAppBehavior.getPackageName());
        contentValues.put("uninstall_count", localAppBehavior.getUninstallCount());
        contentValues.put("version_code", localAppBehavior.getVersionCode());
        contentValues.put("version_name", localAppBehavior.getVersionName());
        contentValues.put("install_date", localAppBehavior.getInstallDate().getTime());
        return contentValues;
    }

    /**
     * Create an {@link AppEvent} record from cursor
     * 
     * @param cursor
     * @return
     */
    private AppEvent createAppEvent(Cursor cursor) {
        AppEvent appEvent = new AppEvent();
        appEvent.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        appEvent.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
        appEvent.setEventTime(cursor.getLong(cursor.getColumnIndex("event_time")));
        appEvent.setEventType(AppEventType.parse(cursor.getString(cursor.getColumnIndex("event_type"))));
        appEvent.setPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
        // create_date holds epoch milliseconds, as written by buildAppEventValues.
        appEvent.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("create_date"))));
        appEvent.setId(cursor.getLong(cursor.getColumnIndex("id")));

        return appEvent;
    }

    /**
     * Create an {@link AppSuite} record from cursor
     * 
     * @param cursor
     * @return
     */
    private AppSuite createAppSuite(Cursor cursor) {
        // Every column read here must be present in the cursor. queryAllAppSuite, queryAppSuitById
        // and queryAppSuiteByType pass AppSuite.PROJECTION, so that projection has to include
        // "icon" and each name below. getColumnIndex returns -1 for a column that is not in the
        // cursor.
        AppSuite appSuite = new AppSuite();
        appSuite.setCreationTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        appSuite.setCreator(cursor.getString(cursor.getColumnIndex("creator")));
        appSuite.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        // Get icon from byte data array
        byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("icon"));

        // A null blob leaves the icon unset. decodeByteArray returns null for bytes it cannot
        // decode, so the icon can still be null even when the column holds data.
        if (imageBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            appSuite.setIcon(bitmap);
        }

        appSuite.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        appSuite.setId(cursor.getLong(cursor.getColumnIndex("id")));
        appSuite.setLastModified(cursor.getLong(cursor.getColumnIndex("last_modify")));
        appSuite.setMaxSdk(cursor.getInt(cursor.getColumnIndex("max_sdk")));
        appSuite.setMinSdk(cursor.getInt(cursor.getColumnIndex("min_sdk")));
        appSuite.setModel(cursor.getString(cursor.getColumnIndex("model")));
        appSuite.setName(cursor.getString(cursor.getColumnIndex("name")));
        appSuite.setType(cursor.getString(cursor.getColumnIndex("type")));
        appSuite.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("create_date"))));

        return appSuite;
    }

    /**
     * Create a {@link Category} record from {@link Cursor} for the category table
     * 
     * @param cursor {@link Cursor} that contains information of the category record
     * @return Category object
     */
    private Category createCategory(Cursor cursor) {
        String categoryId = cursor.getString(cursor.getColumnIndex("category_id"));
        String categoryName = cursor.getString(cursor.getColumnIndex("name"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        long createDate = cursor.getLong(cursor.getColumnIndex("create_date"));

        Category category = new Category(categoryId, categoryName);
        category.setIconUrl(iconUrl);
        category.setType(type);
        category.setId(id);
        category.setCreateDate(new Date(createDate));

        return category;
    }

    /**
     * Create {@link DeviceInfo} object
     * 
     * @param cursor
     * @return device info object
     */
    private DeviceInfo createDeviceInfo(Cursor cursor) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
        deviceInfo.setProcessor(cursor.getString(cursor.getColumnIndex("processor")));
        deviceInfo.setBogoMIPS(cursor.getString(cursor.getColumnIndex("bogomips")));
        deviceInfo.setFeatures(cursor.getString(cursor.getColumnIndex("features")));
        deviceInfo.setArchitecture(cursor.getString(cursor.getColumnIndex("architecture")));
        deviceInfo.setHardware(cursor.getString(cursor.getColumnIndex("hardware")));
        deviceInfo.setTotalMemText(cursor.getString(cursor.getColumnIndex("total_memory")));
        deviceInfo.setFreeMem(cursor.getString(cursor.getColumnIndex("free_memory")));
        deviceInfo.setDevice(cursor.getString(cursor.getColumnIndex("device_name")));
        deviceInfo.setProduct(cursor.getString(cursor.getColumnIndex("product")));
        deviceInfo.setCPUABI(cursor.getString(cursor.getColumnIndex("cpu_abi")));
        deviceInfo.setManufacturer(cursor.getString(cursor.getColumnIndex("manufacturer")));
        deviceInfo.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
        deviceInfo.setSDK(cursor.getString(cursor.getColumnIndex("sdk_version")));
        deviceInfo.setScreenWidth(cursor.getInt(cursor.getColumnIndex("screen_width")));
        deviceInfo.setScreenHeight(cursor.getInt(cursor.getColumnIndex("screen_height")));

        return deviceInfo;
    }

    /**
     * Create {@link LocalAppInfo} from {@link Cursor}
     * 
     * @param cursor
     * @return LocalAppInfo object with complete information
     */
    private LocalAppInfo createInstalledApp(Cursor cursor) {
        ImageManager imageManager = ImageManager.getInstance();

        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));

        LocalAppInfo installedApp = new LocalAppInfo(packageName);
        installedApp.setApkSize(cursor.getLong(cursor.getColumnIndex("apk_size")));
        installedApp.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));

        Drawable icon = null;

        // The icon is looked up by package name: a cached bitmap first, otherwise the icon of the
        // installed package. If the package is no longer installed, the NameNotFoundException is
        // caught and the icon stays null. This runs once per row, so listing many apps loads many
        // icons on the calling thread.
        if (imageManager.isImageCached(packageName)) {
            Bitmap bitmap = imageManager.loadBitmapFromUrl(packageName);
            icon = new BitmapDrawable(bitmap);
        } else {

            try {
                icon = imageManager.loadInstallAppIcon(getContext(), packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        installedApp.setIcon(icon);

        long installDate = cursor.getLong(cursor.getColumnIndex("install_date"));

        installedApp.setInstallDate(new Date(installDate));

        String securityLevel = cursor.getString(cursor.getColumnIndex("security_level"));

        // Only a non-empty stored level is parsed. A row without one keeps LocalAppInfo's own
        // default.
        if (!TextUtils.isEmpty(securityLevel)) {
            installedApp.setSecurityLevel(SecurityLevel.parse(securityLevel));
        }

        installedApp.setInstallSize(cursor.getLong(cursor.getColumnIndex("install_size")));
        installedApp.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        installedApp.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));
        installedApp.setCreatDate(new Date(cursor.getLong(cursor.getColumnIndex("create_date"))));
        installedApp.setLastLaunchTime(new Date(cursor.getLong(cursor.getColumnIndex("last_launch_time"))));

        return installedApp;
    }

    /**
     * Create {@link RemoteAppInfo} object from {@link Cursor}
     * 
     * @param cursor {@link Cursor} containing data for a RemoteAppInfo object
     * @return RemoteAppInfo object with all information recognized from in Cursor
     */
    private RemoteAppInfo createRemoteAppInfo(Cursor cursor) {

        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        RemoteAppInfo remoteAppInfo = new RemoteAppInfo(packageName);

        // An AppExtendInfo is always attached on read, even for rows written without one, where
        // buildRemoteAppInfoValue leaves out like, dislike and review. Objects built by this
        // method therefore never have a null extend info.
        AppExtendInfo appExtendInfo = new AppExtendInfo();
        remoteAppInfo.setAppExtendInfo(appExtendInfo);

        appExtendInfo.setDigs(cursor.getInt(cursor.getColumnIndex("like")));
        appExtendInfo.setBury(cursor.getInt(cursor.getColumnIndex("dislike")));
        appExtendInfo.setReviewLinks(cursor.getString(cursor.getColumnIndex("review")));

        remoteAppInfo.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("create_date"))));
        remoteAppInfo.setRating(cursor.getDouble(cursor.getColumnIndex("rating")));
        remoteAppInfo.setAppName(cursor.getString(cursor.getColumnIndex("app_name")));
        remoteAppInfo.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
        remoteAppInfo.setCheckIns(cursor.getLong(cursor.getColumnIndex("check_in")));
        remoteAppInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        String appType = cursor.getString(cursor.getColumnIndex("sort_type"));
        // Parses the enum name written by buildRemoteAppInfoValue.
        remoteAppInfo.setRemoteAppType(RemoteAppType.parse(appType));
        String tagsInfo = cursor.getString(cursor.getColumnIndex("tags"));
        remoteAppInfo.setTags(StringUtil.parseTags(tagsInfo));
        remoteAppInfo.setPublishDate(cursor.getLong(cursor.getColumnIndex("publish_date")));
        remoteAppInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        remoteAppInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
        remoteAppInfo.setInstallationSize(cursor.getLong(cursor.getColumnIndex("install_size")));
        remoteAppInfo.setPublisherName(cursor.getString(cursor.getColumnIndex("publisher")));
        remoteAppInfo.setVersionCode(cursor.getInt(cursor.getColumnIndex("version_code")));
        remoteAppInfo.setVersionName(cursor.getString(cursor.getColumnIndex("version_name")));

        return remoteAppInfo;
    }

    /**
     * Create {@link Announcement} object from {@link Cursor}
     * 
     * @param cursor {@link Cursor}
     * @return Announcement object
     */
    private Announcement createAnnouncement(Cursor cursor) {
        Announcement announcement = new Announcement();

        // Reads "_id", the column buildAnnouncementValues writes the announcement id to.
        announcement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        announcement.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        announcement.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        announcement.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
        announcement.setLink(cursor.getString(cursor.getColumnIndex("link")));
        announcement.setType(cursor.getInt(cursor.getColumnIndex("type")));
        announcement.setCreationDate(cursor.getLong(cursor.getColumnIndex("create_time")));
        announcement.setLastModified(cursor.getLong(cursor.getColumnIndex("last_modify")));

        return announcement;
    }
}
