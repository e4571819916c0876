/*
 * Lists the badges granted to the signed-in user in a grid and opens a detail screen for the
 * tapped one. onCreate registers a download listener with the shared badge manager and then asks
 * it to check badges. The listener's callbacks drive setupDisplay, which switches between a
 * progress bar, the grid and a message text. When a download succeeds, the user's granted badge
 * records are mapped through the manager to badge objects, and those back the grid adapter.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.game.adapter.BadgeAdapter;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.util.ImageManager;

import java.util.List;

public class TaplerBadgeActivity extends BaseActivity {
	/**
	 * Display states passed to setupDisplay. Each one picks which of the three views is visible
	 * and what message text shows.
	 */
	private static final int STATE_LOADING = 0;
	private static final int STATE_LOAD_SUCCESS = 1;
	private static final int STATE_NO_DATA = 2;
	private static final int STATE_LOAD_ERROR = 3;
	private static final int STATE_NOT_SIGN_IN = 4;
	private ProgressBar mLoadingBar;
	private TextView mLoadResult;
	private GridView mBadgeGridView;
	/**
	 * Opens the detail screen for the tapped grid cell and passes only the badge id as the extra,
	 * so the detail screen looks the badge up again by that id.
	 */
	private final AdapterView.OnItemClickListener mBadgeOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View v, int position,
				long id) {
			TaplerBadge userBadge = (TaplerBadge) parent.getAdapter()
					.getItem(position);
			if (userBadge != null) {
				Intent intent = new Intent();
				intent.setClass(TaplerBadgeActivity.this,
						TaplerBadgeDetailActivity.class);
				// If a detail screen is already in the task, CLEAR_TOP clears the screens above it
				// instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(TaplerBadgeDetailActivity.EXTRA_BADGE,
						userBadge.getId());
				TaplerBadgeActivity.this.startActivity(intent);
			}
		}
	};

	/**
	 * Builds a fresh adapter for the given list on each call and attaches the click listener. It
	 * runs even for an empty list, before setupDisplay decides whether the grid is shown.
	 */
	private void initBadgeGridView(List<TaplerBadge> badgeList) {

		ImageManager imageManager = ImageManager
				.init(TaplerBadgeActivity.this);
		
		BadgeAdapter badgeAdapter = new BadgeAdapter(TaplerBadgeActivity.this,
				imageManager, badgeList);

		mBadgeGridView.setAdapter(badgeAdapter);
		mBadgeGridView.setOnItemClickListener(mBadgeOnItemClickListener);

	}

	private void initContentView() {
		mBadgeGridView = (GridView) findViewByName("badge_gridview");
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
		mLoadResult = (TextView) findViewByName("load_result");

		
		// The grid stays visible until setupDisplay picks a state.
		mBadgeGridView.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView("dormerex_tapler_auto_list");
		initContentView();

		TaplerBadgeManager taplerBadgeManager = TaplerBadgeManager.getInstance();
		// The listener must be set before checkBadges so that the begin and complete callbacks
		// reach this screen.
		taplerBadgeManager.setDownloadListener(mDownloadBadgeListener);
		taplerBadgeManager.checkBadges();

	}

	private final TaplerBadgeManager.DownloadBadgeListener mDownloadBadgeListener = new TaplerBadgeManager.DownloadBadgeListener() {

		@Override
		public void onDownloadBegin() {
			setupDisplay(STATE_LOADING);
			Toast.makeText(getBaseContext(),
					getText("dormerex_loading_badges"), Toast.LENGTH_LONG)
					.show();
		}

		
		public void onDownloading(TaplerBadge taplerBadge, int progress,
				int max) {

		}


		// Picks the display from two flags: whether the download succeeded and whether sign-in
		// succeeded. Example: a successful download for a signed-in user with no granted badges
		// gives STATE_NO_DATA. A failed download for a signed-in user gives STATE_LOAD_ERROR only
		// when allBadgeList is null or empty; otherwise the display is left as it was.
		public void onDownloadComplete(List<TaplerBadge> allBadgeList, boolean downloadStatus) {
			TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
			TaplerBadgeManager taplerBadgeManager = TaplerBadgeManager.getInstance();

			if (downloadStatus) {
				if (credentialManager.isSigninSuccess()) {
					List<TaplerUserBadge> userBadgeList = credentialManager
							.getCurrenUser().getGrantedBadges();
					// Turns the user's granted badge records into full badge objects through the
					// manager, and these back the grid.
					List<TaplerBadge> badgeList = taplerBadgeManager
							.queryBadgeFromUser(userBadgeList);
					initBadgeGridView(badgeList);
					// The adapter is installed before this check, so an empty list still leaves an
					// adapter in place, hidden along with the grid.
					if (badgeList.isEmpty()) {
						setupDisplay(STATE_NO_DATA);
					} else {
						setupDisplay(STATE_LOAD_SUCCESS);

					}
				} else {
					setupDisplay(STATE_NOT_SIGN_IN);

				}
			} else {
				if (credentialManager.isSigninSuccess()) {
					if (allBadgeList == null || allBadgeList.isEmpty()) {
						setupDisplay(STATE_LOAD_ERROR);

					}
				} else {
					setupDisplay(STATE_NOT_SIGN_IN);
				}
			}

		}

		public void onDownloadCancel() {

		};

		

	};

	/**
	 * Back, search, menu and home keys are forwarded to the shared TaplerActivity instance and its
	 * result is returned. Other keys go to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	@Override
	protected void onDestroy() {
		// Detaches the listener so a check finishing after destruction does not touch views.
		TaplerBadgeManager.getInstance().setDownloadListener(null);
		super.onDestroy();
	}

	// Shows the views matching the given load state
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
			// LinkMovementMethod makes links in the message text respond to taps. The text comes
			// from the string resource after it passes through TaplerMessageParser.
			mLoadResult.setMovementMethod(LinkMovementMethod.getInstance());
			mLoadResult.setText(TaplerMessageParser.parseMessage(getString("dormerex_win_first_badge")));
			mLoadResult.setVisibility(View.VISIBLE);
			mBadgeGridView.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
		} else if (state == STATE_NOT_SIGN_IN) {
			mLoadResult.setText(getText("dormerex_sign_in_error"));
			mLoadResult.setVisibility(View.VISIBLE);
			mBadgeGridView.setVisibility(View.GONE);
			mLoadingBar.setVisibility(View.GONE);
		}
	}

}
