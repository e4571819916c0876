/*
 * Shows a full-screen update reminder built in code, with an optional "Do not ask me again" row
 * backed by the private "update_service_config" preferences. onCreate passes the "show_info"
 * ShowInfo to remindDialog. remindDialog first calls createDialogView for the content-and-checkbox
 * panel, then lays out the header, divider, panel and buttons. It then reads the stored "Show"
 * flag and either fills the texts and listeners or finishes at once. Back is swallowed in
 * onKeyDown.
 */
package com.dormerex.services.update.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormerex.util.StringUtil;

/**
 * Reminder screen whose buttons only finish this activity. When its checkbox is shown and ticked,
 * either button saves "Show" as true, after which later reminders close at once.
 */
public class RemindDialog extends Activity {
	/**
	 * Static fields filled by createDialogView. The text setup and both click handlers read them,
	 * so createDialogView must run first on every build.
	 */
	private static LinearLayout mLLayout;
	private static RelativeLayout mRLayout;
	private static TextView mTextViewContent;
	private static TextView mTextViewShow;
	private static CheckBox mCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ShowInfo item = (ShowInfo) getIntent().getSerializableExtra(
				"show_info");
		// Requested before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(remindDialog(this, item));
	}

	private View remindDialog(final Context context, final ShowInfo item) {
		// Positive, distinct ids that the BELOW rules use to chain the header (7), divider (3),
		// panel (4) and buttons.
		final int TEXT_ID = 1;
		final int ICON_ID = 2;
		final int IMAGE_ID = 3;
		final int DIALOG_VIEW_ID = 4;
		final int OK_ID = 5;
		final int CANCEL_ID = 6;

		final int ICON_TITLE_LAYOUT_ID = 7;

		RelativeLayout mainRelativeLayout;
		LinearLayout IconTitleLinearLayout;
		LinearLayout BtnLinearLayout;

		mainRelativeLayout = new RelativeLayout(getBaseContext());
		IconTitleLinearLayout = new LinearLayout(context);
		BtnLinearLayout = new LinearLayout(context);

		// The header views and buttons are locals here; the click handlers reach the panel's
		// checkbox through the static fields instead.
		ImageView icon = new ImageView(context);
		icon.setId(ICON_ID);
		TextView title = new TextView(context);
		title.setId(TEXT_ID);
		title.setTextColor(getResources().getColor(android.R.color.white));
		title.setTextSize(16);
		title.setGravity(Gravity.CENTER_VERTICAL);
		ImageView image = new ImageView(context);
		image.setBackgroundResource(android.R.drawable.divider_horizontal_dim_dark);
		image.setId(IMAGE_ID);
		// The id is set after creation so that the button row can anchor below the panel.
		View dialogView = createDialogView(context);
		dialogView.setId(DIALOG_VIEW_ID);

		Button okBtn = new Button(context);
		okBtn.setId(OK_ID);
		okBtn.setGravity(Gravity.CENTER);

		Button cancelBtn = new Button(context);
		cancelBtn.setId(CANCEL_ID);
		cancelBtn.setGravity(Gravity.CENTER);

		// add ImageView and TextView to LinearLayout
		IconTitleLinearLayout.setId(ICON_TITLE_LAYOUT_ID);
		IconTitleLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		IconTitleLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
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

		// The panel sits 10 px under the divider.
		RelativeLayout.LayoutParams msg_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		msg_params.addRule(RelativeLayout.BELOW, IMAGE_ID);
		msg_params.topMargin = 10;
		dialogView.setPadding(10, 0, 10, 0);
		// setPadding replaces all four sides, so the 5 px set in createDialogView becomes 10 px
		// left and right with 0 top and bottom.
		mainRelativeLayout.addView(dialogView, msg_params);
		BtnLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		BtnLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// Two 150 px buttons sit 10 px apart and are centred as a pair by the row's gravity.
		LinearLayout.LayoutParams okbtn_params = new LinearLayout.LayoutParams(
				150, LayoutParams.WRAP_CONTENT);
		BtnLinearLayout.addView(okBtn, okbtn_params);

		LinearLayout.LayoutParams cancelbtn_params = new LinearLayout.LayoutParams(
				150, LayoutParams.WRAP_CONTENT);
		cancelbtn_params.leftMargin = 10;
		BtnLinearLayout.addView(cancelBtn, cancelbtn_params);

		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		btn_params.addRule(RelativeLayout.BELOW, DIALOG_VIEW_ID);
		// setMargins on the next line overwrites all four margins, top included, so the final
		// layout has 10 px above and 20 px on either side.
		btn_params.topMargin = 10;
		btn_params.setMargins(20, 10, 20, 0);

		mainRelativeLayout.addView(BtnLinearLayout, btn_params);
		// Uses the same file and key that the click handlers write, so an opt-out saved by one
		// reminder is seen by the next build.
		SharedPreferences preferences = context.getSharedPreferences(
				"update_service_config", Context.MODE_PRIVATE);
		// A missing key reads as false. Once the opt-out is saved, this screen closes at once.
		boolean doNotAskAgain = preferences.getBoolean("Show", false);
		if (!doNotAskAgain) {
			// Texts use the ShowInfo value unless StringUtil.isNullOrEmpty rejects it. For
			// example, an empty content shows the fixed default message, and a null cancelText
			// labels the second button "Exit".
			if (!StringUtil.isNullOrEmpty(item.title)) {
				title.setText(item.title);
			} else {
				title.setText("Application Update");
			}
			if (!StringUtil.isNullOrEmpty(item.content)) {
				mTextViewContent.setText(item.content);
			} else {
				mTextViewContent.setText("You have to update this App,Do you want to update application? Or exit App!");
			}
			mTextViewShow.setText("Do not ask me again!");
			// Hiding the row leaves the checkbox unticked, so when isShowCheckBox is false neither
			// button can save the opt-out.
			if (!item.isShowCheckBox) {
				mRLayout.setVisibility(View.GONE);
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

			try {
				icon.setImageDrawable(context.getPackageManager()
						.getApplicationIcon(context.getPackageName()));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The opt-out is written before the link is opened. Because commit writes
					// synchronously, the flag is stored before this activity finishes.
					if (mCheckBox.isChecked()) {
						SharedPreferences preferences = context
								.getSharedPreferences("update_service_config",
										Context.MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putBoolean("Show", true);
						editor.commit();
					}
					Uri uri = null;
					// Falls back to a fixed market search URI when the ShowInfo has no usable
					// link.
					if (!StringUtil.isNullOrEmpty(item.downloadUrl)) {
						uri = Uri.parse(item.downloadUrl);
					} else {
						uri = Uri.parse("market://search?q=pname:com.AdsSDK");
					}
					// A failure to start a viewer is caught and printed, and the activity still
					// finishes below.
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
					// getClass().toString() gives "class " followed by the qualified name, so the
					// check matches when context is this activity, and only then is the cast to
					// Activity made.
					if (context.getClass().toString().contains("RemindDialog")) {
						((Activity) context).finish();
					}
				}
			});
			// The second button opens nothing. It stores the opt-out when ticked and finishes this
			// activity only, leaving the app's other activities running.
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCheckBox.isChecked()) {
						SharedPreferences preferences = context
								.getSharedPreferences("update_service_config",
										Context.MODE_PRIVATE);
						Editor editor = preferences.edit();
						editor.putBoolean("Show", true);
						editor.commit();
					}

					if (context.getClass().toString().contains("RemindDialog")) {
						((Activity) context).finish();
					}
				}
			});
		} else {
			// finish only schedules closing. The returned layout is still set as content, but
			// without texts or listeners, and the screen closes without waiting for input.
			finish();
		}

		return mainRelativeLayout;
	}

	/**
	 * Builds the vertical content panel. The message text (20 sp, white) sits over a row that
	 * holds the label at the left and the checkbox at the right, each 15 px in from its edge.
	 */
	private static View createDialogView(final Context context) {
		mLLayout = new LinearLayout(context);
		mLLayout.setOrientation(LinearLayout.VERTICAL);
		mRLayout = new RelativeLayout(context);
		mLLayout.setPadding(5, 5, 5, 5);
		// One LayoutParams instance is shared by both children of the panel; each fills the
		// panel's width and wraps its own height.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// RelativeLayout.TRUE is the value the parent-alignment rules expect.
		rParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		rParams.rightMargin = 15;
		RelativeLayout.LayoutParams rParams1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		rParams1.leftMargin = 15;
		mTextViewContent = new TextView(context);
		mTextViewContent.setTextSize(20);
		mTextViewContent.setTextColor(Color.WHITE);
		mTextViewShow = new TextView(context);
		mTextViewShow.setPadding(0, 10, 0, 0);
		mTextViewShow.setTextColor(Color.WHITE);
		mTextViewShow.setTextSize(17);
		mRLayout.addView(mTextViewShow, rParams1);
		mCheckBox = new CheckBox(context);
		mRLayout.addView(mCheckBox, rParams);
		mLLayout.addView(mTextViewContent, lParams);
		mLLayout.addView(mRLayout, lParams);
		return mLLayout;
	}

	/**
	 * Back is consumed, so the reminder closes only through its buttons or through the stored
	 * opt-out.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
