/*
 * Models one score entry on a leaderboard as a row of the ranking_item table plus extra in-memory
 * details. The static members give the table and column names, the create statement, a projection
 * and a content URI that stays null until initContentUri runs; the instance holds the row values
 * along with a user, rank, custom rank and location that have no column in the table. The
 * constructor stamps both dates with the same moment, and toString combines rank, user, score and
 * leaderboard id.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dormerex.database.GameDataProvider;

import java.util.Date;

public class GameRankingItem {
    
    public static final String TABLE_RANKING_ITEM = "ranking_item";
    
    public static final String COLUMN_ID = "_id";
    
    public static final String COLUMN_LEADERBOARD_ID = "leaderboard_id";
    
    public static final String COLUMN_USER_NAME = "user_name";
    
    public static final String COLUMN_SCORE = "score";
    
    public static final String COLUMN_SCORE_TEXT = "score_text";
    
    public static final String COLUMN_CREATE_DATE = "create_date";
    
    public static final String COLUMN_LAST_MODIFY = "last_modify";
    
    /**
     * leaderboard_id is not unique here, so one leaderboard can have many ranking rows; the plain
     * CREATE TABLE makes execSQL throw if the table already exists.
     */
    public static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_RANKING_ITEM
            + " ("
            + COLUMN_ID + " integer primary key,"
            + COLUMN_LEADERBOARD_ID + " text ,"
            + COLUMN_USER_NAME + " text,"
            + COLUMN_SCORE + " long,"
            + COLUMN_SCORE_TEXT + " text,"
            + COLUMN_CREATE_DATE + " long,"
            + COLUMN_LAST_MODIFY + " long"
            + ");";
    
    /**
     * Seven columns in CREATE_STATEMENT order, with _id first.
     */
    public static final String[] PROJECTION = new String[] { 
        COLUMN_ID,
        COLUMN_LEADERBOARD_ID, 
        COLUMN_USER_NAME,
        COLUMN_SCORE,
        COLUMN_SCORE_TEXT,
        COLUMN_CREATE_DATE,
        COLUMN_LAST_MODIFY,
    };
    
    
    /**
     * Null until initContentUri is called, so read it only after that call.
     */
    public static Uri CONTENT_URI_RANKING_ITEM = null;
    
    
    public static final void initContentUri() {
        // Builds the URI by adding the table name as a path segment to the provider's base URI.
        CONTENT_URI_RANKING_ITEM = Uri.withAppendedPath(GameDataProvider.getBaseUri(), 
                GameRankingItem.TABLE_RANKING_ITEM);
    }
    
    private long _id;
    
    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }
    
    private String mLeaderboardId;
    
    /**
     * @return the leaderboardId
     */
    public String getLeaderboardId() {
        return mLeaderboardId;
    }

    /**
     * @param leaderboardId the leaderboardId to set
     */
    public void setLeaderboardId(String leaderboardId) {
        this.mLeaderboardId = leaderboardId;
    }

    /**
     * @return the scoreText
     */
    public String getScoreText() {
        return mScoreText;
    }

    /**
     * @param scoreText the scoreText to set
     */
    public void setScoreText(String scoreText) {
        this.mScoreText = scoreText;
    }

    private TaplerUser mUser;
    
    /**
     * Corresponds to the long score column, while mScoreText matches score_text; the two are set
     * separately, and nothing here keeps them in agreement.
     */
    private long mScore;
    
    private String mScoreText;
    
    /**
     * An int kept apart from mCustomRank, which is a string; toString prints only this one.
     */
    private int mRank;
    
    private String mCustomRank;
    
    private String mLocation;

    /**
     * @return the user
     */
    public final TaplerUser getUser() {
        return mUser;
    }

    /**
     * @param user the user to set
     */
    public final void setUser(TaplerUser user) {
        this.mUser = user;
    }

    /**
     * @return the score
     */
    public final long getScore() {
        return mScore;
    }

    /**
     * @param score the score to set
     */
    public final void setScore(long score) {
        this.mScore = score;
    }

    /**
     * @return the rank
     */
    public final int getRank() {
        return mRank;
    }

    /**
     * @param rank the rank to set
     */
    public final void setRank(int rank) {
        this.mRank = rank;
    }

    /**
     * @return the customRank
     */
    public final String getCustomRank() {
        return mCustomRank;
    }

    /**
     * @param customRank the customRank to set
     */
    public final void setCustomRank(String customRank) {
        this.mCustomRank = customRank;
    }

    /**
     * @return the location
     */
    public final String getLocation() {
        return mLocation;
    }

    /**
     * @param location the location to set
     */
    public final void setLocation(String location) {
        this.mLocation = location;
    }

    /**
     * Both dates point to one Date object, so a change made through one getter shows in the other
     * until a setter replaces it.
     */
    public GameRankingItem() {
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
    
    /**
     * Throws IllegalArgumentException for a null database before running the create statement.
     */
    public static void createTable(final SQLiteDatabase db) {
        if (db == null) {
            throw new IllegalArgumentException("db must not be null");
        }
        db.execSQL(CREATE_STATEMENT);
    }
    
    @Override
    public String toString() {
        // Rank 3, score 1500 and leaderboard "lb1" give "3 : <user's toString> - 1500(in lb1)"; a
        // null user prints as "null".
        return String.format("%d : %s - %d(in %s)", mRank, mUser, mScore, mLeaderboardId);
    }
}
