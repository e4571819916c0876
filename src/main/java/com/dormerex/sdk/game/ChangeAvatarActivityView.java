/*
 * Shows the current user's avatar, nickname and credit, and lets the user pick a new avatar from a
 * grid of bundled icons. fillData chooses where the current avatar comes from: a built-in icon by
 * id when there is no avatar URL, the image cache when it holds that URL, or an asynchronous
 * download reported to mIconDownloadListener. Picking a grid icon updates the image at once,
 * changes the owner's avatar id and asks TaplerCredentialManager to update the profile.
 * mUpdateListener shows a progress dialog and closes the screen on success. With no current user,
 * a dialog is shown that closes the activity.
 */
package com.dormerex.sdk.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.adapter.UserIconAdapter;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.util.ImageManager;

import java.util.List;

public class ChangeAvatarActivityView extends BaseActivity {


	private ImageView mUserIcon;
	private TextView mUserName;
	private TextView mCredit;
	private GridView mUserGridView;

	/**
	 * Registered on the credential manager just before each profile update. The dialog field lives
	 * here so onUpdateComplete can dismiss the one that onUpdateBegin opened.
	 */
	private final TaplerCredentialManager.TaplerUpdateListener mUpdateListener = new TaplerCredentialManager.TaplerUpdateListener() {

		private ProgressDialog mProgressDialog;

		@Override
		public void onUpdateBegin() {
			mProgressDialog = ProgressDialog.show(ChangeAvatarActivityView.this, null, getText("dormerex_update_icon"));
			mProgressDialog.show();
		}

		@Override
		public void onUpdateCancel() {
		}

		@Override
		public void onUpdateComplete(TaplerOwner taplerOwner, boolean success) {
			// The null and isShowing checks cover a completion that arrives without a prior begin,
			// or after the dialog has gone.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On failure the screen stays open so another icon can be tried.
			if (success) {
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_update_success"), Toast.LENGTH_LONG).show();
				ChangeAvatarActivityView.this.finish();
			} else {
				Toast.makeText(getBaseContext(), findStringIdByName("dormerex_update_fail"), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("dormerex_change_profile_picture");
		initContentView();
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		fillData(credentialManager.getCurrenUser());
	}

	private void initContentView() {
		mUserIcon = (ImageView)findViewByName("user_icon");
		mUserName = (TextView)findViewByName("user_name");
		mCredit = (TextView) findViewByName("credit");
		mUserGridView = (GridView)findViewByName("GridView01");
	}

	/**
	 * Runs once from onCreate with the user as it is at that moment; a null user leads only to the
	 * no-user dialog.
	 */
	private void fillData(TaplerOwner taplerOwner) {
		
		if (taplerOwner != null) {
			
			ImageManager imageManager = ImageManager.getInstance();
			
			if (TextUtils.isEmpty(taplerOwner.getAvatarUrl())) {
				// Built-in avatars are looked up by their numeric id converted to text.
				Bitmap userIcon = imageManager.parseUserIconById(String.valueOf(taplerOwner.getAvatarId()));
				if (userIcon != null) {
					mUserIcon.setImageBitmap(userIcon);
				} else {
					mUserIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
				}
			} else {
				// A cached copy is used directly, and a null result from the cache falls back to
				// the default icon.
				if (imageManager.isImageCacheValid(taplerOwner.getAvatarUrl())) {
					Bitmap cachedImage = imageManager.loadBitmapFromUrl(taplerOwner.getAvatarUrl());
					if (cachedImage != null) {
						mUserIcon.setImageBitmap(cachedImage);
					} else {
						mUserIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
					}
				} else {
					// The listener field is initialized when the instance is built, long before
					// onCreate calls this, so it is already set here.
					imageManager.addListener(mIconDownloadListener);
					imageManager.downloadBitmapAsync(taplerOwner.getAvatarUrl());
				}

			}
			mUserName.setText(taplerOwner.getNickName());
			mCredit.setText(String.valueOf(taplerOwner.getCredit()));
			List<String> iconFileList = imageManager.getIconFileList();
			UserIconAdapter adapter = new UserIconAdapter(this, iconFileList);
			mUserGridView.setAdapter(adapter);
			// The click handler captures this owner, so every selection edits the same object.
			mUserGridView.setOnItemClickListener(new GridViewOnClickListener(
					taplerOwner));

		} else {
			showNoUserDialog();
		}
	}

	private void showNoUserDialog() {
		new AlertDialog.Builder(this)
		.setTitle(findStringIdByName("dormerex_no_tapler"))
				.setMessage(findStringIdByName("dormerex_no_user_msg"))
				.setPositiveButton(findStringIdByName("dormerex_confirm"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Without a user there is nothing to edit, so confirming closes
								// the screen.
								ChangeAvatarActivityView.this.finish();
							}
						}).show();
	}

	/**
	 * Applies a grid selection to the captured owner and sends the profile update.
	 */
	private class GridViewOnClickListener implements AdapterView.OnItemClickListener {

		private final TaplerOwner mTaplerOwner;

		public GridViewOnClickListener(TaplerOwner taplerOwner) {
			mTaplerOwner = taplerOwner;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ImageManager imageManager = ImageManager.getInstance();
			String iconFile = (String) parent.getAdapter().getItem(position);
			mUserIcon.setImageBitmap(imageManager.parseUserIconByFileName(iconFile));

			// The id is taken from the icon's file name. The owner's avatar id changes only when
			// that text is all digits, but the update request is sent in every case.
			String iconId = imageManager.extraIconIdFromRes(iconFile);
			if (TextUtils.isDigitsOnly(iconId)) {
				mTaplerOwner.changeAvatar(Integer.valueOf(iconId));
			}

			TaplerCredentialManager manager = TaplerCredentialManager
					.getInstance();
			manager.setUpdateListener(mUpdateListener);
			manager.updateUserProfile(mTaplerOwner);
		}

	
	}

	/**
	 * On success the downloaded image is placed into the avatar view, with the default icon as
	 * fallback. On failure the default icon is set as the view's background, not its image.
	 */
	private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {

		@Override
		public void onDownloadCompleted(String key, boolean success) {
			ImageManager imageManager = ImageManager.getInstance();
			if (success) {
				imageManager.loadRemoteImageForImageView(key, mUserIcon, findDrawableIdByName("dormerex_ic_default_user"));
			} else {
				mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
			}
		}
	};
}
