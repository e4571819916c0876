/*
 * Provides the startup base class with the intent that opens the game's GL activity.
 */
package com.game.gibbets;

import android.content.Intent;

import com.game.activities.DemoGLActivity;
import com.jalvara.util.GameStartupActivity;

public class StartActivity extends GameStartupActivity{
	@Override
	protected Intent getGameIntent() {
		return new Intent(this, DemoGLActivity.class);
	}
}
