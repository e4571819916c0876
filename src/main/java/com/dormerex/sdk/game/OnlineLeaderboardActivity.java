/*
 * Loads the online leaderboards for the running app's package through the shared LeaderboardCenter
 * and hands the result to the inherited fillList. The listener shows a progress dialog when
 * loading begins and closes it on completion. It then fills the list on success, or shows a toast
 * for a server error or no data. The dialog field is shared by the listener and onDestroy, which
 * both close it if it is still showing.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.model.GameLeaderboard;

import java.util.List;

public class OnlineLeaderboardActivity extends OnlineLeaderboardActivityView {

	private ProgressDialog mProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The load starts after super.onCreate so the list view built by the parent exists before
		// fillList can run.
		startLoadLeaderBoard();
	}
	
	private void startLoadLeaderBoard(){
		String packageName = getPackageName();
		LeaderboardCenter leaderboardCenter = LeaderboardCenter.getInstance();
		// The listener is registered on the shared center before the load starts, so the begin
		// callback is not missed.
		leaderboardCenter.setOnlineLoadListListener(mLoadListListener);
		leaderboardCenter.loadOnlineLeaderboards(packageName);
	}
	
	private final LoadListListener<GameLeaderboard> mLoadListListener = new LoadListListener<GameLeaderboard>(){

		@Override
		public void onLoadBegin() {
			// No dialog is created while finishing, so mProgressDialog may stay null; the later
			// null checks cover that case.
			if(!isFinishing()){
				mProgressDialog = new ProgressDialog(OnlineLeaderboardActivity.this);
				mProgressDialog.setMessage(getText("dormerex_loading"));
				mProgressDialog.show();
			}
		}

		@Override
		public void onLoadCancel() {
			
		}

		@Override
		public void onLoadComplete(List<GameLeaderboard> resultList, LoadState loadState) {
			if(!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
			}
			// Any state other than these three only closes the dialog and leaves the list as it
			// was.
			if(LoadState.Success.equals(loadState)){
				fillList(resultList);
			}
			else if(LoadState.ServerError.equals(loadState)){
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_load_fail"), Toast.LENGTH_LONG).show();
			}
			else if(LoadState.NoData.equals(loadState)){
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_no_data"), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Detaches the listener so a load finishing after destruction does not touch views, and
		// closes the dialog of a load that has not completed.
		LeaderboardCenter.getInstance().setOnlineLoadListListener(null);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
