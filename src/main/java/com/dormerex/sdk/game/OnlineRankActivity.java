/*
 * Adds nothing to OnlineRankActivityView and passes creation straight to its parent.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

public class OnlineRankActivity extends OnlineRankActivityView {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

}
