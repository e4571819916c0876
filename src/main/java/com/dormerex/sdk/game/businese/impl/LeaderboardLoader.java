/*
 * Loads a game's leaderboards off the main thread and reports the outcome to an optional listener.
 * loadLeaderboards starts a new AsyncTask for the stored package name. The task first asks for
 * online leaderboards and, when that gives null or an empty list, takes the local ones instead.
 * The task's callbacks read the listener when they run, so set it before loadLeaderboards if it
 * should receive onLoadBegin.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameLeaderboard;

import java.util.List;

/**
 * Load the leaderboard list, falling back to the local leaderboards when no online leaderboards are available. Just like the remote server returns what was
 * requested, The client just show the result.
 */
public class LeaderboardLoader {
    private final String mPackageName;
    /**
     * Optional: every callback checks it for null, so loading without a listener still runs but
     * reports nothing.
     */
    private LoadListListener<GameLeaderboard> mLoadListListener;

    /**
     * default constructor
     * 
     * @param packageName
     */
    public LeaderboardLoader(String packageName) {
        mPackageName = packageName;
    }

    /**
     * load the GameLeaderboards in the background
     */
    public void loadLeaderboards() {
        // A fresh task is built on every call because an AsyncTask instance can be executed only
        // once, so repeated calls each start their own load.
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(mPackageName);
    }

    /**
     * set the LoadListener to Process Loading Status
     * 
     * @param loadListListener
     */
    public void setLoadListListener(LoadListListener<GameLeaderboard> loadListListener) {
        this.mLoadListListener = loadListListener;
    }

    private class DownloadTask extends AsyncTask<String, Void, List<GameLeaderboard>> {

        @Override
        protected List<GameLeaderboard> doInBackground(String... stringArgs) {
            String packageName = stringArgs[0];
            List<GameLeaderboard> leaderboardList = LeaderboardCenter.getOnlineLeaderboards(packageName);
            // Example: if the online call returns an empty list, the local leaderboards are used
            // instead; if those are also empty, onPostExecute reports NoData, and if they are
            // null, it reports ServerError.
            if (leaderboardList == null || leaderboardList.size() == 0) {
                leaderboardList = LeaderboardCenter.getLocalLeaderboards();
            }
            return leaderboardList;
        }

        @Override
        protected void onPreExecute() {
            if (mLoadListListener != null) {
                mLoadListListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (mLoadListListener != null) {
                mLoadListListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<GameLeaderboard> result) {
            if (mLoadListListener != null) {
                if (result == null) {
                    mLoadListListener.onLoadComplete(result, LoadState.ServerError);
                } else if (result.size() == 0) {
                    mLoadListListener.onLoadComplete(result, LoadState.NoData);
                } else {
                    mLoadListListener.onLoadComplete(result, LoadState.Success);
                }
            }
        }
    }
}
