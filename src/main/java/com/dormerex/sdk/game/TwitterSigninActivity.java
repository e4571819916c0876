/*
 * Signs the current user in to Twitter from a form whose email and password boxes come from the
 * parent view class. init builds a TwitterService for the current owner and registers this screen
 * as its listener. The sign-in button checks that both fields are filled and then calls authorize.
 * The service's callbacks show a progress dialog while authorizing. On success they dismiss it,
 * show a toast and finish; on failure they dismiss it and show a toast.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.Pausable;
import com.dormerex.services.sns.SocialNetworkService;
import com.dormerex.services.sns.SocialNetworkServiceListener;
import com.dormerex.services.sns.TwitterService;

public class TwitterSigninActivity extends TwitterSigninActivityView implements
		SocialNetworkServiceListener, Pausable, View.OnClickListener {
	private ProgressDialog mProgressDialog;
	private SocialNetworkService mService;
	private TaplerOwner mTaplerOwner;
	private TaplerCredentialManager mTaplerCredentialManager;
	/**
	 * Set to true in onPause and to false in onResume. It is exposed through Pausable and keeps
	 * onAuthorizationBegin from opening a dialog while the screen is paused.
	 */
	private boolean mPaused;

	/**
	 * 
	 * @see com.dormerex.sdk.game.TwitterSigninActivityView#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		init();
	}

	private void init() {
		mTaplerCredentialManager = TaplerCredentialManager.getInstance();
		mTaplerOwner = mTaplerCredentialManager.getCurrenUser();

		// The returned instance is not kept.
		TaplerDataManager.getInstance();

		SocialNetworkService socialNetworkService = new TwitterService(
				getApplicationContext(), mTaplerOwner);
		// This screen is the service's listener until onDestroy calls clearListener on it.
		socialNetworkService.setListener(this);
		mService = socialNetworkService;

	}

	@Override
	protected void onResume() {

		super.onResume();
		mPaused = false;

	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.TwitterSigninActivityView#onPause()
	 */
	@Override
	protected void onPause() {
		mPaused = true;
		super.onPause();
	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.core.Pausable#isPaused()
	 */
	public boolean isPaused() {
		return mPaused;
	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.TwitterSigninActivityView#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if (mService != null) {
			mService.clearListener();
		}
		super.onDestroy();
	}

	/**
	 * 
	 * @see com.dormerex.services.sns.SocialNetworkServiceListener#onAuthorizationBegin()
	 */
	public void onAuthorizationBegin() {
		// While paused, no dialog is opened, so a later endSignIn finds none showing and does
		// nothing.
		if (!mPaused) {
			beginSignIn();
		}
	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.TwitterSigninActivityView#beginSignIn()
	 */
	@Override
	protected void beginSignIn() {
		// Each call replaces mProgressDialog with a new dialog.
		mProgressDialog = ProgressDialog.show(this, null,
				getString("dormerex_signing_in"));
		mProgressDialog.show();

	}

	/**
	 * 
	 * @see com.dormerex.services.sns.SocialNetworkServiceListener#onAuthorized()
	 */
	public void onAuthorized() {
		endSignIn();
		/*
		 * Notify user success
		 */
		Toast.makeText(getApplicationContext(),
				getString("dormerex_signin_success"), Toast.LENGTH_LONG)
				.show();
		// finish runs right after the toast. The toast uses the application context, so it is not
		// tied to this screen.
		finish();

	}

	/**
	 * 
	 * @see com.dormerex.sdk.game.TwitterSigninActivityView#endSignIn()
	 */
	@Override
	protected void endSignIn() {

		// Does nothing when no dialog was ever created or when it is already closed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

	}

	/**
	 * 
	 * @see com.dormerex.services.sns.SocialNetworkServiceListener#onAuthorizationFailed()
	 */
	public void onAuthorizationFailed() {
		endSignIn();
		Toast
				.makeText(
						getApplicationContext(),
						getString("dormerex_twitter_authentication_failed"),
						Toast.LENGTH_LONG).show();

	}

	/**
	 * 
	 * @see com.dormerex.services.sns.SocialNetworkServiceListener#onPostCompleted(boolean)
	 */
	public void onPostCompleted(boolean status) {
		// do nothing
	}

	/**
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Button ids are looked up by name on every click and compared with the clicked view's id.
		int signInId = findViewIdByName("sign_in");
		int skipId = findViewIdByName("skip");
		if (v.getId() == signInId) {
			String email = mEmailBox.getText().toString();
			String password = mPwdBox.getText().toString();
			// The email is checked first, so with both fields empty only the email message
			// appears. authorize runs only when both fields are non-empty and a service exists.
			if (TextUtils.isEmpty(email)) {
				Toast.makeText(this,
						getText("dormerex_user_name_not_empty"),
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, getText("dormerex_password_not_empty"),
						Toast.LENGTH_LONG).show();
			} else {
				if (mService != null) {
					mService.authorize(this);
				}
			}

		} else if (v.getId() == skipId) {
			finish();
		}

	}
}
