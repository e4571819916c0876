package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.businese.AbstractTaplerManager;

import java.util.List;

/**
 * Search user by using keywords and load the result. Just like the remote server returns what was requested, the client just shows the result.
 */
public class TaplerSearchManager extends AbstractTaplerManager<TaplerUser> {
    private final String mKeyword;

    public TaplerSearchManager(Context context, String keyword) {
        super(context);
        mKeyword = keyword;
    }

    @Override
    public List<TaplerUser> loadMessage(int startIndex, int count) {
        TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
        // The keyword and paging go to the service unchanged, with no trimming or emptiness check,
        // so an empty keyword is sent as it is.
        return taplerServiceManager.searchUsers(mKeyword, startIndex, count);
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<TaplerUser> resultList) {

    }
}
