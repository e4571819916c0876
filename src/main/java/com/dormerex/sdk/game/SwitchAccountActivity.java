/*
 * Handles the actions of the switch-account screen on top of its view superclass. One click
 * handler dispatches by view id to sign-in, cancel, account creation or password recovery. Sign-in
 * checks the email format and a non-empty password locally before passing the credentials to the
 * shared credential manager. Account creation and recovery each open a child activity and continue
 * in onActivityResult, where the request code picks a recovery-mail request or generation of a new
 * account. Both sign-in listeners share one progress dialog and, on success, return to
 * MainActivity and finish this screen.
 */
package com.dormerex.sdk.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.businese.impl.RequestRecoveryMailManager;
import com.dormerex.sdk.game.util.AlertDialogBuilder;
import com.dormerex.util.StringUtil;

public class SwitchAccountActivity extends SwitchAccountActivityView implements View.OnClickListener {
    /**
     * Created in a listener's begin callback and dismissed on completion; it stays null until a
     * begin callback runs on a live activity.
     */
    private ProgressDialog mProgressDialog;

    /**
     * These codes tell the two child activities apart in onActivityResult, so they must stay
     * distinct.
     */
    private final int REQUEST_CODE_RECOVERY_EMAIL = 0;
    private final int REQUEST_CODE_CREATE_NEW_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onClick(View v) {
        // Ids are resolved by resource name on every click; a clicked view that matches none of
        // them does nothing.
        int signInId = findViewIdByName("sign_in");
        int cancelId = findViewIdByName("cancel");
        int createAccountId = findViewIdByName("create_account");
        int retrievePwdId = findViewIdByName("forget_pwd");

        if (v.getId() == signInId) {
            signIn(getInputEmail(), getInputPassword());
        }
        else if (v.getId() == cancelId) {
            finish();
        }
        else if (v.getId() == createAccountId) {
            showCreateNewAccountDialog();
        }
        else if (v.getId() == retrievePwdId) {
            retrievePwd();
        }

    }
    
    /**
     * The child's answer comes back to onActivityResult under REQUEST_CODE_CREATE_NEW_ACCOUNT, and
     * the account is only generated on RESULT_OK.
     */
    protected void showCreateNewAccountDialog() {
        Intent intent = new Intent(this, CreateNewAccountActivity.class);
        startActivityForResult(intent, REQUEST_CODE_CREATE_NEW_ACCOUNT);
    }

    /**
     * The email is checked first, so an invalid email with an empty password shows only the email
     * alert. Each failed check shows a one-button alert and never calls the manager.
     */
    protected void signIn(String email, String pwd) {
        // 验证email和password;
        if (!StringUtil.isEmailValid(email)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.appendMsg(getText("dormerex_email_not_valid"));
            builder.appendPositiveButton(getText("dormerex_confirm"));
            builder.show();
        }
        else if (TextUtils.isEmpty(pwd)) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.appendMsg(getText("dormerex_password_not_empty"));
            builder.appendPositiveButton(getText("dormerex_confirm"));
            builder.show();
        }
        else {
            TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
            // The listener is registered before signIn so that the begin and completion callbacks
            // of this call reach this screen; onDestroy clears it.
            manager.setSignInListener(mSignInListener);
            manager.signIn(email, pwd);
        }
    }

    private void retrievePwd() {
        Intent intent = new Intent(this, RetrievePwdActivity.class);
        startActivityForResult(intent, REQUEST_CODE_RECOVERY_EMAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches require RESULT_OK, so a cancelled child activity does nothing. Here the
        // address comes from the result extras under RetrievePwdActivity.EMAIL.
        if (requestCode == REQUEST_CODE_RECOVERY_EMAIL && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String emailAddress = bundle.getString(RetrievePwdActivity.EMAIL);

            RequestRecoveryMailManager mgr = new RequestRecoveryMailManager(emailAddress);
            mgr.setLoadListener(mRetrievePwdListener);
            mgr.startLoadingValide();
        }
        else if (requestCode == REQUEST_CODE_CREATE_NEW_ACCOUNT && resultCode == Activity.RESULT_OK) {
            TaplerCredentialManager manager = TaplerCredentialManager.getInstance();
            // Swaps in the creation listener so this request shows its own progress text and error
            // message.
            manager.setSignInListener(mCreateAccountListener);
            manager.generateNewAccount();
        }
    }

    /**
     * Reports the recovery request only through toasts, one when sending starts and one for the
     * result.
     */
    private final LoadItemListener<String> mRetrievePwdListener = new LoadItemListener<String>() {

        public void onLoadBegin() {
            Toast.makeText(getBaseContext(), getText("dormerex_sending_email"), Toast.LENGTH_LONG).show();
        }

        public void onLoadCancel() {
        }

        public void onLoadComplete(String emailAddress, boolean success) {
            if (success) {
                // On success the address is formatted into the confirmation string.
                Toast.makeText(getBaseContext(),
                        getString("dormerex_pwd_recovery_successed", emailAddress), 500).show();
            }
            else {
                Toast.makeText(getBaseContext(), getText("dormerex_pwd_recovery_failed"), 500).show();
            }
        }

        public void onItemNotFound() {

        }
    };

    private final TaplerCredentialManager.TaplerSignInListener mSignInListener = new TaplerCredentialManager.TaplerSignInListener() {

        public void onSigninBegin() {
            // Skips showing a dialog on an activity that is already closing.
            if (!isFinishing()) {
                mProgressDialog = new ProgressDialog(SwitchAccountActivity.this);
                mProgressDialog.setMessage(getText("dormerex_sign_in"));
                mProgressDialog.show();
            }
        }

        public void onSigninCancel() {
        }

        public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean success) {
            // The null check covers the case where the begin callback skipped creating the dialog
            // because the activity was finishing.
            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (success) {
                Intent intent = new Intent(SwitchAccountActivity.this, MainActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task has the
                // activities above it removed and receives this intent instead of a new instance
                // being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
            else {
                Toast.makeText(getBaseContext(), findStringIdByName("dormerex_sign_in_error"),
                        Toast.LENGTH_LONG).show();
            }
        }

    };

    private final TaplerCredentialManager.TaplerSignInListener mCreateAccountListener = new TaplerCredentialManager.TaplerSignInListener() {

        public void onSigninBegin() {
            if (!isFinishing()) {
                mProgressDialog = new ProgressDialog(SwitchAccountActivity.this);
                mProgressDialog.setMessage(getText("dormerex_creating"));
                mProgressDialog.show();
            }
        }

        public void onSigninCancel() {
        }

        // Same flow as sign-in completion but with its own error text; on a fresh intent, addFlags
        // gives the same result as setFlags.
        public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean success) {
            if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (success) {
                Intent intent = new Intent(SwitchAccountActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
            else {
                Toast.makeText(getBaseContext(), findStringIdByName("dormerex_create_error"), Toast.LENGTH_LONG)
                        .show();
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Clears the manager's listener before teardown so later callbacks do not reach a
        // destroyed activity.
        TaplerCredentialManager.getInstance().unregisterSignInListener();
        super.onDestroy();
    }


}
