/*
 * Serves the market tables (app behavior, category, device info, installed apps, remote app info,
 * app suites, app events and announcements) through a content provider whose authority is chosen
 * at run time. init sets the authority and base URI, registers the URI routes and then lets each
 * model class set its content URI, so it must run before any URI can match. Every operation maps
 * the matched code to a table name and hands the caller's selection to SQLite. Only query also
 * accepts limit URIs, whose trailing number becomes the SQL LIMIT. Inserts and deletes that change
 * rows notify observers, and the nested helper creates and upgrades the schema.
 */
package com.dormerex.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dormerex.model.Announcement;
import com.dormerex.model.AppEvent;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.LocalAppInfo;
import com.dormerex.model.RemoteAppInfo;

public class MarketDataProvider extends ContentProvider {

	/**
	 * Public and non-final, but init is what keeps it in step with BASE_URI and the matcher
	 * routes; assigning it directly leaves both on the old value.
	 */
	public static String AUTHORITY = "com.dormerex.market";
	private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	private static String TAG = MarketDataProvider.class.getSimpleName();

	public static final String CONTENT_TYPE_LIMIT_APP_BEHAVIOR = "vnd.android.cursor.item/vnd.mobotap.android.limit.appbehavior";
	public static final String CONTENT_TYPE_APP_BEHAVIOR = "vnd.android.cursor.item/vnd.mobotap.android.appbehavior";
	public static final String CONTENT_TYPE_CATEGORY = "vnd.android.cursor.item/vnd.mobotap.android.category";
	public static final String CONTENT_TYPE_DEVICE_INFO = "vnd.android.cursor.item/vnd.mobotap.android.deviceinfo";
	public static final String CONTENT_TYPE_INSTALLED_APP = "vnd.android.cursor.item/vnd.mobotap.android.installedapp";
	public static final String CONTENT_TYPE_REMOTE_APP_INFO = "vnd.android.cursor.item/vnd.mobotap.android.remoteappinfo";
	public static final String CONTENT_TYPE_APP_SUIT = "vnd.android.cursor.item/vnd.mobotap.android.appsuit";
	public static final String CONTENT_TYPE_APP_EVENT = "vnd.android.cursor.item/vnd.mobotap.android.appevent";
	public static final String CONTENT_TYPE_LIMIT_APP_EVENT = "vnd.android.cursor.item/vnd.mobotap.android.limit.appevent";
	public static final String CONTENT_TYPE_ANNOUNCEMENT = "vnd.adnroid.cursor.item/vnd.mobotap.android.announcement";

	/**
	 * Route codes handed to the matcher; each must be distinct and differ from NO_MATCH, which is
	 * -1.
	 */
	private static final int CODE_APP_BEHAVIOR = 1;
	private static final int CODE_CATEGORY = 2;
	private static final int CODE_DEVICE_INFO = 3;
	private static final int CODE_INSTALLED_APP = 4;
	private static final int CODE_REMOTE_APP_INFO = 5;
	private static final int CODE_APP_SUIT = 7;
	private static final int CODE_APP_EVENT = 8;
	private static final int CODE_LIMIT_APP_EVENT = 9;
	private static final int CODE_LIMIT_APP_BEHAVIOR = 10;
	private static final int CODE_ANNOUNCEMENT = 11;

	private static final String DB_NAME = "market.db";
	/**
	 * A device holding a version 1 market.db runs onUpgrade with oldVersion 1 and newVersion 2 the
	 * next time the database is opened.
	 */
	private static final int DB_VERSION = 2;

	private MoboTapSQLOpenHelper mSQLOpenHelper;

	protected static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * The fields are set before configureUriMatcher, so the routes below are registered under the
	 * new authority.
	 */
	public static void init(String authority) {
		AUTHORITY = authority;
		BASE_URI = Uri.parse("content://" + AUTHORITY);

		configureUriMatcher();
		AppEvent.initContentUri();
		AppSuite.initContentUri();
		Category.initContentUri();
		DeviceInfo.initContentUri();
		LocalAppBehavior.initContentUri();
		LocalAppInfo.initContentUri();
		RemoteAppInfo.initContentUri();
		Announcement.initContentUri();
	}

