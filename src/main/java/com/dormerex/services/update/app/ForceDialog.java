/*
 * Shows a full-screen update prompt whose title, message and button labels come from the ShowInfo
 * in the "show_info" extra, each falling back to a fixed default. onCreate passes that object to
 * forceDialog. forceDialog builds the header, divider, message and button row in code and wires
 * both buttons. Back presses are swallowed, so the screen is left only through the buttons. Update
 * tries to open the download link and then closes the task's activities. The other button closes
 * them at once.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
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

import com.dormerex.util.StringUtil;

/**
 * Same layout as ExpiredDialog, but the texts come from ShowInfo with fixed defaults.
 */
public class ForceDialog extends Activity {
	/**
	 * Static view references that each build reassigns; the text setup later in forceDialog writes
	 * through them, so it relies on the assignments above having run first.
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
		// Has to precede setContentView, because the platform rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(forceDialog(this, item));
	}

	private View forceDialog(final Context context, final ShowInfo item) {
		// Ids for the RelativeLayout.BELOW chain, in which the header (7) sits above the divider
		// (3), which sits above the message (4), which sits above the buttons. They must stay
		// positive and distinct within this layout.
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
		// The icon and title share one row at full row height, centred as a pair, and the title's
		// vertical centring keeps its text level with the icon.
		LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		IconTitleLinearLayout.addView(icon, icon_params);

		LinearLayout.LayoutParams title_params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		IconTitleLinearLayout.addView(title, title_params);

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

		// All padding and margins in this method are raw pixels, not dp.
		message.setPadding(10, 0, 10, 0);
		mainRelativeLayout.addView(message, msg_params);

		BtnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		BtnLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Each button is 150 px wide, and the second sits 10 px to the right of the first.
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
		// The order is left, top, right, bottom in pixels, which gives 20 px on each side and 10
		// px under the message.
		btn_params.setMargins(20, 10, 20, 0);

		mainRelativeLayout.addView(BtnLinearLayout, btn_params);

		// A forced update is always offered: RemindDialog's "Do not ask me again" does not apply.
		{
			// Each label follows one rule: a value that StringUtil.isNullOrEmpty rejects is
			// replaced by the default. For example, a null title shows "Application Update" and a
			// null okText shows "Update".
			if (!StringUtil.isNullOrEmpty(item.title)) {
				title.setText(item.title);
			} else {
				title.setText("Application Update");
			}

			if (!StringUtil.isNullOrEmpty(item.okText)) {
				okBtn.setText(item.okText);
			} else {
				okBtn.setText("Update");
			}

			if (!StringUtil.isNullOrEmpty(item.cancelText)) {
				cancelBtn.setText(item.cancelText);
			} else {
				cancelBtn.setText("Exit");
			}

			// The content is set as plain text, so unlike ExpiredDialog's message, any HTML tags
			// in it appear literally.
			if (!StringUtil.isNullOrEmpty(item.content)) {
				message.setText(item.content);
			} else {
				message.setText("You have to update this App,Do you want to update application? Or exit App!");

			}
			// A failed icon lookup is printed and leaves the icon view empty, while the rest of
			// the screen still shows.
			try {
				icon.setImageDrawable(context.getPackageManager()
						.getApplicationIcon(context.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Uri uri = null;
					// The ShowInfo link is used when present; otherwise a fixed market search URI
					// is opened instead.
					if (!StringUtil.isNullOrEmpty(item.downloadUrl)) {
						uri = Uri.parse(item.downloadUrl);
					} else {
						uri = Uri.parse("market://search?q=pname:com.AdsSDK");
					}
					// A failure to start a viewer, such as no app handling the URI, is caught and
					// printed, so the close step below still runs.
					try {
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						((Activity) context).startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
						switch (item.showModel) {
						case "0":

							break;

						default:
							break;
						}
					}
					// Reached whether or not the viewer started, so Update closes this task's app
					// screens in either case.
					killProcess();
				}
			});
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (item.showModel) {
					case "0":

						break;

					default:
						break;
					}
					// This button does nothing except close the app's screens in this task; no
					// preference is written here.
					killProcess();
				}
			});
		}
		return mainRelativeLayout;
	}

	/**
	 * Consumes Back so the prompt cannot be dismissed with it, while other keys take the default
	 * path.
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
