/*
 * A dialog-styled confirmation screen that returns the user's choice to its caller as an activity
 * result.
 */
package com.dormerex.sdk.game;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dormerex.sdk.game.core.BaseActivity;

public class CreateNewAccountActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_create_new_account");
		
		Window w = getWindow();
		w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));
	}

	@Override
	public void onClick(View v) {
		// The replace view yields RESULT_OK and the cancel view yields RESULT_CANCELED, each
		// followed by finish so the caller receives the result; clicks on any other view are
		// ignored.
		int replaceId = findViewIdByName("replace");
		int cancelId = findViewIdByName("cancel");
		if (v.getId() == replaceId) {
			setResult(RESULT_OK);
			finish();
		} else if (v.getId() == cancelId) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

}
