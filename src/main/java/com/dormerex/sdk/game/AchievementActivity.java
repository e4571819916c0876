/*
 * Loads the current user's achievements and routes the outcome to the display callbacks inherited
 * from AchievementActivityView. On creation it checks the network. It then registers its listener
 * on the shared AchievementCenter and asks it to check achievements for the current user. The
 * listener turns each load state into one view update.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerUser;

import java.util.List;

public class AchievementActivity extends AchievementActivityView {

	/**
	 * Maps load states to view updates: Success fills the list, ServerError shows the failure text
	 * and NoData shows the empty text. Any other state, and a cancel, leave the screen unchanged.
	 */
	private final LoadListListener<Achievement> mLoadAchievementListener = new LoadListListener<Achievement>() {

		@Override
		public void onLoadBegin() {
			onAchievementLoadBegin();
		}

		@Override
		public void onLoadCancel() {

		}

		@Override
		public void onLoadComplete(List<Achievement> resultList,
				LoadState loadState) {
			if (LoadState.Success.equals(loadState)) {
				onAchievementLoadSuccess(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				onAchievementLoadFail();
			} else if (LoadState.NoData.equals(loadState)) {
				onAchievementNoData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate sets the layout and binds the views, so they exist before any load
		// callback arrives.
		super.onCreate(savedInstanceState);
		boolean isAvailable = checkNetwork(this);
		// Without a network nothing is requested, and this class shows no message.
		if (isAvailable) {
			TaplerCredentialManager credentialManager = TaplerCredentialManager
					.getInstance();
			startLoadAchievement(credentialManager.getCurrenUser());
		}
	}

	private void startLoadAchievement(TaplerUser taplerUser) {
		AchievementCenter achievementCenter = AchievementCenter.getInstance();
		// The listener is set on the shared center before the check starts so that the load
		// callbacks reach this activity.
		achievementCenter.setLoadListener(mLoadAchievementListener);
		achievementCenter.checkAchievement(taplerUser);
	}

}
