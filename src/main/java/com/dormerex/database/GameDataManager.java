/*
 * Maps leaderboards, ranking items and achievements to and from rows exposed through a
 * ContentResolver. Each model is flattened into ContentValues on write and rebuilt from a Cursor
 * on read. A process-wide instance is created by init, whose constructor also hands
 * GameDataProvider the authority resolved from the Context; getInstance fails until init has run.
 * Writes report success as a non-null insert Uri or a positive affected-row count. Queries close
 * every cursor they open and return an empty list or null when nothing matches or the resolver
 * yields no cursor.
 */
package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.model.Achievement;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerUser;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Get access to Leaderboard, RankingItem and Achievement information.
 */
public class GameDataManager extends AbstractDataManager {

    /**
     * Null until the first init call, then shared by every caller of getInstance.
     */
    private static GameDataManager sInstance;
    
    
    //-- Singleton -------------------/
    
    public static GameDataManager getInstance() {
        if (sInstance == null) {
            // Every call throws until init has run, so init must come first.
            throw new IllegalArgumentException(
                    "You must call init() method before call getInstance()");
        }
        
        return sInstance;
    }
    
    /**
     * Only the first Context ever passed is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static GameDataManager init(Context context) {
        if (sInstance == null) {
            sInstance = new GameDataManager(context);
        }
        
        return sInstance;
    }
    
    //-- SQLite to Object translation ------/
    
    private boolean translateIntToBoolean(int value) {
        // Only 1 maps to true; 0 and any other stored integer map to false.
        return (value == 1);
    }
    
    private GameDataManager(Context context) {
        super(context);
        
        final String authority = getAuthority(context, GameDataProvider.class);
        GameDataProvider.init(authority);
    }
    
    public boolean insertLeaderboard(GameLeaderboard leaderboard) {
        final ContentResolver cr = getContext().getContentResolver();
        
        final boolean isSuccess;
        
        // The create date is overwritten with the current time, so any date set by the caller is
        // discarded.
        leaderboard.setCreateDate(new Date());
        // Any non-null Uri counts as success; the Uri itself is not inspected.
        final Uri result = cr.insert(GameLeaderboard.CONTENT_URI_LEADERBOARD,
                buildLeaderboardValues(leaderboard));
        if (result != null) {
            isSuccess = true;
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    private ContentValues buildLeaderboardValues(GameLeaderboard leaderboard) {
        final ContentValues values = new ContentValues();
        
        // Stored as a boolean and read back in createLeaderboard through translateIntToBoolean.
        values.put("active", leaderboard.isActivie());
        // create_date is written only when set, so an update carrying a null date leaves the
        // stored column unchanged.
        if (leaderboard.getCreateDate() != null) {
            values.put("create_date", leaderboard.getCreateDate().getTime());
        }
        
        values.put("display_text", leaderboard.getDisplayText());
        values.put("end_version", leaderboard.getEndVersion());
        // last_modify always takes the current time, on insert and on update alike.
        values.put("last_modify", new Date().getTime());
        values.put("leaderboard_id", leaderboard.getLeaderboardId());
        
        if (leaderboard.getSortOrder() != null) {
            // The enum is stored by name, e.g. ASC becomes the text "ASC", which createLeaderboard
            // parses back with valueOf; a null order leaves the column unwritten.
            values.put("sort_order", leaderboard.getSortOrder().name());
        }
        
        values.put("start_version", leaderboard.getStartVersion());
        
        return values;
    }
    
    public boolean deleteLeaderboard(GameLeaderboard leaderboard) {
        final boolean isSuccess;
        
        if (leaderboard != null) {
            // Deletes by the numeric row id, not by the leaderboard_id text; a null leaderboard
            // returns false without querying.
            isSuccess = deleteLeaderboardById(leaderboard.getId());
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public boolean deleteLeaderboardById(long leaderboardId) {
        final boolean isSuccess;
        
        final ContentResolver cr = getContext().getContentResolver();
        // The id is a long, so concatenation yields a plain numeric selection such as _id=42; an
        // unknown id deletes nothing and returns false.
        final int rowEffect = cr.delete(GameLeaderboard.CONTENT_URI_LEADERBOARD, 
                "_id=" + leaderboardId, null);
        if (rowEffect > 0) {
            isSuccess = true;
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public boolean deleteLeaderboardByLeaderboardId(String leaderboardId) {
        final boolean isSuccess;
        
        // A null or empty id returns false without touching the resolver.
        if (!TextUtils.isEmpty(leaderboardId)) {
            final ContentResolver cr = getContext().getContentResolver();
            // Every row sharing this leaderboard_id is removed; success means at least one was.
            final int rowEffect = cr.delete(GameLeaderboard.CONTENT_URI_LEADERBOARD, 
                    "leaderboard_id=?", new String[] { leaderboardId } );
            if (rowEffect > 0) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public boolean updateLeaderboard(GameLeaderboard leaderboard) {
        final boolean isSuccess;
        
        if (leaderboard != null) {
            final ContentResolver cr = getContext().getContentResolver();
            // Rows are matched by leaderboard_id, not by row id, so every row with that text
            // receives the same values.
            final int rowEffect = cr.update(GameLeaderboard.CONTENT_URI_LEADERBOARD, 
                    buildLeaderboardValues(leaderboard), 
                    "leaderboard_id=?",
                    new String[] { leaderboard.getLeaderboardId() });
            
            if (rowEffect > 0) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public List<GameLeaderboard> queryAllLeaderboards() {
        final List<GameLeaderboard> resultList = new ArrayList<GameLeaderboard>();
        
        final ContentResolver cr = getContext().getContentResolver();
        // No selection and no sort order, so rows arrive in the provider's default order.
        final Cursor cursor = cr.query(GameLeaderboard.CONTENT_URI_LEADERBOARD, null, null, null, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final GameLeaderboard leaderboard = createLeaderboard(cursor);
                resultList.add(leaderboard);
            }
            
            // The cursor can be closed here because each model copies its values out of the row.
            cursor.close();
        }
        
        return resultList;
    }
    
    public GameLeaderboard queryLeaderboardByLeaderboardId(String leaderboardId) {
        final GameLeaderboard leaderboard;
        
        if (!TextUtils.isEmpty(leaderboardId)) {
            final ContentResolver cr = getContext().getContentResolver();
            final Cursor cursor = cr.query(GameLeaderboard.CONTENT_URI_LEADERBOARD, null,
                    "leaderboard_id=?", 
                    new String[] { leaderboardId }, 
                    null);
            
            if (cursor != null) {
                // Only the first matching row is used; further rows with the same leaderboard_id
                // are ignored.
                if (cursor.moveToFirst()) {
                    leaderboard = createLeaderboard(cursor);
                }
                else {
                    leaderboard = null;
                }
                
                cursor.close();
            }
            else {
                leaderboard = null;
            }
        }
        else {
            leaderboard = null;
        }
        
        return leaderboard;
        
    }
    
    private GameLeaderboard createLeaderboard(Cursor cursor) {
        final GameLeaderboard leaderboard = new GameLeaderboard();
        
        // Columns are found by name on each call, so their position in the cursor does not matter.
        leaderboard.setActivie(
                translateIntToBoolean(
                        cursor.getInt(cursor.getColumnIndex("active"))));
        
        leaderboard.setCreateDate(
                new Date(
                        cursor.getLong(cursor.getColumnIndex("create_date"))));
        
        leaderboard.setDisplayText(
                cursor.getString(cursor.getColumnIndex("display_text")));
        
        leaderboard.setEndVersion(
                cursor.getInt(cursor.getColumnIndex("end_version")));
        
        // _id is the provider's row id, which deleteLeaderboard later uses to address this row.
        leaderboard.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        
        leaderboard.setLastModify(
                new Date(
                        cursor.getLong(cursor.getColumnIndex("last_modify"))));
        
        final String sortOrderText = 
                cursor.getString(cursor.getColumnIndex("sort_order"));
        // A null or empty sort_order leaves the order unset; any other text must match a SortOrder
        // constant name, or valueOf throws IllegalArgumentException.
        if (!TextUtils.isEmpty(sortOrderText)) {
            leaderboard.setSortOrder(SortOrder.valueOf(sortOrderText));
        }
        
        leaderboard.setStartVersion(
                cursor.getInt(cursor.getColumnIndex("start_version")));
        
        leaderboard.setLeaderboardId(
                cursor.getString(cursor.getColumnIndex("leaderboard_id")));
        
        return leaderboard;
    }
    
    public boolean insertRankingItem(GameRankingItem rankingItem) {
        final boolean isSuccess;
        
        if (rankingItem != null) {
            final ContentResolver cr = getContext().getContentResolver();
            // One Date instance fills both fields, so a new item starts with identical create and
            // last-modify times.
            final Date currentDate = new Date();
            rankingItem.setCreateDate(currentDate);
            rankingItem.setLastModify(currentDate);
            
            final Uri result = cr.insert(GameRankingItem.CONTENT_URI_RANKING_ITEM, 
                    buildRankingItemValues(rankingItem));
            if (result != null) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    private ContentValues buildRankingItemValues(GameRankingItem rankingItem) {
        final ContentValues values = new ContentValues();
               
        if (rankingItem.getCreateDate() != null) {
            values.put("create_date", rankingItem.getCreateDate().getTime());
        }
        
        if (rankingItem.getLastModify() != null) {
            // Unlike leaderboards and achievements, last_modify comes from the item, so
            // updateRankingItem stores whatever value the item carries rather than the current
            // time.
            values.put("last_modify", rankingItem.getLastModify().getTime());
        }
        
        values.put("leaderboard_id", rankingItem.getLeaderboardId());
        
        values.put("score", rankingItem.getScore());
        values.put("score_text", rankingItem.getScoreText());
        
        // Only the user's nickname is stored; without a user, the user_name column is not written.
        if (rankingItem.getUser() != null) {
            values.put("user_name", 
                    StringUtil.valueOf(rankingItem.getUser().getNickName()) );
        }
        
        return values;
    }
    
    public boolean deleteRankingItem(GameRankingItem rankingItem) {
        // Delegates by the item's row id.
        return deleteRankingItemById(rankingItem.getId());
    }
    
    public boolean deleteRankingItemById(long rankingItemId) {
        final boolean isSuccess;
        
        final ContentResolver cr = getContext().getContentResolver();
        final int rowEffect = cr.delete(GameRankingItem.CONTENT_URI_RANKING_ITEM, 
                "_id=" + rankingItemId, null);
        if (rowEffect > 0) {
            isSuccess = true;
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public boolean updateRankingItem(GameRankingItem updatingItem) {
        final boolean isSuccess;
        
        if (updatingItem != null) {
            final ContentResolver cr = getContext().getContentResolver();
            // Matches by row id and rewrites the columns from the item; create_date and
            // last_modify are skipped when they are null.
            final int rowEffect = cr.update(GameRankingItem.CONTENT_URI_RANKING_ITEM, 
                    buildRankingItemValues(updatingItem), 
                    "_id=" + updatingItem.getId(), null);
            if (rowEffect > 0) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public List<GameRankingItem> queryRankingItemByLeaderboard(String leaderboardId, SortOrder order) {
        final List<GameRankingItem> resultList = new ArrayList<GameRankingItem>();
        
        // An empty leaderboardId skips the query entirely, so callers get an empty list rather
        // than null.
        if (!TextUtils.isEmpty(leaderboardId)) {
            final String sortOrder;
            // ASC and DESC map to a score ordering; null or any other value passes no sort order,
            // which leaves the provider's default.
            if (order != null) {
                if (order.equals(SortOrder.ASC)) {
                    sortOrder = "score ASC";
                }
                else if (order.equals(SortOrder.DESC)) {
                    sortOrder = "score DESC";
                }
                else {
                    sortOrder = null;
                }
            }
            else {
                sortOrder = null;
            }
            
            final ContentResolver cr = getContext().getContentResolver();
            final Cursor cursor = cr.query(GameRankingItem.CONTENT_URI_RANKING_ITEM, null, 
                    "leaderboard_id=?", 
                    new String[] {leaderboardId}, 
                    sortOrder);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final GameRankingItem item = createRankingItem(cursor);
                    resultList.add(item);
                }
                
                cursor.close();
            }
        }
        
        return resultList;
    }
    
    private GameRankingItem createRankingItem(Cursor cursor) {
        final GameRankingItem item = new GameRankingItem();
        
        item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        
        item.setCreateDate(
                new Date(
                        cursor.getLong(cursor.getColumnIndex("create_date"))));
        
        item.setLastModify(
                new Date(
                        cursor.getLong(cursor.getColumnIndex("last_modify"))));
        
        item.setLeaderboardId(cursor.getString(cursor.getColumnIndex("leaderboard_id")));
        
        item.setScore(cursor.getLong(cursor.getColumnIndex("score")));
        item.setScoreText(cursor.getString(cursor.getColumnIndex("score_text")));
        
        // A user object is always attached, holding only the nickname read from user_name, so a
        // read item never has a null user.
        final TaplerUser user = new TaplerUser();
        user.setNickName(cursor.getString(cursor.getColumnIndex("user_name")));
        
        item.setUser(user);
        
        return item;
    }
    
    public GameRankingItem queryRankingItemById(long id) {
        final GameRankingItem result;
        
        final ContentResolver cr = getContext().getContentResolver();
        final Cursor cursor = cr.query(GameRankingItem.CONTENT_URI_RANKING_ITEM, null,
                "_id=" + id, null, null);
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = createRankingItem(cursor);
            }
            else {
                result = null;
            }
            
            cursor.close();
        }
        else {
            result = null;
        }
        
        return result;
    }
    
    /**
     * Takes the first row of a score DESC sort, or of a score ASC sort when order is ASC. On tied
     * top scores, the result is whichever row the provider lists first.
     */
    public GameRankingItem queryTopScoreForUser(String userName, String leaderboardId, SortOrder order) {
        final GameRankingItem result;
        
        // An empty userName returns null without querying; leaderboardId is passed as given.
        if (!TextUtils.isEmpty(userName)) {
            final ContentResolver cr = getContext().getContentResolver();
            final Cursor cursor = cr.query(GameRankingItem.CONTENT_URI_RANKING_ITEM, null, 
                    "user_name=? AND leaderboard_id=?", 
                    new String[] { userName, leaderboardId }, 
                    SortOrder.ASC.equals(order) ? "score ASC" : "score DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = createRankingItem(cursor);
                }
                else {
                    result = null;
                }
                
                cursor.close();
            }
            else {
                result = null;
            }
        }
        else {
            result = null;
        }
        
