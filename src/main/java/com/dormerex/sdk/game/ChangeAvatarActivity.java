/*
 * Concrete avatar screen whose onCreate only defers to ChangeAvatarActivityView.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;

public class ChangeAvatarActivity extends ChangeAvatarActivityView {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
