/*
 * Keeps one process-wide instance that binds SearchDataProvider to this app's authority and reads
 * and writes searched keywords through the ContentResolver. init must run once before getInstance;
 * the constructor resolves the authority and calls SearchDataProvider.init, so the provider's URIs
 * are set before any keyword call.
 */
package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dormerex.model.SearchedKeyword;

import java.util.ArrayList;
import java.util.List;

public class SearchDataManager extends AbstractDataManager {

    private static SearchDataManager sInstance;

    public static SearchDataManager getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("You must call init() method before" +
                    " call getInstance()");
        }
        return sInstance;
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their context.
     */
    public static SearchDataManager init(Context context) {

        if (sInstance == null) {
            sInstance = new SearchDataManager(context);
        }
        return sInstance;
    }

    private SearchDataManager(Context context) {
        super(context);

        // Uses the inherited lookup to find the authority this app assigns to SearchDataProvider.
        String authority = getAuthority(context, SearchDataProvider.class);
        SearchDataProvider.init(authority);
    }

    public List<String> getAllSearchedKeyword(int type) {

        List<String> results = new ArrayList<String>();

        ContentResolver contentResolver = getContext().getContentResolver();

        // The type is concatenated into the selection, so type 2 gives type=2, and rows come back
        // sorted by keyword ascending; no matches leave the list empty.
        Cursor cursor = contentResolver.query(
                SearchedKeyword.CONTENT_URI_SEARCHED_KEYWORD, null, "type=" + type, null, "keyword ASC");

        while (cursor.moveToNext()) {

            String keyword = cursor.getString(cursor
                    .getColumnIndex("keyword"));
            results.add(keyword);

        }
        cursor.close();

        return results;
    }

    public Uri inseartSearchedKeyword(String keyword, int type) {
        // Inserts a keyword into the content provider
        ContentValues contentValues = new ContentValues();

        contentValues.put("keyword", keyword);
        contentValues.put("type", type);
        ContentResolver contentResolver = getContext().getContentResolver();

        Uri uri = contentResolver.insert(SearchedKeyword.CONTENT_URI_SEARCHED_KEYWORD,
                contentValues);

        return uri;
    }
}
