/*
 * Shows the local ranking for one leaderboard passed in the launching intent, under a title that
 * names that leaderboard. onCreate reads the leaderboard, binds the title, list, message view and
 * progress bar, and then starts a local-mode RankingListManager that reports to mLoadListListener.
 * On success the list gets a RankListAdapter with no manager and with more data turned off, so one
 * fixed set of rows is shown. Server errors and empty results show a message instead. onResume
 * retries a load that failed and is not running, and onDestroy detaches the listener.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.sdk.game.adapter.RankListAdapter;
import com.dormerex.sdk.game.businese.impl.RankingListManager;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.util.ImageManager;

import java.util.List;

public class LocalRankActivity
  extends BaseActivity
{
  private ListView mLocalLeaderboardListView;

  private TextView mLeaderboardName;

  private ProgressBar mLoadingProgress;

  private TextView mNoScoresView;

  private GameLeaderboard mLeaderboard;

  private RankingListManager mRankingListManager;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
    {
    super.onCreate(savedInstanceState);
    // Must be read before initContentView, which builds the title from its display text.
    mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra(GameIntent.EXTRA_LEADERBOARD);
    setContentView("dormerex_local_leaderboard");
    initContentView();
    // Runs after the views are bound, because the listener callbacks update them.
    startLoadRankingItem(mLeaderboard);
    }

  private void initContentView()
    {
    mLeaderboardName = (TextView) findViewByName("leaderboard_name");
    // The title is the localized label, a spaced hyphen, then the display text. A label "Local"
    // with display text "Speed Run" gives "Local - Speed Run".
    mLeaderboardName.setText(getText("dormerex_local_leaderboard") + " - " + mLeaderboard.getDisplayText());
    mLocalLeaderboardListView =
        (ListView) findViewByName("local_leaderboard");
    mNoScoresView = (TextView) findViewByName("no_scores");
    mLoadingProgress = (ProgressBar) findViewByName("loading_bar");
    }

  protected void onResume()
    {
    super.onResume();
    // Only a load that ended without success and is not in progress is retried. The listener is
    // reattached so that the results reach this activity.
    if(mRankingListManager !=null && !mRankingListManager.isSuccess() && !mRankingListManager.isLoading()){
      mRankingListManager.setLoadListener(mLoadListListener);
      mRankingListManager.loadRankingList();
    }
    }

  private void startLoadRankingItem(GameLeaderboard gameLeaderboard)
    {
    mRankingListManager = new RankingListManager(gameLeaderboard.getLeaderboardId(), RankListAdapter.LeaderboardModel.local);
    mRankingListManager.setLoadListener(mLoadListListener);
    mRankingListManager.loadRankingList();
    }

  private void initLocalLeaderboardList(List<GameRankingItem> rankingList)
    {
    RankListAdapter adapter =
        new RankListAdapter(this, ImageManager.getInstance(), mLeaderboard.getLeaderboardId(), RankListAdapter.LeaderboardModel.local, rankingList,null);
    adapter.setHasMoreData(false);
    mLocalLeaderboardListView.setAdapter(adapter);
    }

  private final LoadListListener<GameRankingItem> mLoadListListener =
      new LoadListListener<GameRankingItem>()
        {
        @Override
        public void onLoadBegin()
          {
          mLoadingProgress.setVisibility(View.VISIBLE);
          mNoScoresView.setVisibility(View.GONE);
          }

        @Override
        public void onLoadComplete(List<GameRankingItem> resultList, LoadState loadState)
          {
          // Hidden for every outcome. Any state other than Success, ServerError or NoData leaves
          // both the list and the message unchanged.
          mLoadingProgress.setVisibility(View.GONE);
          if(LoadState.Success.equals(loadState)){
            initLocalLeaderboardList(resultList);
          }else if(LoadState.ServerError.equals(loadState)){
            mNoScoresView.setText(getText("dormerex_load_fail"));
            mNoScoresView.setVisibility(View.VISIBLE);
          }else if(LoadState.NoData.equals(loadState)){
            mNoScoresView.setText(getText("dormerex_no_scores"));
            mNoScoresView.setVisibility(View.VISIBLE);
          }
          }
        @Override
        public void onLoadCancel()
          {
          }
        };
  protected void onDestroy()
    {
    // Cleared so a load that completes after destruction does not touch this activity.
    mRankingListManager.setLoadListener(null);
    super.onDestroy();
    }
  }
