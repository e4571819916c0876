/*
 * Shows a no-title follow/unfollow prompt for one friend, set up from three intent extras, and
 * reports the choice through the activity result. onCreate reads the extras and calls setupView to
 * fill the message and button label; with no extras at all it finishes at once. Pressing follow
 * sets RESULT_OK and, inside a group, passes mIsFollow to the top FriendProfileActivity. Pressing
 * cancel sets RESULT_CANCELED, and either press closes the activity.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dormerex.sdk.game.core.BaseActivity;

public class FollowDialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra keys read in onCreate; a missing boolean extra reads as false and a missing friend
	 * string as null.
	 */
	public static final String KEY_FOLLOW_UNFOLLOW = "key_follow_unfollow";
	public static final String KEY_FRIEND = "key_friend";
	public static final String KEY_IS_IN_GROUP = "key_is_in_group";
	// data
	private boolean mIsFollow;
	private String mFriend;
	private boolean mIsInGroup;

	// view
	private Button mBtnFollow;
	private Button mBtnCancel;
	private TextView mMessage;

	@Override
	public void onClick(View v) {
		// Ids are looked up by the same resource names setupView uses, so both must match the
		// dormerex_follow_dialog layout.
		int followId = findViewIdByName("btn_follow");
		int cancelId = findViewIdByName("btn_cancel");
		if (v.getId() == followId) {
			setResult(Activity.RESULT_OK);
			// In a group, the top activity of DormerexActivity must be a FriendProfileActivity,
			// or this cast throws ClassCastException.
			if (mIsInGroup) {
				FriendProfileActivity friendProfileActivity = (FriendProfileActivity) DormerexActivity.INSTANCE
						.getTopActivity();
				// Passes the state the dialog was opened with, true when the friend was already
				// followed, not an inverted value.
				friendProfileActivity.updateFollowingState(mIsFollow);
			}
		} else if (v.getId() == cancelId) {
			setResult(Activity.RESULT_CANCELED);
		}
		// Reached for both buttons, so the dialog closes after either choice.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView("dormerex_follow_dialog");

		Window window = getWindow();
		window.setBackgroundDrawableResource(findDrawableIdByName("dormerex_bg_dialog"));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mIsFollow = extras.getBoolean(KEY_FOLLOW_UNFOLLOW);
			mFriend = extras.getString(KEY_FRIEND);
			mIsInGroup = extras.getBoolean(KEY_IS_IN_GROUP);
			setupView();
		} else {
			finish();
		}
	}

	private void setupView() {
		mBtnFollow = (Button) findViewByName("btn_follow");
		mBtnCancel = (Button) findViewByName("btn_cancel");
		mMessage = (TextView) findViewByName("message");
		// True means already followed, so the button offers un-follow and the message uses the
		// is-friend text; false gives the follow label and the is-not-friend text.
		if (mIsFollow) {
			mBtnFollow.setText(getText("dormerex_un_follow"));
			mMessage.setText(mFriend + " " + getString("dormerex_is_friend"));
		} else {
			mBtnFollow.setText(getText("dormerex_follow"));
			mMessage.setText(mFriend + " " + getString("dormerex_is_not_friend"));
		}
		mBtnFollow.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

}
