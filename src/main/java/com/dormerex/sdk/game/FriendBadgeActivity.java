/*
 * Shows a friend's earned badges in a grid once the shared TaplerBadgeManager finishes its
 * checkBadges run. onCreate resolves the friend from the "taplerFriend" id extra, finds the views,
 * registers this activity's listener on the singleton manager and calls checkBadges. The
 * listener's callbacks choose among loading, grid, no-badge and error displays. On full success
 * the friend's granted badges are matched to catalogue entries and bound to a BadgeAdapter, and
 * tapping a badge opens TaplerBadgeDetailActivity with its id. In app launch mode, navigation keys
 * go to DormerexActivity's top activity.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.model.LaunchMode;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.game.adapter.BadgeAdapter;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.util.ImageManager;

import java.util.List;

public class FriendBadgeActivity extends BaseActivity {
	/**
	 * States passed to setupDisplay; each makes one of the result text, progress bar and grid
	 * visible.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_LOAD_SUCCESS = 1;
	private static final int STATE_NO_DATA = 2;
	private static final int STATE_LOAD_ERROR = 3;

	// view
	private GridView mBadgeGridView;
	private TextView mLoadResult;
	private ProgressBar mLoadingBar;

	private String mUserId;
	private LaunchMode mLaunchMode;
	private TaplerFriend mTaplerFriend;
	private final AdapterView.OnItemClickListener mBadgeOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The cast relies on the adapter's items being the TaplerBadge list handed to
			// BadgeAdapter in initBadgeGridView; a null item opens nothing.
			TaplerBadge taplerBadge = (TaplerBadge) parent.getAdapter().getItem(position);
			if (taplerBadge != null) {
				Intent intent = new Intent(getBaseContext(), TaplerBadgeDetailActivity.class);
				// CLEAR_TOP brings an existing detail activity in the task forward and closes
				// those above it, rather than stacking a new one; only the badge id is passed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(TaplerBadgeDetailActivity.EXTRA_BADGE, taplerBadge.getId());
				startActivity(intent);
			}

		}
	};
	private final TaplerBadgeManager.DownloadBadgeListener mDownloadBadgeListener = new TaplerBadgeManager.DownloadBadgeListener() {

		@Override
		public void onDownloadBegin() {
			setupDisplay(STATE_LOADING);
		}

		@Override
		public void onDownloadCancel() {
		}

		@Override
		public void onDownloadComplete(List<TaplerBadge> updateList, boolean isAllSucceed) {
			// The friend's granted badges are mapped to catalogue entries only when every download
			// succeeded. The grid gets its adapter even if the list is empty. A friend id that
			// resolves to no friend shows the failure, as the news page does.
			if (isAllSucceed && mTaplerFriend == null) {
				setupDisplay(STATE_LOAD_ERROR);
			} else if (isAllSucceed) {
				TaplerBadgeManager manager = TaplerBadgeManager.getInstance();
				List<TaplerUserBadge> grantedBadges = mTaplerFriend.getGrantedBadges();
				List<TaplerBadge> userTaplerBadges = manager.queryBadgeFromUser(grantedBadges);
				initBadgeGridView(userTaplerBadges);
				if (userTaplerBadges.isEmpty()) {
					setupDisplay(STATE_NO_DATA);
				} else {
					setupDisplay(STATE_LOAD_SUCCESS);
				}
			} else {
				// With isAllSucceed false and a non-empty updateList, this returns and leaves the
				// current display unchanged; only a null or empty list shows the error text.
				if (updateList != null && updateList.size() != 0) {
					return;
				} else {
					setupDisplay(STATE_LOAD_ERROR);
				}
			}
		}

		@Override
		public void onDownloading(TaplerBadge item, int current, int total) {
		}

	};

	/**
	 * Runs on each fully successful completion and replaces the grid's adapter and item listener.
	 */
	private void initBadgeGridView(List<TaplerBadge> list) {
		ImageManager imageManager = ImageManager.init(this);
		BadgeAdapter badgeAdapter = new BadgeAdapter(this, imageManager, list);
		mBadgeGridView.setAdapter(badgeAdapter);
		mBadgeGridView.setOnItemClickListener(mBadgeOnItemClickListener);
	}

	private void initContentView() {
		mBadgeGridView = (GridView) findViewByName("badge_gridview");
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
		mLoadResult = (TextView) findViewByName("load_result");
		// The grid starts visible, and setupDisplay changes that once a callback reports the
		// download state.
		mBadgeGridView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_tapler_auto_list");

		// The extra holds the friend's id; getIntentExtra resolves it, and a null result makes a
		// successful completion show the error text.
		mUserId = getIntent().getStringExtra("taplerFriend");
		mTaplerFriend = TaplerFriend.getIntentExtra(mUserId);
		// Null when the extra is absent, in which case onKeyDown uses the default handling for
		// every key.
		mLaunchMode = (LaunchMode) getIntent().getSerializableExtra("LaunchMode");

		// Views are found and the listener is registered before checkBadges, so setupDisplay calls
		// from the begin and completion callbacks have views to act on. Completion reads
		// mTaplerFriend's granted badges, or shows the failure when the id resolved to no friend.
		initContentView();
		TaplerBadgeManager manager = TaplerBadgeManager.getInstance();
		manager.setDownloadListener(mDownloadBadgeListener);
		manager.checkBadges();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mLaunchMode == LaunchMode.AppMode) {

			// In app mode, navigation keys are handled by the hosting top activity
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
					|| keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME) {
				return DormerexActivity.INSTANCE.getTopActivity().onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			} else {
				// Other keys in app mode get the normal BaseActivity handling.
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * An unknown state changes nothing. In STATE_NO_DATA the grid, which already holds an empty
	 * adapter, stays hidden behind the no-badge text.
	 */
	private void setupDisplay(int state) {
		if (state == STATE_LOADING) {
			mLoadResult.setVisibility(View.GONE);
			mBadgeGridView.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.VISIBLE);
		} else if (state == STATE_LOAD_SUCCESS) {
			mLoadResult.setVisibility(View.GONE);
			mBadgeGridView.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
		} else if (state == STATE_LOAD_ERROR) {
			mLoadResult.setText(getText("dormerex_load_fail"));
			mLoadResult.setVisibility(View.VISIBLE);
			mBadgeGridView.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
		} else if (state == STATE_NO_DATA) {
			mLoadResult.setText(getText("dormerex_friend_no_badge"));
			mLoadResult.setVisibility(View.VISIBLE);
			mBadgeGridView.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
		}
	}
}
