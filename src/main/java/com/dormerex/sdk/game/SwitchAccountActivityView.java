/*
 * Sets the switch-account layout, binds its email, password, avatar, name and title views, and
 * prefills them from the credential manager's current user. The avatar is chosen in one of three
 * ways: a built-in icon looked up by avatar id when there is no URL, a cached bitmap when the
 * cache holds a valid entry, or else an asynchronous download whose listener sets the image when
 * it finishes. Subclasses read the typed credentials through getInputEmail and getInputPassword.
 */
package com.dormerex.sdk.game;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;
import com.dormerex.util.ImageManager;

public class SwitchAccountActivityView extends BaseActivity {
    public TaplerOwner mCurrentUser;

    public EditText mEmailBox;
    public EditText mPasswordBox;
    public ImageView mUserIcon;
    public TextView mUserName;
    private TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initContentView, which looks up views in this layout.
        setContentView("dormerex_switch_account");

        TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
        initContentView();
        // The current user may be null; fillData then shows placeholders instead.
        fillData(manager.getCurrenUser());
    }

    private void initContentView() {
        mEmailBox = (EditText) findViewByName("email_box");
        mPasswordBox = (EditText) findViewByName("password_box");
        mUserIcon = (ImageView) findViewByName("user_icon");
        mUserName = (TextView) findViewByName("user_name");
        mTitleView = (TextView) findViewByName("title");

        // A missing or empty title extra keeps the layout's default title.
        String title = getIntent().getStringExtra(GameIntent.EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }

    public String getInputEmail() {
        return mEmailBox.getText().toString();
    }

    public String getInputPassword() {
        return mPasswordBox.getText().toString();
    }

    private void fillData(TaplerOwner user) {
        if (user != null) {
            mUserName.setText(user.getNickName());

            ImageManager imageCache = ImageManager.getInstance();
            // For example, an empty URL uses the avatar id as a string key; a URL with a valid
            // cache entry loads from the cache; any other URL starts a download.
            if (TextUtils.isEmpty(user.getAvatarUrl())) {
                Bitmap bmp = imageCache.parseUserIconById(String.valueOf(user.getAvatarId()));
                if (bmp != null) {
                    mUserIcon.setImageBitmap(bmp);
                }
                else {
                    mUserIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
                }
            }
            else if (imageCache.isImageCacheValid(user.getAvatarUrl())) {
                Bitmap bmpIcon = imageCache.loadBitmapFromUrl(user.getAvatarUrl());
                if (bmpIcon != null) {
                    mUserIcon.setImageBitmap(bmpIcon);
                }
                else {
                    mUserIcon.setImageResource(findDrawableIdByName("dormerex_ic_default_user"));
                }
            }
            else {
                // The listener is added before the download starts so its completion is not
                // missed.
                imageCache.addListener(mIconDownloadListener);
                imageCache.downloadBitmapAsync(user.getAvatarUrl());
            }
            
            // Prefills the email, and the stored password when the user has a credential, so
            // signing in again needs no retyping.
            mEmailBox.setText(user.getEmail());
            if (user.getCredential() != null) {
                mPasswordBox.setText(user.getCredential().getPassword());
            }

        }
        else {
            // With no current user, a placeholder name is shown and the default icon is set as the
            // background, not as the image.
            mUserName.setText(findStringIdByName("dormerex_n_a"));
            mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
        }
    }

    private final ImageManager.ImageDownloadListener mIconDownloadListener = new ImageManager.ImageDownloadListener() {
        // Success hands the URL to the image manager with the default icon as fallback; failure
        // sets the default icon as the background.
        public void onDownloadCompleted(String url, boolean success) {
            ImageManager imageCache = ImageManager.getInstance();
            if (success) {
                imageCache.loadRemoteImageForImageView(url, mUserIcon,
                        findDrawableIdByName("dormerex_ic_default_user"));
            }
            else {
                mUserIcon.setBackgroundResource(findDrawableIdByName("dormerex_ic_default_user"));
            }
        }
    };

}
