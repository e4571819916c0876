/*
 * Keeps the Twitter account and tokens in the base class's preferences and builds a new twitter4j
 * client for every call. authorizeSync trades the sign-in screen's account and password for an
 * access token and saves it; postMessageSync then signs status updates with that token.
 * isAuthorized only checks that an access token is held. upgradeData moves version 0 data from
 * TaplerOwner's fields into preferences.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.dormerex.model.TaplerOwner;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs in with xAuth (the user name or e-mail and password of the sign-in screen) and posts
 * statuses. The API's base URL is the system property dormerex.twitter.
 */
public class TwitterService extends AbstractSocialNetworkService {
	/**
	 * Read by newTwitter. The value must end in '/', since "oauth/access_token" and "1.1/" are
	 * appended to it directly.
	 */
	public static final String KEY_PROP_API = "dormerex.twitter";

	// Twitter consumer key and secret
	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_SECRET_TOKEN = "secret_token";

	// Set by loadData, which runs in the super constructor: no field initializers here.
	private String mAccessToken;
	private String mSecretToken;

	public TwitterService(Context context, TaplerOwner owner) {
		super(context, owner);
	}

	@Override
	protected void upgradeData(int currentVersion) {
		// Only version 0 has an upgrade; any other version leaves the stored data as it is.
		switch(currentVersion) {
		case VERSION_0:
			upgradeFromVersion0();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void upgradeFromVersion0() {
		// Copies the owner's deprecated Twitter fields into a bundle, so saveData writes them all
		// to preferences in one commit.
		TaplerOwner owner = getCurrentAccount();
		Bundle data = new Bundle();
		data.putBoolean(KEY_ALLOW_POST, owner.isTwitterAllowPost());
		data.putString(KEY_ACCOUNT, owner.getTwitterAccount());
		data.putString(KEY_ACCESS_TOKEN, owner.getTwitterAccessToken());
		data.putString(KEY_SECRET_TOKEN, owner.getTwitterSecretToken());
		saveData(data);
	}

	@Override
	protected void loadData() {
		// Both tokens default to null, so isAuthorized stays false until a token is stored.
		mAccessToken = getPrefValue(KEY_ACCESS_TOKEN, true, null);
		mSecretToken = getPrefValue(KEY_SECRET_TOKEN, true, null);
		mAllowPosting = getPrefValue(KEY_ALLOW_POST, true);
	}

	/**
	 * The tokens are stored encrypted.
	 */
	@Override
	protected void saveData(Bundle data) {
		// Only keys present in the bundle are written, so authorizeSync can save the account and
		// tokens without touching the allow-post flag; every change is committed once at the end.
		if(data.containsKey(KEY_ALLOW_POST)) {
			setPrefValue(KEY_ALLOW_POST, data.getBoolean(KEY_ALLOW_POST));
		}
		if(data.containsKey(KEY_ACCOUNT)) {
			setPrefValue(KEY_ACCOUNT, data.getString(KEY_ACCOUNT));
		}
		if(data.containsKey(KEY_ACCESS_TOKEN)) {
			setPrefValue(KEY_ACCESS_TOKEN, data.getString(KEY_ACCESS_TOKEN), true);
		}
		if(data.containsKey(KEY_SECRET_TOKEN)) {
			setPrefValue(KEY_SECRET_TOKEN, data.getString(KEY_SECRET_TOKEN), true);
		}
		commitPrefChanges();
	}

	private static Twitter newTwitter(String accessToken, String secretToken) {
		// E.g. a base ending in '/' gives base + "oauth/access_token" for the token exchange and
		// base + "1.1/" for REST calls.
		String api = System.getProperty(KEY_PROP_API, "https://api.twitter.com/");
		ConfigurationBuilder builder = new ConfigurationBuilder()
				.setOAuthConsumerKey(CONSUMER_KEY)
				.setOAuthConsumerSecret(CONSUMER_SECRET)
				.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(secretToken)
				.setOAuthAccessTokenURL(api + "oauth/access_token")
				.setRestBaseURL(api + "1.1/");
		return new TwitterFactory(builder.build()).getInstance();
	}

	@Override
	public Bundle obtainAuthorizationParameters(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ACCOUNT, textOf(activity, "email_box"));
		bundle.putString(KEY_PASSWORD, textOf(activity, "password_box"));
		return bundle;
	}

	private String textOf(Activity activity, String boxName) {
		// The view id is looked up by name in the app's package, in the same way
		// getLayoutResourceId looks up the sign-in layout.
		EditText box = (EditText) activity.findViewById(getResources().getIdentifier(boxName, "id", getPackageName()));
		return box.getText().toString();
	}

	@Override
	protected boolean authorizeSync(Bundle bundle) {
		try {
			// A client with no user tokens, holding only the consumer key and secret, is enough
			// for the xAuth exchange of account and password.
			AccessToken token = newTwitter(null, null).getOAuthAccessToken(
					bundle.getString(KEY_ACCOUNT), bundle.getString(KEY_PASSWORD));
			mAccessToken = token.getToken();
			mSecretToken = token.getTokenSecret();
		} catch (TwitterException e) {
			// On failure the fields keep their earlier tokens and nothing is saved.
			return false;
		}
		Bundle data = new Bundle();
		data.putString(KEY_ACCOUNT, bundle.getString(KEY_ACCOUNT));
		data.putString(KEY_ACCESS_TOKEN, mAccessToken);
		data.putString(KEY_SECRET_TOKEN, mSecretToken);
		saveData(data);
		return true;
	}

	@Override
	protected boolean postMessageSync(String message) {
		try {
			// A null status counts as failure, the same as a TwitterException.
			return newTwitter(mAccessToken, mSecretToken).updateStatus(message) != null;
		} catch (TwitterException e) {
			return false;
		}
	}

	/**
	 * xAuth tokens do not expire.
	 */
	@Override
	public boolean isTokenExpired() {
		return false;
	}

	@Override
	public boolean isAuthorized() {
		// Only the access token is checked, not the secret.
		return !TextUtils.isEmpty(mAccessToken);
	}

	@Override
	public int getLayoutResourceId() {
		return getResources().getIdentifier("dormerex_twitter_signin", "layout", getPackageName());
	}

	@Override
	public void populateAuthorizationParameters(Activity activity) {
	}

	@Override
	public String getServiceName() {
		return "Twitter";
	}
}
