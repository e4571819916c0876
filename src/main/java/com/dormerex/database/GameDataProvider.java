/*
 * Exposes three SQLite tables (leaderboard, ranking_item and achievement) through a content
 * provider whose authority is set at run time. The static init sets the authority and base URI,
 * registers one URI path per table, and then has each model class set its content URI. Until init
 * runs, the matcher has no routes, so every call rejects its URI. Query, insert, update and delete
 * each map the matched code to a table name and pass the caller's selection straight to SQLite.
 * Inserts and deletes that change rows notify observers of the base URI and of the changed URI.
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

import com.dormerex.model.Achievement;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;

public class GameDataProvider extends ContentProvider {

	/**
	 * Replaced by init; the initial value holds only until then, and BASE_URI is rebuilt from it
	 * at the same time.
	 */
	private static String AUTHORITY = "com.dormerex.game";
	private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	
	private static String TAG = GameDataProvider.class.getSimpleName();

	public static final String CONTENT_TYPE_LEADERBOARD = "vnd.android.cursor.item/vnd.mobotap.android.leaderboard";
	public static final String CONTENT_TYPE_RANKING_ITEM = "vnd.android.cursor.item/vnd.mobotap.android.rankingitem";
	public static final String CONTENT_TYPE_ACHIEVEMENT = "vnd.android.cursor.item/vnd.mobotap.android.achievement";

	private static final int CODE_LEADERBOARD = 1;
	private static final int CODE_RANKING_ITEM = 2;
	private static final int CODE_ACHIEVEMENT = 3;

	private static final String DB_NAME = "game.db";
	private static final int DB_VERSION = 1;

	private MoboTapSQLOpenHelper mSQLOpenHelper;

	/**
	 * Starts empty, and routes are added only by configureUriMatcher, which init calls, so
	 * matching before init always yields NO_MATCH.
	 */
	protected static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * The authority and base URI are assigned first, so the routes registered next use the new
	 * authority rather than the initial one.
	 */
	public static void init(String authority) {
		AUTHORITY = authority;
		BASE_URI = Uri.parse("content://" + AUTHORITY);

		configureUriMatcher();
		GameLeaderboard.initContentUri();
		GameRankingItem.initContentUri();
		Achievement.initContentUri();
	}

	public static String getAuthority() {
		return AUTHORITY;
	}

	public static Uri getBaseUri() {
		return BASE_URI;
	}

	protected static void configureUriMatcher() {
		URI_MATCHER.addURI(AUTHORITY, "leaderboard",
				CODE_LEADERBOARD);
		URI_MATCHER.addURI(AUTHORITY, "ranking_item",
				CODE_RANKING_ITEM);
		URI_MATCHER.addURI(AUTHORITY, "achievement", CODE_ACHIEVEMENT);
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper does not open the file; the database and its tables are made on
		// the first getReadableDatabase or getWritableDatabase call.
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

	/**
	 * Observers of the base URI are always told; the specific URI is notified as well only when it
	 * differs, so the same URI is not announced twice.
	 */
	protected void notifyChange(Uri uri) {
		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(getBaseUri(), null);
		if (!uri.equals(getBaseUri())) {
			// notify modified sub uri
			cr.notifyChange(uri, null);
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = URI_MATCHER.match(uri);

		String type = "";

		switch (match) {

		case CODE_LEADERBOARD:
			type = CONTENT_TYPE_LEADERBOARD;
			break;

		case CODE_RANKING_ITEM:
			type = CONTENT_TYPE_RANKING_ITEM;
			break;
		case CODE_ACHIEVEMENT:
			type = CONTENT_TYPE_ACHIEVEMENT;
			break;
		default:
			// The helper throws, so the empty type is never returned for an unmatched URI.
			throwUnknownUriException(uri);
		}

		return type;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mSQLOpenHelper.getWritableDatabase();

		String table = "";
		int match = URI_MATCHER.match(uri);
		switch (match) {
		case CODE_LEADERBOARD:
			table = "leaderboard";
			break;
		case CODE_RANKING_ITEM:
			table = "ranking_item";
			break;
		case CODE_ACHIEVEMENT:
			table = "achievement";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A null selection deletes every row of the table, and observers are notified only when at
		// least one row was removed.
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
		switch (match) {
		case CODE_LEADERBOARD:
			table = "leaderboard";
			break;
		case CODE_RANKING_ITEM:
			table = "ranking_item";
			break;
		case CODE_ACHIEVEMENT:
			table = "achievement";
			break;
		default:
			throwUnknownUriException(uri);
		}

		// SQLiteDatabase.insert returns -1 on failure, so the check leaves resultUri null and
		// skips notification; on success, id 5 on .../leaderboard gives .../leaderboard/5.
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

		switch (match) {
		case CODE_LEADERBOARD:
			table = "leaderboard";
			break;
		case CODE_RANKING_ITEM:
			table = "ranking_item";
			break;
		case CODE_ACHIEVEMENT:
			table = "achievement";
			break;
		default:
			throwUnknownUriException(uri);
		}

		Cursor cursor = db.query(table, projection, selection, selectionArgs,
				null, null, sortOrder);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int match = URI_MATCHER.match(uri);
		SQLiteDatabase db = getWritableDatabase();
		String table = "";

		switch (match) {

		case CODE_LEADERBOARD:
			table = "leaderboard";
			break;
		case CODE_RANKING_ITEM:
			table = "ranking_item";
			break;
		case CODE_ACHIEVEMENT:
			table = "achievement";
			break;
		default:
			throwUnknownUriException(uri);
		}

		// Unlike insert and delete, this sends no change notification, so observers of these URIs
		// are not told about updates.
		int count = db.update(table, values, selection, selectionArgs);

		return count;
	}

	protected void throwUnknownUriException(Uri uri) {
		throw new IllegalArgumentException("Unknown URI : " + uri);
	}

	protected class MoboTapSQLOpenHelper extends SQLiteOpenHelper {

		public MoboTapSQLOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when game.db does not yet exist; each model class creates its own table.
			GameLeaderboard.createTable(db);
			GameRankingItem.createTable(db);
			Achievement.createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
