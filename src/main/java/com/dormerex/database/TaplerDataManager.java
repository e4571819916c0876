/*
 * Keeps one lazily created manager that stores accounts and badges through the content resolver,
 * using the content URIs of TaplerOwner and TaplerBadge. init must run first: it builds the
 * instance, whose constructor looks up the provider authority and passes it to
 * TaplerDataProvider.init, and getInstance throws until then. Writes go through the build methods,
 * which turn a model into column values and encrypt password fields. Reads go through the create
 * methods, which turn the current cursor row back into a model and decrypt those fields. Most
 * queries sort by create_date descending, so single-result lookups return the newest matching row.
 */
package com.dormerex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerBadgeType;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerType;
import com.dormerex.util.SecurityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaplerDataManager extends AbstractDataManager {

	/**
	 * Set by the first init call and returned unchanged afterwards.
	 */
	private static TaplerDataManager sInstance;
	
	/**
	 * Marks a password stored DES-encrypted under this app's device key. A password without it was
	 * stored in plain text and reads as it is.
	 */
	private static final String ENCRYPTED_PASSWORD_PREFIX = "des:";
	
	public static TaplerDataManager getInstance() {
		if (sInstance == null) {
			// Thrown whenever init has not run yet in this process.
			throw new IllegalArgumentException("You must call init() method before call getInstance()");
		}
		return sInstance;
	}
	
	/**
	 * You must call init() method before you can use method that 
	 * interact with database.
	 * 
	 * @param context
	 * @return
	 */
	public static TaplerDataManager init(Context context) {
		// Later calls return the existing instance and ignore the context they pass.
		if (sInstance == null) {
			sInstance = new TaplerDataManager(context);
		}
		return sInstance;
	}
	
	private TaplerDataManager(Context context) {
		super(context);
		// Reached only from the first init call, so the provider authority is configured once per
		// process, before the instance is handed out.
		String authority = getAuthority(context, TaplerDataProvider.class);
		TaplerDataProvider.init(authority);
	}
	
	/**
	 * Delete the instance of {@link TaplerOwner} from database.
	 */
	public boolean deleteTaplerAccount(TaplerOwner user) {
		if (user == null) {
			// A null user is rejected with an exception. An empty user id is not rejected; it
			// makes the by-id call return false.
			throw new IllegalArgumentException("user must not be null");
		}
		return deleteTaplerAccountById(user.getUserId());
	}
	
	/**
	 * Delete the account with the given user id from database.
	 */
	public boolean deleteTaplerAccountById(String userId) {
		boolean result = false;
		if (!TextUtils.isEmpty(userId)) {
			ContentResolver cr = getContext().getContentResolver();
			// Removes every row with that user id; true means at least one row went.
			int affectedRow = cr.delete(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, "user_id=?", new String[]{ userId });
			if (affectedRow > 0) {
				result = true;
			}
		} 
		return result;
	}
	
	/**
	 * Insert the instance of {@link TaplerBadge} to database.
	 * 
	 * @param badge  the instance of {@link TaplerBadge}
	 * 
	 * @return true if it is succeeded to insert the badge to database
	 */
	public boolean insertBadge(TaplerBadge badge) {
		boolean result = false;
		if (badge != null) {
			ContentResolver cr = getContext().getContentResolver();
			ContentValues values = buildBadgeValues(badge);
			// A null URI from the resolver means the insert failed and maps to false.
			Uri newUri = cr.insert(TaplerBadge.CONTENT_URI_BADGE, values);
			if (newUri != null) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Insert the instance of {@link TaplerOwner} to database.
	 * @param user the user model to be inserted into database.
	 */
	public boolean insertTaplerAccount(TaplerOwner user) {
		boolean result = false;
		if (user != null) {
			ContentResolver cr = getContext().getContentResolver();
			ContentValues values = buildTaplerAccountValues(user);
			// The values include a freshly stamped create_date and encrypted password fields from
			// buildTaplerAccountValues.
			Uri newUri = cr.insert(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, values);
			if (newUri != null) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * @param badge A badge that want to know whether it is exist in the database
	 */
	public boolean isBadgeExist(TaplerBadge badge) {
		boolean result = false;
		if (badge != null) {
			ContentResolver cr = getContext().getContentResolver();
			// Matches on the numeric badge id written into the selection, with no selection
			// arguments.
			Cursor cursor = cr.query(TaplerBadge.CONTENT_URI_BADGE, 
					null, 
					"id="+badge.getId(), 
					null, 
					null);
			// Any matching row counts as existing; the cursor is closed before returning.
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * @param taplerUser the tapler user that want to know whether it is exist in the database.
	 */
	public boolean isTaplerAccountExist(TaplerOwner taplerUser) {
		boolean result = false;
		// Same lookup as isTaplerUserIdExist, with the id taken from the model; a null user or
		// empty id gives false without a query.
		if (taplerUser != null && !TextUtils.isEmpty(taplerUser.getUserId())) {
			ContentResolver cr = getContext().getContentResolver();
			Cursor cursor = cr.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
					null, 
					"user_id=?", 
					new String[]{taplerUser.getUserId()}, 
					"create_date DESC");
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	public boolean isTaplerUserIdExist(String userId) {
		boolean result = false;
		if (!TextUtils.isEmpty(userId)) {
			ContentResolver cr = getContext().getContentResolver();
			Cursor cursor = cr.query(
					TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
					null,
					"user_id=?", 
					new String[]{userId}, 
					"create_date DESC");
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
		}
		return result;
	}
	
	public List<TaplerBadge> queryAllBadge() {
		List<TaplerBadge> result = new ArrayList<TaplerBadge>();
		ContentResolver cr = getContext().getContentResolver();
		Cursor cursor = cr.query(TaplerBadge.CONTENT_URI_BADGE, 
				null,
				null,
				null,
				"create_date DESC");
		// moveToNext starts before the first row, so every row is mapped, newest first; an empty
		// table gives an empty list.
		while (cursor.moveToNext()) {
			TaplerBadge badge = createTaplerBadge(cursor);
			result.add(badge);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * @return All the stored accounts.
	 */
	public List<TaplerOwner> queryAllTaplerAccount() {
		List<TaplerOwner> result = new ArrayList<TaplerOwner>();
		ContentResolver cr = getContext().getContentResolver();
		Cursor cursor = cr.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
				null, 
				null, 
				null, 
				"create_date DESC");
		// Each row is turned into an account by createTaplerAccount, so stored passwords come back
		// decrypted.
		while (cursor.moveToNext()) {
			TaplerOwner user = createTaplerAccount(cursor);
			result.add(user);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * @return {@link TaplerBadge} that is identified by the specified id.
	 */
	public TaplerBadge queryBadgeById(long id) {
		TaplerBadge result = null;
		ContentResolver cr = getContext().getContentResolver();
		Cursor cursor = cr.query(TaplerBadge.CONTENT_URI_BADGE, 
				null,
				"id="+id,
				null,
				"create_date DESC");
		// If several rows carry this id, the descending sort makes the newest one win; no match
		// gives null.
		if (cursor.moveToFirst()) {
			result = createTaplerBadge(cursor);
		}
		cursor.close();
		return result;
	}
	/**
	 * @return {@link TaplerBadge} that is identified by the specified name.
	 * If there are two or more badges that have same name, only the first
	 * badge will be returned.  
	 */
	public TaplerBadge queryBadgeByName(String badgeName) {
		TaplerBadge result = null;
		if (!TextUtils.isEmpty(badgeName)) {
			ContentResolver cr = getContext().getContentResolver();
			// No sort order is given, so which matching badge comes first is left to the database.
			Cursor cursor = cr.query(TaplerBadge.CONTENT_URI_BADGE, 
					null,
					"title=?",
					new String[]{badgeName},
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = createTaplerBadge(cursor);
				}
				cursor.close();
			}
		}
		return result;
	}
	
	
	public List<TaplerBadge> queryBadgeByType(String type) {
		List<TaplerBadge> result = new ArrayList<TaplerBadge>();
		if (!TextUtils.isEmpty(type)) {
			ContentResolver cr = getContext().getContentResolver();
			// Matches the stored type name, so the argument must be spelled as buildBadgeValues
			// writes it, the enum constant's name().
			Cursor cursor = cr.query(TaplerBadge.CONTENT_URI_BADGE, 
					null,
					"badge_type=?",
					new String[]{type},
					"create_date DESC");
			if (cursor != null) {
				while(cursor.moveToNext()) {
					TaplerBadge badge = createTaplerBadge(cursor);
					result.add(badge);
				}
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * @return The default user.
	 */
	public TaplerOwner queryDefaultTaplerAccount() {
		TaplerOwner defaultUser = null;
		ContentResolver cr = getContext().getContentResolver();
		// If several rows are flagged as default, the descending create_date order returns the
		// most recently created one; no flagged row gives null.
		Cursor cursor = cr.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
				null,
				"is_default_user=1" /* default user = 1 */,
				null,
				"create_date DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				defaultUser = createTaplerAccount(cursor);
			}
			cursor.close();
		}
		return defaultUser;
	}
	
	/**
	 * @return The last created badge.
	 */
	public TaplerBadge queryLatestBadge() {
		TaplerBadge result = null;
		ContentResolver cr = getContext().getContentResolver();
		Cursor cursor = cr.query(TaplerBadge.CONTENT_URI_BADGE, 
				null,
				null,
				null,
				"create_date DESC");
		// The descending sort puts the newest badge first; an empty table gives null.
		if (cursor.moveToFirst()) {
			result = createTaplerBadge(cursor);
		}
		cursor.close();
		return result;
	}
	
	public TaplerOwner queryTaplerAccountByEmail(String email) {
		TaplerOwner result = null;
		if (!TextUtils.isEmpty(email)) {
			ContentResolver cr = getContext().getContentResolver();
			// Several accounts may share an email; the newest one is returned.
			Cursor cursor = cr.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
					null,
					"email=?",
					new String[]{email},
					"create_date DESC");
			if (cursor.moveToFirst()) {
				result = createTaplerAccount(cursor);
			}
			cursor.close();
		}
		
		return result;
	}
	
	public TaplerOwner queryTaplerAccountByUserId(String userId) {
		TaplerOwner result = null;
		if (!TextUtils.isEmpty(userId)) {
			ContentResolver cr = getContext().getContentResolver();
			Cursor cursor = cr.query(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
					null,
					"user_id=?",
					new String[]{userId},
					"create_date DESC");
			if (cursor.moveToFirst()) {
				result = createTaplerAccount(cursor);
			}
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Update the instance of {@link TaplerBadge} to database.
	 * 
	 * @param badge  the instance of {@link TaplerBadge}
	 * 
	 * @return true if it is succeeded to update badge.
	 */
	public boolean updateBadge(TaplerBadge badge) {
		boolean result = false;
		if (badge != null) {
			ContentResolver cr = getContext().getContentResolver();
			ContentValues values = buildBadgeValues(badge);
			// buildBadgeValues always stamps the current time. Removing create_date keeps the
			// stored creation time on update.
			values.remove("create_date");
			int affectedRow = cr.update(TaplerBadge.CONTENT_URI_BADGE, 
					values, 
					"id="+badge.getId(), 
					null);
			if (affectedRow > 0) {
				result = true;
			}
		}
		return result;
	}
	
	public boolean updateTaplerAccount(TaplerOwner user) {
		boolean result = false;
		if (user != null) {
			ContentResolver cr = getContext().getContentResolver();
			ContentValues values = buildTaplerAccountValues(user);
			// Same reason as in updateBadge: removing create_date keeps the original creation
			// time. Rows are matched by user id, not by the numeric id.
			values.remove("create_date");
			int affectedRow = cr.update(TaplerOwner.CONTENT_URI_TAPLER_ACCOUNT, 
					values, 
					"user_id=?", 
					new String[] {user.getUserId()});
			if (affectedRow > 0) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Maps badge fields to the column names that createTaplerBadge reads back. badge_type is left
	 * out when the type is null, so an update then leaves the stored type unchanged.
	 */
	private ContentValues buildBadgeValues(TaplerBadge badge) {
		ContentValues values = new ContentValues();
		
		TaplerBadgeType badgeType = badge.getType();
		if (badgeType != null) {
			values.put("badge_type", badgeType.name());
		}
		// The current time in milliseconds when the values are built, not a model field; both
		// update methods remove it.
		values.put("create_date", new Date().getTime());
		values.put("description", badge.getDescription());
		values.put("icon_url", badge.getIconUrl());
		values.put("id", badge.getId());
		values.put("last_modify", badge.getLastModified());
		values.put("package_name", badge.getRelateApplicationPackageName());
		values.put("publish_date", badge.getPublishDate());
		// Booleans are written to SQLite as 1 or 0, which translateIntToBoolean reads back.
		values.put("rare", badge.isRare());
		values.put("title", badge.getTitle());
		
		return values;
	}
	
	private ContentValues buildTaplerAccountValues(TaplerOwner taplerAccount) {
		ContentValues values = new ContentValues();
		
		values.put("credit", taplerAccount.getCredit());
		
		TaplerCredential credential = taplerAccount.getCredential();
		if (credential != null) {
			values.put("device_id", credential.getDeviceId());
			// A null or empty password adds no password column, so an update keeps the stored
			// password instead of clearing it.
			if (!TextUtils.isEmpty(credential.getPassword())) {
				values.put("password", encryptPassword(credential.getPassword()));
			}
			values.put("token", credential.getAuthToken());
		}
		
		if (taplerAccount.getTaplerType() != null) {
			values.put("tapler_type", taplerAccount.getTaplerType().name());
		} else {
			// An account without a type is stored as UnRegistered, the same default
			// createTaplerAccount applies to an empty stored type.
			values.put("tapler_type", TaplerType.UnRegistered.name());
		}
		values.put("signin_count", taplerAccount.getSigninCount());
		values.put("always_request_regist", taplerAccount.isAlwaysRequestRegist());
		
		// Stores the achievement list as one text value; createTaplerAccount parses it back with
		// TaplerOwner.parseAchevementIds.
		values.put("achievements", TaplerOwner.formatAchievementIds(taplerAccount.getAchievements()));
	
		values.put("avatarId", taplerAccount.getAvatarId());
		values.put("avatarUrl", taplerAccount.getAvatarUrl());
		// Whenever a credential exists, its email takes priority over the account's own email
		// field.
		if (taplerAccount.getCredential() != null) {
			values.put("email", taplerAccount.getCredential().getEmail());
		} else {
			values.put("email", taplerAccount.getEmail());
		}
		values.put("facebook_account", taplerAccount.getFacebookAccount());
		// Unlike the credential password, this is always written: a null password stays null, so
		// an update clears the column.
		values.put("facebook_password", encryptPassword(taplerAccount.getFacebookPassword()));
		values.put("facebook_token", taplerAccount.getFacebookToken());
		values.put("followers", taplerAccount.getFollowerCount());
		values.put("follows", taplerAccount.getFolloweeCount());
		// Stored as 1 for true, which is the value queryDefaultTaplerAccount selects on.
		values.put("is_default_user", taplerAccount.isDefaultUser());
		if (taplerAccount.getNickName() != null) {
			// Left out when null, so an update keeps the stored nickname.
			values.put("nick_name", taplerAccount.getNickName().toString());
		}
		values.put("twitter_account", taplerAccount.getTwitterAccount());
		values.put("twitter_password", encryptPassword(taplerAccount.getTwitterPassword()));
		values.put("twitter_access_token", taplerAccount.getTwitterAccessToken());
		values.put("user_id", taplerAccount.getUserId());
		values.put("create_date", new Date().getTime());
		values.put("facebook_allow_post", taplerAccount.isFacebookAllowPost());
		// Token update times are stored as epoch milliseconds and left out when null.
		if (taplerAccount.getFacebookTokenLastUpdate() != null) {
			values.put("facebook_token_last_update", taplerAccount.getFacebookTokenLastUpdate().getTime());
		}
		values.put("twitter_allow_post", taplerAccount.isTwitterAllowPost());
		if (taplerAccount.getTwitterTokenLastUpdate() != null) {
			values.put("twitter_token_last_update", taplerAccount.getTwitterTokenLastUpdate().getTime());
		}
		values.put("twitter_secret_token", taplerAccount.getTwitterSecretToken());

		
		return values;
	}
	
	private TaplerOwner createTaplerAccount(Cursor cursor) {
		// Columns are looked up by name, so their order in the cursor does not matter. Every query
		// here passes a null projection, which returns all columns.
		String userId = cursor.getString(cursor.getColumnIndex("user_id"));
		String email = cursor.getString(cursor.getColumnIndex("email"));
		
		TaplerOwner user = new TaplerOwner();
		TaplerCredential credential = new TaplerCredential();
		
		credential.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
		// Decryption handles both prefixed ciphertext and older plain-text values, so rows written
		// either way read correctly.
		credential.setPassword(decryptPassword(cursor.getString(cursor.getColumnIndex("password"))));
		credential.setAuthToken(cursor.getString(cursor.getColumnIndex("token")));
		credential.setEmail(email);
		credential.setUserId(userId);
		
		user.setCredential(credential);
		user.setUserId(userId);
		// The numeric row id, separate from the string user id that lookups and updates match on.
		user.setId(cursor.getInt(cursor.getColumnIndex("id")));
		user.setEmail(email);
		String taplerType = cursor.getString(cursor.getColumnIndex("tapler_type"));
		user.setSigninCount(cursor.getInt(cursor.getColumnIndex("signin_count")));
		user.setAlwaysRequestRegist(translateIntToBoolean(cursor.getInt(cursor.getColumnIndex("always_request_regist"))));
		// An empty or null stored type falls back to UnRegistered instead of being parsed.
		if (TextUtils.isEmpty(taplerType)) {
			user.setTaplerType(TaplerType.UnRegistered);
		} else {
			user.setTaplerType(TaplerType.parse(taplerType));
		}
		
		user.setNickName(cursor.getString(cursor.getColumnIndex("nick_name")));
		user.setFolloweeCount(cursor.getInt(cursor.getColumnIndex("follows")));
		user.setFollowerCount(cursor.getInt(cursor.getColumnIndex("followers")));
		user.setCredit(cursor.getInt(cursor.getColumnIndex("credit")));
		user.setIsDefaultUser(translateIntToBoolean(cursor.getInt(cursor.getColumnIndex("is_default_user"))));
		user.setTwitterAccount(cursor.getString(cursor.getColumnIndex("twitter_account")));
		user.setTwitterPassword(decryptPassword(cursor.getString(cursor.getColumnIndex("twitter_password"))));
		user.setTwitterAccessToken(cursor.getString(cursor.getColumnIndex("twitter_access_token")));
		user.setFacebookAccount(cursor.getString(cursor.getColumnIndex("facebook_account")));
		user.setFacebookPassword(decryptPassword(cursor.getString(cursor.getColumnIndex("facebook_password"))));
		user.setFacebookToken(cursor.getString(cursor.getColumnIndex("facebook_token")));
		// A NULL timestamp reads as 0 from the cursor, so an unset date becomes the epoch rather
		// than null; the same holds for both token update times.
		user.setCreateDate(new Date(cursor.getLong(cursor.getColumnIndex("create_date"))));
		user.setFacebookAllowPost(translateIntToBoolean(cursor.getInt(cursor.getColumnIndex("facebook_allow_post"))));
		user.setFacebookTokenLastUpdate(new Date(cursor.getLong(cursor.getColumnIndex("facebook_token_last_update"))));
		user.setTwitterAllowPost(translateIntToBoolean(cursor.getInt(cursor.getColumnIndex("twitter_allow_post"))));
		user.setTwitterTokenLastUpdate(new Date(cursor.getLong(cursor.getColumnIndex("twitter_token_last_update"))));
		user.setTwitterSecretToken(cursor.getString(cursor.getColumnIndex("twitter_secret_token")));
		String achievementsString = cursor.getString(cursor.getColumnIndex("achievements"));
		user.setAchievementIds(TaplerOwner.parseAchevementIds(achievementsString));
		user.setAvatarId(cursor.getInt(cursor.getColumnIndex("avatarId")));
		user.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
		
		return user;
	}
	
	private TaplerBadge createTaplerBadge(Cursor cursor) {
		TaplerBadge badge = new TaplerBadge();
		badge.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		badge.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
		badge.setId(cursor.getLong(cursor.getColumnIndex("id")));
		badge.setLastModified(cursor.getLong(cursor.getColumnIndex("last_modify")));
		badge.setPublishDate(cursor.getLong(cursor.getColumnIndex("publish_date")));
		badge.setRare(translateIntToBoolean(cursor.getInt(cursor.getColumnIndex("rare"))));
		badge.setRelateApplicationPackageName(cursor.getString(cursor.getColumnIndex("package_name")));
		badge.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		
		String badgeType = cursor.getString(cursor.getColumnIndex("badge_type"));
		// An empty or null stored type leaves the badge's type unset.
		if (!TextUtils.isEmpty(badgeType)) {
			badge.setType(TaplerBadgeType.parse(badgeType));
		}
		
		// create_date is read last but comes from the same row; it holds the time the badge was
		// first inserted, since updates never overwrite it.
		badge.setCreateDate(cursor.getLong(cursor.getColumnIndex("create_date")));
		
		return badge;
	}
	
	private String encryptPassword(String password) {
		// Null passes through, so optional password fields can be written as NULL.
		if (password == null) {
			return null;
		}
		// DES output is binary, so it is URL-safe Base64 encoded to store as text, and the prefix
		// marks it for decryptPassword.
		return ENCRYPTED_PASSWORD_PREFIX + SecurityUtil.urlSafeBase64Encode(SecurityUtil.desEncrypt(getContext(), password));
	}
	
	private String decryptPassword(String stored) {
		// Values without the prefix were saved as plain text and come back unchanged, e.g. "abc"
		// returns "abc"; only prefixed values are decoded and decrypted.
		if (stored == null || !stored.startsWith(ENCRYPTED_PASSWORD_PREFIX)) {
			return stored;
		}
		// Strips the prefix before decoding, so only the Base64 part reaches the decoder.
		byte[] data = SecurityUtil.urlSafeBase64Decode(stored.substring(ENCRYPTED_PASSWORD_PREFIX.length()));
		return SecurityUtil.desDecrypt(getContext(), data);
	}
	
	/**
	 * Only exactly 1 means true; 0, any other number and a NULL column (read as 0) give false.
	 */
	private boolean translateIntToBoolean(int value) {
		boolean booleanValue = false;
		if (value == 1) {
			booleanValue = true;
		}
		return booleanValue;
	}
}
