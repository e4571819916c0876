/*
 * Keeps a local store of badges in step with the server and looks them up for users. checkBadges
 * decides between reporting the stored badges and starting a background download. The download
 * asks the server for badges newer than the newest stored one. For each badge it fetches the icon
 * and then inserts or updates the record. One registered DownloadBadgeListener receives begin,
 * per-badge progress, cancel and completion callbacks on the main thread, as AsyncTask delivers
 * them.
 */
package com.dormerex.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.model.TaplerBadge;
import com.dormerex.model.TaplerUserBadge;
import com.dormerex.util.ImageManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TaplerBadgeManager extends ContextWrapper {

	/**
	 * Only one listener is held; setDownloadListener replaces any earlier one.
	 */
	private DownloadBadgeListener mDownloadBadgeListener;
	private static TaplerBadgeManager sInstance;

	public static TaplerBadgeManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("Call TaplerBadgeManager.init(Contxt) first.");
		}
		return sInstance;
	}

	public static TaplerBadgeManager init(Context context) {
		if (sInstance == null) {
			sInstance = new TaplerBadgeManager(context);
		}
		return sInstance;
	}

	public void setDownloadListener(DownloadBadgeListener listener) {
		this.mDownloadBadgeListener = listener;
	}

	/**
	 * @see ContextWrapper#ContextWrapper(Context)
	 */
	private TaplerBadgeManager(Context base) {
		super(base);
	}

	public TaplerBadge getBadge(int id) {
		TaplerBadge badge = null;
		// A negative id returns null without touching the database.
		if (id >= 0) {
			TaplerDataManager dataManager = TaplerDataManager.getInstance();
			badge = dataManager.queryBadgeById(id);
		}

		return badge;
	}

	public List<TaplerBadge> getStoredBadges() {
		List<TaplerBadge> storeBadgeList = new ArrayList<TaplerBadge>();
		TaplerDataManager dataManager = TaplerDataManager.getInstance();
		storeBadgeList = dataManager.queryAllBadge();
		return storeBadgeList;
	}

	public List<TaplerBadge> queryBadgeFromUser(List<TaplerUserBadge> userBadgeList) {
		List<TaplerBadge> badgeList = new ArrayList<TaplerBadge>();
		// Badges the local store does not know are skipped, so the result can be shorter than the
		// input; null input gives an empty list.
		if (userBadgeList != null) {
			TaplerBadge badge = null;
			TaplerUserBadge userBadge = null;
			int size = userBadgeList.size();
			for (int i = 0; i < size; i++) {
				userBadge = userBadgeList.get(i);
				badge = this.getBadge(userBadge.getBadgeId());
				if (badge != null) {
					badgeList.add(badge);
				}
			}
		} else {
			return badgeList;
		}

		return badgeList;
	}
	
	/**
	 * Makes the server call on the calling thread, so it belongs off the main thread, as
	 * DownloadTask runs it.
	 */
	public List<TaplerBadge> downloadBadge(long timestamp) {
		TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
		List<TaplerBadge> allBadgeList = taplerServiceManager.getBadges(timestamp);
		return allBadgeList;
	}

	public void checkBadges() {
		ConfigManager configManager = new ConfigManager(this.getBaseContext());
		List<TaplerBadge> allBadges = this.getStoredBadges();
		// Downloads when the config marks the badges as stale or none are stored. Otherwise it
		// hands the stored list to the listener with isUpdated true, without any network call.
		if (configManager.isBadgesOverTime() || allBadges.size() == 0) {
			downloadAsync();
		} else {
			if (mDownloadBadgeListener != null) {
				mDownloadBadgeListener.onDownloadComplete(allBadges, true);// 返回本地数据
			}
		}
	}

	public void downloadAsync() {
		DownloadTask downloadTask = new DownloadTask();
		downloadTask.execute();
	}

	private class DownloadTask extends AsyncTask<Void, UpdateItem, List<TaplerBadge>> {

		@Override
		protected List<TaplerBadge> doInBackground(Void... params) {
			TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
			// The newest stored badge's creation date limits the download to later badges; with an
			// empty store, 0 asks for all of them.
			TaplerBadge latestBadge = taplerDataManager.queryLatestBadge();
			List<TaplerBadge> emptyList = new ArrayList<TaplerBadge>();
			List<TaplerBadge> allBadgeList = emptyList;
			if (latestBadge != null) {
				allBadgeList = downloadBadge(latestBadge.getCreateDate());
			} else {
				allBadgeList = downloadBadge(0L);
			}

			if (allBadgeList != null) {
				int size = allBadgeList.size();
				UpdateItem updateItem = null;

				ImageManager imageManager = ImageManager.getInstance();
				for (int i = 0; i < size; i++) {
					// Progress is 1-based: with three downloaded badges the listener sees (1,3),
					// (2,3), (3,3).
					int current = i + 1;
					TaplerBadge badge = allBadgeList.get(i);
					String iconUrl = badge.getIconUrl();
					if (!TextUtils.isEmpty(iconUrl)) {
						imageManager.downloadBitmap(badge.getIconUrl());
					}
					// Existing badges are updated rather than inserted again, so a badge the
					// server sends twice leaves one record.
					boolean isExist = taplerDataManager.isBadgeExist(badge);
					if (isExist) {
						taplerDataManager.updateBadge(badge);
					} else {
						taplerDataManager.insertBadge(badge);
					}
					updateItem = new UpdateItem();
					updateItem.mTaplerBadge = badge;
					updateItem.mCurrent = current;
					updateItem.mTotal = size;
					publishProgress(updateItem);
				}
			}

			return allBadgeList;
		}

		@Override
		protected void onCancelled() {
			if (mDownloadBadgeListener != null) {
				mDownloadBadgeListener.onDownloadCancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<TaplerBadge> result) {
			// The update time is recorded only when something was downloaded. A null or empty
			// result leaves it unchanged and reports isUpdated false.
			if (result != null && result.size() != 0) {
				ConfigManager configManager = new ConfigManager(TaplerBadgeManager.this.getBaseContext());
				long milliseconds = new Date().getTime();
				configManager.setBadgesUpdateTime(milliseconds);
				if (mDownloadBadgeListener != null) {
					mDownloadBadgeListener.onDownloadComplete(result, true);// 更新了，所以返回的是网络数据
				}
			} else {
				if (mDownloadBadgeListener != null) {
					mDownloadBadgeListener.onDownloadComplete(result, false);// 未更新，返回的是空列表或null
				}
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (mDownloadBadgeListener != null) {
				mDownloadBadgeListener.onDownloadBegin();
			}
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(UpdateItem... values) {
			UpdateItem updateItem = values[0];

			if (mDownloadBadgeListener != null && updateItem != null) {
				mDownloadBadgeListener.onDownloading(updateItem.mTaplerBadge, updateItem.mCurrent, updateItem.mTotal);
			}

			super.onProgressUpdate(values);
		}

	}

	/**
	 * Carries one badge and its position out of doInBackground through publishProgress to
	 * onProgressUpdate.
	 */
	private class UpdateItem {
		public TaplerBadge mTaplerBadge;
		public int mCurrent;
		public int mTotal;
	}

	public interface DownloadBadgeListener {
		public void onDownloadBegin();

		public void onDownloading(TaplerBadge taplerBadge, int current, int total);

		public void onDownloadCancel();

		public void onDownloadComplete(List<TaplerBadge> receiveBadges, boolean isUpdated);
	}

}
