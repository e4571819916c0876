package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows Manager, whose responsibility is load followings and return result. It communicates with TaplerServiceManager to get the followings. Just like the remote server returns what was requested,
 * The client just show the result.
 */
public class FollowsManager extends TaplerFriendsManager {
    private final TaplerUser mTaplerUser;

    /**
     * Default Constructor
     * 
     * @param context
     * @param taplerUser
     */
    public FollowsManager(Context context, TaplerUser taplerUser) {
        super(context);
        mTaplerUser = taplerUser;
    }

    @Override
    public List<TaplerFriend> loadTaplerFriends(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        List<TaplerFriend> followList = new ArrayList<TaplerFriend>();
        if (mTaplerUser != null) {
            // The service result replaces the empty list as it is, with startIndex and count
            // passed unchanged.
            followList = serviceManager.getUserFollowings(mTaplerUser, startIndex, count);
        }
        return followList;
    }

}
