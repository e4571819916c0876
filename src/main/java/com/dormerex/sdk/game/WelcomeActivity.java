/*
 * Drives the welcome screen. On a fresh start with network it signs in with the default account.
 * On recreation it rebuilds button and name visibility from values saved in onSaveInstanceState.
 * Sign-in results arrive through the TaplerSignInListener callbacks: onSigninBegin shows a
 * progress dialog, and onSigninComplete dismisses it and then either moves on to MainActivity or
 * keeps the screen open with the later and never-ask choices. The buttons open sign-up or account
 * switching, or go to the dashboard; never-ask first switches off the registration prompt. The
 * static launch helpers start this screen at once or after a delay through a Handler message.
 */
package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.GameIntent;

public class WelcomeActivity extends WelcomeActivityView implements View.OnClickListener, TaplerCredentialManager.TaplerSignInListener {

    /**
     * Default delay in milliseconds for launchDelay(Context): 2000 ms, i.e. two seconds.
     */
    private static final long LAUNCH_DELAY = 2000L;
    /**
     * Message code that BaseHandler answers by calling launch.
     */
    private static final int MSG_LAUNCH_APP = 0;

    /**
     * Keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_SIGNIN_SUCCESS = "signinSuccess";
    private static String EXTRA_SIGNIN_COUNT = "SigninCount";
    private static String EXTRA_REQUEST_REGIST = "resquestRegist";
    private static String EXTRA_USER_NAME = "userName";
    private static String EXTRA_IS_REGIST = "isRegist";

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated, so sign-in is not repeated and
        // the screen is rebuilt from the saved values.
        if (savedInstanceState != null) {
            boolean signinSuccess = savedInstanceState.getBoolean(EXTRA_SIGNIN_SUCCESS);
            // The defaults (requestRegist true, signinCount 0, isRegist false) apply when no user
            // was saved, because onSaveInstanceState writes these keys only for a non-null user.
            boolean requestRegist = savedInstanceState.getBoolean(EXTRA_REQUEST_REGIST, true);
            int signinCount = savedInstanceState.getInt(EXTRA_SIGNIN_COUNT, 0);
            String userName  = savedInstanceState.getString(EXTRA_USER_NAME);
            boolean isRegist = savedInstanceState.getBoolean(EXTRA_IS_REGIST, false);

            // Same rules as onSigninComplete: a failed sign-in hides both choices, while a success
            // shows never-ask only after more than one sign-in; for example a count of 2 shows it
            // and a count of 1 hides it.
            if (!signinSuccess) {
                mNeverAskBtn.setVisibility(View.GONE);
                mLaterBtn.setVisibility(View.GONE);
            }else {
                if (requestRegist && signinCount > 1) {
                    mNeverAskBtn.setVisibility(View.VISIBLE);
                }else {
                    mNeverAskBtn.setVisibility(View.GONE);
                }
            }

            // An empty or missing name shows the n/a text, as fillData does for a null user.
            if (TextUtils.isEmpty(userName)) {
                mUserName.setText(getText("dormerex_n_a"));
            }else {
                mUserName.setText(userName);
            }

            if (isRegist) {
                mTemporaryName.setVisibility(View.GONE);
            }else {
                mTemporaryName.setVisibility(View.VISIBLE);
            }

        }else {
            // Without network no sign-in is attempted, and the views keep their layout defaults.
            boolean isNetworkAvailable = checkNetwork(this);
            if (isNetworkAvailable) {
                signinWithDefault();
            }
        }

    }

    /**
     * The listener is registered before sign-in starts so that onSigninBegin and onSigninComplete
     * reach this activity.
     */
    private void signinWithDefault() {
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        credentialManager.setSignInListener(this);
        credentialManager.signInWithDefault();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name on each click and compared with the clicked view's id.
        int signUpId = findViewIdByName("btn_sign_up");
        int signInId = findViewIdByName("btn_sign_in");
        int laterId  = findViewIdByName("later");
        int neverAskId = findViewIdByName("never_ask");

        if (v.getId() == signUpId) {
            Intent signUpIntent = new Intent(this, SignupActivity.class);
            // The extra tells the target activity it was opened from the welcome screen.
            signUpIntent.putExtra(GameIntent.EXTRA_IS_START_FROM_WELCOME, true);
            startActivity(signUpIntent);
        }else if (v.getId() == signInId) {
            Intent signInIntent = new Intent(this, SwitchAccountActivity.class);
            signInIntent.putExtra(GameIntent.EXTRA_IS_START_FROM_WELCOME, true);
            signInIntent.putExtra(GameIntent.EXTRA_TITLE, getString("dormerex_sign_in"));
            startActivity(signInIntent);
        }else if (v.getId() == laterId) {
            gotoDashBoard();
        }else if (v.getId() == neverAskId) {
            // Never-ask looks up the stored account for the current user, clears its
            // always-request-registration flag and saves it. With no current user or no stored
            // account it only goes to the dashboard.
            TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
            TaplerOwner currentUser = credentialManager.getCurrenUser();
            if (currentUser != null) {
                TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
                TaplerOwner existTapler = taplerDataManager.queryTaplerAccountByUserId(currentUser.getUserId());
                if (existTapler != null) {
                    existTapler.setAlwaysRequestRegist(false);
                    taplerDataManager.updateTaplerAccount(existTapler);
                }
            }
            gotoDashBoard();
        }
    }