        return result;
    }
    
    public List<Achievement> queryAllAchievements() {
        final List<Achievement> resultList = new ArrayList<Achievement>();
        
        final ContentResolver cr = getContext().getContentResolver();
        // Ordered oldest first by create_date.
        final Cursor cursor = cr.query(Achievement.CONTENT_URI_ACHIEVEMENT, null, 
                null, null, "create_date ASC");
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                final Achievement achievement = createAchievement(cursor);
                resultList.add(achievement);
            }
            
            cursor.close();
        }
        
        return resultList;
    }
    
    private Achievement createAchievement(Cursor cursor) {
        final Achievement achievement = new Achievement();
        
        achievement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        
        achievement.setAchievementId(cursor.getString(cursor.getColumnIndex("achievement_id")));
        // Dates stay as raw millisecond longs here, whereas leaderboards and ranking items wrap
        // them in Date.
        achievement.setCreationDate(cursor.getLong(cursor.getColumnIndex("create_date")));
        achievement.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        achievement.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
        achievement.setLastModified(cursor.getLong(cursor.getColumnIndex("last_modify")));
        achievement.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
        achievement.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        
        return achievement;
    }
    
    public Achievement queryAchievementById(String achievementId) {
        final Achievement achievement;
        
        if (!TextUtils.isEmpty(achievementId)) {
            final ContentResolver cr = getContext().getContentResolver();
            // When several rows share this achievement_id, create_date DESC makes the newest one
            // the result.
            final Cursor cursor = cr.query(Achievement.CONTENT_URI_ACHIEVEMENT, null, 
                    "achievement_id=?", 
                    new String[] { achievementId }, 
                    "create_date DESC");
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    achievement = createAchievement(cursor);
                }
                else {
                    achievement = null;
                }
                
                cursor.close();
            }
            else {
                achievement = null;
            }
        }
        else {
            achievement = null;
        }
        
        return achievement;
    }
    
    public Achievement queryAchievementById(long achievementId) {
        final Achievement achievement;
        
        final ContentResolver cr = getContext().getContentResolver();
        // The number is concatenated into the selection and no sort order is given, so among
        // duplicates the provider's first row is returned.
        final Cursor cursor = cr.query(Achievement.CONTENT_URI_ACHIEVEMENT, null, 
                "achievement_id=" + achievementId, 
                null, null);
        
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                achievement = createAchievement(cursor);
            }
            else {
                achievement = null;
            }
            
            cursor.close();
        }
        else {
            achievement = null;
        }
        
        
        return achievement;
    }
    
    public boolean insertAchievement(Achievement achievement) {
        final boolean isSuccess;
        
        if (achievement != null) {
            final ContentResolver cr = getContext().getContentResolver();
            
            // The creation date is replaced with the current epoch milliseconds before the row is
            // built.
            achievement.setCreationDate(new Date().getTime());
            
            final Uri result = cr.insert(Achievement.CONTENT_URI_ACHIEVEMENT, 
                    buildAchievementValues(achievement));
            
            if (result != null) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    private ContentValues buildAchievementValues(Achievement achievement) {
        final ContentValues values = new ContentValues();
        
        values.put("achievement_id", achievement.getAchievementId() );
        // create_date is always written, so updateAchievement also stores whatever creation date
        // the object carries.
        values.put("create_date", achievement.getCreationDate());
        values.put("description", achievement.getDescription());
        values.put("icon_url", achievement.getIconUrl());
        values.put("last_modify", new Date().getTime());
        values.put("points", achievement.getPoints());
        values.put("title", achievement.getTitle());
        
        return values;
    }
    
    public boolean updateAchievement(Achievement achievement) {
        final boolean isSuccess;
        
        if (achievement != null) {
            
            final ContentResolver cr = getContext().getContentResolver();
            
            // Matches by achievement_id, so every row with that id receives the same values.
            final int rowEffect = cr.update(Achievement.CONTENT_URI_ACHIEVEMENT, 
                    buildAchievementValues(achievement),
                    "achievement_id=?", 
                    new String[] { achievement.getAchievementId() });
            
            if (rowEffect > 0) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public boolean deleteAchievement(Achievement achievement) {
        final boolean isSuccess;
        
        if (achievement != null) {
            // Deletes by the achievement_id text rather than by row id, removing every row that
            // shares it.
            isSuccess = deleteAchievementById(achievement.getAchievementId());
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public boolean deleteAchievementById(String achievementId) {
        final boolean isSuccess;
        
        if (!TextUtils.isEmpty(achievementId)) {
            final ContentResolver cr = getContext().getContentResolver();
            final int rowEffect = cr.delete(Achievement.CONTENT_URI_ACHIEVEMENT, 
                    "achievement_id=?", 
                    new String[] { achievementId });
            
            if (rowEffect > 0) {
                isSuccess = true;
            }
            else {
                isSuccess = false;
            }
        }
        else {
            isSuccess = false;
        }
        
        return isSuccess;
    }
    
    public Achievement queryLatestAchievement() {
        final Achievement result;
        
        final ContentResolver cr = getContext().getContentResolver();
        final Cursor cursor = cr.query(Achievement.CONTENT_URI_ACHIEVEMENT, null, 
                null, 
                null, 
                "create_date DESC");
        
        // Newest first by create_date; a cursor that exists but has no rows falls through to null
        // and is still closed below.
        if (cursor != null && cursor.moveToFirst()) {
            result = createAchievement(cursor);
        }
        else {
            result = null;
        }
        
        if (cursor != null) {
            cursor.close();
        }
        
        return result;
    }
    
    public boolean isAchievementExist(Achievement achievement) {
        // Starts false, so a null achievement or a null cursor reports absence.
        boolean isExist = false;
        
        if (achievement != null) {
            final ContentResolver cr = getContext().getContentResolver();
            final Cursor cursor = cr.query(Achievement.CONTENT_URI_ACHIEVEMENT, null, 
                    "achievement_id=?", 
                    new String[] { achievement.getAchievementId() }, 
                    null);
            
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // One matching row is enough; the number of matches is not examined.
                    isExist = true;
                }
                
                cursor.close();
            }
        }
        
        return isExist;
    }
}
