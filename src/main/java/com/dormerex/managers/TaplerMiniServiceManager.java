/*
 * Gives the app one shared, caching front for the mini Tapler web service by forwarding each call
 * to a TaplerMiniServiceClient. initMini must run before getInstance, and it builds the client
 * before handing it to the manager. Read calls for badges, followings, followers, profiles and
 * user searches first look up a key built by generateCacheKey. On a miss they fetch from the
 * client and store the result, and it expires after 60 seconds through the base class's expiration
 * handler. Sign-up, sign-in, profile changes and existence checks go straight to the client
 * without touching the cache.
 */
package com.dormerex.managers;

import android.content.Context;
import android.text.TextUtils;

import com.dormerex.cache.BasicCacheManager;
import com.dormerex.cache.CacheManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.tapler.TaplerMiniService;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.services.tapler.TaplerNotFoundException;

import java.util.List;

public class TaplerMiniServiceManager extends WebServiceManager<TaplerMiniServiceClient> implements TaplerMiniService {

    private static TaplerMiniServiceManager sInstance;

    /**
     * Initialize singleton instance of TaplerMiniServiceManager and TaplerMiniServiceClient.
     * 
     * @param apiKey
     * @param apiSecret
     * @return
     */
    public static final synchronized TaplerMiniServiceManager initMini(Context context, String apiKey, String apiSecret) {
        // Only the first call creates the client and the manager. Later calls return the existing
        // instance and ignore their context, apiKey and apiSecret. Because the method is static
        // synchronized, two threads racing on the first call cannot build two instances.
        if (sInstance == null) {
            // The client singleton has to be configured before getMiniInstace is read on the next
            // line, so that the manager wraps the initialized client.
            TaplerMiniServiceClient.initMini(apiKey, apiSecret);
            // The base class creates its expiration Handler with no Looper argument. This call
            // must therefore run on a thread that has a Looper, and expiry removals later run on
            // that same thread. This manager gets its own BasicCacheManager.
            sInstance = new TaplerMiniServiceManager(context, new BasicCacheManager<Object>(), TaplerMiniServiceClient
                    .getMiniInstace());
        }
        return sInstance;
    }

    /**
     * Gets instance of TaplerMiniServiceManager. Must initialize via {@link #initMini(Context,String,String)}.
     * 
     * @return
     */
    public static final synchronized TaplerMiniServiceManager getInstance() {
        if (sInstance == null) {
            // Calling getInstance before initMini fails fast here instead of returning null.
            throw new IllegalStateException("TaplerMiniServiceManager not initialized.");
        }
        return sInstance;
    }

    private TaplerMiniServiceManager(Context base, CacheManager<Object> cacheManager, TaplerMiniServiceClient client) {
        super(base, cacheManager, client);
    }

    @Override
    public List<TaplerBadge> getBadges(long timestamp) {
        // The key is the CRC32 of UTF-8 text made of the method name read at a fixed call-stack
        // depth, then "(", then each argument followed by a comma, then ")". A timestamp of 5
        // gives the text name + "(5,)".
        final int key = generateCacheKey(timestamp);
        // Every getCachedValue call, hit or miss, reschedules this key's removal for 60 seconds
        // from now, so repeated reads keep an entry alive.
        List<TaplerBadge> badgeList = getCachedValue(key);
        if (badgeList == null) {
            TaplerMiniService client = getClient();
            badgeList = client.getBadges(timestamp);
            // Any non-null list is cached here, even an empty one. The other list calls in this
            // class skip empty results.
            if (badgeList != null) {
                cacheValue(key, badgeList);
            }
        }
        return badgeList;
    }

    @Override
    public List<TaplerFriend> getUserFollowings(TaplerUser user, int startIndex, int resultSize) {
        // user must be non-null, since getUserId is called on it. Paging values are part of the
        // key, so user 7 with (0, 20) and (20, 20) are cached as separate pages.
        final int key = generateCacheKey(user.getUserId(), startIndex, resultSize);
        List<TaplerFriend> friendList = getCachedValue(key);
        if (friendList == null) {
            TaplerMiniService client = getClient();
            friendList = client.getUserFollowings(user, startIndex, resultSize);
            // An empty page is not stored, so asking for it again goes back to the client.
            if (friendList != null && friendList.size() > 0) {
                cacheValue(key, friendList);
            }
        }
        return friendList;
    }

