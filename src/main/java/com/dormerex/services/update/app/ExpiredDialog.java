/*
 * Shows a full-screen, untitled update notice built entirely in code: a header with the app icon
 * and a fixed title, a divider, a fixed yellow message and two buttons. onCreate reads the
 * ShowInfo from the "show_info" extra and hands it to expiredDialog, which builds and wires the
 * views. Of that object, only downloadUrl is read. onKeyDown swallows Back, so the buttons are the
 * way out. Update Now tries to open a link and then closes the task's activities through
 * killProcess. Exit closes them directly.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExpiredDialog extends Activity {

	/**
	 * Static view references that every expiredDialog call reassigns; the rest of that method
	 * writes through them, and they keep pointing at the views from the latest build.
	 */
	private static ImageView icon;
	private static TextView title;
	private static TextView message;
	private static Button okBtn;
	private static Button cancelBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ShowInfo item = (ShowInfo) getIntent().getSerializableExtra(
				"show_info");
		// Must run before setContentView, because the platform rejects window features requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(expiredDialog(this, item));
	}

	private View expiredDialog(final Context context, final ShowInfo item) {
		// Local ids that the RelativeLayout.BELOW rules below refer to; each must be positive and
		// distinct within this layout, or a rule would anchor to the wrong view or to none.
		final int TEXT_ID = 1;
		final int ICON_ID = 2;
		final int IMAGE_ID = 3;
		final int MESSAGE_ID = 4;
		final int OK_ID = 5;
		final int CANCEL_ID = 6;

		final int ICON_TITLE_LAYOUT_ID = 7;

		RelativeLayout mainRelativeLayout;
		LinearLayout IconTitleLinearLayout;
		LinearLayout BtnLinearLayout;
		ImageView image;

		mainRelativeLayout = new RelativeLayout(getBaseContext());
		IconTitleLinearLayout = new LinearLayout(context);
		BtnLinearLayout = new LinearLayout(context);

		icon = new ImageView(context);
		icon.setId(ICON_ID);
		title = new TextView(context);
		title.setId(TEXT_ID);
		title.setTextColor(getResources().getColor(android.R.color.white));
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER_VERTICAL);
		image = new ImageView(context);
		image.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
		image.setId(IMAGE_ID);
		message = new TextView(context);
		message.setId(MESSAGE_ID);

		okBtn = new Button(context);
		okBtn.setId(OK_ID);
		okBtn.setGravity(Gravity.CENTER);

		cancelBtn = new Button(context);
		cancelBtn.setId(CANCEL_ID);
		cancelBtn.setGravity(Gravity.CENTER);

		// add ImageView and TextView to LinearLayout
		IconTitleLinearLayout.setId(ICON_TITLE_LAYOUT_ID);
		IconTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		IconTitleLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		// Icon and title share one horizontal row at full row height and are centred as a pair;
		// the title's CENTER_VERTICAL gravity keeps its text level with the icon.
		LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		IconTitleLinearLayout.addView(icon, icon_params);

		LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		IconTitleLinearLayout.addView(title, title_params);

		// The RelativeLayout stacks its children by id: the header sits 5 px from the top, the
		// divider goes below id 7, the message below id 3 and the button row below id 4.
		RelativeLayout.LayoutParams RLayout_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		RLayout_params.topMargin = 5;
		mainRelativeLayout.addView(IconTitleLinearLayout, RLayout_params);

		RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		image_params.topMargin = 5;
		image_params.addRule(RelativeLayout.BELOW, ICON_TITLE_LAYOUT_ID);
		image_params.leftMargin = 10;
		image_params.rightMargin = 10;
		mainRelativeLayout.addView(image, image_params);

		RelativeLayout.LayoutParams msg_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		msg_params.addRule(RelativeLayout.BELOW, IMAGE_ID);
		msg_params.topMargin = 10;
		// Padding and margins in this method are raw pixels, not dp, so the gaps look smaller on
		// denser screens.
		message.setPadding(10, 0, 10, 0);
		mainRelativeLayout.addView(message, msg_params);

		BtnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		BtnLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Each button is a fixed 150 px wide and the second sits 10 px to the right of the first;
		// the row's gravity centres the pair.
		LinearLayout.LayoutParams okbtn_params = new LinearLayout.LayoutParams(
				150, LayoutParams.WRAP_CONTENT);
		BtnLinearLayout.addView(okBtn, okbtn_params);

		LinearLayout.LayoutParams cancelbtn_params = new LinearLayout.LayoutParams(
				150, LayoutParams.WRAP_CONTENT);
		cancelbtn_params.leftMargin = 10;
		BtnLinearLayout.addView(cancelBtn, cancelbtn_params);

		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btn_params.addRule(RelativeLayout.BELOW, MESSAGE_ID);
		// The order is left, top, right, bottom, which gives 20 px from the left, 20 px under the
		// message and 10 px from the right.
		btn_params.setMargins(20, 20, 10, 0);

		mainRelativeLayout.addView(BtnLinearLayout, btn_params);
		// Initialize the show info.
		title.setText("Application Update");
		// Html.fromHtml renders the font tag as yellow text and each <br> as a line break, so the
		// two sentences are separated by a blank line.
		message.setText(Html
				.fromHtml("<font color=\"yellow\">This application is out of date.<br><br>Please press on the button below to be redirected to the market so you can download a new version.</font>"));
		// If the app's own icon cannot be resolved, the exception is printed and the header shows
		// the title alone.
		try {
			icon.setImageDrawable(context.getPackageManager()
					.getApplicationIcon(context.getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		okBtn.setText("Update Now");
		cancelBtn.setText("Exit");
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = null;
				// A null or zero-length downloadUrl falls back to a fixed market search URI; any
				// other string is parsed as given, with no check of its scheme.
				if (item.downloadUrl != null && item.downloadUrl.length() != 0) {
					uri = Uri.parse(item.downloadUrl);
				} else {
					uri = Uri.parse("market://search?q=pname:com.bandb.tool.wiki");
				}
				// startActivity throws when no installed app handles the URI; the catch prints
				// that and lets the close step below still run.
				try {
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					((Activity) context).startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached whether or not the link opened, so Update Now closes the app's screens
				// in this task either way.
				killProcess();
			}
		});
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				killProcess();
			}
		});
		return mainRelativeLayout;
	}

	/**
	 * Consumes Back so the notice cannot be dismissed without a button; every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void killProcess() {
		// Closes this screen and the app's activities beneath it in its task.
		finishAffinity();
	}

}