	public static String getAuthority() {
		return AUTHORITY;
	}

	public static Uri getBaseUri() {
		return BASE_URI;
	}

	protected static void configureUriMatcher() {
		URI_MATCHER.addURI(AUTHORITY, "app_behavior",
				CODE_APP_BEHAVIOR);
		URI_MATCHER.addURI(AUTHORITY, "category", CODE_CATEGORY);
		URI_MATCHER.addURI(AUTHORITY, "device_info", CODE_DEVICE_INFO);
		URI_MATCHER.addURI(AUTHORITY, "installed_app",
				CODE_INSTALLED_APP);
		URI_MATCHER.addURI(AUTHORITY, "remote_app_info",
				CODE_REMOTE_APP_INFO);
		URI_MATCHER.addURI(AUTHORITY, "app_suit", CODE_APP_SUIT);
		URI_MATCHER.addURI(AUTHORITY, "app_event", CODE_APP_EVENT);
		// The # wildcard matches one segment of digits, so app_event/limit/20 gives code 9 but
		// app_event/limit/all does not match.
		URI_MATCHER.addURI(AUTHORITY, "app_event/limit/#",
				CODE_LIMIT_APP_EVENT);
		URI_MATCHER.addURI(AUTHORITY, "app_behavior/limit/#",
				CODE_LIMIT_APP_BEHAVIOR);
		URI_MATCHER.addURI(AUTHORITY, "announcement",
				CODE_ANNOUNCEMENT);
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open market.db; it is created or upgraded on the first
		// database request.
		mSQLOpenHelper = new MoboTapSQLOpenHelper(getContext());
		return true;
	}

	private SQLiteDatabase getWritableDatabase() {
		if (mSQLOpenHelper == null) {
			throw new IllegalStateException("Database is not created yet.");
		}
		return mSQLOpenHelper.getWritableDatabase();
	}

	private SQLiteDatabase getReadableDatabase() {
		if (mSQLOpenHelper == null) {
			throw new IllegalStateException("Database is not created yet.");
		}
		return mSQLOpenHelper.getReadableDatabase();
	}

	protected void throwUnknownUriException(Uri uri) {
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}