    @Override
    public List<TaplerFriend> getUserFollowers(TaplerUser user, int startIndex, int resultSize) {
        // Same key layout as getUserFollowings: user id, start index and page size.
        final int key = generateCacheKey(user.getUserId(), startIndex, resultSize);
        List<TaplerFriend> friendList = getCachedValue(key);
        if (friendList == null) {
            TaplerMiniService client = getClient();
            friendList = client.getUserFollowers(user, startIndex, resultSize);
            if (friendList != null && friendList.size() > 0) {
                cacheValue(key, friendList);
            }
        }
        return friendList;
    }

    @Override
    public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user) {
        TaplerUser taplerUser = null;
        // A null user yields null without a service call. Detail lookups are never cached, so each
        // call reaches the client.
        if (user != null) {
            TaplerMiniService client = getClient();
            taplerUser = client.getUserDetail(owner, user);
        }
        return taplerUser;
    }

    @Override
    public TaplerUser getUserDetail(TaplerOwner owner, String userName) throws TaplerNotFoundException {
        TaplerUser taplerUser = null;
        // A null userName returns null. A TaplerNotFoundException thrown by the client propagates
        // to the caller unchanged.
        if (userName != null) {
            TaplerMiniService client = getClient();
            taplerUser = client.getUserDetail(owner, userName);
        }
        return taplerUser;
    }

    @Override
    public TaplerOwner signUp(TaplerOwner owner, TaplerCredential credential) {
        // Account calls forward directly and do not clear any cache entry. A profile list cached
        // by getProfiles for the device can therefore be returned until it expires.
        final TaplerMiniService client = getClient();
        TaplerOwner taplerOwner = client.signUp(owner, credential);
        return taplerOwner;
    }

    @Override
    public TaplerOwner signUp(String deviceId, boolean createNew) {
        final TaplerMiniService client = getClient();
        TaplerOwner taplerOwner = client.signUp(deviceId, createNew);
        return taplerOwner;
    }

    @Override
    public TaplerOwner signIn(String deviceId, String userId) {
        final TaplerMiniService client = getClient();
        TaplerOwner taplerOwner = client.signIn(deviceId, userId);
        return taplerOwner;
    }

    @Override
    public TaplerOwner signIn(String deviceId, String email, String password) {
        final TaplerMiniService client = getClient();
        TaplerOwner taplerOwner = client.signIn(deviceId, email, password);
        return taplerOwner;
    }

    @Override
    public void signOut(TaplerOwner owner) {
        final TaplerMiniService client = getClient();
        client.signOut(owner);
    }

    @Override
    public List<TaplerOwner> getProfiles(String deviceId) {
        // A null deviceId is appended as the text "null", so it still gets a key of its own.
        final int key = generateCacheKey(deviceId);
        List<TaplerOwner> ownerList = getCachedValue(key);
        if (ownerList == null) {
            final TaplerMiniService client = getClient();
            ownerList = client.getProfiles(deviceId);
            if (ownerList != null && ownerList.size() > 0) {
                cacheValue(key, ownerList);
            }
        }
        return ownerList;
    }

    @Override
    public TaplerOwner updateProfile(TaplerOwner owner) {
        final TaplerMiniService client = getClient();
        TaplerOwner taplerOwner = client.updateProfile(owner);
        return taplerOwner;
    }

    @Override
    public TaplerOwner changePassword(TaplerOwner owner, String oldPassword, String newPassword) {
        final TaplerMiniService client = getClient();
        TaplerOwner taplerOwner = client.changePassword(owner, oldPassword, newPassword);
        return taplerOwner;
    }

    @Override
    public List<TaplerUser> searchUsers(String query, int startIndex, int resultSize) {
        // The query text itself goes into the key, so each distinct query and page is cached
        // separately for 60 seconds.
        final int key = generateCacheKey(query, startIndex, resultSize);
        List<TaplerUser> searchResult = getCachedValue(key);
        if (searchResult == null) {
            final TaplerMiniService client = getClient();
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
        final TaplerMiniService client = getClient();
        // TextUtils.isEmpty treats both null and "" as empty. In that case false is returned
        // without asking the service. The client fetched above is used only when the email is
        // non-empty.
        if (!TextUtils.isEmpty(email)) {
            isExist = client.checkEmail(email);
        }
        return isExist;
    }

    @Override
    public boolean checkUserName(String userName) {
        boolean isExist = false;
        // An empty or null userName reports false without a service call.
        if (!TextUtils.isEmpty(userName)) {
            final TaplerMiniService client = getClient();
            isExist = client.checkUserName(userName);
        }
        return isExist;
    }

    @Override
    public boolean requestRecoveryMail(String email) {
        boolean isValid = false;
        // Only a non-empty email is sent. Otherwise the result stays false.
        if (!TextUtils.isEmpty(email)) {
            final TaplerMiniService client = getClient();
            isValid = client.requestRecoveryMail(email);
        }
        return isValid;
    }
}
