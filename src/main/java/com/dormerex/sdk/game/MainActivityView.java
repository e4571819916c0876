/*
 * Tab-host activity group whose layout holds a frame for tab content and a TabController. initTabs
 * registers one intent per tab under a tag, binds the frame and the controller, and selects the
 * tab at the given index. Subclasses call it after onCreate has set the layout.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dormerex.sdk.game.core.BaseActivityGroup;
import com.dormerex.sdk.game.view.TabController;

public class MainActivityView extends BaseActivityGroup {

	/**
	 * These values match the order in which initContentList adds the tabs.
	 */
	public static final int INDEX_DASHBOARD = 0;
	public static final int INDEX_HOT_GAMES = 1;
	public static final int INDEX_DORMEREX = 2;

	private static final String TAG_MAIN = "Main";
	private static final String TAG_HOT_GAMES = "HotGames";
	private static final String TAG_DORMEREX = "DormeRex";

	private TabController mTabController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_tabs");
	}

	public void initContentList() {
		addTab(TAG_MAIN, new Intent(this, DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(TAG_HOT_GAMES,new Intent(this, HotGamesActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(TAG_DORMEREX,new Intent(this, DormerexActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * Adds all three tabs on every call, and MainActivity.onResume removes all child activities
	 * before each call.
	 */
	public void initTabs(final int tabIndex) {
		initContentList();
		final FrameLayout mainFrame = (FrameLayout) findViewByName("main_frame");
		mTabController = (TabController) findViewByName("main_controler");
		setMainFrame(mainFrame);
		setTabController(mTabController);
		// set current tab index
		setSelectedIndex(tabIndex);
	}

}
