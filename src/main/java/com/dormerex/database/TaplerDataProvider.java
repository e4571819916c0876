/*
 * Exposes two SQLite tables, tapler_account and badge, through a ContentProvider whose URI paths
 * map one to one onto those tables. The static init(authority) sets the authority and base URI,
 * registers both paths in the shared URI_MATCHER and then calls initContentUri on the two model
 * classes. Call init before any provider call, because the matcher starts with no paths and every
 * unmatched URI throws IllegalArgumentException. Query, insert, update and delete each resolve the
 * table name from the matched code and run the plain SQLiteDatabase call. Writes that changed a
 * row notify observers of the base URI and the affected URI.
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

import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerOwner;

public class TaplerDataProvider extends ContentProvider {

	/**
	 * Public and reassigned by init(), which also rebuilds BASE_URI from it; getAuthority and
	 * getBaseUri return whatever init last set.
	 */
	public static String AUTHORITY = "com.dormerex.square";
	private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * AUTHORITY is reassigned before configureUriMatcher runs because that method registers its
	 * paths under the current AUTHORITY value.
	 */
	public static void init(String authority) {
		AUTHORITY = authority;
		BASE_URI = Uri.parse("content://" + AUTHORITY);
		configureUriMatcher();
		TaplerBadge.initContentUri();
		TaplerOwner.initContentUri();
	}

	public static String getAuthority() {
		return AUTHORITY;
	}

	public static Uri getBaseUri() {
		return BASE_URI;
	}

	protected static void configureUriMatcher() {

		URI_MATCHER.addURI(AUTHORITY, "tapler_account", CODE_TAPLER_ACCOUNT);
		URI_MATCHER.addURI(AUTHORITY, "badge", CODE_BADGE);
	}

	private static final String DB_NAME = "square.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing square.db with the
	 * stored and the new version.
	 */
	private static final int DB_VERSION = 3;
	protected static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final int CODE_TAPLER_ACCOUNT = 6;
	private static final int CODE_BADGE = 9;

	public static final String CONTENT_TYPE_TAPLER_ACCOUNT = "vnd.android.cursor.item/vnd.mobotap.android.tapleraccount";
	public static final String CONTENT_TYPE_BADGE = "vnd.android.cursor.item/vnd.mobotap.android.badge";

	private MoboTapSQLOpenHelper mSQLOpenHelper;

	@Override
	public boolean onCreate() {
		// SQLiteOpenHelper opens or creates square.db only on the first getWritableDatabase or
		// getReadableDatabase call, so creating the helper here touches no file.
		mSQLOpenHelper = new MoboTapSQLOpenHelper(getContext());
		return true;
	}

	/**
	 * Throws if a provider method runs before onCreate has built the helper.
	 */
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

	protected void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(BASE_URI, null);

		if (!uri.equals(BASE_URI)) {
			cr.notifyChange(uri, null);
		}
	}

	@Override
	public String getType(Uri uri) {
		// Both content types are item types. For an unmatched URI, throwUnknownUriException always
		// throws, so the empty default string is never returned.
		int code = URI_MATCHER.match(uri);
		String resultType = "";

		switch (code) {
		case CODE_TAPLER_ACCOUNT:
			resultType = CONTENT_TYPE_TAPLER_ACCOUNT;
			break;
		case CODE_BADGE:
			resultType = CONTENT_TYPE_BADGE;
			break;
		default:
			throwUnknownUriException(uri);
			break;
		}

		return resultType;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Gets the database straight from the helper and throws its own IllegalArgumentException
		// for unmatched URIs. Selection and arguments go unchanged to SQLite, and observers are
		// notified only when at least one row was removed.
		SQLiteDatabase db = mSQLOpenHelper.getWritableDatabase();
		int count = 0;

		String table;
		switch (URI_MATCHER.match(uri)) {
		case CODE_TAPLER_ACCOUNT:
			table = "tapler_account";
			break;
		case CODE_BADGE:
			table = "badge";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		count = db.delete(table, selection, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		long id = 0;
		String table = "";

		switch (code) {
		case CODE_TAPLER_ACCOUNT:
			table = "tapler_account";
			break;

		case CODE_BADGE:
			table = "badge";
			break;

		default:
			throwUnknownUriException(uri);
			break;
		}

		// SQLiteDatabase.insert returns -1 on failure, so the method then returns null and
		// notifies no one. On success the new row id is appended to the request URI.
		id = db.insert(table, null, values);
		if (id > 0) {
			resultUri = ContentUris.withAppendedId(uri, id);
			notifyChange(resultUri);
		}
		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getReadableDatabase();

		String table = "";
		switch (code) {
		case CODE_TAPLER_ACCOUNT:
			table = "tapler_account";
			break;

		case CODE_BADGE:
			table = "badge";
			break;

		default:
			throwUnknownUriException(uri);
			break;
		}
		// Selection, arguments and sort order pass straight through to SQLite; groupBy and having
		// are always null.
		Cursor cursor = db.query(table, projection, selection, selectionArgs,
				null, null, sortOrder);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int code = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();

		String table = "";
		switch (code) {
		case CODE_TAPLER_ACCOUNT:
			table = "tapler_account";
			break;
		case CODE_BADGE:
			table = "badge";
			break;

		default:
			throwUnknownUriException(uri);
			break;
		}
		int count = db.update(table, values, selection, selectionArgs);
		// Notifies the request URI itself, not a URI per changed row, and only when at least one
		// row was updated.
		if (count > 0) {
			notifyChange(uri);
		}

		return count;
	}

	/**
	 * onCreate builds the badge table and then the owner table on first open; onUpgrade passes the
	 * old and new versions only to TaplerOwner.updateTable.
	 */
	protected class MoboTapSQLOpenHelper extends SQLiteOpenHelper {

		public MoboTapSQLOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			TaplerBadge.createTable(db);
			TaplerOwner.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			TaplerOwner.updateTable(db, oldVersion, newVersion);
		}
	}

}
