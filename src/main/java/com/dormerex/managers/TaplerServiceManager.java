/*
 * Wraps the full Tapler web service behind one cached singleton that forwards every call to a
 * TaplerServiceClient. init must be called before getInstance, and it configures the client and
 * then builds the manager around it. Read calls for backups, app comments and messages, badges,
 * user and timeline messages, profiles and searches check a key built from the calling method and
 * its arguments. On a miss they ask the client and store non-empty results. Stored results expire
 * after 60 seconds, except the combined message timeline, which uses a 5-second expiry. Writes
 * such as check-ins, digs, posts, follows and account changes go straight to the client.
 */
package com.dormerex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.AppSocialInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.DigInfo;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.tapler.TaplerNotFoundException;
import com.dormerex.services.tapler.TaplerService;
import com.dormerex.services.tapler.TaplerServiceClient;

import java.util.List;

public class TaplerServiceManager extends WebServiceManager<TaplerServiceClient> implements TaplerService {

    /**
     * Milliseconds passed as the delay to the expiration handler, so the combined timeline stored
     * by getAllMessages is dropped 5 seconds after being stored.
     */
    private static final int ALL_MESSAGE_CACHE_DURATION = 5000;// 5 secs
    private static TaplerServiceManager sInstance;

    /**
     * Initialize singleton instance of TaplerServiceManager and TaplerServiceClient.
     * 
     * @param apiKey
     * @param apiSecret
     * @return
     */
    public static final synchronized TaplerServiceManager init(Context context, String apiKey, String apiSecret) {
        // Only the first call builds the client and manager. Later arguments are ignored, and the
        // class-level lock prevents two instances from being built.
        if (sInstance == null) {
            // The client must be initialized before getInstace is read, so the manager wraps the
            // configured client.
            TaplerServiceClient.init(apiKey, apiSecret);
            // Building the manager creates a Handler bound to the calling thread's Looper, so init
            // needs a thread that has one. Expiry messages are handled there. This manager's cache
            // is separate from the mini manager's cache.
            sInstance = new TaplerServiceManager(context, new BasicCacheManager<Object>(), TaplerServiceClient
                    .getInstace());
        }
        return sInstance;
    }

    /**
     * Gets instance of TaplerServiceManager. Must initialize via {@link #init(Context,String,String)}.
     * 
     * @return
     */
    public static final synchronized TaplerServiceManager getInstance() {
        if (sInstance == null) {
            // getInstance before init throws instead of returning null.
            throw new IllegalStateException("TaplerServiceManager not initialized.");
        }
        return sInstance;
    }

    private TaplerServiceManager(Context base, CacheManager<Object> cacheManager, TaplerServiceClient client) {
        super(base, cacheManager, client);
    }

    @Override
    public List<AppSuite> getBackupLists(TaplerUser owner) {
        // owner must be non-null, since its user id is the only argument in the key.
        final int key = generateCacheKey(owner.getUserId());
        List<AppSuite> backupList = getCachedValue(key);
        if (backupList == null) {
            final TaplerService client = getClient();
            backupList = client.getBackupLists(owner);
            // Empty backup lists are not stored, so the next call asks the client again.
            if (backupList != null && backupList.size() > 0) {
                cacheValue(key, backupList);
            }
        }
        return backupList;
    }

    @Override
    public AppSuite backupAppList(TaplerUser owner, AppSuite appSuite) {
        // Storing a backup does not remove the cached getBackupLists entry for this owner, so that
        // list can be returned unchanged until it expires.
        final TaplerService client = getClient();
        AppSuite backupAppSuite = client.backupAppList(owner, appSuite);
        return backupAppSuite;
    }

    @Override
    public TaplerAward checkIn(TaplerOwner owner, String packageName, String applicationName) {
        final TaplerService client = getClient();
        // Check-ins are forwarded without caching, and the award comes straight from the client.
        TaplerAward taplerAward = client.checkIn(owner, packageName, applicationName);
        return taplerAward;
    }

