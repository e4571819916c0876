/*
 * Supplies one page of messages from the users that the given user follows, requested as the
 * currently signed-in owner, to the paging base class that calls loadMessage; the load lifecycle
 * hooks do nothing.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;

import java.util.Date;
import java.util.List;

/**
 * Load all news of tapler. Just like the remote server returns what was requested, The client just shows the result.
 */
public class TaplerAllNewsManager extends AbstractTaplerManager<TaplerMessage> {
    private final TaplerUser mTaplerUser;

    public TaplerAllNewsManager(Context context, TaplerUser taplerUser) {
        super(context);
        mTaplerUser = taplerUser;
    }

    @Override
    public List<TaplerMessage> loadMessage(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrenUser();
        // Each page request passes the current time in milliseconds, taken fresh on every call,
        // together with startIndex and count.
        return serviceManager.getUserFollowingMessages(owner, mTaplerUser, new Date().getTime(), startIndex, count);
    }

    @Override
    public void onLoadBegin() {
    }

    @Override
    public void onLoadCancel() {
    }

    @Override
    public void onLoadComplete(List<TaplerMessage> resultList) {
    }
}
