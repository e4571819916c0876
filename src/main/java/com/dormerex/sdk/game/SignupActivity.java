/*
 * Handles the sign-up form: cancel, submit, or switch to sign-in. A submit checks the trimmed
 * fields in a fixed order and shows a warning dialog for the first failure. If all pass, the
 * credentials go to TaplerCredentialManager. Its listener shows a progress dialog and, on success,
 * records the newsletter choice, optionally opens MainActivity, and closes the screen. Toasts
 * report an existing email or nick name. The listener is removed from the manager in onDestroy.
 */
package com.dormerex.sdk.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.services.subscription.SubscriptioServiceClient;
import com.dormerex.util.StringUtil;

public class SignupActivity extends SignupActivityView implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		int cancelId = findViewIdByName("btn_cancel");
		int submitId = findViewIdByName("btn_submit");
		int signInId = findViewIdByName("btn_sign_in");

		int viewId = v.getId();
		if (viewId == cancelId) {
			finish();
		} else if (viewId == submitId) {
			signUp();
		} else if (viewId == signInId) {
			// Sign-in opens SwitchAccountActivity in its place, and this screen finishes.
			Intent intent = new Intent(this, SwitchAccountActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	// signup
	protected void signUp() {
		// All four fields are trimmed before any check. For example, "  abc123  " becomes
		// "abc123", which has 6 characters and passes the length rule.
		String email = getEmail().trim();
		String password = getPassword().trim();
		String confirmPwd = getConfirmPwd().trim();
		String nickName = getUserName().trim();

		if (!StringUtil.isEmailValid(email)) {
			showWarningDialog("", getText("dormerex_email_not_valid"), getText("dormerex_confirm"), "");
			return;
		}

		if (TextUtils.isEmpty(password)) {
			showWarningDialog("", getText("dormerex_password_not_empty"), getText("dormerex_confirm"), "");
			return;
		}

		// The length must be from 6 to 100 characters inclusive: 5 is rejected and 100 is
		// accepted. The limit is passed into the message format.
		if (password.length() < 6) {
			showWarningDialog("", getString("dormerex_password_too_short", 6), getText("dormerex_confirm"), "");
			return;
		}

		if (password.length() > 100) {
			showWarningDialog("", getString("dormerex_password_too_long", 100), getText("dormerex_confirm"), "");
			return;
		}

		// The confirmation is compared after both values are trimmed, so differences only in
		// surrounding spaces still match.
		if (!password.equals(confirmPwd)) {
			showWarningDialog("", getText("dormerex_password_not_same"), getText("dormerex_confirm"), "");
			return;
		}

		if (!StringUtil.isNickNameValid(nickName)) {
			showWarningDialog("", getString("dormerex_nick_name_not_valid", nickName), getText("dormerex_confirm"), "");
			return;
		}

		TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
		// The listener is set before signUp so the begin callback opens the progress dialog.
		taplerCredentialManager.setSignUpListener(mSignupListener);
		taplerCredentialManager.signUp(email, password, nickName);
	}

	@Override
	protected void onDestroy() {
		// Releases the sign-up listener, as the sign-in screen releases its own.
		TaplerCredentialManager.getInstance().setSignUpListener(null);
		super.onDestroy();
	}

	/**
	 * Shows a dialog with a message and one button that only dismisses it. The title passed in is
	 * empty.
	 */
	private void showWarningDialog(CharSequence title, CharSequence message, CharSequence positiveString, CharSequence negativeString) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(positiveString, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	private final TaplerCredentialManager.TaplerSignUpListener mSignupListener = new TaplerCredentialManager.TaplerSignUpListener() {
		// The progress dialog belongs to the listener and is created only when sign-up begins.
		private ProgressDialog mProgressDialog;

		@Override
		public void onSignupBegin() {
			mProgressDialog = ProgressDialog.show(SignupActivity.this, null, getText("dormerex_sign_up"));
			mProgressDialog.show();
		}

		@Override
		public void onSignupCancel() {
		}

		@Override
		public void onSignupComplete(TaplerOwner taplerOwner, boolean isSuccess) {
			// A successful sign-up stores a subscription flag under the user's nick name. The flag
			// is the result of subscribe when the box is checked, and false otherwise. A failed
			// subscribe also shows a toast.
			if (isSuccess) {
				ConfigManager configManager = new ConfigManager(SignupActivity.this);
				if (mSubscriptionCheckBox.isChecked()) {
					SubscriptioServiceClient subClient = SubscriptioServiceClient.getInstance();
					boolean success = subClient.subscribe(getPackageName(), taplerOwner.getEmail(), null);
					configManager.setUserSubscript(taplerOwner.getNickName().toString(),success);
					if (!success) {
						Toast.makeText(getBaseContext(), getText("dormerex_subscription_failed"), Toast.LENGTH_LONG).show();
					}
				} else {
					configManager.setUserSubscript(taplerOwner.getNickName().toString(),false);
				}									

				if(isStartFromWelcome){
					Intent intent = new Intent(SignupActivity.this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and clears the
					// activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				finish();
				// The toast uses the base context, so it can still show after finish.
				Toast.makeText(getBaseContext(), getText("dormerex_signup_success"), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getBaseContext(), getText("dormerex_signup_fail"), Toast.LENGTH_LONG).show();
			}

			// The dialog is closed after both success and failure.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		public void onEmailExist(String email) {
			String format = getText("dormerex_email_exist").toString();
			// The email is substituted into the "dormerex_email_exist" format string. The dialog
			// is not closed here.
			Toast.makeText(getBaseContext(), String.format(format, email), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onNickNameExist(String nickName) {
			String format = getText("dormerex_nick_name_exist").toString();
			// The nick name is substituted into the "dormerex_nick_name_exist" format string.
			Toast.makeText(getBaseContext(), String.format(format, nickName), Toast.LENGTH_LONG).show();
		}
	};
}
