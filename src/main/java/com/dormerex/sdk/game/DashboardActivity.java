/*
 * Drives the game dashboard: it maps button taps to screens and runs a check-in through the shared
 * TaplerCredentialManager singleton. The check-in listener shows a progress dialog, then opens the
 * result screen, toasts the credits earned, opens one detail screen per granted badge and sends a
 * profile update broadcast. A ProfileUpdateReceiver, registered in onCreate and unregistered in
 * onDestroy, receives that broadcast and refills the header through the inherited fillData, so the
 * credit count refreshes after a successful check-in. The options menu is MenuHelper's default
 * menu minus its Menu.FIRST item.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.sdk.game.core.MenuHelper;

import java.util.List;

public class DashboardActivity extends DashboardActivityView implements
		View.OnClickListener {
	/**
	 * Created in onCheckInBegin and dismissed in onCheckInComplete; the null and isShowing checks
	 * there cover a completion that arrives with no dialog showing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Set on the singleton just before each checkIn call in onClick, so these callbacks report to
	 * this activity.
	 */
	private final TaplerCredentialManager.TaplerCheckinListener mCheckinListener = new TaplerCredentialManager.TaplerCheckinListener() {
		@Override
		public void onCheckInBegin() {
			mProgressDialog = new ProgressDialog(DashboardActivity.this);
			mProgressDialog.setMessage(getText("dormerex_checking_in"));
			mProgressDialog.show();
		}

		@Override
		public void onCheckInComplete(TaplerAward award, boolean succeed) {
			String message;
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (succeed) {
				Intent intent = new Intent(DashboardActivity.this,
						CheckinResultActivity.class);
				intent.putExtra(GameIntent.EXTRA_TAPLER_AWARD, award);
				startActivity(intent);
				// The credit count is passed twice, once to choose the plural form and once as the
				// format argument; for example, 5 credits selects the plural form for 5 and fills
				// in 5.
				int credits = award.getCredits();
				message = getQuantityString("dormerex_check_in_success",
						credits, credits);
				// Badge screens are started after the result screen, so they open on top of it.
				showGrantedBadge(award.getBadges());

				// update credit on dashboard ui
				TaplerCredentialManager credentialManager = TaplerCredentialManager
						.getInstance();
				// This broadcast reaches ProfileUpdateReceiver, which calls fillData with the
				// user's updated credit total.
				credentialManager.sendUpdateBroadcast(true);
			} else {
				message = getString("dormerex_check_in_fail");
			}

			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCheckInCancel() {
		}
	};

	private final ProfileUpdateReceiver mUpdateReceiver = new ProfileUpdateReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mUpdateReceiver.register(this);
	}

	/**
	 * Ids are looked up by resource name on every tap and compared with the tapped view's id.
	 */
	public void onClick(View view) {
		int btnAchievements = findViewIdByName("btn_achievements");
		int btnChallenges = findViewIdByName("btn_challenges");
		int btnLeaderboards = findViewIdByName("btn_leaderboards");
		int btnLatestnews = findViewIdByName("btn_news");
		int btnCheckIn = findViewIdByName("btn_check_in");
		int viewId = view.getId();
		if (viewId == btnAchievements) {
			Intent intent = new Intent(this, AchievementActivity.class);
			startActivity(intent);
		} else if (viewId == btnChallenges) {
		} else if (viewId == btnLeaderboards) {
			Intent intent = new Intent(this, LeaderboardActivity.class);
			startActivity(intent);
		} else if (viewId == btnLatestnews) {
		} else if (viewId == btnCheckIn) {
			TaplerCredentialManager credentialManager = TaplerCredentialManager
					.getInstance();
			credentialManager.setCheckInListener(mCheckinListener);

			// The app's visible label is sent with the package name to identify the app being
			// checked in to.
			String appName = getApplicationInfo().loadLabel(getPackageManager())
					.toString();
			credentialManager.checkIn(getPackageName(), appName);
		}
	}

	/**
	 * Resolves the award's user badges to badge records and opens one detail screen per badge,
	 * passing only its id; a null or empty result opens nothing.
	 */
	private void showGrantedBadge(List<TaplerUserBadge> badges) {
		TaplerBadgeManager taplerBadgeManager = TaplerBadgeManager
				.getInstance();

		List<TaplerBadge> grantedBadgeList = taplerBadgeManager
				.queryBadgeFromUser(badges);

		if (grantedBadgeList == null || grantedBadgeList.size() <= 0) {
			return;
		}

		for (int i = 0; i < grantedBadgeList.size(); i++) {
			TaplerBadge userBadge = grantedBadgeList.get(i);
			Intent intent = new Intent(this, TaplerBadgeDetailActivity.class);
			intent.putExtra(TaplerBadgeDetailActivity.EXTRA_BADGE, userBadge.getId());
			startActivity(intent);
		}
	}

	/**
	 * Pairs with the register call in onCreate, so the receiver stops calling fillData once this
	 * activity is destroyed.
	 */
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuHelper menuHelper = new MenuHelper(this);
		menuHelper.buildDefaultMenu(menu);
		// Removes the item at Menu.FIRST from the default menu on this screen.
		menu.removeItem(Menu.FIRST);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuHelper acts on the item first, and the superclass result is what gets returned.
		MenuHelper.onMenuItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}

}
