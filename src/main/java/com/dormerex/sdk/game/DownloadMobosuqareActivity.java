/*
 * Shows a dialog-styled screen that opens the client package's market listing when download is
 * tapped and closes itself when cancel is tapped.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dormerex.sdk.game.core.BaseActivity;

public class DownloadMobosuqareActivity extends BaseActivity implements
		View.OnClickListener {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView("dormerex_download_dormerex");

		Window w = getWindow();
		w.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));

	}

	@Override
	public void onClick(View v) {
		int downloadId = findViewIdByName("download");
		int cancelId = findViewIdByName("cancel");
		if (v.getId() == downloadId) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A market details URI built from the client package name lets the device's store app
			// open that package's page.
			intent.setData(Uri.parse("market://details?id=" + UrlSpanHandleService.DORMEREX_CLIENT_PKGNAME));
			startActivity(intent);
		} else if (v.getId() == cancelId) {
			this.finish();
		}
	}
}
