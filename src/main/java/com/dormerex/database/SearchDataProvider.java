/*
 * Exposes one SQLite table, searched_keyword in search.db, through a content provider. The static
 * init call sets the authority, rebuilds the base URI and registers the table's path with the
 * shared URI matcher. Until init runs, no URI matches, so query, insert and update throw
 * IllegalArgumentException. Each operation maps the matched URI to the table name and runs on a
 * database from the nested open helper. After a change, it notifies observers of both the base URI
 * and the affected URI.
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

import com.dormerex.model.SearchedKeyword;

public class SearchDataProvider extends ContentProvider{
	
	/**
	 * init replaces this value. It also rebuilds the base URI and the matcher entry from the new
	 * value, so all three stay in step.
	 */
	public static String AUTHORITY="com.dormerex.search";
	private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	final private static String DB_NAME = "search.db";
	final private static int DB_VERSION = 1;
	/**
	 * Match code the URI matcher returns for the searched_keyword path; the switch in each
	 * operation keys on it.
	 */
	final private static int PART_SEARCHED_KEYWORD = 10;
	final public static String CONTENT_TYPE_SEARCHED_KEYWORD = "vnd.android.cursor.item/vnd.mobotap.android.searchedkeyword";
	
	private MoboTapSQLOpenHelper mSQLOpenHelper;
	
	/**
	 * Set authority to the content provider before use.
	 * 
	 * @param authority
	 */
	public static void init(String authority) {
		// The authority is assigned first because the base URI and the matcher entry below are
		// built from it.
		AUTHORITY = authority;
		BASE_URI = Uri.parse("content://" + AUTHORITY);
		configureUriMatcher();
		SearchedKeyword.initContentUri();
	}
	
	/**
	 * @return Authority of the {@link SearchDataProvider}
	 */
	public static String getAuthority() {
		return AUTHORITY;
	}
	
	/**
	 * 
	 * @return base uri of the {@link SearchDataProvider}
	 */
	public static Uri getBaseUri() {
		return BASE_URI;
	}
	
	protected static void configureUriMatcher(){
		URI_MATCHER.addURI(AUTHORITY, "searched_keyword", PART_SEARCHED_KEYWORD);
	}
	
	/**
	 * The matcher starts empty (NO_MATCH), so match returns NO_MATCH for every URI until
	 * configureUriMatcher adds the path.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	public SearchDataProvider() {
		
	}

	@Override
	public boolean onCreate() {
		// Only builds the helper. The database file is opened or created on the first
		// getReadableDatabase or getWritableDatabase call, and the helper's onCreate builds the
		// table at that point.
		mSQLOpenHelper = new MoboTapSQLOpenHelper(getContext());
		return true;
	}
	
	/**
	 * Fails with IllegalStateException if used before onCreate has set the helper, rather than
	 * with a NullPointerException.
	 */
	private SQLiteDatabase getWritableDatabase() {
		if (mSQLOpenHelper != null) {
			return mSQLOpenHelper.getWritableDatabase();
		} else {
			throw new IllegalStateException("Database is not created yet.");
		}
	}
	private SQLiteDatabase getReadableDatabase() {
		if (mSQLOpenHelper != null) {
			return mSQLOpenHelper.getReadableDatabase();
		} else {
			throw new IllegalStateException("Database is not created yet.");
		}
	}
	
	protected void throwUnknownUriException(Uri uri) {
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}

	/**
	 * The base URI is always notified; the given URI is also notified when it differs. A change on
	 * .../searched_keyword/5 fires two notifications, one on the base URI fires once.
	 */
	protected void notifyChange(Uri uri) {
		final ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(BASE_URI, null);
		if (!uri.equals(BASE_URI)) cr.notifyChange(uri, null);
	}
	
	@Override
	public String getType(Uri uri) {
		final int matchCode = URI_MATCHER.match(uri);
		String mimeType = "";
		switch (matchCode) {
		case PART_SEARCHED_KEYWORD:
			mimeType = CONTENT_TYPE_SEARCHED_KEYWORD;
			break;
		default:
			this.throwUnknownUriException(uri);
		}
		return mimeType;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = mSQLOpenHelper.getWritableDatabase();
		int matchCode = URI_MATCHER.match(uri);
		String table = "";
		switch (matchCode) {
		case PART_SEARCHED_KEYWORD:
			table = "searched_keyword";
			count = db.delete(table, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified only when at least one row was removed.
		if (count > 0) notifyChange(uri);
		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		int matchCode = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";
		switch (matchCode) {
		case PART_SEARCHED_KEYWORD:
			table = "searched_keyword";
			break;
		default:
			// This call always throws, so the insert below never runs with the empty table name.
			throwUnknownUriException(uri);
		}
		
		long newId = db.insert(table, null, values);
		
		// SQLiteDatabase.insert returns -1 on failure; then no URI is built, nothing is notified
		// and null is returned.
		if (newId > 0) {
			// The new row's URI is the request URI with the row id appended, e.g. id 7 gives
			// .../searched_keyword/7.
			result = ContentUris.withAppendedId(uri, newId);
			notifyChange(result);
		} 
		return result;	
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		int matchCode = URI_MATCHER.match(uri);
		SQLiteDatabase db = getReadableDatabase();
		String table = "";
		switch (matchCode) {
		case PART_SEARCHED_KEYWORD:
			table = "searched_keyword";
			break;
		default:
			throwUnknownUriException(uri);
		}
		// The cursor goes back to the caller, who must close it; no grouping or having clause is
		// applied.
		cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		int matchCode = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";
		switch (matchCode) {
		case PART_SEARCHED_KEYWORD:
			table = "searched_keyword";
			break;
		default:
			throwUnknownUriException(uri);
		}
		
		count = db.update(table, values, selection, selectionArgs);
		if (count > 0) notifyChange(uri);
		return count;
	}
	
	protected class MoboTapSQLOpenHelper extends SQLiteOpenHelper {

		public MoboTapSQLOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when search.db does not exist yet; the table schema comes from
			// SearchedKeyword.
			SearchedKeyword.createTable(db);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}

}
