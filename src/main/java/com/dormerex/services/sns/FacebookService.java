/*
 * Facebook service that keeps its account, encrypted password, encrypted access token and expiry
 * in namespaced preferences, and hands them to the Facebook SDK client at construction.
 * Authorization goes through the SDK's login dialog: LoginDialogListener turns dialog outcomes
 * into SessionEvents, and SessionListener saves the new session and notifies the service listener.
 * Posting blocks a background thread on an SDK request until its callback answers or a timeout
 * passes. Version 0 data is migrated from the owner's Facebook fields into preferences.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.Util;
import com.dormerex.model.TaplerOwner;
import com.dormerex.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService extends AbstractSocialNetworkService {
	/**
	 * Milliseconds postMessageSync waits for a response, that is 60 seconds.
	 */
	private static final int DEFAULT_TIMEOUT = 60000;
	
	private static final String KEY_SESSION_KEY = "session_key";
	private static final String KEY_SESSION_KEY_EXPIRATION = "session_expiration";
	
	// Facebook App ID
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Permissions requested in the login dialog.
	 */
	public static final String[] PERMISSIONS = new String[] { "publish_stream" , "read_stream", "offline_access"};
	private final Facebook facebook = new Facebook();
	
	private final String mFacebookIconName;
	private String mUserAccount;
	private String mPassword;
	private String mSessionKey;
	private Date mSessionLastUpdate;

	/**
	 * loadData has already run inside the superclass constructor, so the stored token and expiry
	 * are available here to configure the client.
	 */
	public FacebookService(Context context, TaplerOwner owner, String iconName) {
		super(context, owner);
		mFacebookIconName = iconName;
		facebook.setAccessToken(mSessionKey);
		facebook.setAccessExpires(mSessionLastUpdate.getTime());
	}
	
	@Override
	protected void upgradeData(int currentVersion) {
		switch(currentVersion) {
		case VERSION_0:
			upgradeFromVersion0();
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void upgradeFromVersion0() {
		TaplerOwner owner = getCurrentAccount();
		if(owner != null) {
			String account = owner.getFacebookAccount();
			String password = owner.getFacebookPassword();
			String sessionKey = owner.getFacebookToken();
			Date lastUpdate = owner.getFacebookTokenLastUpdate();
			boolean allowPost = owner.isFacebookAllowPost();
			
			Bundle data = new Bundle();
			data.putBoolean(KEY_ALLOW_POST, allowPost);
			data.putString(KEY_ACCOUNT, account);
			data.putString(KEY_PASSWORD, password);
			data.putString(KEY_SESSION_KEY, sessionKey);
			if(lastUpdate != null) {
				data.putLong(KEY_SESSION_KEY_EXPIRATION, lastUpdate.getTime());
			}
			saveData(data);
		}
	}

	@Override
	protected void loadData() {
		mUserAccount = getPrefValue(KEY_ACCOUNT, "");
		mPassword = getPrefValue(KEY_PASSWORD, true, "");
		mSessionKey = getPrefValue(KEY_SESSION_KEY, true, null);
		mSessionLastUpdate = new Date(getPrefValue(KEY_SESSION_KEY_EXPIRATION, 0L));
		mAllowPosting = getPrefValue(KEY_ALLOW_POST, true);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void saveData(Bundle data) {
		TaplerOwner owner = getCurrentAccount();
		if(data != null && owner != null) {
			if(data.containsKey(KEY_ALLOW_POST)) {
				setPrefValue(KEY_ALLOW_POST, data.getBoolean(KEY_ALLOW_POST));
			}
			if(data.containsKey(KEY_ACCOUNT)) {
				setPrefValue(KEY_ACCOUNT, data.getString(KEY_ACCOUNT));
			}
			if(data.containsKey(KEY_PASSWORD)) {
				setPrefValue(KEY_PASSWORD, data.getString(KEY_PASSWORD), true);
			}
			if(data.containsKey(KEY_SESSION_KEY)) {
				setPrefValue(KEY_SESSION_KEY, data.getString(KEY_SESSION_KEY), true);
			}
			if(data.containsKey(KEY_SESSION_KEY_EXPIRATION)) {
				setPrefValue(KEY_SESSION_KEY_EXPIRATION, data.getLong(KEY_SESSION_KEY_EXPIRATION));
			}
			commitPrefChanges();
		}
	}
	
	@Override
	protected boolean postMessageSync(String message) {
		AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
		Bundle parameters = new Bundle();
		parameters.putString("method", "stream.publish");
		parameters.putString("message", message);
		
		final Bundle result = new Bundle();
		final Object lock = new Object();
		asyncRunner.request(null, parameters, "POST", new BaseRequestListener() {
			public void onComplete(final String response) {
				String publishResult = null;
				try {
					JSONObject json = Util.parseJson(response);
					publishResult = json.getString("message");
				} catch (JSONException e) {
					Log.w("Facebook-Example", "JSON Error in response");
				} catch (FacebookError e) {
					Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
				}
				synchronized (lock) {
					// Success means the response JSON had a non-empty "message" string; a parse or
					// Facebook error leaves it null, giving false.
					result.putBoolean("result", !TextUtils.isEmpty(publishResult));
					lock.notify();
				}
			}
		});
		
		// Block until the request completes or the timeout elapses
		synchronized (lock) {
			// The check under the lock covers a callback that finished before this thread started
			// waiting, which would otherwise block for the full timeout.
			if(!result.containsKey("result")) {
				try {
					lock.wait(DEFAULT_TIMEOUT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// On timeout or interruption no result was stored, so false is returned.
		return result.getBoolean("result", false);
	}
	
	@Override
	public boolean isTokenExpired() {
		// Validity is decided by the SDK client from the token and expiry set in the constructor.
		return !facebook.isSessionValid();
	}
	
	@Override
	public boolean isAuthorized() {
		return !TextUtils.isEmpty(facebook.getAccessToken());
	}
	
	protected final String getUserAccount() {
		return mUserAccount;
	}
	
	protected final String getPassword() {
		return mPassword;
	}

	protected final String getSessionKey() {
		return mSessionKey;
	}
	
	protected final Date getSessionLastUpdate() {
		return mSessionLastUpdate;
	}
	
	protected final Facebook getFacebook() {
		return facebook;
	}
	
	@Override
	public void authorize(Activity activity) {
		SessionListener listener = new SessionListener();
		SessionEvents.addAuthListener(listener);
		SessionEvents.addLogoutListener(listener);
		facebook.authorize(activity, APP_ID, PERMISSIONS, mFacebookIconName, new LoginDialogListener());
	}
	
	@Override
	protected boolean authorizeSync(Bundle bundle) {
		return true;
	}

	@Override
	public int getLayoutResourceId() {
		return 0;
	}

	@Override
	public void populateAuthorizationParameters(Activity activity) {
	}

	@Override
	public String getServiceName() {
		return "Facebook";
	}
	
	/**
	 * Registered on each authorize call; it unregisters itself once authorization ends or logout
	 * finishes.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			// This authorization is over; the listener stays only to hear of its session's logout.
			SessionEvents.removeAuthListener(this);
			Bundle data = new Bundle();
			// Saves the token encrypted and the expiry reported by the client.
			data.putString(KEY_SESSION_KEY, facebook.getAccessToken());
			data.putLong(KEY_SESSION_KEY_EXPIRATION, facebook.getAccessExpires());
			saveData(data);
			// WebView cookies are cleared after the login dialog completes.
			CookieManager.getInstance().removeAllCookie();
			notifyAuthorized();
		}

		@Override
		public void onAuthFail(String error) {
			// On failure both registrations are dropped, since no session exists to log out of.
			SessionEvents.removeAuthListener(this);
			SessionEvents.removeLogoutListener(this);
			notifyAuthorizationFailed();
		}

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			SessionEvents.removeLogoutListener(this);
			Bundle data = new Bundle();
			data.putString(KEY_SESSION_KEY, "");
			data.putLong(KEY_SESSION_KEY_EXPIRATION, 0);
			saveData(data);
		}
		
	}
	/**
	 * Every non-success outcome, including a cancel, is reported as a login error, so
	 * SessionListener handles them all as a failed authorization.
	 */
	private static final class LoginDialogListener implements Facebook.DialogListener {
        public void onComplete(Bundle values) { 
        	SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) {
        	SessionEvents.onLoginError(error.getMessage());
        }
        
		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled.");
		}
    }
}
