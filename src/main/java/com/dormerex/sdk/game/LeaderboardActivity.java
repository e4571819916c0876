/*
 * Loads this game's leaderboards and hands them to the list that LeaderboardActivityView builds. A
 * LeaderboardLoader keyed by the package name reports through mLoadListListener. The listener
 * shows a progress dialog while loading, fills the list on success, and shows a long toast on a
 * server error or when there is no data.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.businese.impl.LeaderboardLoader;

import java.util.List;

public class LeaderboardActivity extends LeaderboardActivityView {

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network no load is started, and the list stays empty.
		final boolean isAvailable = checkNetwork(this);
		if (isAvailable) {
			startLoadLeaderBoard();
		}
	}

	private void startLoadLeaderBoard() {
		final String packageName = getPackageName();
		LeaderboardLoader loadManager = new LeaderboardLoader(packageName);
		loadManager.setLoadListListener(mLoadListListener);
		loadManager.loadLeaderboards();
	}

	private final LoadListListener<GameLeaderboard> mLoadListListener = new LoadListListener<GameLeaderboard>() {
		public void onLoadBegin() {
			// No dialog is created once the activity is finishing, so none is shown for a screen
			// that is going away.
			if (!isFinishing()) {
				mProgressDialog = new ProgressDialog(LeaderboardActivity.this);
				mProgressDialog.setMessage(getText("dormerex_loading"));
				mProgressDialog.show();
			}
		}

		@Override
		public void onLoadComplete(List<GameLeaderboard> resultList,
				LoadState loadState) {
			// The dialog is dismissed here only while the activity is not finishing. The list and
			// the toasts are still handled in either case.
			if(!isFinishing()){
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
			// Any state other than Success, ServerError or NoData is ignored after the dialog is
			// handled.
			if (LoadState.Success.equals(loadState)) {
				fillList(resultList);
			} else if (LoadState.ServerError.equals(loadState)) {
				Toast.makeText(getBaseContext(),findStringIdByName("dormerex_load_fail"),Toast.LENGTH_LONG).show();
			}else if(LoadState.NoData.equals(loadState)){
				Toast.makeText(getBaseContext(),findStringIdByName("dormerex_no_data"),Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onLoadCancel() {
		}
	};

	@Override
	protected void onDestroy() {
		// A load that completed while finishing left the dialog showing.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
