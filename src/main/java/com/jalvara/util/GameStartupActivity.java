package com.jalvara.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dormerex.services.update.app.UpdateService;
import com.game.fingerfantasy.beetlejump.R;

/**
 * Starts the game that getGameIntent names and finishes. On a low-performance model it first
 * warns the player, who can continue past the warning.
 */
public abstract class GameStartupActivity extends Activity {

	protected abstract Intent getGameIntent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateService.checkUpdate(getApplicationContext());

		if (DeviceUtil.isModelLowPerformance()) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.warning)
			.setMessage(R.string.warning_message)
			.setCancelable(false)
			.setPositiveButton(R.string.continue_use, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					startGame();
				}
			})
			.show();
		}
		else {
			startGame();
		}
	}

	private void startGame() {
		startActivity(getGameIntent());
		finish();
	}
}
