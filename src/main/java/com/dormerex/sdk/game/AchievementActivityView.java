/*
 * Owns the achievement screen's widgets and its display states for loading, success, failure and
 * no data. onCreate inflates the layout by resource name and binds the list, the result text and
 * the progress bar. The public callbacks then toggle their visibility. These callbacks need
 * onCreate to have run first, because the view fields are unset until then.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormerex.model.Achievement;
import com.dormerex.sdk.game.adapter.AchievementAdapter;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.view.AutoLoadListView;
import com.dormerex.util.ImageManager;

import java.util.List;

public class AchievementActivityView extends BaseActivity {

	private AutoLoadListView mAchievementList;
	private TextView mLoadResult;
	private ProgressBar mLoadingBar;
	private final AdapterView.OnItemClickListener mAchievementOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

		}
	};

	/**
	 * Builds a fresh adapter on every call, replacing whatever the list showed before.
	 */
	public void fillList(List<Achievement> achievementList) {
		AchievementAdapter adapter = new AchievementAdapter(this,
				ImageManager.getInstance(), achievementList);
		mAchievementList.setAdapter(adapter);
	}

	/**
	 * Views are looked up by resource name, so each name used here must exist in the layout set in
	 * onCreate.
	 */
	private void initContentView() {
		mAchievementList = (AutoLoadListView) findViewByName("achievement_list");
		mAchievementList.setOnItemClickListener(mAchievementOnClick);
		mLoadResult = (TextView) findViewByName("load_result");
		mLoadingBar = (ProgressBar) findViewByName("loading_bar");
	}

	/**
	 * Shows the progress bar and hides any earlier result message while a load is running.
	 */
	public void onAchievementLoadBegin() {
		mLoadingBar.setVisibility(View.VISIBLE);
		mLoadResult.setVisibility(View.GONE);
	}

	/**
	 * Failure hides both the list and the progress bar so only the message text remains.
	 */
	public void onAchievementLoadFail() {
		mAchievementList.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadResult.setVisibility(View.VISIBLE);
		mLoadResult.setText(getText("dormerex_load_fail"));
	}

	/**
	 * Leaves the list's visibility as it is; only the bar and the message are hidden before the
	 * list is filled.
	 */
	public void onAchievementLoadSuccess(List<Achievement> achievementList) {
		mLoadingBar.setVisibility(View.GONE);
		mLoadResult.setVisibility(View.GONE);
		fillList(achievementList);
	}

	/**
	 * Same layout as the failure state, but with the no-achievement text.
	 */
	public void onAchievementNoData() {
		mAchievementList.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
		mLoadResult.setVisibility(View.VISIBLE);
		mLoadResult.setText(getText("dormerex_no_achievement"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_achievement");
		initContentView();
	}

}