	/**
	 * The base URI is always notified, and the changed URI is notified too when it differs, so
	 * observers of either hear about the change.
	 */
	protected void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(BASE_URI, null);
		if (!uri.equals(BASE_URI)) {
			// notify modified sub uri
			cr.notifyChange(uri, null);
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = URI_MATCHER.match(uri);

		String type = "";

		switch (match) {

		case CODE_APP_BEHAVIOR:
			type = CONTENT_TYPE_APP_BEHAVIOR;
			break;

		case CODE_CATEGORY:
			type = CONTENT_TYPE_CATEGORY;
			break;

		case CODE_DEVICE_INFO:
			type = CONTENT_TYPE_DEVICE_INFO;
			break;

		case CODE_INSTALLED_APP:
			type = CONTENT_TYPE_INSTALLED_APP;
			break;

		case CODE_REMOTE_APP_INFO:
			type = CONTENT_TYPE_REMOTE_APP_INFO;
			break;

		case CODE_APP_SUIT:
			type = CONTENT_TYPE_APP_SUIT;
			break;

		case CODE_APP_EVENT:
			type = CONTENT_TYPE_APP_EVENT;
			break;
		case CODE_ANNOUNCEMENT:
			type = CONTENT_TYPE_ANNOUNCEMENT;
			break;
		case CODE_LIMIT_APP_EVENT:
			type = CONTENT_TYPE_LIMIT_APP_EVENT;
			break;
		case CODE_LIMIT_APP_BEHAVIOR:
			type = CONTENT_TYPE_LIMIT_APP_BEHAVIOR;
			break;
		default:
			// Throws, so the empty type is never returned for an unmatched URI.
			throwUnknownUriException(uri);
		}

		return type;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mSQLOpenHelper.getWritableDatabase();

		String table = "";
		// The two limit codes have no case here and reach the default, so delete accepts only
		// plain table URIs.
		int match = URI_MATCHER.match(uri);
		switch (match) {
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;
		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;
		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;
		case CODE_APP_SUIT:
			table = "app_suit";
			break;
		case CODE_APP_EVENT:
			table = "app_event";
			break;
		case CODE_ANNOUNCEMENT:
			table = "announcement";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A null selection removes every row, and notification happens only when something was
		// deleted.
		int count = db.delete(table, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		Uri resultUri = null;

		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();

		String table = "";
		// As in delete, the limit codes are not listed, so inserting on a limit URI throws instead
		// of writing.
		switch (match) {
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;

		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;

		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;

		case CODE_APP_SUIT:
			table = "app_suit";
			break;

		case CODE_APP_EVENT:
			table = "app_event";
			break;

		case CODE_ANNOUNCEMENT:
			table = "announcement";
			break;
		default:
			throwUnknownUriException(uri);
		}

		// insert returns -1 on failure, which leaves resultUri null and skips notification; id 7
		// on .../category gives .../category/7.
		long id = db.insert(table, null, values);

		if (id > 0) {
			resultUri = ContentUris.withAppendedId(uri, id);
			notifyChange(resultUri);
		}

		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = getReadableDatabase();
		String table = "";
		// Stays null for plain table URIs, which SQLite treats as no LIMIT clause.
		String limit = null;

		switch (match) {
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;

		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;

		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;

		case CODE_APP_SUIT:
			table = "app_suit";
			break;

		case CODE_APP_EVENT:
			table = "app_event";
			break;

		case CODE_ANNOUNCEMENT:
			table = "announcement";
			break;

		case CODE_LIMIT_APP_EVENT:
			table = "app_event";
			limit = String.valueOf(ContentUris.parseId(uri));
			break;

		case CODE_LIMIT_APP_BEHAVIOR:
			table = "app_behavior";
			limit = String.valueOf(ContentUris.parseId(uri));
			break;
		default:
			throwUnknownUriException(uri);
		}

		// SQLite applies the limit after ordering, so with sortOrder set the first N rows in that
		// order are kept.
		Cursor cursor = db.query(table, projection, selection, selectionArgs,
				null, null, sortOrder, limit);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";

		switch (match) {
		case CODE_APP_BEHAVIOR:
			table = "app_behavior";
			break;
		case CODE_CATEGORY:
			table = "category";
			break;
		case CODE_DEVICE_INFO:
			table = "device_info";
			break;

		case CODE_INSTALLED_APP:
			table = "installed_app";
			break;

		case CODE_REMOTE_APP_INFO:
			table = "remote_app_info";
			break;

		case CODE_APP_SUIT:
			table = "app_suit";
			break;

		case CODE_APP_EVENT:
			table = "app_event";
			break;

		case CODE_ANNOUNCEMENT:
			table = "announcement";
			break;

		default:
			throwUnknownUriException(uri);
		}

		// Unlike insert and delete, this sends no change notification.
		int count = db.update(table, values, selection, selectionArgs);

		return count;
	}

	protected class MoboTapSQLOpenHelper extends SQLiteOpenHelper {

		public MoboTapSQLOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when market.db does not yet exist; each model class creates its own table.
			LocalAppBehavior.createTable(db);
			AppEvent.createTable(db);
			AppSuite.createTable(db);
			Category.createTable(db);
			DeviceInfo.createTable(db);
			LocalAppInfo.createTable(db);
			RemoteAppInfo.creaeTable(db);
			Announcement.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each model class receives both versions and decides what to change; the calls run in
			// this order on the same database.
			AppEvent.updateTable(db, oldVersion, newVersion);
			AppSuite.updateTable(db, oldVersion, newVersion);
			Category.updateTable(db, oldVersion, newVersion);
			DeviceInfo.updateTable(db, oldVersion, newVersion);
			LocalAppInfo.updateTable(db, oldVersion, newVersion);
			RemoteAppInfo.updateTable(db, oldVersion, newVersion);
			Announcement.updateTable(db, oldVersion, newVersion);
		}

	}
}
