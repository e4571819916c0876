// Stand-in for Facebook's client: the user accepts every authorization, and requests are answered from the sessions it granted.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	/** Seconds a granted session lasts. */
	private static final long SESSION_LIFETIME = 2 * 60 * 60;

	/** The service's side: each granted access token and when it expires (ms). */
	private static final Map<String, Long> sSessions = new ConcurrentHashMap<String, Long>();
	private static final AtomicLong sPostIds = new AtomicLong();

	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * The login dialog as a user who accepts leaves it: a new session for the app, handed to the
	 * listener on the main thread.
	 */
	public void authorize(Activity activity, String applicationId, String[] permissions, String iconName,
			final DialogListener listener) {
		mAccessToken = applicationId + "|" + UUID.randomUUID();
		mAccessExpires = System.currentTimeMillis() + SESSION_LIFETIME * 1000;
		sSessions.put(mAccessToken, mAccessExpires);
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(SESSION_LIFETIME));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * A REST call (graphPath null, the method in params) made with this session's token.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) {
		try {
			Long expires = mAccessToken == null ? null : sSessions.get(mAccessToken);
			if (expires == null || System.currentTimeMillis() >= expires) {
				return error(190, "Invalid OAuth 2.0 Access Token");
			}
			if (!"stream.publish".equals(params.getString("method"))) {
				return error(3, "Unknown method");
			}
			return new JSONObject().put("id", String.valueOf(sPostIds.incrementAndGet()))
					.put("message", params.getString("message")).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String error(int code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_msg", message).toString();
	}
}
