/*
 * Shows a list of leaderboards and opens RankListActivity for the one tapped. It loads nothing
 * itself: a subclass such as LeaderboardActivity calls fillList with the loaded leaderboards,
 * which installs a new adapter and the click listener.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.adapter.LeaderbordsAdapter;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;

import java.util.List;

public class LeaderboardActivityView extends BaseActivity {

	/**
	 * Set only in onCreate after setContentView, so fillList must not run before then.
	 */
	public ListView mLeaderboardList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_leader_board");
		initContentView();
	}

	private void initContentView() {
		mLeaderboardList = (ListView) findViewByName("leaderboard_list");
	}
	
	public void fillList(List<GameLeaderboard> list){
		LeaderbordsAdapter leaderboardAdapter = new LeaderbordsAdapter(getBaseContext(), list);
		mLeaderboardList.setAdapter(leaderboardAdapter);
		mLeaderboardList.setOnItemClickListener(mLeaderboardOnItemClickListener);
	}
	
	private final AdapterView.OnItemClickListener mLeaderboardOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id){
			// The adapter is read back from the clicked list, so the item comes from the list most
			// recently passed to fillList.
			LeaderbordsAdapter leaderboardAdapter = (LeaderbordsAdapter) parent.getAdapter();
			Intent intent = new Intent(LeaderboardActivityView.this, RankListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The tapped leaderboard is sent under GameIntent.EXTRA_LEADERBOARD, the key the
			// ranking screens read back with getSerializableExtra.
			intent.putExtra(GameIntent.EXTRA_LEADERBOARD, leaderboardAdapter.getItem(position));
			startActivity(intent);

		}
	};
	
}
