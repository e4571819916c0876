/*
 * Builds the dashboard header, which shows the signed-in user's avatar, nickname and credits, and
 * lets subclasses refresh it through fillData. The avatar comes from one of three sources: a
 * bitmap parsed from the avatar id when no URL is set, the cached bitmap when the URL's cache is
 * valid, or an asynchronous download whose listener loads the image when it finishes.
 * initContentView must run after setContentView and before fillData, because fillData writes to
 * the views it looks up.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.LengthwaysActivityGroup;
import com.dormerex.util.ImageManager;

public class DashboardActivityView extends
		LengthwaysActivityGroup {
	private ImageView mUserIcon;
	private TextView mUserName;
	private TextView mCredits;
	/**
	 * Added to ImageManager only when a download starts; on failure the default icon is set as the
	 * view's background, not as its image.
	 */
	private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {
		@Override
		public void onDownloadCompleted(String url, boolean succeeded) {
			ImageManager mgr = ImageManager.getInstance();
			if (succeeded) {
				mgr.loadRemoteImageForImageView(url, mUserIcon,
						findDrawableIdByName("dormerex_ic_default_user"));
			} else {
				mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		}
	};
	public void fillData(TaplerOwner user) {
		if (user != null) {
			ImageManager imgManager = ImageManager.getInstance();
			// A null or empty URL both count as no URL, so a built-in avatar is chosen by id.
			if (TextUtils.isEmpty(user.getAvatarUrl())) {
				Bitmap bm = imgManager.parseUserIconById(String.valueOf(user
						.getAvatarId()));
				if (bm != null) {
					mUserIcon.setImageBitmap(bm);
				} else {
					mUserIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
				}
			} else {
				if (imgManager.isImageCacheValid(user.getAvatarUrl())) {
					Bitmap bm = imgManager
							.loadBitmapFromUrl(user.getAvatarUrl());
					if (bm != null) {
						mUserIcon.setImageBitmap(bm);
					} else {
						mUserIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
					}
				} else {
					// The listener is added before the download starts so that its completion is
					// not missed.
					imgManager.addListener(mIconDownloadListener);
					imgManager.downloadBitmapAsync(user.getAvatarUrl());
				}
			}

			// show user name
			mUserName.setText(user.getNickName());

			// show credits
			mCredits.setText(getString("dormerex_credits",
					String.valueOf(user.getCredit())));
		} else {
			// With no user, the icon falls back to the default and both text fields show the
			// not-available string.
			mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(getString("dormerex_n_a"));
			mCredits.setText(getString("dormerex_credits",
					getString("dormerex_n_a")));
		}
	}

	private void initContentView() {
		mUserIcon = (ImageView) findViewByName("user_icon");
		mUserName = (TextView) findViewByName("user_name");
		mCredits = (TextView) findViewByName("credits");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView("dormerex_main_panel");
		initContentView();

		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		// Without a successful sign-in, the header keeps the layout's contents until a later
		// fillData call.
		if (manager.isSigninSuccess()) {
			fillData(manager.getCurrenUser());
		}
	}

	@Override
	protected Activity getEventHandleActivity() {
		// Reports the static MainActivity.INSTANCE as the activity that handles events for this
		// group.
		return MainActivity.INSTANCE;
	}

	@Override
	protected void launchBaseActivity() {
	}
}
