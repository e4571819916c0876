/*
 * Handles taps on the profile editing screen whose views EditProfileActivityView sets up. Name and
 * avatar changes send an unregistered user to sign-up, invitations go out as a plain-text send
 * intent, and the share and subscription rows toggle their check boxes. When a registered user
 * presses back, a pending subscription choice is first sent through the TaplerCredentialManager
 * singleton, and the screen finishes only once that call completes or turns out not to be needed.
 * A ProfileUpdateReceiver, registered in onCreate and unregistered in onDestroy, refills the view
 * whenever the profile changes while signed in.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.services.sns.FacebookService;
import com.dormerex.services.sns.SocialNetworkServiceListener;
import com.dormerex.util.StringUtil;

public class EditProfileActivity extends EditProfileActivityView
		implements View.OnClickListener {
	/**
	 * Shown by onEnableSubscriptionBegin and dismissed in onEnableSubscriptionComplete.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Passed to FacebookService before authorize; each of its callbacks takes no action on this
	 * screen.
	 */
	private final SocialNetworkServiceListener mSocialNetworkListener = new SocialNetworkServiceListener() {
		@Override
		public void onAuthorizationBegin() {
		}

		@Override
		public void onAuthorized() {
		}

		@Override
		public void onAuthorizationFailed() {
		}

		@Override
		public void onPostCompleted(boolean suc) {
		}
	};

	private final ProfileUpdateReceiver mUpdateReceiver = new ProfileUpdateReceiver();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUpdateReceiver.register(this);
	}

	/**
	 * Each row id is resolved by name on every tap and matched against the tapped view.
	 */
	public void onClick(View view) {
		int setNameBtn = findViewIdByName("set_name");
		int switchAccountBtn = findViewIdByName("switch_account");
		int setIconBtn = findViewIdByName("set_icon");
		int inviteFriendsBtn = findViewIdByName("invite_friends");
		int twitterBtn = findViewIdByName("twitter");
		int facebookBtn = findViewIdByName("facebook");
		int shareBtn = findViewIdByName("share");
		int subscriptionBtn = findViewIdByName("subscription");
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		if (view.getId() == setNameBtn) {
			Intent intent = new Intent(this, SignupActivity.class);
			intent.putExtra(GameIntent.EXTRA_TITLE,
					getString("dormerex_sign_up_title_set_nick_name"));
			intent.putExtra(GameIntent.EXTRA_MESSAGE,
					getString("dormerex_sign_up_hint_set_nick_name"));
			startActivity(intent);
		} else if (view.getId() == switchAccountBtn) {
			Intent intent = new Intent(this, SwitchAccountActivity.class);
			intent.putExtra(GameIntent.EXTRA_TITLE,
					getString("dormerex_switch_account"));
			startActivity(intent);
		} else if (view.getId() == setIconBtn) {
			TaplerOwner user = manager.getCurrenUser();
			// Only a registered user reaches the avatar picker; a missing or unregistered user
			// goes to sign-up with a title and hint specific to the icon.
			if (user != null && user.isRegisted()) {
				Intent intent = new Intent(this, ChangeAvatarActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, SignupActivity.class);
				intent.putExtra(GameIntent.EXTRA_TITLE,
						getString("dormerex_signup_title_set_icon"));
				intent.putExtra(GameIntent.EXTRA_MESSAGE,
						getString("dormerex_signup_hint_set_icon"));
				startActivity(intent);
			}
		} else if (view.getId() == inviteFriendsBtn) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT,
					getString("dormerex_invitation_mail_title"));
			// The mail body is read from the invitation_mail.html asset and sent as the text
			// extra.
			intent.putExtra(
					Intent.EXTRA_TEXT,
					StringUtil.stringFromAsset(getApplicationContext(),
							"invitation_mail.html"));
			startActivity(intent);
		} else if (view.getId() == twitterBtn) {
			Intent twitterIntent = new Intent(this, TwitterSigninActivity.class);
			startActivity(twitterIntent);
		} else if (view.getId() == facebookBtn) {
			FacebookService service = new FacebookService(
					getBaseContext(),
					manager.getCurrenUser(),
					"dormerex_facebook_icon");
			service.setListener(mSocialNetworkListener);
			service.authorize(this);
		} else if (view.getId() == shareBtn) {
			// Toggling the share box also fires onCheckedChanged in the view class, because a
			// listener is attached to that box.
			mShareCheckBox.toggle();
		} else if (view.getId() == subscriptionBtn) {
			mSubscriptionCheckBox.toggle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For a missing or unregistered user, back works as usual; otherwise the key is consumed
		// and doSubscriptOnFinish decides when to finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// save subscript option
			TaplerCredentialManager manager = TaplerCredentialManager
					.getInstance();
			TaplerOwner user = manager.getCurrenUser();
			if (user == null || !user.isRegisted()) {
				return super.onKeyDown(keyCode, event);
			}
			doSubscriptOnFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private final TaplerCredentialManager.TaplerUpdateSubscriptionListener mSubscriptionListener = new TaplerCredentialManager.TaplerUpdateSubscriptionListener() {
		@Override
		public void onEnableSubscriptionBegin() {
			// The arguments make the dialog indeterminate and not cancelable, so it stays until
			// the completion callback dismisses it.
			mProgressDialog = ProgressDialog.show(EditProfileActivity.this, "",
					getString("dormerex_subscripting"), true, false);
			mProgressDialog.show();
		}

		@Override
		public void onEnableSubscriptionComplete(boolean succeed) {
			ConfigManager config = new ConfigManager(EditProfileActivity.this);

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			TaplerCredentialManager manager = TaplerCredentialManager
					.getInstance();
			// On success, the box state is stored under the user's nickname, which is where
			// fillData and doSubscriptOnFinish read it back from ConfigManager.
			if (succeed) {
				// set subscript option to config
				config.setUserSubscript(manager.getCurrenUser().getNickName()
						.toString(), mSubscriptionCheckBox.isChecked());
			} else {
				Toast.makeText(
						getBaseContext(),
						findStringIdByName("dormerex_subscription_failed"),
						Toast.LENGTH_LONG).show();
			}
			// The screen finishes on success and on failure alike, so a back press leaves the
			// screen once the request completes.
			finish();
		}

		@Override
		public void onEnableSubscriptionCancel() {
		}
	};

	/**
	 * Finishes at once when config already marks the user subscribed, the box is unchecked, or the
	 * box is hidden. For example, if the user is not subscribed and the box is visible and
	 * checked, it sends updateSubscriptionState(true) and waits for the listener to finish.
	 */
	private void doSubscriptOnFinish() {
		ConfigManager config = new ConfigManager(EditProfileActivity.this);
		TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
		TaplerOwner user = manager.getCurrenUser();

		if (config.isUserSubscript(user.getNickName().toString())
				|| !mSubscriptionCheckBox.isChecked()
				|| mSubscriptionCheckBox.getVisibility() != View.VISIBLE) {
			finish();
			return;
		}

		// The listener must be set before the update call so that its begin and complete callbacks
		// reach this activity.
		manager.setUpdateSubscriptionListener(mSubscriptionListener);
		manager.updateSubscriptionState(mSubscriptionCheckBox.isChecked());
	}

	protected void onDestroy() {
		mUpdateReceiver.unregister(this);
		super.onDestroy();
	}

	private class ProfileUpdateReceiver extends
			TaplerCredentialManager.ProfileUpdateBroadcastReciver {
		@Override
		protected void onUpdateUserProfile(TaplerCredentialManager manager,
				Context context, Intent intent) {
			if (manager.isSigninSuccess()) {
				fillData(manager.getCurrenUser());
			}
		}
	}
}
