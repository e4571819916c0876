/*
 * Pages through app search results for one fixed keyword: each loadApps call asks the shared
 * MarketServiceManager for count results starting at startIndex, and the load lifecycle hooks are
 * left empty, so nothing else happens around a load.
 */
package com.dormerex.sdk.game.businese.impl;

import android.content.Context;

import com.dormerex.managers.MarketServiceManager;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.game.businese.AbstractAppsManager;

import java.util.List;

/**
 * Search Apps By Using Keywords
 */
public class AppSearchManager extends AbstractAppsManager{
    private final String mSearchString;

    /**
     * Default Constructor
     * @param context
     * @param searchName
     */
    public AppSearchManager(Context context, String searchName){
        // Only the keyword is used by loadApps, so the four other base-class arguments are passed
        // as null.
        super(context, null, null, null, null);
        mSearchString = searchName;
    }

    @Override
    public List<RemoteAppInfo> loadApps(int startIndex, int count) {
        MarketServiceManager serviceManager = MarketServiceManager.getInstance();
        return serviceManager.search(mSearchString, startIndex, count);
    }

    @Override
    public void onLoadBegin() {

    }

    @Override
    public void onLoadCancel() {

    }

    @Override
    public void onLoadComplete(List<RemoteAppInfo> resultList) {

    }
}
