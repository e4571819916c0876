/*
 * Represents the account signed in on this device: the shared user fields plus data kept only
 * locally, such as the row id, default-user flag, creation date, credential, sign-in count,
 * achievements and legacy social network fields. It also defines the tapler_account SQLite table
 * through its column names, projection, create statement and version upgrades. Server data is
 * folded in with mergeFrom and stored data with mergeLocalData, and both act only when the two
 * user ids match ignoring case. initContentUri has to run before CONTENT_URI_TAPLER_ACCOUNT is
 * used, since that field starts null.
 */
package com.dormerex.model;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataProvider;
import com.dormerex.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaplerOwner extends TaplerUser {
    /**
     * Log tag for the upgrade steps.
     */
    private static String TAG = TaplerOwner.class.getSimpleName();

    private static final long serialVersionUID = -1484071584375860466L;

    /**
     * Null until initContentUri builds it from the provider base URI and the table name.
     */
    public static Uri CONTENT_URI_TAPLER_ACCOUNT = null;

    public static final String TABLE_TAPLER_ACCOUNT = "tapler_account";

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_DEVICE_ID = "device_id";

    public static final String COLUMN_EMAIL = "email";

    public static final String COLUMN_PASSWORD = "password";

    public static final String COLUMN_TOKEN = "token";

    public static final String COLUMN_NICK_NAME = "nick_name";

    public static final String COLUMN_FOLLOWS = "follows";

    public static final String COLUMN_FOLLOWERS = "followers";

    public static final String COLUMN_CREDIT = "credit";

    public static final String COLUMN_IS_DEFAULT_USER = "is_default_user";

    public static final String COLUMN_TAPLER_TYPE = "tapler_type";

    public static final String COLUMN_SIGNIN_COUNT = "signin_count";

    public static final String COLUMN_ALWAYS_RESUQST_REGIST = "always_request_regist";

    /**
     * Deprecated columns are still created, projected and copied by mergeLocalData.
     */
    @Deprecated
    public static final String COLUMN_TWITTER_ACCOUNT = "twitter_account";

    @Deprecated
    public static final String COLUMN_TWITTER_PASSWORD = "twitter_password";

    @Deprecated
    public static final String COLUMN_TWITTER_ACCESS_TOKEN = "twitter_access_token";

    @Deprecated
    public static final String COLUMN_FACEBOOK_ACCOUNT = "facebook_account";

    @Deprecated
    public static final String COLUMN_FACEBOOK_PASSWORD = "facebook_password";

    @Deprecated
    public static final String COLUMN_FACEBOOK_TOKEN = "facebook_token";

    public static final String COLUMN_CREATE_DATE = "create_date";

    @Deprecated
    public static final String COLUMN_FACEBOOK_ALLOW_POST = "facebook_allow_post";

    @Deprecated
    public static final String COLUMN_FACEBOOK_TOKEN_LAST_UPDATE = "facebook_token_last_update";

    @Deprecated
    public static final String COLUMN_TWITTER_ALLOW_POST = "twitter_allow_post";

    @Deprecated
    public static final String COLUMN_TWITTER_TOKEN_LAST_UPDATE = "twitter_token_last_update";

    @Deprecated
    public static final String COLUMN_TWITTER_SECRET_TOKEN = "twitter_secret_token";

    public static final String COLUMN_ACHIEVEMENTS = "achievements";

    public static final String COLUMN_AVATAR_ID = "avatarId";

    public static final String COLUMN_AVATAR_URL = "avatarUrl";

    /**
     * Newest accounts first.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_CREATE_DATE + " DESC";

    /**
     * Every name here must be a column of the table, deprecated ones included, so a new column
     * needs adding to CREATE_STATEMENT, to an upgrade step and here.
     */
    public static final String[] PROJECTION = { COLUMN_ID, COLUMN_USER_ID, COLUMN_DEVICE_ID, COLUMN_EMAIL, COLUMN_PASSWORD, COLUMN_TOKEN,
            COLUMN_NICK_NAME,
            COLUMN_FOLLOWS,
            COLUMN_FOLLOWERS,
            COLUMN_CREDIT,
            COLUMN_IS_DEFAULT_USER, COLUMN_TAPLER_TYPE,
            COLUMN_SIGNIN_COUNT, COLUMN_ALWAYS_RESUQST_REGIST, COLUMN_TWITTER_ACCOUNT, COLUMN_TWITTER_PASSWORD,
            COLUMN_TWITTER_ACCESS_TOKEN, COLUMN_FACEBOOK_ACCOUNT, COLUMN_FACEBOOK_PASSWORD, COLUMN_FACEBOOK_TOKEN,
            COLUMN_CREATE_DATE, COLUMN_FACEBOOK_ALLOW_POST, COLUMN_FACEBOOK_TOKEN_LAST_UPDATE, COLUMN_TWITTER_ALLOW_POST,
            COLUMN_TWITTER_TOKEN_LAST_UPDATE, COLUMN_TWITTER_SECRET_TOKEN, COLUMN_ACHIEVEMENTS, COLUMN_AVATAR_ID, COLUMN_AVATAR_URL };

    /**
     * Local row id; mergeLocalData treats 0 as unset.
     */
    private int mId;

    private boolean mIsDefaultUser;

    /**
     * Stored in the create_date column, which also orders DEFAULT_SORT_ORDER.
     */
    private Date mCreateDate;

    /**
     * Once set, later credentials are merged into this object rather than replacing it.
     */
    private TaplerCredential mCredential;

    /**
     * Not one of the table columns and not copied by either merge.
     */
    private List<TaplerShareConfig> mTaplerShareConfigs;

    @Deprecated
    private String mTwitterAccount;

    @Deprecated
    private String mTwitterPassword;

    @Deprecated
    private String mTwitterAccessToken;

    @Deprecated
    private String mTwitterSecretToken;

    @Deprecated
    private String mFacebookAccount;

    @Deprecated
    private String mFacebookPassword;

    @Deprecated
    private String mFacebookToken;

    @Deprecated
    private boolean mIsFacebookAllowPost;

    @Deprecated
    private Date mFacebookTokenLastUpdate;

    @Deprecated
    private boolean mIsTwitterAllowPost;

    @Deprecated
    private Date mTwitterTokenLastUpdate;

    /**
     * Stored in the signin_count column, added in table version 2.
     */
    private int mSigninCount;

    /**
     * True until a stored or explicit value says otherwise.
     */
    private boolean mAlwaysRequestRegist = true;

    /**
     * Set by either changeAvatar overload and cleared only by clearAvatarChanges.
     */
    private boolean mAvatarChanged;

    /**
     * Starts empty, but setAchievementIds can replace it with any list, null included.
     */
    private List<TaplerAchievement> mAchievements = new ArrayList<TaplerAchievement>();

    /**
     * Depends on TaplerDataProvider having a base URI; later calls rebuild the value from it.
     */
    public static final void initContentUri() {
        CONTENT_URI_TAPLER_ACCOUNT = Uri.withAppendedPath(TaplerDataProvider.getBaseUri(), TABLE_TAPLER_ACCOUNT);
    }

    public final TaplerCredential getCredential() {
        return mCredential;
    }

    /**
     * The first credential is adopted as is; after that each call merges into the held one, so
     * references taken from getCredential stay current.
     */
    public final void setCredential(TaplerCredential credential) {
        if (mCredential != null)
            mCredential.mergeFrom(credential);
        else
            mCredential = credential;
    }

    public final List<TaplerShareConfig> getTaplerShareConfigs() {
        return mTaplerShareConfigs;
    }

    public final void setTaplerShareConfigs(List<TaplerShareConfig> taplerShareConfigs) {
        this.mTaplerShareConfigs = taplerShareConfigs;
    }

    /**
     * Returns the held list itself, so changes made by the caller change this owner.
     */
    public List<TaplerAchievement> getAchievements() {
        return mAchievements;
    }

    /**
     * Keeps the passed list rather than a copy.
     */
    public void setAchievementIds(List<TaplerAchievement> achievements) {
        this.mAchievements = achievements;
    }

    /**
     * merge from internet data
     * 
     * @param owner
     */
    public final void mergeFrom(TaplerOwner owner) {
        if (owner == null)
            return;

        // Requires this owner's user id to be non-null, as it is the receiver of equalsIgnoreCase;
        // owners with another id are ignored.
        if (!this.getUserId().equalsIgnoreCase(owner.getUserId()))
            return;

        // Base user fields follow the parent's online merge rules.
        super.mergeOnlineData(owner);

        // A missing credential online keeps the local one.
        if (owner.getCredential() != null) {
            setCredential(owner.getCredential());
        }
    }

    /**
     * Local-only fields are copied as they are, null dates, null legacy strings and false flags
     * included, so the stored record wins for each of them; only the id, credential and
     * achievements are skipped when unset. Share configs and the avatar-changed flag are left
     * untouched.
     */
    public void mergeLocalData(TaplerOwner owner) {
        // merge the local save data
        if (owner == null)
            return;

        // validate the user id
        if (!this.getUserId().equalsIgnoreCase(owner.getUserId()))
            return;

        // A stored id of 0 means no row, so it does not wipe an id held here.
        if (owner.getId() != 0) {
            setId(owner.getId());
        }

        // Copied even when null, which clears the date held here.
        setCreateDate(owner.getCreateDate());

        // Legacy social network values are copied even when null, clearing any held here.
        setFacebookAccount(owner.getFacebookAccount());
        setFacebookPassword(owner.getFacebookPassword());
        setFacebookToken(owner.getFacebookToken());

        setTwitterAccount(owner.getTwitterAccount());
        setTwitterPassword(owner.getTwitterPassword());
        setTwitterAccessToken(owner.getTwitterAccessToken());
        setTwitterSecretToken(owner.getTwitterSecretToken());
        // The default-user flag, sign-in count and registration flag come only from this local
        // merge; mergeFrom does not touch them.
        setIsDefaultUser(owner.isDefaultUser());
        setSigninCount(owner.getSigninCount());
        setAlwaysRequestRegist(owner.isAlwaysRequestRegist());
        setFacebookAllowPost(owner.isFacebookAllowPost());
        setFacebookTokenLastUpdate(owner.getFacebookTokenLastUpdate());

        setTwitterAllowPost(owner.isTwitterAllowPost());
        setTwitterTokenLastUpdate(owner.getTwitterTokenLastUpdate());

        if (owner.getCredential() != null) {
            setCredential(owner.getCredential());
        }

        // A null list keeps the current achievements.
        if (owner.getAchievements() != null) {
            setAchievementIds(owner.getAchievements());
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean isDefaultUser() {
        return mIsDefaultUser;
    }

    public void setIsDefaultUser(boolean isDefaultUser) {
        this.mIsDefaultUser = isDefaultUser;
    }

    @Deprecated
    public String getTwitterAccount() {
        return mTwitterAccount;
    }

    @Deprecated
    public void setTwitterAccount(String twitterAccount) {
        this.mTwitterAccount = twitterAccount;
    }

    @Deprecated
    public String getTwitterPassword() {
        return mTwitterPassword;
    }

    @Deprecated
    public void setTwitterPassword(String twitterPassword) {
        this.mTwitterPassword = twitterPassword;
    }

    @Deprecated
    public String getFacebookAccount() {
        return mFacebookAccount;
    }

    @Deprecated
    public void setFacebookAccount(String facebookAccount) {
        this.mFacebookAccount = facebookAccount;
    }

    @Deprecated
    public String getFacebookPassword() {
        return mFacebookPassword;
    }

    @Deprecated
    public void setFacebookPassword(String facebookPassword) {
        this.mFacebookPassword = facebookPassword;
    }

    @Deprecated
    public String getTwitterAccessToken() {
        return mTwitterAccessToken;
    }

    @Deprecated
    public void setTwitterAccessToken(String twitterAccessToken) {
        this.mTwitterAccessToken = twitterAccessToken;
    }

    @Deprecated
    public void setTwitterSecretToken(String twitterSecretToken) {
        this.mTwitterSecretToken = twitterSecretToken;
    }

    @Deprecated
    public String getTwitterSecretToken() {
        return mTwitterSecretToken;
    }

    @Deprecated
    public String getFacebookToken() {
        return mFacebookToken;
    }

    @Deprecated
    public void setFacebookToken(String facebookToken) {
        this.mFacebookToken = facebookToken;
    }

    public Date getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(Date createDate) {
        this.mCreateDate = createDate;
    }

    @Deprecated
    public boolean isFacebookAllowPost() {
        return mIsFacebookAllowPost;
    }

    @Deprecated
    public void setFacebookAllowPost(boolean isFacebookAllowPost) {
        this.mIsFacebookAllowPost = isFacebookAllowPost;
    }

    @Deprecated
    public Date getFacebookTokenLastUpdate() {
        return mFacebookTokenLastUpdate;
    }

    @Deprecated
    public void setFacebookTokenLastUpdate(Date facebookTokenLastUpdate) {
        this.mFacebookTokenLastUpdate = facebookTokenLastUpdate;
    }

    @Deprecated
    public boolean isTwitterAllowPost() {
        return mIsTwitterAllowPost;
    }

    @Deprecated
    public void setTwitterAllowPost(boolean isTwitterAllowPost) {
        this.mIsTwitterAllowPost = isTwitterAllowPost;
    }

    @Deprecated
    public Date getTwitterTokenLastUpdate() {
        return mTwitterTokenLastUpdate;
    }

    @Deprecated
    public void setTwitterTokenLastUpdate(Date twitterTokenLastUpdate) {
        this.mTwitterTokenLastUpdate = twitterTokenLastUpdate;
    }

    /**
     * Already holds the columns that updateToNewVersion2 and updateToNewVersion3 add, so those
     * steps are only for upgrading old tables. On a table created here, SQLite would reject adding
     * a column that already exists.
     */
    private static final String CREATE_STATEMENT = "CREATE TABLE " + TABLE_TAPLER_ACCOUNT + " (" + COLUMN_ID + " integer PRIMARY KEY, " +
            COLUMN_USER_ID + " text, " + COLUMN_DEVICE_ID + " text, " + COLUMN_EMAIL + " text, " + COLUMN_PASSWORD + " text, " +
            COLUMN_TOKEN + " text, " + COLUMN_NICK_NAME + " text, " + COLUMN_IS_DEFAULT_USER + " boolean," + COLUMN_ALWAYS_RESUQST_REGIST +
            " boolean, " +
            COLUMN_TAPLER_TYPE + " text, " + COLUMN_FOLLOWS + " long, " + COLUMN_FOLLOWERS + " long, " + COLUMN_CREDIT + " long," +
            COLUMN_TWITTER_ACCOUNT + " text, " + COLUMN_TWITTER_PASSWORD + " text," + COLUMN_SIGNIN_COUNT + " integer, " +
            COLUMN_TWITTER_ACCESS_TOKEN + " text, " + COLUMN_FACEBOOK_ACCOUNT + " text, " + COLUMN_FACEBOOK_PASSWORD + " text, " +
            COLUMN_FACEBOOK_TOKEN + " text, " + COLUMN_CREATE_DATE + " long, " + COLUMN_FACEBOOK_ALLOW_POST + " boolean, " +
            COLUMN_FACEBOOK_TOKEN_LAST_UPDATE + " long, " + COLUMN_TWITTER_ALLOW_POST + " boolean, " + COLUMN_TWITTER_TOKEN_LAST_UPDATE +
            " long, " + COLUMN_TWITTER_SECRET_TOKEN + " CHAR," + COLUMN_ACHIEVEMENTS + " text," + COLUMN_AVATAR_ID + " integer," +
                    COLUMN_AVATAR_URL + " text);";

    /**
     * The statement has no IF NOT EXISTS, so calling this on a database that already has the table
     * fails in SQLite.
     */
    public static void createTable(SQLiteDatabase db) {
        if (db == null)
            throw new IllegalArgumentException("db must not be null");
        db.execSQL(CREATE_STATEMENT);
    }

    public int getSigninCount() {
        return mSigninCount;
    }

    public void setSigninCount(int signinCount) {
        this.mSigninCount = signinCount;
    }

    public boolean isAlwaysRequestRegist() {
        return mAlwaysRequestRegist;
    }

    public void setAlwaysRequestRegist(boolean alwaysRequestRegist) {
        this.mAlwaysRequestRegist = alwaysRequestRegist;
    }

    /**
     * The avatar is held either as a built-in id or as a URL, and each overload clears the other
     * form: changeAvatar(3) gives id 3 and URL "". Ids of 0 or less are ignored and leave the flag
     * alone.
     */
    public final void changeAvatar(int avatarId) {
        if (avatarId > 0) {
            super.setAvatarId(avatarId);
            super.setAvatarUrl("");
            mAvatarChanged = true;
        }
    }

    /**
     * Null or missing files are ignored; otherwise the id becomes 0 and the URL holds the file
     * path, for example "/sdcard/a.png".
     */
    public final void changeAvatar(File avatarFile) {
        if (avatarFile != null && avatarFile.exists()) {
            super.setAvatarId(0);
            super.setAvatarUrl(avatarFile.toString());
            mAvatarChanged = true;
        }
    }

    /**
     * Splits on commas into achievements carrying only an id: "a,b" gives two entries.
     * String.split drops trailing empties, so "a,b," also gives two, but ",a" gives an empty first
     * id. Null or empty input gives an empty list, never null.
     */
    public static List<TaplerAchievement> parseAchevementIds(String formattedAchievements) {
        List<TaplerAchievement> achievements = new ArrayList<TaplerAchievement>();

        if (!TextUtils.isEmpty(formattedAchievements)) {
            String[] achievementIds = formattedAchievements.split(",");
            for (int i = 0; i < achievementIds.length; i++) {
                TaplerAchievement achievement = new TaplerAchievement();
                achievement.setAchievementId(achievementIds[i]);
                achievements.add(achievement);
            }
        }

        return achievements;
    }

    /**
     * Inverse of parseAchevementIds: each id is followed by a comma, then the last comma is
     * removed, so ids a and b give "a,b". A null or empty list gives "".
     */
    public static String formatAchievementIds(List<TaplerAchievement> achievements) {
        StringBuilder formattedAchievements = new StringBuilder();
        if (achievements != null) {
            for (int i = 0; i < achievements.size(); i++) {
                formattedAchievements.append(achievements.get(i).getAchievementId());
                formattedAchievements.append(",");
            }
            // The length check keeps an empty list from deleting at index -1.
            if (formattedAchievements.length() > 0)
                formattedAchievements.deleteCharAt(formattedAchievements.length() - 1);
        }
        return formattedAchievements.toString();
    }

    /**
     * Same joining as formatAchievementIds, taking plain id strings.
     */
    public static String formatAchievementIdsFromStringList(List<String> achievements) {
        StringBuilder formattedAchievements = new StringBuilder();
        if (achievements != null) {
            for (int i = 0; i < achievements.size(); i++) {
                formattedAchievements.append(achievements.get(i));
                formattedAchievements.append(",");
            }
            if (formattedAchievements.length() > 0)
                formattedAchievements.deleteCharAt(formattedAchievements.length() - 1);
        }
        return formattedAchievements.toString();
    }

    /**
     * Tells whether the avatar changed since the last clearAvatarChanges.
     */
    public final boolean isAvatarChanged() {
        return mAvatarChanged;
    }

    public final void clearAvatarChanges() {
        mAvatarChanged = false;
    }

    /**
     * A null database throws before any step runs. Only the upgrades 1 to 2, 2 to 3 and 1 to 3 are
     * handled; the last runs both steps in order, and any other pair leaves the table as it is.
     */
    public static void updateTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null)
            throw new IllegalArgumentException("db must not be null");

        if (newVersion == 2 && oldVersion == 1) {
            updateToNewVersion2(db);
        }
        else if (newVersion == 3 && oldVersion == 2) {
            updateToNewVersion3(db);
        }
        else if (newVersion == 3 && oldVersion == 1) {
            updateToNewVersion2(db);
            updateToNewVersion3(db);
        }
    }

    /**
     * Adds the sign-in count and registration-request columns; running it on a table that has them
     * already fails.
     */
    private static void updateToNewVersion2(SQLiteDatabase db) {
        Log.d(TAG, "updateToNewVersion2");

        // #v2
        db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_SIGNIN_COUNT + " integer;");
        db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_ALWAYS_RESUQST_REGIST + " boolean;");
    }

    /**
     * Adds the achievements and both avatar columns, with the same rule about existing columns.
     */
    private static void updateToNewVersion3(SQLiteDatabase db) {
        Log.d(TAG, "updateToNewVersion3");

        // #v3
        db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_ACHIEVEMENTS + " text;");

        db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_AVATAR_ID + " integer;");
        db.execSQL("ALTER TABLE " + TABLE_TAPLER_ACCOUNT + " ADD " + COLUMN_AVATAR_URL + " text;");
    }

}
