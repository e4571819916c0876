/*
 * Shows two tabs: the users the signed-in user follows and the users who follow them. Each tab has
 * its own list view and its own load manager, created when first needed. Choosing a tab calls
 * setCurrentTab, which checks the matching manager's status and starts a load only when it is
 * neither loading nor done. Each manager reports back through its own listener, which records a
 * per-tab state and passes it to setUpDisplay. That method changes views only for the current tab,
 * so a load that finishes on the other tab is remembered but not shown until that tab is chosen
 * again.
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
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerUser;
import com.dormerex.sdk.game.adapter.TaplerFriendListAdapter;
import com.dormerex.sdk.game.businese.impl.FollowersManager;
import com.dormerex.sdk.game.businese.impl.FollowsManager;
import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.util.ImageManager;

import java.util.List;

public class TaplerFollowFollowerActivity extends BaseActivityGroup {
	/**
	 * Per-tab display states, kept in mFollowsLoadingState and mFollowersLoadingState and read by
	 * setUpDisplay.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_LOAD_SUCCESS = 1;
	private static final int STATE_NO_DATA = 2;
	private static final int STATE_LOAD_FAIL = 3;
	private static final int STATE_NOT_SIGN_IN = 4;

	/**
	 * Tab indexes handed to setCurrentTab by the tab listener. mCurrentIndex holds one of them.
	 */
	private static final int INDEX_FOLLOW = 0;
	private static final int INDEX_FOLLOWER = 1;

	private ProgressBar mLoadingBar;
	private TextView mLoadResult;

	private TabController mTabController;
	private int mCurrentIndex;

	private AutoLoadListView mFollowListView;
	private AutoLoadListView mFollowerListView;

	private FollowsManager mFollowsManager;
	private FollowersManager mFollowersManager;

	/**
	 * Last state reported for each tab. A result that arrives while the other tab is shown updates
	 * this field without changing any views.
	 */
	private int mFollowersLoadingState = STATE_LOADING;
	private int mFollowsLoadingState = STATE_LOADING;
	/**
	 * Shared by both lists. The whole friend object is registered under its user id through
	 * TaplerFriend.putIntent, while the extra carries only that id.
	 */
	private final AdapterView.OnItemClickListener mFriendOnItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TaplerFriend taplerFriend = (TaplerFriend) parent.getAdapter().getItem(
					position);
			if (taplerFriend != null) {
				Intent intent = new Intent(getBaseContext(),
						FriendProfileActivity.class);

				TaplerFriend.putIntent(taplerFriend.getUserId(), taplerFriend);
				intent.putExtra("taplerFriend",
						taplerFriend.getUserId());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Launched through DormerexActivity.INSTANCE.launchNew rather than
				// startActivity.
				DormerexActivity.INSTANCE.launchNew(intent, "FriendProfileActivity");

			}
		}
	};

	/**
	 * Runs on each successful follower load and builds a new adapter that receives the followers
	 * manager. A loading view is added to the list before the adapter is set.
	 */
	private void initFollowerListView(List<TaplerFriend> resultList) {
		ImageManager imageManager = ImageManager.getInstance();
		TaplerFriendListAdapter adapter = new TaplerFriendListAdapter(this
				.getBaseContext(), imageManager, resultList, mFollowersManager);
		mFollowerListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
		mFollowerListView.setAdapter(adapter);
	}
	private final LoadListListener<TaplerFriend> mLoadFollowersListener = new LoadListListener<TaplerFriend>() {
		@Override
		public void onLoadBegin() {

		}

		// Maps the manager's LoadState to a tab state. Any other LoadState keeps the previous
		// value, which is then shown again. Only a success installs the list.
		public void onLoadComplete(List<TaplerFriend> resultList,
				LoadState loadState) {
			if (LoadState.Success.equals(loadState)) {
				initFollowerListView(resultList);
				mFollowersLoadingState = STATE_LOAD_SUCCESS;
			} else if (LoadState.ServerError.equals(loadState)) {
				mFollowersLoadingState = STATE_LOAD_FAIL;
				
			} else if (LoadState.NoData.equals(loadState)) {
				mFollowersLoadingState = STATE_NO_DATA;
			}
			setUpDisplay(INDEX_FOLLOWER, mFollowersLoadingState);
		}

		
		public void onLoadCancel() {
		}

	};
	private void initFollowListView(List<TaplerFriend> resultList) {
		ImageManager imageManager = ImageManager.getInstance();
		TaplerFriendListAdapter adapter = new TaplerFriendListAdapter(this
				.getBaseContext(), imageManager, resultList, mFollowsManager);
		mFollowListView.addLoadingView(findLayoutIdByName("dormerex_loading_view"));
		mFollowListView.setAdapter(adapter);
	}

	private final LoadListListener<TaplerFriend> mLoadFollowsListener = new LoadListListener<TaplerFriend>() {
		@Override
		public void onLoadBegin() {

		}

		// Same mapping as the follower listener, applied to the follow tab.
		public void onLoadComplete(List<TaplerFriend> resultList,
				LoadState loadState) {
			if (LoadState.Success.equals(loadState)) {
				initFollowListView(resultList);
				mFollowsLoadingState = STATE_LOAD_SUCCESS;
			} else if (LoadState.ServerError.equals(loadState)) {
				mFollowsLoadingState = STATE_LOAD_FAIL;
			} else if (LoadState.NoData.equals(loadState)) {
				mFollowsLoadingState = STATE_NO_DATA;
			}
			setUpDisplay(INDEX_FOLLOW, mFollowsLoadingState);
		}

		
		public void onLoadCancel() {
		}

	};
	private final TabController.OnTabChangeListener mTabChangeListener = new TabController.OnTabChangeListener() {

		// Only the new index is used; the old one is ignored.
		public void onSelectedTabIndexChanged(int newIndex, int oldIndex) {
			setCurrentTab(newIndex);

		}

	};
	private void initContentView() {
		mFollowListView = (AutoLoadListView) findViewByName("follow_list");
		mFollowerListView = (AutoLoadListView) findViewByName("follower_list");
		mFollowerListView.setOnItemClickListener(mFriendOnItemClickListener);
		mFollowListView.setOnItemClickListener(mFriendOnItemClickListener);
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
		mLoadResult = (TextView) findViewByName("load_result");
		// Sets the selected and unselected tab text colours, and the listener that routes tab
		// changes to setCurrentTab.
		mTabController = (TabController) findViewByName("follow_follower_controler");
		mTabController.setTabTextColor(getColor("dormerex_black"),
				getColor("dormerex_text_gray"));
		mTabController.setDisplaySelectedTextColor(true);
		mTabController.setOnTabChangeListener(mTabChangeListener);
	}

	/**
	 * @see com.dormerex.sdk.game.core.BaseActivityGroup#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView("dormerex_tapler_follow_follower");
		initContentView();
		// Only the selected index is set here. Data loads when setCurrentTab runs for a tab.
		mCurrentIndex = INDEX_FOLLOW;
		mTabController.setSelectedIndex(mCurrentIndex);

	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.core.BaseActivityGroup#onKeyDown(int,
	 *      android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, search, menu and home keys are forwarded to the shared TaplerActivity instance.
		// Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_SEARCH
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			return TaplerActivity.INSTANCE.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.core.BaseActivityGroup#setCurrentTab(int)
	 */
	
	public void setCurrentTab(int newIndex) {
		// The index is stored before loading so that setUpDisplay, reached from the load methods,
		// accepts updates for this tab. The current user is read on every call, so a user who
		// signs in later gets a load on the next tab switch instead of the sign-in message.
		mCurrentIndex = newIndex;
		TaplerCredentialManager credentialManager = TaplerCredentialManager
				.getInstance();
		if (newIndex == INDEX_FOLLOW) {
			loadFollowActivitys(credentialManager.getCurrenUser());
		} else if (newIndex == INDEX_FOLLOWER) {
			loadFollowerActivitys(credentialManager.getCurrenUser());

		}
	}

	/**
	 * Creates the follows manager once, bound to the first non-null user seen. It starts a load
	 * only if the manager is neither loading nor successful. Example: after a failed load,
	 * switching back to this tab starts a fresh load and shows the progress bar. After a success,
	 * the list is shown again without reloading.
	 */
	private void loadFollowActivitys(TaplerUser taplerUser) {
		if (taplerUser != null) {
			if (mFollowsManager == null) {
				mFollowsManager = new FollowsManager(getBaseContext(),
						taplerUser);
				mFollowsManager.setLoadListener(mLoadFollowsListener);
			}

			if (mFollowsManager.isLoading() || mFollowsManager.isSuccess()) {
				if (mFollowsManager.isLoading()) {
					mFollowsLoadingState = STATE_LOADING;
				} else if (mFollowsManager.isSuccess()) {
					mFollowsLoadingState = STATE_LOAD_SUCCESS;
				}
			} else {
				mFollowsManager.startLoading();
				mFollowsLoadingState = STATE_LOADING;
			}

		} else {
			mFollowsLoadingState = STATE_NOT_SIGN_IN;
		}

		setUpDisplay(INDEX_FOLLOW, mFollowsLoadingState);

	}

	/**
	 * Same logic as loadFollowActivitys, for the followers tab and its own manager.
	 */
	private void loadFollowerActivitys(TaplerUser taplerUser) {
		if (taplerUser != null) {
			if (mFollowersManager == null) {
				mFollowersManager = new FollowersManager(getBaseContext(),
						taplerUser);
				mFollowersManager.setLoadListener(mLoadFollowersListener);
			}
			if (mFollowersManager.isLoading() || mFollowersManager.isSuccess()) {
				if (mFollowersManager.isLoading()) {
					mFollowersLoadingState = STATE_LOADING;
				} else if (mFollowersManager.isSuccess()) {
					mFollowersLoadingState = STATE_LOAD_SUCCESS;
				}
			} else {
				mFollowersManager.startLoading();
				mFollowersLoadingState = STATE_LOADING;
			}

		} else {
			mFollowersLoadingState = STATE_NOT_SIGN_IN;
		}
		setUpDisplay(INDEX_FOLLOWER, mFollowersLoadingState);

	}

	// Shows the views matching the given load state, if the tab is current
	private void setUpDisplay(int index, int state) {
		// Both tabs share one progress bar and one message view. Showing the other tab's state
		// here would overwrite what the current tab displays.
		if (mCurrentIndex == index) {
			if (state == STATE_LOADING) {
				mLoadingBar.setVisibility(View.VISIBLE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				mLoadResult.setVisibility(View.GONE);
			} else if (state == STATE_LOAD_SUCCESS) {
				mLoadingBar.setVisibility(View.GONE);
				// Only this tab's list is made visible; the other list is hidden.
				if (index == INDEX_FOLLOW) {
					mFollowListView.setVisibility(View.VISIBLE);
					mFollowerListView.setVisibility(View.GONE);
				} else if (index == INDEX_FOLLOWER) {
					mFollowListView.setVisibility(View.GONE);
					mFollowerListView.setVisibility(View.VISIBLE);
				}

				mLoadResult.setVisibility(View.GONE);

			} else if (state == STATE_LOAD_FAIL) {
				mLoadingBar.setVisibility(View.GONE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_load_fail"));
				mLoadResult.setVisibility(View.VISIBLE);
			} else if (state == STATE_NO_DATA) {
				mLoadingBar.setVisibility(View.GONE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				if (index == INDEX_FOLLOW) {
					mLoadResult.setText(getText("dormerex_no_follow"));
				} else {
					mLoadResult.setText(getText("dormerex_no_follower"));

				}
				mLoadResult.setVisibility(View.VISIBLE);
			} else if (state == STATE_NOT_SIGN_IN) {
				mLoadingBar.setVisibility(View.GONE);
				mFollowListView.setVisibility(View.GONE);
				mFollowerListView.setVisibility(View.GONE);
				mLoadResult.setText(getText("dormerex_sign_in_error"));
				mLoadResult.setVisibility(View.VISIBLE);
			}
		}

	}

}
