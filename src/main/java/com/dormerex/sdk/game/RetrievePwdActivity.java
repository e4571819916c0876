/*
 * Dialog-styled screen that collects an email address and returns it to the caller. OK returns the
 * trimmed text under EMAIL with RESULT_OK. Cancel finishes without setting a result.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dormerex.sdk.game.core.BaseActivity;

public class RetrievePwdActivity extends BaseActivity implements View.OnClickListener{

	private EditText mEmailBox;
	
	public static final String EMAIL = "email";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_retrieve_pwd");
        Window w = getWindow();
        w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));
		initContentView();
	}
	
	private void initContentView(){
		mEmailBox = (EditText) findViewByName("emailbox");
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click. Any view other than "ok" or "cancel" is ignored.
		int okId = findViewIdByName("ok");
		int cancelId = findViewIdByName("cancel");
		if(v.getId()==okId){
			String email = mEmailBox.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra(EMAIL, email);
			setResult(RESULT_OK,intent);
			finish();
		}else if(v.getId()==cancelId){
			// No result is set here, so the caller receives the default RESULT_CANCELED.
			finish();
		}
	}
	
}
