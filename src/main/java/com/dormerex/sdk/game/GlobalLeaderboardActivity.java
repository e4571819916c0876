/*
 * Shows the global ranking for one leaderboard passed in the launching intent. onCreate reads the
 * leaderboard, binds the views and creates a global-mode RankingListManager that reports to
 * mLoadListListener. A successful load builds a RankListAdapter around the same manager, so the
 * auto-loading list can fetch further rows through it. onResume retries a load that neither
 * succeeded nor is running, and onDestroy detaches the listener. Tapping a row opens the ranked
 * user's profile, and key presses go to RankListActivityView.INSTANCE.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.adapter.RankListAdapter;
import com.dormerex.sdk.game.businese.impl.RankingListManager;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;

import java.util.List;

public class GlobalLeaderboardActivity extends BaseActivity {

	private RankListAdapter mAdapter;
	private GameLeaderboard mLeaderboard;
	private RankingListManager mRankingListManager;
	private AutoLoadListView mGlobalLeaderboardListView;
	private TextView mNoScoresView;
	private ProgressBar mLoadingProgress;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This extra must be present, because startLoadRankingItem and fillGlobalLeaderboardList
		// both read its leaderboard id.
		mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra(GameIntent.EXTRA_LEADERBOARD);
		setContentView("dormerex_global_leaderboard");
		initContentView();
		// Runs after initContentView because the listener callbacks update the progress bar and
		// the message view.
		startLoadRankingItem(mLeaderboard);
	}

	protected void onResume() {
		// Only a load that ended without success and is not in flight is retried. The listener is
		// set again first so that its results reach this activity.
		if (mRankingListManager != null && !mRankingListManager.isSuccess()
				&& !mRankingListManager.isLoading()) {
			mRankingListManager.setLoadListener(mLoadListListener);
			mRankingListManager.loadRankingList();
		}
		super.onResume();
	}

	private void initContentView() {
		mGlobalLeaderboardListView = (AutoLoadListView) findViewByName("global_leaderboard");
		mGlobalLeaderboardListView.setOnItemClickListener(mItemClickListener);
		mNoScoresView = (TextView) findViewByName("no_scores");
		mLoadingProgress = (ProgressBar) findViewByName("loading_bar");
	}
	
	private void startLoadRankingItem(GameLeaderboard gameLeaderboard) {
		mRankingListManager = new RankingListManager(gameLeaderboard.getLeaderboardId(), RankListAdapter.LeaderboardModel.global);
		mRankingListManager.setLoadListener(mLoadListListener);
		mRankingListManager.loadRankingList();
	}

	private void fillGlobalLeaderboardList(List<GameRankingItem> rankingList) {
		// The loading layout, the retry layout and the id of retry_btn inside it are handed to the
		// list before its adapter is set.
		mGlobalLeaderboardListView.addLoadingView(findLayoutIdByName("dormerex_loading_view")); 
		mGlobalLeaderboardListView.addRetryView(findLayoutIdByName("dormerex_retry_item"),findViewIdByName("retry_btn"));
		// Passing mRankingListManager lets the adapter draw further rows from the same manager
		// that produced rankingList. The local screens pass null here instead.
		mAdapter = new RankListAdapter(this, ImageManager.getInstance(), mLeaderboard.getLeaderboardId(), RankListAdapter.LeaderboardModel.global, rankingList, mRankingListManager);
		mGlobalLeaderboardListView.setAdapter(mAdapter);
	}

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			GameRankingItem rankingItem = mAdapter.getItem(position);
			TaplerUser friend = rankingItem.getUser();
			// Rows whose ranking item has no user do nothing when tapped.
			if (friend != null) {
				Intent intent = new Intent(getBaseContext(),
						FriendProfileActivity.class);
				// The profile is addressed by a Tapler URI built from the nickname, and the user
				// id is sent as the taplerFriend extra.
				intent.setData(TaplerMessageParser.formatTaplerUri(friend.getNickName()
						.toString()));
				intent.putExtra("taplerFriend",
						friend.getUserId());
				// CLEAR_TOP reuses a FriendProfileActivity already in the task and finishes the
				// activities above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	};

	private final LoadListListener<GameRankingItem> mLoadListListener = new LoadListListener<GameRankingItem>() {
		@Override
		public void onLoadBegin() {
			mLoadingProgress.setVisibility(View.VISIBLE);
			mNoScoresView.setVisibility(View.GONE);
		}

		@Override
		public void onLoadComplete(List<GameRankingItem> resultList, LoadState loadState) {
			mLoadingProgress.setVisibility(View.GONE);
			// Any state other than Success, ServerError or NoData only hides the progress bar.
			if(LoadState.Success.equals(loadState)){
				fillGlobalLeaderboardList(resultList);
			}else if(LoadState.ServerError.equals(loadState)){
				mNoScoresView.setText(getText("dormerex_load_fail"));
				mNoScoresView.setVisibility(View.VISIBLE);
			}else if(LoadState.NoData.equals(loadState)){
				mNoScoresView.setText(getText("dormerex_no_scores"));
				mNoScoresView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void onLoadCancel() {
		}
	};

	protected void onDestroy() {
	    // Detaching keeps a load that finishes after destruction from calling into this activity.
	    mRankingListManager.setLoadListener(null);
	    super.onDestroy();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Key presses are not handled here. Each one goes to RankListActivityView.INSTANCE, and
		// its result is returned.
		return RankListActivityView.INSTANCE.onKeyDown(keyCode, event);
	}
}
