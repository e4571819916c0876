package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormerex.services.update.MoboLog;

public class UpdateActivity extends Activity {
	private static final String TAG = "UpdateActivity";
	private ShowInfo DialogConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		Intent intent = getIntent();
		DialogConfig = new ShowInfo();
		DialogConfig = (ShowInfo) intent.getSerializableExtra("config");
		MoboLog.e(TAG, DialogConfig.toString());
		try {
			UpdateReminder.remindDialog(this, DialogConfig);
			finish();
		} catch (Exception e) {
		}
	}
}
