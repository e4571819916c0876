/*
 * Static facade that reads and writes a byte array of custom data per package and owner,
 * delegating to StorageManager either on the calling thread or through one-shot AsyncTasks. init
 * must run first, since the data methods call checkState and throw IllegalStateException
 * otherwise. The async tasks report begin, completion and cancel to a single static listener per
 * direction, so whichever listener was set last receives callbacks for every running task. The
 * shorter overloads fill in the app's own package name from the stored Context and the currently
 * signed-in owner. When no user is signed in, they start a default sign-in and continue only from
 * the sign-in listener's success callback.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;

public class StorageCenter {
	private static StorageCenter sInstance;
	private static StorageManager sStorageManager;
	/**
	 * Static, not per call: a listener set while a task runs still receives that task's callbacks.
	 */
	private static DownloaCustomDataLisener sDownloadDataListener;
	private static SaveCustomDataListener sSaveListener;
	private static Context sContext;
	
	/**
	 * Only reached from init on its first call; a later init with other keys returns the first
	 * instance unchanged.
	 */
	private StorageCenter(Context context,String apiKey,String apiSecret) {
		sContext = context;
		sStorageManager = StorageManager.init(context, apiKey, apiSecret);
	}
	
	public static StorageCenter init(Context context,String apiKey,String apiSecret) {
		if(sInstance == null) {
			sInstance = new StorageCenter(context, apiKey, apiSecret);
		}
		
		return sInstance;
	}
	
	private static void checkState() {
		if(sInstance == null) {
			throw new IllegalStateException("StorageCenter is not initialized, please call StorageCenter.init(Context, java.lang.String, java.lang.String) first.");
		}
	}
	
	public static StorageCenter getInstance() {
		checkState();
		
		return sInstance;
	}
	
	public static void setCustomDownloadListener(DownloaCustomDataLisener downloadListener) {
		sDownloadDataListener = downloadListener;
	}
	
	public static void setSaveDataListener(SaveCustomDataListener saveListener) {
		sSaveListener = saveListener;
	}
	
	/**
	 * Blocks the calling thread until StorageManager returns; DownloadTask reads a null result as
	 * failure.
	 */
	public static byte[] getCustomData(String packageName,TaplerOwner owner) {
		checkState();
		return sStorageManager.getCustomData(packageName, owner);
	}
	
	public static boolean saveCustomData(String packageName,TaplerOwner owner,byte[] data) {
		checkState();
		return sStorageManager.saveCustomData(packageName, owner, data);
	}
	
	public static void downloadCustomData(String packageName,TaplerOwner currentUser) {
		checkState();
		// A fresh task per call, because an AsyncTask instance can be executed only once.
		DownloadTask downloadTask = new DownloadTask(packageName, currentUser);
		downloadTask.execute();
	}
	
	public static void downloadCustomData(TaplerOwner currentUser) {
		checkState();
		downloadCustomData(sContext.getPackageName(), currentUser);
	}
	
	/**
	 * With no current user, the download is deferred to DownloadSigninListener, which proceeds
	 * only if sign-in succeeds.
	 */
	public static void downloadCustomData() {
		checkState();
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		TaplerOwner currentUser = credentialManager.getCurrenUser();
		if(currentUser == null) {
			credentialManager.setSignInListener(new DownloadSigninListener());
			credentialManager.signInWithDefault();
		} else {
			downloadCustomData(currentUser);
		}
	}
	
	public static void saveCustomDataAsync(String packageName,TaplerOwner owner,byte[] data) {
		checkState();
		SaveDataTask saveDataTask = new SaveDataTask(packageName, owner, data);
		saveDataTask.execute();
	}
	
	public static void saveCustomDataAsync(TaplerOwner owner,byte[] data) {
		checkState();
		saveCustomDataAsync(sContext.getPackageName(), owner, data);
	}
	
	/**
	 * No checkState here; the delegated overload performs it, either directly or after sign-in
	 * completes.
	 */
	public static void saveCustomDataAsync(byte[] data) {
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		TaplerOwner currentUser = credentialManager.getCurrenUser();
		if(currentUser == null) {
			credentialManager.setSignInListener(new SaveDataSigninListener(data));
			credentialManager.signInWithDefault();
		} else {
			saveCustomDataAsync(currentUser, data);
		}
	}

	public static interface DownloaCustomDataLisener {
		public void onDownloadCancel();
		public void onDownloadBegin();
		public void onDownloadComplete(byte[] data,boolean success);
	}
	
	public static interface SaveCustomDataListener {
		public void onSaveCancel();
		public void onSaveComplete(boolean success);
		public void onSaveBegin();
	}
	
	/**
	 * doInBackground runs on a worker thread, while onPreExecute, onPostExecute and onCancelled
	 * run on the UI thread, so listener callbacks can touch views.
	 */
	private static class DownloadTask extends AsyncTask<Void, Void, byte[]> {
		private final String mPackageName;
		private final TaplerOwner mCurrentUser;
		
		private DownloadTask(String packageName,TaplerOwner currentUser) {
			mPackageName = packageName;
			mCurrentUser = currentUser;
		}
		
		@Override
		protected byte[] doInBackground(Void... params) {
			return getCustomData(mPackageName, mCurrentUser);
		}

		@Override
		protected void onPreExecute() {
			if(sDownloadDataListener != null) {
				sDownloadDataListener.onDownloadBegin();
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if(sDownloadDataListener != null) {
				// Only null counts as failure; any non-null array, even an empty one, is reported
				// with success true.
				if(result == null) {
					sDownloadDataListener.onDownloadComplete(result, false);
				} else {
					sDownloadDataListener.onDownloadComplete(result, true);
				}
			}
		}

		@Override
		protected void onCancelled() {
			if(sDownloadDataListener != null) {
				sDownloadDataListener.onDownloadCancel();
			}
		} 
	}
	
	private static class SaveDataTask extends AsyncTask<Void, Void, Boolean> {
		private final String mPackageName;
		private final TaplerOwner mCurrentUser;
		private final byte[] mData;
		
		public SaveDataTask(String packageName,TaplerOwner currentUser,byte[] data) {
			mPackageName = packageName;
			mCurrentUser = currentUser;
			mData = data;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return saveCustomData(mPackageName, mCurrentUser, mData);
		}

		@Override
		protected void onPreExecute() {
			if(sSaveListener != null) {
				sSaveListener.onSaveBegin();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(sSaveListener != null) {
				// The Boolean comes from saveCustomData's boolean result, so unboxing it for the
				// listener cannot meet null.
				sSaveListener.onSaveComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if(sSaveListener != null) {
				sSaveListener.onSaveCancel();
			}
		}
		
	}
	
	/**
	 * On success it re-enters downloadCustomData with the new user and the app's package name; on
	 * failure it only shows a toast, and a cancel drops the request silently.
	 */
	private static class DownloadSigninListener implements TaplerCredentialManager.TaplerSignInListener {

		@Override
		public void onSigninBegin() {
			Toast.makeText(sContext, "Signing in...", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser,
				TaplerOwner preUser, boolean success) {
			if(success) {
				downloadCustomData(currentUser);
			} else {
				Toast.makeText(sContext, "Fail to signin,will not download data...", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onSigninCancel() {
			
		}
		
	}
	
	/**
	 * Keeps the pending data so the save can resume with the newly signed-in user.
	 */
	private static class SaveDataSigninListener implements TaplerCredentialManager.TaplerSignInListener {
		private final byte[] mData;
		
		public SaveDataSigninListener(byte[] data) {
			mData = data;
		}
		
		@Override
		public void onSigninBegin() {
			Toast.makeText(sContext, "Signing in...", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onSigninComplete(TaplerOwner currentUser,
				TaplerOwner preUser, boolean success) {
			if(success) {
				saveCustomDataAsync(currentUser, mData);
			} else {
				Toast.makeText(sContext, "Fail to signin,will not save data...", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onSigninCancel() {

		}
		
	}
}
