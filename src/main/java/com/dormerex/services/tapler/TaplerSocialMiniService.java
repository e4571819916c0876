/*
 * Declares the read-only social queries and the REST path segments and follow-kind strings that go
 * with them. A user's detail can be fetched from a user object or by user name, and only the name
 * lookup declares TaplerNotFoundException. Followers and followings are paged by offset and limit,
 * and badges are filtered by a last-modify timestamp.
 */
package com.dormerex.services.tapler;

import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;

import java.util.List;

public interface TaplerSocialMiniService {
    public static final String PATH_API_TAPLERS_SOCIALS = "socials";
    public static final String PATH_API_FOLLOWINGS = "followings";
    public static final String PATH_API_FOLLOWERS = "followers";
    public static final String PATH_API_BADGES = "badges";

    public static final String PATH_API_UNFOLLOWINGS = "unfollowings";

    public static final String TAPLER_FOLLOW_KIND_UNFOLLOW = "unfollow";
    public static final String TAPLER_FOLLOW_KIND_FOLLOW = "follow";

    public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser user);

    /**
     * The user object overload declares no checked exception, so only this name lookup makes
     * callers handle the not-found case.
     */
    public TaplerUser getUserDetail(TaplerOwner owner, String userName) throws TaplerNotFoundException;

    public List<TaplerFriend> getUserFollowers(TaplerUser user, int offset, int limit);

    public List<TaplerFriend> getUserFollowings(TaplerUser user, int offset, int limit);

    public List<TaplerBadge> getBadges(long lastModifyDate);
}
