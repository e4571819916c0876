/*
 * Base for social network services: it keeps per-service settings in one shared preferences file,
 * runs authorization and posting on background AsyncTasks, and reports results to one optional
 * listener. The constructor checks the stored data version, runs the subclass's upgradeData if
 * needed, then calls the subclass's loadData, so subclasses must be ready for those calls before
 * their own constructor body runs. Every preference key is prefixed with getServiceName(), so
 * several services can share the "sns" file. Writes collect in one cached editor and reach storage
 * only through commitPrefChanges, which also stamps the current data version.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.dormerex.model.TaplerOwner;
import com.dormerex.util.Log;
import com.dormerex.util.SecurityUtil;

public abstract class AbstractSocialNetworkService extends ContextWrapper implements SocialNetworkService {
	protected static final String KEY_ALLOW_POST = "allow_post";
	protected static final String KEY_ACCOUNT = "account";
	protected static final String KEY_PASSWORD = "password";
	protected static final String KEY_VERSION = "version";
	protected static final String PREF_NAME_SNS = "sns";
	protected static final int VERSION_0 = 0;
	protected static final int VERSION_1 = 1;
	/**
	 * Data version written on every commit; stored data with a lower version is upgraded on
	 * construction.
	 */
	protected static final int VERSION = VERSION_1;
	
	private static final String TAG = AbstractSocialNetworkService.class.getSimpleName();
	
	/**
	 * Required owner; the constructor rejects null, so subclasses can rely on it.
	 */
	private final TaplerOwner mCurrentAccount;
	private SocialNetworkServiceListener mListener;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mPreferencesEditor;
	
	/**
	 * Loaded by subclasses in loadData and changed through setPostingAllowed.
	 */
	protected boolean mAllowPosting;
	
	public AbstractSocialNetworkService(Context context, TaplerOwner owner) {
		super(context);
		if(owner == null) throw new IllegalArgumentException("TaplerOwner can not be null!");
		mCurrentAccount = owner;
		if(shouldUpgradeData()) {
			upgradeData();
		}
		loadData();
	}
	
	/**
	 * A missing version key reads as 0, so data never stamped (for example "Facebook.version"
	 * absent) counts as VERSION_0 and is upgraded.
	 */
	private boolean shouldUpgradeData() {
		int oldVersion = getPrefValue(KEY_VERSION, 0);
		return oldVersion < VERSION;
	}
	
	/**
	 * Failures are printed and swallowed so loadData still runs; the version is then stamped only
	 * if the commit was reached.
	 */
	private void upgradeData() {
		int oldVersion = getPrefValue(KEY_VERSION, 0);
		try {
			upgradeData(oldVersion);
			commitPrefChanges();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void authorize(Activity activity) {
		Bundle bundle = obtainAuthorizationParameters(activity);
		AuthorizeAsyncTask authorizeTask = new AuthorizeAsyncTask();
		authorizeTask.execute(bundle);
	}

	@Override
	public void clearListener() {
		mListener = null;
	}
	
	public SocialNetworkServiceListener getListener() {
		return mListener;
	}
	
	@Override
	public boolean isPostingAllowed() {
		return mAllowPosting;
	}

	@Override
	public Bundle obtainAuthorizationParameters(Activity activity) {
		return new Bundle();
	}

	@Override
	public boolean post(String message) {
		boolean posted = false;
		if(isAuthorized() && !isTokenExpired()) {
			PostAsyncTask postTask = new PostAsyncTask();
			postTask.execute(message);
			posted = true;
		}
		return posted;
	}

	@Override
	public void setListener(SocialNetworkServiceListener listener) {
		mListener = listener;
	}

	@Override
	public void setPostingAllowed(boolean allowPost) {
		mAllowPosting = allowPost;
		
		Bundle data = new Bundle();
		data.putBoolean(KEY_ALLOW_POST, allowPost);
		saveData(data);
	}

	protected TaplerOwner getCurrentAccount() {
		return mCurrentAccount;
	}

	protected final void notifyAuthorizationBegin() {
		if(mListener != null) {
			mListener.onAuthorizationBegin();
		}
	}

	protected final void notifyAuthorizationFailed() {
		if(mListener != null) {
			mListener.onAuthorizationFailed();
		}
	}

	protected final void notifyAuthorized() {
		if(mListener != null) {
			mListener.onAuthorized();
		}
	}

	protected final void notifyPostCompleted(boolean success) {
		if(mListener != null) {
			mListener.onPostCompleted(success);
		}
	}

	/**
	 * Runs on the background thread; checks authorization again and turns any exception into
	 * false.
	 */
	protected boolean postSync(String message) {
		boolean posted = false;
		try {
			if(isAuthorized() && !isTokenExpired()) {
				posted = postMessageSync(message);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to post message.");
			e.printStackTrace();
		}
		return posted;
	}

	protected abstract boolean postMessageSync(String message);

	protected abstract boolean authorizeSync(Bundle bundle);

	protected abstract void loadData();

	protected abstract void saveData(Bundle data);

	protected abstract void upgradeData(int currentVersion);

	/* ****************** *
	 * Preference methods *
	 * ****************** */
	protected final synchronized SharedPreferences ensurePreferences() {
		SharedPreferences pref = mPreferences;
		if(pref == null) {
			pref = getSharedPreferences(PREF_NAME_SNS, Context.MODE_PRIVATE);
		}
		return pref;
	}
	
	/**
	 * Creates the editor on first use and keeps it, so writes from separate setPrefValue calls
	 * accumulate until a commit.
	 */
	protected final synchronized SharedPreferences.Editor ensurePreferencesEditor() {
		SharedPreferences.Editor editor = mPreferencesEditor;
		if(editor == null) {
			SharedPreferences pref = mPreferences;
			if(pref == null) {
				mPreferences = pref = getSharedPreferences(PREF_NAME_SNS, Context.MODE_PRIVATE);
			}
			mPreferencesEditor = editor = pref.edit();
		}
		return editor;
	}
	
	/**
	 * For example, key "allow_post" in the Facebook service becomes "Facebook.allow_post".
	 */
	protected final String formatKey(String key) {
		return String.format("%s.%s", getServiceName(), key);
	}
	
	protected String getPrefValue(String key, String defValue) {
		String actualKey = formatKey(key);
		SharedPreferences pref = ensurePreferences();
		return pref.getString(actualKey, defValue);
	}
	
	protected int getPrefValue(String key, int defValue) {
		String actualKey = formatKey(key);
		SharedPreferences pref = ensurePreferences();
		return pref.getInt(actualKey, defValue);
	}
	
	protected long getPrefValue(String key, long defValue) {
		String actualKey = formatKey(key);
		SharedPreferences pref = ensurePreferences();
		return pref.getLong(actualKey, defValue);
	}
	
	protected float getPrefValue(String key, float defValue) {
		String actualKey = formatKey(key);
		SharedPreferences pref = ensurePreferences();
		return pref.getFloat(actualKey, defValue);
	}
	
	protected boolean getPrefValue(String key, boolean defValue) {
		String actualKey = formatKey(key);
		SharedPreferences pref = ensurePreferences();
		return pref.getBoolean(actualKey, defValue);
	}
	
	/**
	 * Encrypted values are stored as URL-safe Base64 of DES output; a missing key yields defValue
	 * without decryption.
	 */
	protected String getPrefValue(String key, boolean encrypted, String defValue) {
		String actualKey = formatKey(key);
		String value = ensurePreferences().getString(actualKey, null);
		if(value == null) {
			value = defValue;
		} else if(encrypted) {
			byte[] data = SecurityUtil.urlSafeBase64Decode(value);
			String decrypted = SecurityUtil.desDecrypt(this, data);
			// Keep the stored value when it cannot be decrypted
			if(!TextUtils.isEmpty(decrypted)) {
				value = decrypted;
			}
		}
		return value;
	}
	
	/**
	 * Does nothing when no write has created an editor; otherwise stamps VERSION with the pending
	 * changes so the next construction skips the upgrade.
	 */
	protected final synchronized void commitPrefChanges() {
		SharedPreferences.Editor editor = mPreferencesEditor;
		if(editor != null) {
			editor.putInt(formatKey(KEY_VERSION), VERSION);
			editor.commit();
		}
	}
	
	/**
	 * Discards the cached editor, so the next setPrefValue starts a new one.
	 */
	protected final synchronized void clearPrefChanges() {
		SharedPreferences.Editor editor = mPreferencesEditor;
		if(editor != null) {
			editor.clear();
			mPreferencesEditor = null;
		}
	}

	protected void setPrefValue(String key, String value) {
		setPrefValue(key, value, false);
	}
	
	/**
	 * With encrypted set, the value is DES-encrypted and Base64-encoded before it is stored,
	 * matching the decoding in getPrefValue.
	 */
	protected void setPrefValue(String key, String value, boolean encrypted) {
		String actualKey = formatKey(key);
		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putString(actualKey, encrypted ?
				SecurityUtil.urlSafeBase64Encode(
						SecurityUtil.desEncrypt(this, value)) :
				value);
		
	}
	
	protected void setPrefValue(String key, int value) {
		String actualKey = formatKey(key);
		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putInt(actualKey, value);
		
	}
	
	protected void setPrefValue(String key, float value) {
		String actualKey = formatKey(key);
		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putFloat(actualKey, value);
		
	}
	
	protected void setPrefValue(String key, long value) {
		String actualKey = formatKey(key);
		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putLong(actualKey, value);
		
	}
	
	protected void setPrefValue(String key, boolean value) {
		String actualKey = formatKey(key);
		SharedPreferences.Editor editor = ensurePreferencesEditor();
		editor.putBoolean(actualKey, value);
	}

	/* ******** *
	 * ASYNCEXE *
	 * ******** */

	protected class AuthorizeAsyncTask extends AsyncTask<Bundle, Void, Boolean> {

		/**
		 * With no argument or on an exception the result is false, which leads to
		 * onAuthorizationFailed.
		 */
		@Override
		protected Boolean doInBackground(Bundle... bundles) {
			boolean authorized = false;
			if(bundles.length > 0) {
				try {
					authorized = authorizeSync(bundles[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return authorized;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result) {
				notifyAuthorized();
			} else {
				notifyAuthorizationFailed();
			}
		}

		@Override
		protected void onPreExecute() {
			notifyAuthorizationBegin();
		}

	}
	
	protected class PostAsyncTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			boolean posted = false;
			if(params.length > 0) {
				try {
					posted = postSync(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return posted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			notifyPostCompleted(result);
		}

	}
}
