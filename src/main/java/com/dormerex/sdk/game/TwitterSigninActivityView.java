package com.dormerex.sdk.game;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.sdk.game.core.BaseActivity;
import com.dormerex.sdk.game.core.Pausable;
import com.dormerex.services.sns.SocialNetworkService;
import com.dormerex.services.sns.SocialNetworkServiceListener;
import com.dormerex.services.sns.TwitterService;

public class TwitterSigninActivityView extends BaseActivity implements  SocialNetworkServiceListener,Pausable, View.OnClickListener{
	protected static final String TAG = TwitterSigninActivityView.class.getSimpleName();
	public static final String EXTRA_SERVICE = "service";
	public static final String SERVICE_FACEBOOK = "facebook";
    public static final String SERVICE_TWITTER = "twitter";
	private TaplerOwner mTaplerOwner;
	private TaplerCredentialManager mTaplerCredentialManager;
	private ProgressDialog mProgressDialog;
	private SocialNetworkService mService;
	private boolean mPaused;
	public TextView mTwitterFaceBookTitle;
	public EditText mEmailBox;
	public EditText mPwdBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views are looked up by name in this layout, so initContentView must follow
		// setContentView, and fillData must follow initContentView because it writes to those
		// fields.
		setContentView("dormerex_twitter_signin");
		initContentView();
		fillData();
		mTaplerCredentialManager = TaplerCredentialManager.getInstance();
		mTaplerOwner = mTaplerCredentialManager.getCurrenUser();
		TaplerDataManager.getInstance();
		// Always a TwitterService bound to the owner read just above. Its callbacks reach this
		// activity through the listener set on the next line.
		SocialNetworkService service = new TwitterService(getApplicationContext(), mTaplerOwner);
		service.setListener(this);
		mService = service;
	}

	/**
	 * init twitter&facebook signin activity view
	 */
	private void initContentView() {
		mTwitterFaceBookTitle = (TextView) findViewByName("twitter_facebook_title");
		mEmailBox = (EditText) findViewByName("email_box");
		mPwdBox = (EditText) findViewByName("password_box");
	}
	
	/**
	 * fill data to  twitter&facebook signin activity view
	 */
	public void fillData(){
		mTwitterFaceBookTitle.setText(getText("dormerex_connect_twitter"));
		mEmailBox.setHint(getText("dormerex_hint_user_name_or_email"));
		mPwdBox.setText("");
	}
	/**
	 * set this UI is up
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
	}
	/**
	 * set this UI is down
	 */
	@Override
	protected void onPause() {
		// Set before super.onPause so that an authorization callback arriving during the pause
		// already sees the flag.
		mPaused = true;
		super.onPause();
	}
	
	/**
	 * return boolean value for   paused
	 */
	@Override
	public boolean isPaused() {
        return mPaused;
	}

	/**
	 * clear the service listener before destroying the activity.
	 */
	@Override
    protected void onDestroy() {
        if (mService != null) {
            mService.clearListener();
        }

        super.onDestroy();
    }

	/**
	 * onclick of twitter signin button and skip button.when click the  twitter it will open the twitter sdk to connect twitter user account.
	 */
	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click. A view matching neither id is ignored.
		int submitId = findViewIdByName("sign_in");
		int skipId = findViewIdByName("skip");
		if (v.getId() == submitId) {
			if (mService != null) {
            mService.authorize(this);
			}
		}else if(v.getId() == skipId){
			finish();
		}
	}

	/**
	 * when the account is authorize will start sign in.
	 */
	@Override
	public void onAuthorizationBegin() {
		// While paused no progress dialog is created. endSignIn then finds nothing showing and
		// only shows the toast or finishes.
		if (!mPaused) {
			beginSignIn();
		}
	}

	protected void beginSignIn() {
		mProgressDialog = ProgressDialog.
			show(this, null, getString("dormerex_signing_in"));
		mProgressDialog.show();
	}

	@Override
	public void onPostCompleted(boolean success) {
		
	}

	/**
	 * when the account is authorized will finish the activity.
	 */
	@Override
	public void onAuthorized() {
		endSignIn();
		Toast.makeText(getApplicationContext(),  getString("dormerex_signin_success"), Toast.LENGTH_LONG).show();
		finish();
	}

	protected void endSignIn() {
		// The null check covers authorization results that arrive when beginSignIn never ran, such
		// as while paused.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
	}

	/**
	 * when the account is not authorized will prompt connect to twitter failure.
	 */
	@Override
	public void onAuthorizationFailed() {
		endSignIn();
		Toast.makeText(getApplicationContext(),  getString("dormerex_twitter_authentication_failed"), Toast.LENGTH_LONG).show();
	}
}
