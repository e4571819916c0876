/*
 * Lays out the profile editing screen and fills it from a TaplerOwner: avatar, nickname, credit,
 * the share check box and, for registered users, the subscription row. Subscription state is
 * cached in ConfigManager under the user's nickname. When no entry exists, fillData asks the
 * TaplerCredentialManager singleton, and that callback stores the answer and calls fillData again,
 * which then takes the cached branch. The share box switches Facebook and Twitter posting together
 * through onCheckedChanged. Each fillData call ends by restriping the visible rows.
 */
package com.dormerex.sdk.game;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.services.sns.FacebookService;
import com.dormerex.services.sns.TwitterService;
import com.dormerex.util.ImageManager;

public class EditProfileActivityView extends
		BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private ImageView mUserIcon;
	private TextView mUserName;
	private TextView mCredit;
	private View mSetNameItem;
	private View mInviteFriendsItem;
	private View mSwitchAccountItem;
	private View mTwitterItem;
	private View mFacebookItem;
	private View mShareItem;
	private View mSubscriptionItem;
	/**
	 * Public so that EditProfileActivity can toggle the boxes and read their state.
	 */
	public CheckBox mShareCheckBox;
	public CheckBox mSubscriptionCheckBox;
	/**
	 * Added to ImageManager only when an avatar download starts; a failed download sets the
	 * default icon as the background.
	 */
	private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {
		@Override
		public void onDownloadCompleted(String url, boolean succeeded) {
			ImageManager mgr = ImageManager.getInstance();
			if (succeeded) {
				mgr.loadRemoteImageForImageView(url, mUserIcon,
						findDrawableIdByName("dormerex_ic_default_user"));
			} else {
				mUserIcon
						.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_edit_profile");
		initContentView();
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		if (manager.isSigninSuccess()) {
			fillData(manager.getCurrenUser());
		}
	}

	private void initContentView() {
		mUserIcon = (ImageView) findViewByName("user_icon");
		mUserName = (TextView) findViewByName("user_name");
		mCredit = (TextView) findViewByName("credit");
		// Only the share box gets a change listener here; EditProfileActivity reads the
		// subscription box's state when the screen is left.
		mShareCheckBox = (CheckBox) findViewByName("share_check_box");
		mShareCheckBox.setOnCheckedChangeListener(this);
		mSubscriptionCheckBox = (CheckBox) findViewByName("subscription_check_box");

		mSetNameItem = findViewByName("set_name");
		mSwitchAccountItem = findViewByName("switch_account");
		mSwitchAccountItem = findViewByName("switch_account");
		mTwitterItem = findViewByName("twitter");
		mFacebookItem = findViewByName("facebook");
		mShareItem = findViewByName("share");
		mSubscriptionItem = findViewByName("subscription");
	}

	public void fillData(TaplerOwner user) {
		if (user != null) {
			ImageManager imgManager = ImageManager.getInstance();
			if (TextUtils.isEmpty(user.getAvatarUrl())) {
				Bitmap bm = imgManager.parseUserIconById(String.valueOf(user
						.getAvatarId()));
				if (bm != null) {
					mUserIcon.setImageBitmap(bm);
				} else {
					mUserIcon
							.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
				}
			} else {
				if (imgManager.isImageCacheValid(user.getAvatarUrl())) {
					Bitmap bm = imgManager
							.loadBitmapFromUrl(user.getAvatarUrl());
					if (bm != null) {
						mUserIcon.setImageBitmap(bm);
					} else {
						mUserIcon
								.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
					}
				} else {
					imgManager.addListener(mIconDownloadListener);
					imgManager.downloadBitmapAsync(user.getAvatarUrl());
				}
			}
			mUserName.setText(user.getNickName());
			// The box is checked only when both services allow posting; for example, Twitter
			// allowed but Facebook not gives an unchecked box. Because the listener is already
			// attached, a change of state here also runs onCheckedChanged, which writes the
			// combined value back to both services and the account record.
			mShareCheckBox.setChecked(new TwitterService(this, user).isPostingAllowed()
					&& new FacebookService(this, user, "dormerex_facebook_icon").isPostingAllowed());

			mCredit.setText(String.valueOf(user.getCredit()));
			if (user.isRegisted()) {
				mSetNameItem.setVisibility(View.GONE);

				ConfigManager config = new ConfigManager(this);
				// With no cached entry, the server is asked, and the subscription row stays as it
				// is until the callback calls fillData again.
				if (!config.containsKeySubscript(user.getNickName().toString())) {
					getSubscript(getPackageName(), user.getEmail());
				} else {
					boolean subscripted = config.isUserSubscript(user
							.getNickName().toString());
					// A user who is not subscribed sees the row with the box pre-checked, so
					// pressing back subscribes them unless they uncheck it; a subscribed user does
					// not see the row.
					if (!subscripted) {
						mSubscriptionItem.setVisibility(View.VISIBLE);
						mSubscriptionCheckBox.setChecked(true);
					} else {
						mSubscriptionItem.setVisibility(View.GONE);
						mSubscriptionCheckBox.setChecked(false);
					}
				}
			} else {
				mSetNameItem.setVisibility(View.VISIBLE);
				mSubscriptionItem.setVisibility(View.GONE);
			}
		} else {
			mUserIcon
					.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			mUserName.setText(getText("dormerex_n_a"));
			mCredit.setText(getText("dormerex_n_a"));
			mSubscriptionItem.setVisibility(View.GONE);
		}

		updateItemBackgrounds();
	}

	/**
	 * Counts only the visible children of editProfileView and passes that running index to
	 * getColorIdOnLine, so hidden rows do not break the pattern; for example, with the second of
	 * three rows gone, the first and third rows get indexes 0 and 1.
	 */
	protected void updateItemBackgrounds() {
		ViewGroup itemsLayout = (ViewGroup) findViewByName("editProfileView");
		int visibleCount = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View v = itemsLayout.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				v.setBackgroundResource(getColorIdOnLine(visibleCount));
				visibleCount++;
			}
		}
	}

	/**
	 * Registers the completion listener and then asks the singleton for the subscription state.
	 */
	private void getSubscript(String appName, String userMail) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		manager.setGetSubscriptionListener(mGetSubscriptionListener);
		manager.getSubscriptionState();
	}

	private final TaplerCredentialManager.TaplerGetSubscriptionListener mGetSubscriptionListener = new TaplerCredentialManager.TaplerGetSubscriptionListener() {
		@Override
		public void onGetSubscriptionBegin() {
		}

		@Override
		public void onGetSubscriptionComplete(boolean subscripted) {
			ConfigManager config = new ConfigManager(getBaseContext());
			TaplerCredentialManager manager = TaplerCredentialManager
					.getInstance();
			TaplerOwner user = manager.getCurrenUser();
			// The answer is stored before fillData runs, so the second pass takes the cached
			// branch instead of sending another request.
			config.setUserSubscript(user.getNickName().toString(), subscripted);
			fillData(user);
		}

		@Override
		public void onGetSubscriptionCanceled() {
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checkState) {
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		TaplerOwner user = manager.getCurrenUser();
		// With no user signed in there is no account to save the choice to.
		if (user == null) {
			return;
		}

		// One box controls both Facebook and Twitter posting. The change is saved to the local
		// account record and to both services' posting settings.
		if (checkState) {
			user.setFacebookAllowPost(true);
			user.setTwitterAllowPost(true);
		} else {
			user.setFacebookAllowPost(false);
			user.setTwitterAllowPost(false);
		}
		// The new flags are saved to the local account record before either service is updated.
		updateTaplerPostPermission(user);
		new TwitterService(this, user).setPostingAllowed(checkState);
		new FacebookService(this, user, "dormerex_facebook_icon").setPostingAllowed(checkState);
	}

	private void updateTaplerPostPermission(TaplerOwner user) {
		TaplerDataManager.getInstance().updateTaplerAccount(user);
	}
}
