/*
 * Hosts the Tapler screens as a tab-page activity group and publishes itself in a static INSTANCE
 * so MainActivity can tear it down from outside. Its base activity is TaplerActivity, and building
 * and handling the options menu are delegated to MenuHelper.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dormerex.sdk.game.core.LengthwaysActivityGroup;
import com.dormerex.sdk.game.core.MenuHelper;

public class DormerexActivity extends LengthwaysActivityGroup {

	public static DormerexActivity INSTANCE; 

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Published before checkNetwork so MainActivity.onPause can reach this group.
		INSTANCE = this;
		checkNetwork(this);
	}
	
	@Override
	protected void clearActivitys(){
		if(TaplerActivity.INSTANCE != null){
			TaplerActivity.INSTANCE.clearActivitys();
			TaplerActivity.INSTANCE.finish();
		}
		// Cleared even when already null, so no finished TaplerActivity stays reachable through
		// the static field.
		TaplerActivity.INSTANCE = null;
		super.clearActivitys();
	}
	
	@Override
	protected void launchBaseActivity(){
		final Intent i = new Intent(this, TaplerActivity.class);
		addViewToCurrentWindow(i,"TaplerActivity");
	}
	
	protected Activity getEventHandleActivity(){
		return MainActivity.INSTANCE;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuHelper menuHelper = new MenuHelper(this);
		menuHelper.buildDefaultMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MenuHelper.onMenuItemSelected(item, this);
		return super.onOptionsItemSelected(item);
	}
	
}