    @Override
    public void onSigninBegin() {
        // No dialog is created once the activity is finishing, so mProgressDialog can remain null.
        if (isFinishing()) {
            return;
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getText("dormerex_signing_in"));
        mProgressDialog.show();
    }

    @Override
    public void onSigninCancel() {

    }

    @Override
    public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean success) {
        // The dialog is dismissed only if it exists and is showing, which covers the early return
        // in onSigninBegin.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (success) {
            handleSigninSuccess(currentUser);
        }else {
            // On failure both choices are hidden and an error toast is shown.
            mNeverAskBtn.setVisibility(View.GONE);
            mLaterBtn.setVisibility(View.GONE);
            Toast.makeText(this, findStringIdByName("dormerex_sign_in_error"), Toast.LENGTH_LONG).show();
        }
 
        // Runs for both outcomes; fillData shows n/a and hides the temporary-name label when the
        // user is null.
        fillData( currentUser );
    }

    /**
     * Registered users, and unregistered users who turned the prompt off, go straight to
     * MainActivity. Other unregistered users stay on this screen, and never-ask appears only when
     * their sign-in count is above 1. In every case a Playing message is posted afterwards.
     */
    private void handleSigninSuccess(TaplerOwner taplerOwner) {
        if (taplerOwner.isRegisted()) {
            gotoDashBoard();
        } else {

            if (!taplerOwner.isAlwaysRequestRegist()) {
                gotoDashBoard();
            } else {
                if (taplerOwner.isAlwaysRequestRegist()) {
                    if (taplerOwner.getSigninCount() > 1) {
                        mNeverAskBtn.setVisibility(View.VISIBLE);
                    } else {
                        mNeverAskBtn.setVisibility(View.GONE);
                    }
                } else {
                    mNeverAskBtn.setVisibility(View.GONE);
                }
            }
        }

        //signin success post a playing notice
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        // For example, nickname nick in an app labelled Game gives "@nick is playing #Game#".
        String playingMessage = "@"+taplerOwner.getNickName()+" is playing #"+appName+"#";
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        credentialManager.postMessage(TaplerMessageType.Playing,playingMessage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        // The values come from the credential manager rather than the views, so the restored
        // screen reflects the sign-in state at save time.
        boolean success = credentialManager.isSigninSuccess();
        TaplerOwner currentUser = credentialManager.getCurrenUser();

        outState.putBoolean(EXTRA_SIGNIN_SUCCESS, success);
        // User fields are saved only when a user exists; otherwise onCreate falls back to its
        // defaults.
        if (currentUser != null) {
            outState.putInt(EXTRA_SIGNIN_COUNT, currentUser.getSigninCount());
            outState.putBoolean(EXTRA_REQUEST_REGIST, currentUser.isAlwaysRequestRegist());
            outState.putBoolean(EXTRA_IS_REGIST, currentUser.isRegisted());
            outState.putString(EXTRA_USER_NAME, currentUser.getNickName().toString());
        }

        super.onSaveInstanceState(outState);
    }

    private void gotoDashBoard() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
        // activities above it instead of stacking a new one; finish then closes the welcome
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Launch welcome activity
     *
     * @param context
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        // SINGLE_TOP avoids a second instance when this screen is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Launch welcome activity after specific delay
     *
     * @param context
     * @param delay
     */
    public static void launchDelay(Context context, long delay) {
        // Each call creates a new handler on the calling thread's Looper; after delay milliseconds
        // its message calls launch with the given context.
        BaseHandler handler = new BaseHandler(context);
        handler.sendEmptyMessageDelayed(MSG_LAUNCH_APP, delay);
    }

    /**
     * Launch welcome activity after 2 seconds
     *
     * @param context
     */
    public static void launchDelay(Context context) {
        launchDelay(context, LAUNCH_DELAY);
    }

    /**
     * Static nested class, so it holds no reference to a WelcomeActivity; it keeps the context
     * passed in until the message is handled.
     */
    private static class BaseHandler extends Handler {
        private final Context mContext;

        public BaseHandler(Context context) {
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only MSG_LAUNCH_APP is acted on; any other message is passed to the base handler
            // unchanged.
            switch (msg.what) {
                case MSG_LAUNCH_APP:
                    launch(mContext);
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
