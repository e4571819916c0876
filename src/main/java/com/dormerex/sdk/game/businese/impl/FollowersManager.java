package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Follower Manager, whose responsibility is load followers and return result. It communicates with TaplerServiceManager to get the followers. Just like the remote server returns what was requested,
 * The client just show the result.
 */
public class FollowersManager extends TaplerFriendsManager {
    private final TaplerUser mTaplerUser;

    /**
     * Default Constructor
     * 
     * @param context
     * @param taplerUser
     */
    public FollowersManager(Context context, TaplerUser taplerUser) {
        super(context);
        mTaplerUser = taplerUser;
    }

    @Override
    public List<TaplerFriend> loadTaplerFriends(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        List<TaplerFriend> followerList = new ArrayList<TaplerFriend>();
        // Without a user the method returns an empty list instead of calling the service, so
        // callers see no followers rather than null.
        if (mTaplerUser != null) {
            // The service result replaces the empty list as it is, so whatever the service returns
            // reaches the caller.
            followerList = serviceManager.getUserFollowers(mTaplerUser, startIndex, count);
        }
        return followerList;
    }
}
