/*
 * Holds only static definitions for the searched-keyword table: its columns, projection, ascending
 * keyword sort, keyword type codes, content URI and create statement. CONTENT_URI_SEARCHED_KEYWORD
 * stays null until initContentUri runs.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.SearchDataProvider;

public class SearchedKeyword {

	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_KEYWORD = "keyword";
	public static final String COLUMN_ID = "_id";

	public static final String TABEL_SEARCHED_KEYWORD = "searched_keyword";
	public static final String SORT_BY_KEYWORD = COLUMN_KEYWORD + " ASC";

	public static final int KEYWORD_TYPE_LOCAL_APP = 0xFF000001;
	public static final int KEYWORD_TYPE_TAPLER = 0x00FF0000;
	public static final int KEYWORD_TYPE_REMOTE_APP = 0xFF000000;

	public static Uri CONTENT_URI_SEARCHED_KEYWORD = null;
	public static final String[] PROJECTION = new String[] { COLUMN_ID,
			COLUMN_KEYWORD, COLUMN_TYPE };

	private static final String CREATE_STATEMENT = "CREATE TABLE "
			+ TABEL_SEARCHED_KEYWORD
			+ " ("
			+ COLUMN_ID
			+ " integer primary key AUTOINCREMENT, "
			+ COLUMN_KEYWORD
			+ " text, "
			+ COLUMN_TYPE
			+ " integer);";

	/**
	 * Joins SearchDataProvider's base URI with the table name, replacing the shared value on each
	 * call.
	 */
	public static final void initContentUri() {
		CONTENT_URI_SEARCHED_KEYWORD = Uri.withAppendedPath(SearchDataProvider.getBaseUri(), TABEL_SEARCHED_KEYWORD);
	}
	
	/**
	 * Rejects a null database; the statement lacks IF NOT EXISTS, so running it where the table
	 * exists makes execSQL throw SQLException.
	 */
	public static void createTable(SQLiteDatabase database) {

		if (database == null) {
			throw new IllegalArgumentException("db must not be null");
		}

		database.execSQL(CREATE_STATEMENT);
	}

}
