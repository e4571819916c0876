/*
 * Loads the ranking items of one leaderboard on a background task and reports the result to a
 * listener. loadRankingList runs a LoadTask that reads the first page of online rankings for the
 * global model, or the local rankings for the local model. loadMoreRankingList fetches later pages
 * synchronously with the everyone filter. mIsLoading is set when the task starts and cleared when
 * it ends or is cancelled. It blocks a second load while one is running, and mIsSuccess keeps the
 * outcome of the last finished load.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameRankingItem;
import com.dormerex.services.game.LeaderboardService;
import com.dormerex.sdk.game.adapter.RankListAdapter.LeaderboardModel;
import com.dormerex.sdk.game.view.AutoLoadAdapter;

import java.util.List;

/**
 * Load rankings for users of LeaderBoard list The client just show the result.
 */
public class RankingListManager {
    private final String mLeaderboardId;
    private final LeaderboardModel mLeaderboardModel;

    private boolean mIsLoading;
    private boolean mIsSuccess;
    private LoadListListener<GameRankingItem> mRankingListener;
    private LoadTask mLoadTask;

    public RankingListManager(String leaderboardId, LeaderboardModel leaderboardModel) {
        this.mLeaderboardId = leaderboardId;
        this.mLeaderboardModel = leaderboardModel;
    }

    public void loadRankingList() {
        // mIsLoading is set in onPreExecute, which runs inside execute on the calling thread, so a
        // second call is ignored until the first task finishes or is cancelled.
        if (!mIsLoading) {
            mLoadTask = new LoadTask();
            mLoadTask.execute();
        }
    }

    public void setLoadListener(LoadListListener<GameRankingItem> loadListener) {
        this.mRankingListener = loadListener;
    }

    /**
     * Blocks the calling thread for the online call; the task's global branch calls it with
     * startIndex 0 and AutoLoadAdapter.APP_COUNT_PER_PAGE as the size.
     */
    public List<GameRankingItem> loadMoreRankingList(int startIndex, int size) {
        return LeaderboardCenter.getOnlineRankings(mLeaderboardId, LeaderboardService.SORT_FILTER_EVERYONE, startIndex, size);
    }

    private class LoadTask extends AsyncTask<Void, Void, List<GameRankingItem>> {

        @Override
        protected List<GameRankingItem> doInBackground(Void... params) {
            // Stays null for a model that is neither global nor local, and onPostExecute reports
            // that as ServerError.
            List<GameRankingItem> rankingList = null;
            if (mLeaderboardModel == LeaderboardModel.global) {
                rankingList = loadMoreRankingList(0, AutoLoadAdapter.APP_COUNT_PER_PAGE);
            } else if (mLeaderboardModel == LeaderboardModel.local) {
                rankingList = LeaderboardCenter.getLocalRankings(mLeaderboardId);
            }
            return rankingList;
        }

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            if (mRankingListener != null) {
                mRankingListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            mIsLoading = false;
            mLoadTask = null;
            if (mRankingListener != null) {
                mRankingListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<GameRankingItem> result) {
            mIsLoading = false;
            // Both end callbacks drop the finished task, so a later loadRankingList builds a new
            // one.
            mLoadTask = null;
            if (mRankingListener != null) {
                if (result == null) {
                    mIsSuccess = false;
                    mRankingListener.onLoadComplete(result, LoadState.ServerError);
                } else if (result.size() == 0) {
                    mIsSuccess = false;
                    mRankingListener.onLoadComplete(result, LoadState.NoData);
                } else {
                    mIsSuccess = true;
                    mRankingListener.onLoadComplete(result, LoadState.Success);
                }
            }
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public String getLeaderboardId() {
        return mLeaderboardId;
    }

}
