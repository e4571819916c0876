/*
 * Lists a friend's news messages and switches among four displays: loading, list, failure text and
 * no-data text. onCreate inflates the layout, finds the views, resolves the friend from the
 * "taplerFriend" id extra and hands it to a TaplerOwnerNewsManager. The manager's load callbacks
 * set mLoadingState and call setupDisplay, and only a successful load builds the list adapter. A
 * null friend skips loading and shows the failure text. In app launch mode, navigation keys go to
 * DormerexActivity's top activity.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.LaunchMode;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.adapter.TaplerNewsListAdapter;
import com.dormerex.sdk.game.businese.impl.TaplerOwnerNewsManager;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.util.ImageManager;

import java.util.List;

public class FriendAllNewsActivity extends BaseActivity {
	/**
	 * States passed to setupDisplay; each makes one of the result text, progress bar and list
	 * visible.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_LOAD_SUCCESS = 1;
	private static final int STATE_LOAD_FAIL = 2;
	private static final int STATE_NO_DATA = 3;

	private TaplerFriend mTaplerFriend;
	private String mUserId;
	private ProgressBar mLoadingBar;
	private AutoLoadListView mNewsListView;
	private TextView mLoadResult;
	private TaplerOwnerNewsManager mAllNewsManager;
	private LaunchMode mLaunchMode;
	/**
	 * Last state set by a callback; a completion with an unmatched LoadState redisplays this
	 * value.
	 */
	private int mLoadingState;

	private final LoadListListener<TaplerMessage> mLoadNewsListener = new LoadListListener<TaplerMessage>() {
		@Override
		public void onLoadBegin() {
			mLoadingState = STATE_LOADING;
			setupDisplay(mLoadingState);
		}

		@Override
		public void onLoadCancel() {
		}

		@Override
		public void onLoadComplete(final List<TaplerMessage> resultList, LoadState loadState) {
			// Only Success builds the adapter; ServerError and NoData change only visibility, and
			// any other LoadState leaves the earlier state, e.g. STATE_LOADING after onLoadBegin,
			// on screen.
			if (LoadState.Success.equals(loadState)) {
				mLoadingState = STATE_LOAD_SUCCESS;
				initActivityListView(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				mLoadingState = STATE_LOAD_FAIL;
			} else if (LoadState.NoData.equals(loadState)) {
				mLoadingState = STATE_NO_DATA;
			}
			setupDisplay(mLoadingState);
		}

	};
	private final AutoLoadListView.NetworkStateWatcher mNetworkStateWatcher = new AutoLoadListView.NetworkStateWatcher() {

		@Override
		public void onNetworkStateChange(boolean isAvailable) {
		}

	};

	private final AdapterView.OnItemClickListener mNewsOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

	};

	/**
	 * mAllNewsManager is assigned before this listener is registered on it, so it is set whenever
	 * this runs from a load callback; the adapter receives the same manager that loaded the list.
	 */
	private void initActivityListView(List<TaplerMessage> resultList) {
		ImageManager imageManager = ImageManager.getInstance();
		TaplerNewsListAdapter adapter = new TaplerNewsListAdapter(getBaseContext(), imageManager,
				resultList, mAllNewsManager);
		mNewsListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
		mNewsListView.addRetryView(findLayoutIdByName("dormerex_retry_item"),
				findViewIdByName("retry_btn"));
		mNewsListView.setNetworkStateWatcher(mNetworkStateWatcher);
		mNewsListView.setAdapter(adapter);
	}

	/**
	 * Must run before loading starts, because the load callbacks and the null-friend path call
	 * setupDisplay on these fields.
	 */
	private void initContentView() {
		mLoadResult = (TextView) findViewByName("load_result");
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
		mNewsListView = (AutoLoadListView) findViewByName("follow_follower_list");
		mNewsListView.setOnItemClickListener(mNewsOnItemClickListener);
	}

	/**
	 * A null user creates no manager and goes straight to the failure text; mAllNewsManager then
	 * stays null.
	 */
	private void loadAllActivitys(TaplerUser taplerUser) {
		if (taplerUser != null) {
			mAllNewsManager = new TaplerOwnerNewsManager(getBaseContext(), taplerUser);
			mAllNewsManager.setLoadListener(mLoadNewsListener);
			mAllNewsManager.startLoading();

		} else {
			mLoadingState = STATE_LOAD_FAIL;
			setupDisplay(mLoadingState);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_friend_activities");
		initContentView();

		// The extra holds the friend's id, not the object; getIntentExtra turns it into a
		// TaplerFriend, and a null result leads to the failure display.
		mUserId = getIntent().getStringExtra("taplerFriend");
		mTaplerFriend = TaplerFriend.getIntentExtra(mUserId);
		// Null when the extra is absent, in which case onKeyDown uses the default handling for
		// every key.
		mLaunchMode = (LaunchMode) getIntent().getSerializableExtra("LaunchMode");
		loadAllActivitys(mTaplerFriend);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (mLaunchMode == LaunchMode.AppMode) {

			// In app mode, navigation keys are handled by the hosting top activity
			if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
					|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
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
	 * The two message states share mLoadResult and differ only in the text resource; an unknown
	 * state changes nothing.
	 */
	private void setupDisplay(int state) {
		if (state == STATE_LOADING) {
			mLoadResult.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.VISIBLE);
			mNewsListView.setVisibility(View.GONE);
		} else if (state == STATE_LOAD_SUCCESS) {
			mLoadResult.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
			mNewsListView.setVisibility(View.VISIBLE);
		} else if (state == STATE_LOAD_FAIL) {
			mLoadResult.setText(getText("dormerex_load_fail"));
			mLoadResult.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
			mNewsListView.setVisibility(View.GONE);
		} else if (state == STATE_NO_DATA) {
			mLoadResult.setText(getText("dormerex_no_activity"));
			mLoadResult.setVisibility(View.VISIBLE);
			mLoadingBar.setVisibility(View.GONE);
			mNewsListView.setVisibility(View.GONE);
		}
	}
}
