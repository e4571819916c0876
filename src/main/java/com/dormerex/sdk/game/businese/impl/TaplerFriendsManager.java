package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.model.TaplerFriend;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;

import java.util.List;

/**
 * This is a super class for FollowsManager and the FollowersManager, which communicates with TaplerServiceManager to get the followers or followings. Just like the remote server returns what was
 * requested, The client just show the result.
 */
public abstract class TaplerFriendsManager extends AbstractTaplerManager<TaplerFriend> {

    public TaplerFriendsManager(Context context) {
        super(context);
    }

    /**
     * The generic paging call of the base class is routed to loadTaplerFriends, so subclasses
     * implement only that.
     */
    @Override
    public List<TaplerFriend> loadMessage(int startIndex, int count) {
        return loadTaplerFriends(startIndex, count);
    }

    /**
     * The load callbacks are empty here and are inherited unchanged by FollowsManager and
     * FollowersManager.
     */
    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<TaplerFriend> resultList) {

    }

    /**
     * load the information of followers or followings.
     * 
     * @param from
     * @param count
     * @return
     */
    abstract public List<TaplerFriend> loadTaplerFriends(int from, int count);
}
