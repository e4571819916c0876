/*
 * Supplies one page of the given user's messages, requested as the currently signed-in owner, to
 * the paging base class that calls loadMessage; the load lifecycle hooks do nothing.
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
 * Load news of the given tapler user. Just like the remote server returns what was requested, The client just shows the result.
 */
public class TaplerOwnerNewsManager extends AbstractTaplerManager<TaplerMessage> {
    private final TaplerUser mTaplerOwner;

    public TaplerOwnerNewsManager(Context context, TaplerUser taplerOwner) {
        super(context);
        mTaplerOwner = taplerOwner;
    }

    @Override
    public List<TaplerMessage> loadMessage(int startIndex, int count) {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrenUser();
        // Each page request passes the time of the call in milliseconds, taken fresh by new
        // Date().getTime(), together with startIndex and count.
        return serviceManager.getUserMessages(owner, mTaplerOwner, new Date().getTime(), startIndex, count);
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