    @Override
    public AppSocialInfo dig(TaplerOwner owner, String packageName, int digType) {
        final TaplerService client = getClient();
        // The two dig overloads differ only in whether the target is a package name or a list id.
        // Both forward unchanged.
        return client.dig(owner, packageName, digType);
    }

    @Override
    public AppSocialInfo dig(TaplerOwner owner, int listId, int digType) {
        final TaplerService client = getClient();
        return client.dig(owner, listId, digType);
    }

    @Override
    public DigInfo getDigInfo(TaplerOwner owner, String packageName) {
        final TaplerService client = getClient();
        // Dig info and social info are fetched on every call and never cached.
        return client.getDigInfo(owner, packageName);
    }

    @Override
    public AppSocialInfo getAppSocialInfo(String packageName) {
        final TaplerService client = getClient();
        AppSocialInfo appSocialInfo = client.getAppSocialInfo(packageName);
        return appSocialInfo;
    }

    @Override
    public List<TaplerMessage> getAppComments(String packageName, long timeline, int startIndex, int resultSize) {
        // Package name, timeline and paging all go into the key, so each page at each timeline
        // value is its own entry, for example "com.app", 0, 0, 20.
        final int key = generateCacheKey(packageName, timeline, startIndex, resultSize);
        List<TaplerMessage> messageList = getCachedValue(key);
        if (messageList == null) {
            final TaplerService client = getClient();
            messageList = client.getAppComments(packageName, timeline, startIndex, resultSize);
            // Only non-empty pages are stored for the default 60 seconds.
            if (messageList != null && messageList.size() > 0) {
                cacheValue(key, messageList);
            }
        }
        return messageList;
    }

    @Override
    public List<TaplerMessage> getAppMessages(String packageName, long timeline, int startIndex, int resultSize) {
        // Takes the same arguments as getAppComments. The method-name part of the key keeps the
        // two result sets apart.
        final int key = generateCacheKey(packageName, timeline, startIndex, resultSize);
        List<TaplerMessage> messageList = getCachedValue(key);
        if (messageList == null) {
            final TaplerService client = getClient();
            messageList = client.getAppMessages(packageName, timeline, startIndex, resultSize);
            if (messageList != null && messageList.size() > 0) {
                cacheValue(key, messageList);
            }
        }
        return messageList;
    }

    @Override
    public TaplerAward postComment(TaplerOwner owner, String packageName, TaplerMessage comment) {
        final TaplerService client = getClient();
        // Posting does not clear cached comment pages, so they can be returned without the new
        // comment until they expire.
        TaplerAward taplerAward = client.postComment(owner, packageName, comment);
        return taplerAward;
    }

    @Override
    public List<TaplerBadge> getBadges(long timestamp) {
        final int key = generateCacheKey(timestamp);
        List<TaplerBadge> badgeList = getCachedValue(key);
        if (badgeList == null) {
            final TaplerService client = getClient();
            badgeList = client.getBadges(timestamp);
            // Any non-null badge list is stored, even an empty one, unlike the other lists in this
            // class.
            if (badgeList != null) {
                cacheValue(key, badgeList);
            }
        }
        return badgeList;
    }

    @Override
    public List<TaplerFriend> getUserFollowings(TaplerUser user, int startIndex, int resultSize) {
        // Unlike the mini manager, followings and followers are not cached here, so every call
        // reaches the client.
        final TaplerService client = getClient();
        List<TaplerFriend> friendList = client.getUserFollowings(user, startIndex, resultSize);
        return friendList;
    }

    @Override
    public List<TaplerFriend> getUserFollowers(TaplerUser user, int startIndex, int resultSize) {
        final TaplerService client = getClient();
        List<TaplerFriend> friendList = client.getUserFollowers(user, startIndex, resultSize);
        return friendList;
    }

