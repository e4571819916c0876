/*
 * Shows the current user's header and a global/local tab area for one leaderboard, then asks
 * LeaderboardCenter for the user's own ranking on it. The leaderboard comes from an intent extra
 * and feeds the header, both tabs and the ranking request. The header shows avatar, nick name and
 * leaderboard name. The score and rank fields are written later by the ranking listener: a
 * formatted score and rank on success, or "0" and "n/a" on failure. The avatar follows the same
 * id, cache or async download choice as the online rank screen.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.ScoreFormatter;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;

public class RankListActivityView extends BaseActivityGroup {

	private final String TAG = RankListActivityView.class.getSimpleName();
	private static final String TAG_GLOBAL = "tag_global";
	private static final String TAG_LOCAL = "tag_local";
	private ImageView mUserIconView;
	private TextView mUserNameView;
	private TextView mScoreView;
	private TextView mModeNameView;
	private TabController mTabController;
	private FrameLayout mRankListFrame;
	private GameLeaderboard mLeaderboard;
	private TextView mRankView;

	/**
	 * Holds the most recently created instance of this screen and is assigned in onCreate.
	 */
	public static Activity INSTANCE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
		mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra(GameIntent.EXTRA_LEADERBOARD);
		setContentView("dormerex_rank_list");
		initContentView();
		TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
		fillData(taplerCredentialManager.getCurrenUser(), mLeaderboard);
		initTabs(mLeaderboard);
		// The ranking request goes out last, after the views it writes to have been looked up.
		startLoadUserRanking(mLeaderboard);
	}

	private void startLoadUserRanking(GameLeaderboard gameLeaderboard)
	{
		// With no leaderboard or an empty id, no request is made, so the score and rank views keep
		// their layout text.
		if (gameLeaderboard == null || TextUtils.isEmpty(gameLeaderboard.getLeaderboardId()))
			return;
		
		LeaderboardCenter leaderboardCenter = LeaderboardCenter.getInstance();
		// The listener is set on the shared center before the request, so the reply reaches this
		// screen's views.
		leaderboardCenter.setLoadRankingListenr(mLoadRankingListener);
		leaderboardCenter.loadUserRanking(gameLeaderboard.getLeaderboardId());	
	}
	
	private void initContentView() {
		mUserIconView = (ImageView) findViewByName("user_icon");
		mUserNameView = (TextView) findViewByName("user_name");
		// The score goes into the view with the "credit" id, because this screen shares the
		// "dormerex_rank_list" layout.
		mScoreView = (TextView) findViewByName("credit");
		mModeNameView = (TextView) findViewByName("mode_name");
		mTabController = (TabController) findViewByName("global_local_tab");
		mRankListFrame = (FrameLayout) findViewByName("rank_list_frame");
		mRankView= (TextView) findViewByName("rank");
		// The rank view starts hidden; the ranking listener writes its text later.
		mRankView.setVisibility(View.GONE);	//hide rank view
	}

	private void initTabs(GameLeaderboard leaderboard) {
		Log.d(TAG, "init tabs..." + leaderboard.getLeaderboardId());
		 clearIntent();
		addTab(TAG_GLOBAL, new Intent(this, GlobalLeaderboardActivity.class).putExtra(GameIntent.EXTRA_LEADERBOARD, leaderboard).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// Unlike the online rank screen, the local tab opens LocalLeaderboardActivity.
		addTab(TAG_LOCAL, new Intent(this, LocalLeaderboardActivity.class).putExtra(GameIntent.EXTRA_LEADERBOARD, leaderboard).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		setMainFrame(mRankListFrame);
		setTabController(mTabController);
		mTabController.setSelectedIndex(0);
	}

	/**
	 * Fills everything except the score, which is written only by the ranking listener. Without a
	 * user, the name and mode fields show "n/a".
	 */
	private void fillData(TaplerOwner currentUser, GameLeaderboard leaderboard) {
		if (null != currentUser) {
			ImageManager imageManager = ImageManager.getInstance();
			if (TextUtils.isEmpty(currentUser.getAvatarUrl())) {
				Bitmap avatar = imageManager.parseUserIconById(String.valueOf(currentUser.getAvatarId()));
				if (avatar != null) {
					mUserIconView.setImageBitmap(avatar);
				} else {
					mUserIconView.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
				}
			} else {
				if (imageManager.isImageCacheValid(currentUser.getAvatarUrl())) {
					Bitmap avatar = imageManager.loadBitmapFromUrl(currentUser.getAvatarUrl());
					if (avatar != null) {
						mUserIconView.setImageBitmap(avatar);
					} else {
						mUserIconView.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
					}
				} else {
					// The listener is added before the download starts, so a quick completion
					// still reaches it.
					imageManager.addListener(mIconDownloadListener);
					imageManager.downloadBitmapAsync(currentUser.getAvatarUrl());
				}
			}
			
			mUserNameView.setText(currentUser.getNickName());
			mModeNameView.setText(leaderboard.getDisplayText());
		} else {
			mUserIconView.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			mUserNameView.setText(getText("dormerex_n_a"));
			mModeNameView.setText(getText("dormerex_n_a"));
		}
	}

	/**
	 * On success the downloaded URL is handed to loadRemoteImageForImageView, with the default
	 * drawable as the fallback id. On failure the default is set as the background.
	 */
	private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {

		@Override
		public void onDownloadCompleted(String url, boolean isSuccess) {
			ImageManager imageManager = ImageManager.getInstance();
			if (isSuccess) {
				imageManager.loadRemoteImageForImageView(url, mUserIconView, findDrawableIdByName("dormerex_ic_default_user"));
			} else {
				mUserIconView.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		}
	};

	/**
	 * Only onLoadComplete changes views; onItemNotFound only logs, leaving score and rank as they
	 * were.
	 */
	private final LoadItemListener<GameRankingItem> mLoadRankingListener = new LoadItemListener<GameRankingItem>() {
		
		@Override
		public void onLoadComplete(GameRankingItem result, boolean success) {
			if (success) {
				Log.d(TAG, "success to get user ranking...");
				// The score is formatted by the formatter chosen for this leaderboard. The rank
				// number is substituted into the "dormerex_rank" string.
				ScoreFormatter scoreFormatter = LeaderboardCenter.getScoreFormatter(mLeaderboard);
				mScoreView.setText(scoreFormatter.formatScore(result.getScore()));
				// For example, rank 3 passes the string "3" as the argument of the "dormerex_rank"
				// format.
				mRankView.setText(getString("dormerex_rank",String.valueOf(result.getRank())));
			} else {
				Log.d(TAG, "fail to get user ranking...");
				// On failure the score shows the literal "0", and the rank shows the "n/a" text
				// inside the same "dormerex_rank" format.
				mScoreView.setText("0");
				mRankView.setText(getString("dormerex_rank",getText("dormerex_n_a")));
			}
		}

		@Override
		public void onLoadBegin() {
		}

		@Override
		public void onLoadCancel() {
		}

		@Override
		public void onItemNotFound() {
			Log.d(TAG, "onItemNotFound...");
		}
	};
}
