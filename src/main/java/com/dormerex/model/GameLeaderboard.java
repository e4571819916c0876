/*
 * Models a leaderboard definition both as a serializable object and as a row of the leaderboard
 * SQLite table. The static members give the table and column names, the create statement, a
 * projection and a content URI that stays null until initContentUri runs; the instance holds the
 * row values through getters and setters. The constructor stamps the creation and modification
 * dates with the same moment, and toString shows the display text followed by the id in
 * parentheses.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;

import java.io.Serializable;
import java.util.Date;

public class GameLeaderboard implements Serializable{
    
    /**
     * Fixed so that serialized instances stay readable after the class is recompiled; changing it
     * makes previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -7075168475750986005L;

    public static final String TABLE_LEADERBOARD = "leaderboard";
    
    public static final String COLUMN_ID = "_id";
    
    public static final String COLUMN_LEADERBOARD_ID = "leaderboard_id";
    
    public static final String COLUMN_DISPLAY_TEXT = "display_text";
    
    public static final String COLUMN_SORT_ORDER = "sort_order";
    
    public static final String COLUMN_START_VERSION = "start_version";
    
    public static final String COLUMN_END_VERSION = "end_version";
    
    public static final String COLUMN_ACTIVE = "active";
    
    public static final String COLUMN_CREATE_DATE = "create_date";
    
    public static final String COLUMN_LAST_MODIFY = "last_modify";
    
    /**
     * A plain CREATE TABLE without IF NOT EXISTS, so running it where the table already exists
     * makes execSQL throw; leaderboard_id is unique, so a second row with the same id violates
     * that constraint.
     */
    public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_LEADERBOARD
            + " ("
            + COLUMN_ID + " integer primary key,"
            + COLUMN_LEADERBOARD_ID + " text unique,"
            + COLUMN_DISPLAY_TEXT + " text,"
            + COLUMN_SORT_ORDER + " text,"
            + COLUMN_START_VERSION + " integer ,"
            + COLUMN_END_VERSION + " integer,"
            + COLUMN_ACTIVE + " boolean,"
            + COLUMN_CREATE_DATE + " long,"
            + COLUMN_LAST_MODIFY + " long"
            + ");";
    
    /**
     * The same nine columns, in the same order, as CREATE_STATEMENT, with _id first.
     */
    public static final String[] PROJECTION = new String[] { 
        COLUMN_ID,
        COLUMN_LEADERBOARD_ID, 
        COLUMN_DISPLAY_TEXT,
        COLUMN_SORT_ORDER,
        COLUMN_START_VERSION,
        COLUMN_END_VERSION,
        COLUMN_ACTIVE,
        COLUMN_CREATE_DATE,
        COLUMN_LAST_MODIFY,
    };
    
    
    /**
     * Null until initContentUri is called, so any code that reads it must run after that call.
     */
    public static Uri CONTENT_URI_LEADERBOARD = null;
    
    
    public static final void initContentUri() {
        // Adds the table name as a path segment to the provider's base URI.
        CONTENT_URI_LEADERBOARD = Uri.withAppendedPath(GameDataProvider.getBaseUri(), 
                GameLeaderboard.TABLE_LEADERBOARD);
    }
    
    private long _id;
    
    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    private String mLeaderboardId;
    
    private String mDisplayText;
    
    /**
     * Held as an enum in memory, while the sort_order column is typed text.
     */
    private SortOrder mSortOrder;
    
    private int mStartVersion;
    
    private int mEndVersion;
    
    /**
     * Matches the active column, which CREATE_STATEMENT declares as boolean.
     */
    private boolean mActivie;
    
    /**
     * @return the leaderboardId
     */
    public final String getLeaderboardId() {
        return mLeaderboardId;
    }

    /**
     * @param leaderboardId the leaderboardId to set
     */
    public final void setLeaderboardId(String leaderboardId) {
        this.mLeaderboardId = leaderboardId;
    }

    /**
     * @return the displayText
     */
    public final String getDisplayText() {
        return mDisplayText;
    }

    /**
     * @param displayText the displayText to set
     */
    public final void setDisplayText(String displayText) {
        this.mDisplayText = displayText;
    }

    /**
     * @return the sortOrder
     */
    public final SortOrder getSortOrder() {
        return mSortOrder;
    }

    /**
     * @param sortOrder the sortOrder to set
     */
    public final void setSortOrder(SortOrder sortOrder) {
        this.mSortOrder = sortOrder;
    }

    /**
     * @return the startVersion
     */
    public final int getStartVersion() {
        return mStartVersion;
    }

    /**
     * @param startVersion the startVersion to set
     */
    public final void setStartVersion(int startVersion) {
        this.mStartVersion = startVersion;
    }

    /**
     * @return the endVersion
     */
    public final int getEndVersion() {
        return mEndVersion;
    }

    /**
     * @param endVersion the endVersion to set
     */
    public final void setEndVersion(int endVersion) {
        this.mEndVersion = endVersion;
    }

    /**
     * @return the activie
     */
    public final boolean isActivie() {
        return mActivie;
    }

    /**
     * @param activie the activie to set
     */
    public final void setActivie(boolean activie) {
        this.mActivie = activie;
    }
    
    /**
     * Rejects a null database with IllegalArgumentException before issuing any SQL.
     */
    public static void createTable(final SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL(CREATE_STATEMENT);
    }
    
    /**
     * Both dates point to one Date object, so the record starts with equal creation and
     * modification times, and mutating that object through either getter changes both.
     */
    public GameLeaderboard() {
        Date now = new Date();
        mCreateDate = now;
        mLastModify = now;
    }
    
    /*
     * when the record is created
     */
    private Date mCreateDate;
    
    /*
     * when the record was last modified
     */
    private Date mLastModify;

    /**
     * @return the createDate
     */
    public Date getCreateDate() {
        return mCreateDate;
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(Date createDate) {
        this.mCreateDate = createDate;
    }

    /**
     * @return the lastModify
     */
    public Date getLastModify() {
        return mLastModify;
    }

    /**
     * @param lastModify the lastModify to set
     */
    public void setLastModify(Date lastModify) {
        this.mLastModify = lastModify;
    }
    
    @Override
    public String toString() {
        // Display text "Weekly" with id "w1" gives "Weekly(w1)"; a null field prints as "null".
        return String.format("%s(%s)", mDisplayText, mLeaderboardId);
    }

}