    @Override
    public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user) {
        TaplerUser taplerUser = null;
        // A null user returns null with no service call and no caching.
        if (user != null) {
            final TaplerService client = getClient();
            taplerUser = client.getUserDetail(owner, user);
        }
        return taplerUser;
    }

    @Override
    public TaplerUser getUserDetail(TaplerOwner owner, String userName) throws TaplerNotFoundException {
        TaplerUser taplerUser = null;
        // A null userName returns null. A TaplerNotFoundException from the client propagates to
        // the caller.
        if (userName != null) {
            final TaplerService client = getClient();
            taplerUser = client.getUserDetail(owner, userName);
        }
        return taplerUser;
    }

    @Override
    public List<TaplerMessage> getUserMessages(TaplerOwner owner, TaplerUser user, long timeline, int startIndex,
            int resultSize) {
        List<TaplerMessage> messageList = null;
        // A null user returns null before any key is built. owner must be non-null, because its id
        // is read for the key.
        if (user != null) {
            // The key combines the viewer's id, the viewed user's id, timeline and paging, so
            // different viewers of the same user get separate entries.
            final int key = generateCacheKey(owner.getUserId(), user.getUserId(), timeline, startIndex, resultSize);
            messageList = getCachedValue(key);
            if (messageList == null) {
                final TaplerService client = getClient();
                messageList = client.getUserMessages(owner, user, timeline, startIndex, resultSize);
                if (messageList != null && messageList.size() > 0) {
                    cacheValue(key, messageList);
                }
            }
        }
        return messageList;
    }

    @Override
    public List<TaplerMessage> getUserFollowingMessages(TaplerOwner owner, TaplerUser user, long timeline,
            int startIndex, int resultSize) {
        List<TaplerMessage> messageList = null;
        if (user != null) {
            // Same key layout as getUserMessages. The method-name part of the key keeps the two
            // lists from sharing entries.
            final int key = generateCacheKey(owner.getUserId(), user.getUserId(), timeline, startIndex,
                    resultSize);
            messageList = getCachedValue(key);
            if (messageList == null) {
                final TaplerService client = getClient();
                messageList = client.getUserFollowingMessages(owner, user, timeline, startIndex, resultSize);
                if (messageList != null && messageList.size() > 0) {
                    cacheValue(key, messageList);
                }
            }
        }
        return messageList;
    }

    @Override
    public List<TaplerMessage> getAllMessages(TaplerOwner owner, long timeline, int startIndex, int resultSize) {
        // owner must be non-null. The key uses the owner's id, timeline and paging.
        final int key = generateCacheKey(owner.getUserId(), timeline, startIndex, resultSize);
        List<TaplerMessage> messageList = getCachedValue(key);
        if (messageList == null) {
            final TaplerService client = getClient();
            messageList = client.getAllMessages(owner, timeline, startIndex, resultSize);
            if (messageList != null && messageList.size() > 0) {
                // Stored with the 5-second duration instead of the 60-second default used by every
                // other cached call in this class.
                cacheValue(key, messageList, ALL_MESSAGE_CACHE_DURATION);
            }
        }
        return messageList;
    }

    @Override
    public TaplerAward followFriend(TaplerOwner owner, TaplerUser user) {
        final TaplerService client = getClient();
        // Follow and unfollow forward directly. Cached message lists stay as they are until their
        // keys expire.
        TaplerAward taplerAward = client.followFriend(owner, user);
        return taplerAward;
    }

    @Override
    public boolean unfollowFriend(TaplerOwner owner, TaplerUser user) {
        final TaplerService client = getClient();
        return client.unfollowFriend(owner, user);
    }

    @Override
    public TaplerOwner signUp(TaplerOwner owner, TaplerCredential credential) {
        // Account calls do no caching and clear no entries, so a profile list stored by
        // getProfiles may outlive a sign-up until it expires.
        final TaplerService client = getClient();
        TaplerOwner taplerOwner = client.signUp(owner, credential);
        return taplerOwner;
    }

    @Override
    public TaplerOwner signUp(String deviceId, boolean createNew) {
        final TaplerService client = getClient();
        TaplerOwner taplerOwner = client.signUp(deviceId, createNew);
        return taplerOwner;
    }

    @Override
    public TaplerOwner signIn(String deviceId, String userId) {
        final TaplerService client = getClient();
        TaplerOwner taplerOwner = client.signIn(deviceId, userId);
        return taplerOwner;
    }

    @Override
    public TaplerOwner signIn(String deviceId, String email, String password) {
        final TaplerService client = getClient();
        TaplerOwner taplerOwner = client.signIn(deviceId, email, password);
        return taplerOwner;
    }

    @Override
    public void signOut(TaplerOwner owner) {
        final TaplerService client = getClient();
        client.signOut(owner);
    }

    @Override
    public List<TaplerOwner> getProfiles(String deviceId) {
        // A null deviceId is appended as "null", so it gets its own key, and only non-empty
        // profile lists are stored.
        final int key = generateCacheKey(deviceId);
        List<TaplerOwner> ownerList = getCachedValue(key);
        if (ownerList == null) {
            final TaplerService client = getClient();
            ownerList = client.getProfiles(deviceId);
            if (ownerList != null && ownerList.size() > 0) {
                cacheValue(key, ownerList);
            }
        }
        return ownerList;
    }

    @Override
    public TaplerAward postMessage(TaplerOwner owner, TaplerMessage message) {
        final TaplerService client = getClient();
        // Posting a message leaves cached timelines in place. getAllMessages entries last only 5
        // seconds, the others 60.
        TaplerAward taplerAward = client.postMessage(owner, message);
        return taplerAward;
    }

    @Override
    public TaplerOwner updateProfile(TaplerOwner owner) {
        final TaplerService client = getClient();
        // Profile and password changes are forwarded without clearing any cache entry.
        TaplerOwner taplerOwner = client.updateProfile(owner);
        return taplerOwner;
    }

    @Override
    public TaplerOwner changePassword(TaplerOwner owner, String oldPassword, String newPassword) {
        final TaplerService client = getClient();
        TaplerOwner taplerOwner = client.changePassword(owner, oldPassword, newPassword);
        return taplerOwner;
    }

    @Override
    public List<TaplerUser> searchUsers(String query, int startIndex, int resultSize) {
        // Each distinct query, start index and page size forms its own key. Empty results are not
        // stored.
        final int key = generateCacheKey(query, startIndex, resultSize);
        List<TaplerUser> searchResult = getCachedValue(key);
        if (searchResult == null) {
            final TaplerService client = getClient();
            searchResult = client.searchUsers(query, startIndex, resultSize);
            if (searchResult != null && searchResult.size() > 0) {
                cacheValue(key, searchResult);
            }
        }
        return searchResult;
    }

    @Override
    public boolean checkEmail(String email) {
        boolean isExist = false;
        final TaplerService client = getClient();
        // TextUtils.isEmpty is true for null or "", and then false is returned without a call. The
        // client above is used only for a non-empty email.
        if (!TextUtils.isEmpty(email)) {
            isExist = client.checkEmail(email);
        }
        return isExist;
    }

    @Override
    public boolean checkUserName(String userName) {
        boolean isExist = false;
        // A null or empty userName reports false without contacting the service.
        if (!TextUtils.isEmpty(userName)) {
            final TaplerService client = getClient();
            isExist = client.checkUserName(userName);
        }
        return isExist;
    }

    @Override
    public boolean requestRecoveryMail(String email) {
        boolean isValid = false;
        // Only a non-empty email triggers the recovery request. Otherwise the result stays false.
        if (!TextUtils.isEmpty(email)) {
            final TaplerService client = getClient();
            isValid = client.requestRecoveryMail(email);
        }
        return isValid;
    }
}
