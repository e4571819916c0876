/*
 * Once the activity has resumed, takes a ShowInfo from the "config" extra, logs it, passes it to
 * UpdateReminder.remindDialog, then finishes itself.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormerex.services.update.MoboLog;

public class UpdateActivity extends Activity {
	private static final String TAG = "UpdateActivity";
	private ShowInfo mDialogConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Intent intent = getIntent();
		mDialogConfig = (ShowInfo) intent.getSerializableExtra("config");
		MoboLog.e(TAG, mDialogConfig.toString());
		// If remindDialog throws, the exception is dropped and finish is skipped, leaving this
		// activity open.
		try {
			UpdateReminder.remindDialog(this, mDialogConfig);
			finish();
		} catch (Exception e) {
		}
	}
}
