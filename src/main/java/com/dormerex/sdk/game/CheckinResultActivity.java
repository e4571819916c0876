/*
 * A dialog-like screen shown after a check-in that reports the credits awarded and the user's new
 * total. The award arrives as a serializable intent extra. The current user is read from
 * TaplerCredentialManager on every resume, so returning from sign-up or account switching shows
 * fresh data. Three clickable texts are built from spans: a market link to the client app, and two
 * in-app links whose performers start SignupActivity and SwitchAccountActivity. The sign-up and
 * switch areas are shown only for a user who is not registered.
 */
package com.dormerex.sdk.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.services.tapler.BaseURLSpan;
import com.dormerex.services.tapler.UrlPerformer;

public class CheckinResultActivity extends BaseActivity implements
		View.OnClickListener {
	private TaplerAward mTaplerAward;
	private TextView mUserName;
	private TextView mIncreaseCredit;
	private TextView mTotalCredit;
	private TextView mDownloadTextView;
	private TextView mSignupTextView;
	private TextView mSwitchAccountTextView;
	private View mSignupArea;
	private View mSwitchAccountArea;

	/**
	 * The url argument is not read; any click simply starts the sign-up screen.
	 */
	private final UrlPerformer mSignupUrlPerformer = new UrlPerformer() {

		@Override
		public void performOnClick(View widget, String url) {
			Intent intent = new Intent(CheckinResultActivity.this,
					SignupActivity.class);
			startActivity(intent);
		}

	};

	private final UrlPerformer mSwitchPerformer = new UrlPerformer() {

		@Override
		public void performOnClick(View widget, String url) {
			Intent intent = new Intent(CheckinResultActivity.this,
					SwitchAccountActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_checkin_result");

		// May be null when the extra is absent; fillData then shows the n/a text for both credit
		// fields.
		mTaplerAward = (TaplerAward) getIntent().getSerializableExtra(
				GameIntent.EXTRA_TAPLER_AWARD);
		initContentView();

		Window w = getWindow();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		// Sizes the window to the screen less 60 pixels in width and 30 in height; on a 480 by 800
		// screen that gives 420 by 770.
		w.setLayout(displayMetrics.widthPixels - 60,
				displayMetrics.heightPixels - 30);
		w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_checkin_result"));

	}

	private void initContentView() {
		mUserName = (TextView) findViewByName("user_name");
		mIncreaseCredit = (TextView) findViewByName("increase_credit");
		mTotalCredit = (TextView) findViewByName("total_credit");
		String downloadString = getText("dormerex_download_dormerex")
				.toString();
		mDownloadTextView = (TextView) findViewByName("download_dormerex");

		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		stringBuilder.append(downloadString);
		// A plain URLSpan carrying the market URL for the client package; no performer is attached
		// to this link.
		URLSpan span = new URLSpan(
				"market://details?id=" + UrlSpanHandleService.DORMEREX_CLIENT_PKGNAME);
		// The span covers the whole text, from 0 to its length.
		stringBuilder.setSpan(span, 0, stringBuilder.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		mDownloadTextView.setText(stringBuilder);
		mDownloadTextView.setLinkTextColor(getColor("dormerex_link_color"));
		// LinkMovementMethod is what lets the spans receive clicks; without it the text would look
		// like links but do nothing.
		mDownloadTextView.setMovementMethod(LinkMovementMethod.getInstance());

		mSignupTextView = (TextView) findViewByName("sign_up");
		SpannableStringBuilder signupTextBuilder = new SpannableStringBuilder();
		signupTextBuilder.append(getText("dormerex_sign_up"));
		// The span is given a performer whose click starts SignupActivity; the switch-account span
		// below follows the same pattern.
		BaseURLSpan signUpSpan = new BaseURLSpan("game://signup");
		signUpSpan.setUrlPerformer(mSignupUrlPerformer);
		signupTextBuilder.setSpan(signUpSpan, 0, signupTextBuilder.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mSignupTextView.setText(signupTextBuilder);
		mSignupTextView.setLinkTextColor(getColor("dormerex_link_color"));
		mSignupTextView.setMovementMethod(LinkMovementMethod.getInstance());

		mSwitchAccountTextView = (TextView) findViewByName("switch_account");
		SpannableStringBuilder switchAccountBuilder = new SpannableStringBuilder();
		switchAccountBuilder.append(getText("dormerex_switch_account"));
		BaseURLSpan switchSpan = new BaseURLSpan("game://switchaccount");
		switchSpan.setUrlPerformer(mSwitchPerformer);
		switchAccountBuilder.setSpan(switchSpan, 0,
				switchAccountBuilder.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

		mSwitchAccountTextView.setText(switchAccountBuilder);
		mSwitchAccountTextView.setLinkTextColor(getColor("dormerex_link_color"));

		mSwitchAccountTextView.setMovementMethod(LinkMovementMethod
				.getInstance());

		mSignupArea = findViewByName("signup_area");
		mSwitchAccountArea = findViewByName("switch_account_area");

	}

	@Override
	protected void onResume() {
		// Refilled on each resume, before the parent's onResume, so user data reflects changes
		// made on screens opened from here.
		fillData(mTaplerAward);
		super.onResume();
	}

	/**
	 * The added credits come from the award, while the total comes from the current user. For
	 * example, an award of 5 shows "+5" next to the user's stored total.
	 */
	private void fillData(TaplerAward taplerAward) {
		TaplerOwner currentUser = TaplerCredentialManager.getInstance()
				.getCurrenUser();
		if (taplerAward != null) {
			mIncreaseCredit.setText("+"
					+ String.valueOf(taplerAward.getCredits()));
			if (currentUser != null) {
				mTotalCredit.setText(String.valueOf(currentUser.getCredit()));
			} else {
				mTotalCredit.setText(getText("dormerex_n_a"));
			}
		} else {
			mIncreaseCredit.setText(getText("dormerex_n_a"));
			mTotalCredit.setText(getText("dormerex_n_a"));
		}
		if (currentUser != null) {
			mUserName.setText(currentUser.getNickName());
			boolean registered = currentUser.isRegisted();
			// Registered users get neither the sign-up link nor the switch-account link.
			if (registered) {
				mSignupArea.setVisibility(View.GONE);
				mSwitchAccountArea.setVisibility(View.GONE);
			} else {
				mSignupArea.setVisibility(View.VISIBLE);
				mSwitchAccountArea.setVisibility(View.VISIBLE);
			}
		} else {
			// With no current user, both areas keep whatever visibility they already had and the
			// name shows n/a.
			mUserName.setText(getText("dormerex_n_a"));
		}
	}

	@Override
	public void onClick(View v) {
		// The OK button id is resolved by name at each click, and only that view closes the
		// screen.
		int okBtn = findViewIdByName("btn_ok");
		if (v.getId() == okBtn) {
			finish();
		}
	}

}
