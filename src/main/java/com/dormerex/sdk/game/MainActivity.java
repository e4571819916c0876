/*
 * Hosts the dashboard, hot-games and Dormerex tabs. Each resume clears the stored intents, removes
 * every child activity and rebuilds the tabs at the current index. While mNeedReload is set, a
 * pause finishes the DormerexActivity group and clears its static reference. The Home and Back
 * keys set the flag, and resuming clears it.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dormerex.managers.ConfigManager;
import com.dormerex.util.Log;

public class MainActivity extends MainActivityView {

	/**
	 * Set in onCreate and returned by DormerexActivity.getEventHandleActivity.
	 */
	public static MainActivity INSTANCE;
	private final String TAG = MainActivity.class.getSimpleName();

	/**
	 * While true, onPause finishes the DormerexActivity group so that it is built anew.
	 */
	private boolean mNeedReload = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		INSTANCE = this;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home marks the first launch as done and sets the reload flag, then falls through to the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			final ConfigManager configManager = new ConfigManager(this);
			if (configManager.isFirstLaunch()) {
				configManager.setFirstLaunch(false);
			}
			mNeedReload = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this activity, sets the reload flag and consumes the key.
			finish();
			mNeedReload = true;
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			// search key is consumed
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		if (mNeedReload) {
			if (DormerexActivity.INSTANCE != null) {
				DormerexActivity.INSTANCE.clearActivitys();
				DormerexActivity.INSTANCE.finish();
			}
			DormerexActivity.INSTANCE = null;
		}
		super.onPause();
	}

	protected void onResume() {

		if (mNeedReload) {
			// Cleared so a later pause keeps the DormerexActivity group, unless Home or Back sets
			// the flag again.
			mNeedReload = false;
		}
		Log.d(TAG, "Clear intent...");
		clearIntent();
		// Child activities are removed before initTabs, so every tab starts anew from the intents
		// that initContentList adds.
		getLocalActivityManager().removeAllActivities();
		initTabs(getCurrentTabIndex());
		Log.d(TAG, "Init tabs,current index = " + getCurrentTabIndex());
		Log.d(TAG, "Intent length = " + INTENT_CONTENT.size());
		super.onResume();
	}
}
