/*
 * Builds the leaderboard list screen from a layout and views looked up by name, and exposes
 * fillList for a subclass to populate. Tapping a row opens OnlineRankActivity with the tapped
 * leaderboard passed as an intent extra.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.adapter.LeaderbordsAdapter;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;

import java.util.List;

public class OnlineLeaderboardActivityView extends BaseActivity {

	public ListView mLeaderboardList;
	private TextView mLeaderboardName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_leader_board");
		initContentView();
	}
	
	private void initContentView(){
		mLeaderboardList = (ListView) findViewByName("leaderboard_list");
		mLeaderboardName = (TextView) findViewByName("leaderboard_name");
		mLeaderboardName.setText(getText("dormerex_online_leaderboard"));
	}
	
	/**
	 * Each call installs a new adapter over the given list, replacing any earlier one. The click
	 * listener is attached only once there is data to click.
	 */
	public void fillList(List<GameLeaderboard> leaderboardList){
		LeaderbordsAdapter adapter = new LeaderbordsAdapter(getBaseContext(), leaderboardList);
		mLeaderboardList.setAdapter(adapter);
		mLeaderboardList.setOnItemClickListener(mLeaderboardOnItemClickListener);
	}
	
	private final AdapterView.OnItemClickListener mLeaderboardOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The adapter is read back from the clicked view, so the item matches whatever list is
			// currently installed.
			LeaderbordsAdapter adapter = (LeaderbordsAdapter) parent.getAdapter();
			Intent intent = new Intent(OnlineLeaderboardActivityView.this, OnlineRankActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The receiving screen reads this extra with getSerializableExtra and casts it to
			// GameLeaderboard.
			intent.putExtra(GameIntent.EXTRA_LEADERBOARD, adapter.getItem(position));
			startActivity(intent);
		}
	};

}
