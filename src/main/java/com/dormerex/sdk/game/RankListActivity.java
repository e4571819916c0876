/*
 * Adds a network check on top of RankListActivityView once the screen is created.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

public class RankListActivity extends RankListActivityView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkNetwork(this);
	}

}
