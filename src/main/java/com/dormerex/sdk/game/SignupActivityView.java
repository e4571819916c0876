/*
 * Builds a sign-up form and exposes what the user typed. onCreate reads a "started from welcome"
 * flag from the launching intent, sets the layout by name, binds each widget by its resource name,
 * and then fills the title and message from intent extras. It also labels the sign-in button by
 * whether the credential manager reports a successful sign-in. The public widget fields and
 * getters let callers read the form, but only after onCreate has bound them.
 */
package com.dormerex.sdk.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.GameIntent;

/**
 * Sign-up screen. It binds the form fields from the "dormerex_sign_up" layout and exposes their
 * raw text through getters.
 */
public class SignupActivityView extends BaseActivity {
    private Button mBtnSignIn;
    public boolean isStartFromWelcome;

    public Button mSubmitBtn;
    public Button mCancelBtn;
    public EditText mUserName;
    public EditText mEmail;
    public EditText mPassword;
    public EditText mConfirmPwd;
    public CheckBox mSubscriptionCheckBox;
    public TextView mTitleView;
    public TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to false when the launching intent carries no such extra.
        isStartFromWelcome = getIntent().getBooleanExtra(GameIntent.EXTRA_IS_START_FROM_WELCOME, false);

        // The layout is set before views are looked up, and fillData writes through the fields
        // that initContentView sets, so these three steps must stay in this order.
        setContentView("dormerex_sign_up");
        initContentView();
        fillData();
    }

    /**
     * Each cast fails with ClassCastException if the named view in the layout is of another widget
     * type.
     */
    private void initContentView() {
        mUserName = (EditText) findViewByName("user_name_box");
        mEmail = (EditText) findViewByName("email_box");
        mPassword = (EditText) findViewByName("password_box");
        mConfirmPwd = (EditText) findViewByName("confirm_pwd_box");
        mSubscriptionCheckBox = (CheckBox) findViewByName("subscription_check_box");
        mSubmitBtn = (Button) findViewByName("btn_submit");
        mCancelBtn = (Button) findViewByName("btn_cancel");
        mTitleView = (TextView) findViewByName("title");
        mMessageView = (TextView) findViewByName("message");
        mBtnSignIn = (Button) findViewByName("btn_sign_in");
    }

    private void fillData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra(GameIntent.EXTRA_TITLE);
        String msg = intent.getStringExtra(GameIntent.EXTRA_MESSAGE);
        
        // A missing or empty extra leaves the layout's own text in place, because
        // TextUtils.isEmpty treats null as empty.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
        
        if (!TextUtils.isEmpty(msg)) {
            mMessageView.setText(msg);
        }
        
        TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
        // An already signed-in user sees a switch-account label, and anyone else sees a plain
        // sign-in label.
        if (manager.isSigninSuccess()) {
            mBtnSignIn.setText(getText("dormerex_switch_account"));
        } else {
            mBtnSignIn.setText(getText("dormerex_sign_in"));
        }
    }

    /**
     * Each getter returns the field's current text, or an empty string when it is blank, and
     * throws if called before onCreate has bound the field.
     */
    public String getEmail() {
        return mEmail.getText().toString();
    }

    public String getUserName() {
        return mUserName.getText().toString();
    }

    public String getPassword() {
        return mPassword.getText().toString();
    }

    public String getConfirmPwd() {
        return mConfirmPwd.getText().toString();
    }

}
