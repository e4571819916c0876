/*
 * Turns a list of leaderboards into rows showing each board's display text on alternating row
 * backgrounds, inflating a row layout only when no view is recycled.
 */
package com.dormerex.sdk.game.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.sdk.game.core.BaseArrayAdapter;

import java.util.List;

public class LeaderbordsAdapter extends BaseArrayAdapter<GameLeaderboard> {	

	public LeaderbordsAdapter(Context context, List<GameLeaderboard> leaderBoards) {
		super(context, 0, leaderBoards);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameLeaderboard item = getItem(position);
		if (convertView == null) {
			convertView = inflateListItem("dormerex_leaderboard_item");
		}
		// Looked up on every bind, since this adapter keeps no view holder.
		TextView modeNameView = (TextView)convertView.findViewById(findViewIdByName("mode_name"));
		modeNameView.setText(item.getDisplayText());
		if((position & 1) == 1) {// Odd
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_even_number"));
		} else {// Even
			convertView.setBackgroundDrawable(getDrawable("dormerex_selector_bg_odd_number"));
		}
		return convertView;
	}
	

}
