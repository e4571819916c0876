/*
 * Shows the current user's header (avatar, nick name, credit and leaderboard name) above a two-tab
 * area, with a global and a local ranking for one leaderboard. The leaderboard arrives as an
 * intent extra and is passed to both tab activities. The avatar comes from a built-in icon by id,
 * from the image cache, or from an async download whose listener fills the icon later. If there is
 * no signed-in user, every text field shows the "n/a" string.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.sdk.game.view.TabController;
import com.dormerex.util.ImageManager;

public class OnlineRankActivityView extends BaseActivityGroup {

    private static final String TAG_GLOBAL = "tag_global";
    private static final String TAG_LOCAL = "tag_local";
    private ImageView mUserIconView;
    private TextView mUserNameView;
    private TextView mCreditView;
    private TextView mModeNameView;
    private TabController mTabController;
    private FrameLayout mRankListFrame;
    private GameLeaderboard mLeaderboard;
    
    /**
     * Holds the most recently created instance of this screen and is assigned in onCreate.
     */
    public static Activity INSTANCE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        INSTANCE = this;
        // Read back as the Serializable put by the leaderboard list screen. It is null if the
        // extra is absent.
        mLeaderboard = (GameLeaderboard) getIntent().getSerializableExtra(GameIntent.EXTRA_LEADERBOARD);
        setContentView("dormerex_rank_list");
        initContentView();
        TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
        fillData(taplerCredentialManager.getCurrenUser(),mLeaderboard);
        // The tabs are set up after the header, using the same leaderboard object.
        initTabs(mLeaderboard);
    }

    private void initContentView() {
        mUserIconView = (ImageView) findViewByName("user_icon");
        mUserNameView = (TextView) findViewByName("user_name");
        mCreditView = (TextView) findViewByName("credit");
        mModeNameView = (TextView) findViewByName("mode_name");
        mTabController = (TabController) findViewByName("global_local_tab");
        mRankListFrame = (FrameLayout) findViewByName("rank_list_frame");
    }

    private void initTabs(GameLeaderboard gameLeaderboard) {
         clearIntent();
        // Both tabs receive the same leaderboard extra. Only the target activity differs: the
        // global tab uses GlobalLeaderboardActivity and the local tab uses LocalRankActivity.
        addTab(TAG_GLOBAL, new Intent(this, GlobalLeaderboardActivity.class).putExtra(GameIntent.EXTRA_LEADERBOARD, gameLeaderboard).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        addTab(TAG_LOCAL, new Intent(this, LocalRankActivity.class).putExtra(GameIntent.EXTRA_LEADERBOARD, gameLeaderboard).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        setMainFrame(mRankListFrame);
        setTabController(mTabController);
        // Index 0 is the first tab added, so the global tab is shown first.
        mTabController.setSelectedIndex(0);
    }

    /**
     * Picks the avatar source in order. An empty URL uses the icon built in for the avatar id. A
     * URL with a valid cache entry is loaded at once. Any other URL is downloaded in the
     * background. Whenever a bitmap comes back null, the default user drawable is used.
     */
    private void fillData(TaplerOwner currentUser, GameLeaderboard leaderboard) {
        if (null != currentUser) {
            ImageManager imageManager = ImageManager.getInstance();
            if(TextUtils.isEmpty(currentUser.getAvatarUrl())){
            	Bitmap avatar =  imageManager.parseUserIconById(String.valueOf(currentUser.getAvatarId()));
            	if(avatar!=null) {
            		mUserIconView.setImageBitmap(avatar);
            	}else {
                    mUserIconView.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
            	}
            }else{
            	if(imageManager.isImageCacheValid(currentUser.getAvatarUrl())){
            		Bitmap avatar = imageManager.loadBitmapFromUrl(currentUser.getAvatarUrl());
                	if(avatar != null){
                		mUserIconView.setImageBitmap(avatar);
                	}
                	else{
                		mUserIconView.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
                	}
            	}else{
        			// The listener is added before the download starts, so a quick completion
        			// still reaches it.
        			imageManager.addListener(mIconDownloadListener);
        			imageManager.downloadBitmapAsync(currentUser.getAvatarUrl());
            	}
            }
            mUserNameView.setText(currentUser.getNickName());
            mCreditView.setText(String.valueOf(currentUser.getCredit()));
            mModeNameView.setText(leaderboard.getDisplayText());
        } else {
            // With no user, the default icon is set as the background rather than as the image.
            mUserIconView.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
            mUserNameView.setText(getText("dormerex_n_a"));
            mCreditView.setText(getText("dormerex_n_a"));
            mModeNameView.setText(getText("dormerex_n_a"));
        }
    }
    
    /**
     * On success the downloaded URL is handed to loadRemoteImageForImageView, with the default
     * drawable as the fallback id. On failure the default is set as the background.
     */
    private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {

		@Override
		public void onDownloadCompleted(String url,boolean isSuccess) {
			ImageManager imageManager = ImageManager.getInstance();
			if(isSuccess){
				imageManager.loadRemoteImageForImageView(url, mUserIconView, findDrawableIdByName("dormerex_ic_default_user"));
			}else{
				mUserIconView.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		}
	};
}
