/*
 * Abstract list adapter that grows its data a page at a time and fills in item images in the
 * background. A hosting list feeds it scroll positions: initLoadImageQueue queues visible items
 * that isItemCached reports as missing, and startImageTaskQueue drains that queue on a worker
 * thread through doAction, refreshing after each item. startLoadMore fetches the next page through
 * loadMoreItem, appends it and decides from its size whether another page can exist. Loading and
 * retry footers and the network state are reported to an optional ListViewStateListener, and
 * subclasses supply doAction, loadMoreItem and isItemCached.
 */
package com.dormerex.sdk.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormerex.sdk.game.core.BaseArrayAdapter;
import com.dormerex.util.ImageManager;
import com.dormerex.sdk.game.util.NetworkUtil;
import com.dormerex.util.Log;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AutoLoadAdapter<T> extends BaseArrayAdapter<T> {

	/**
	 * Filled and cleared on the UI thread while the image task polls it, so it is a concurrent
	 * queue.
	 */
	private final Queue<T> mLoadImageTaskQueue = new ConcurrentLinkedQueue<T>();
	/**
	 * Set when an image task starts and reset to null when it finishes or is cancelled;
	 * stopImageTaskQueue cancels through it.
	 */
	private LoadImageTask mLoadImageTask;
	/**
	 * Non-null while a page load runs; startLoadMore starts a new one only when this is null.
	 */
	private LoadMoreTask mLoadMoreTask;
	private ListViewStateListener mListViewStateListener;

	/**
	 * Starts true; cleared by the constructor when the first list is short, and set again by each
	 * finished page load depending on what came back.
	 */
	private boolean mHasMoreData = true;
	private boolean isLoadingMore;

	/**
	 * Static, so setAppCountPerPage changes the page size for every adapter, not just this one.
	 */
	public static int APP_COUNT_PER_PAGE = 10;
	private final String TAG = AutoLoadAdapter.class.getSimpleName();

	public final ImageManager mImageManager;

	public AutoLoadAdapter(Context context, ImageManager imageManager,
			List<T> objects) {
		super(context, 0, objects);
		this.mImageManager = imageManager;
		// A first list shorter than a page means the source is already exhausted: with the default
		// of 10, a list of 4 items turns off loading more.
		if (objects.size() < getAppCountPerPage()) {
			setHasMoreData(false);
		}
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.mHasMoreData = hasMoreData;
	}

	/**
	 * The scroll arguments are unused here; subclasses can override this to decide from the
	 * position.
	 */
	public boolean hasMoreData(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		return mHasMoreData;
	}

	public void setListViewStateListener(
			ListViewStateListener listViewStateListener) {
		this.mListViewStateListener = listViewStateListener;
	}

	public int getAppCountPerPage() {
		return APP_COUNT_PER_PAGE;
	}

	/**
	 * Configuring the page size of the application.
	 * 
	 * 
	 * @param appCountPerPage
	 *            Default is 10.
	 */
	public void setAppCountPerPage(int appCountPerPage) {
		APP_COUNT_PER_PAGE = appCountPerPage;
	}

	/**
	 * Loads the bitmap for the given URL through the image manager.
	 */
	public Bitmap loadImage(String url) {

		return mImageManager.loadBitmapFromUrl(url);
	}

	/**
	 * Runs <code>doAction()</code> for every queued item in an
	 * {@link AsyncTask} and refreshes the adapter after each item.
	 * 
	 * @see android.os.AsyncTask#execute(Object...)
	 */
	public void startImageTaskQueue() {
		Log.d(TAG, "start download icon image,download size="
				+ this.mLoadImageTaskQueue.size());
		// A fresh AsyncTask is built on each call because an AsyncTask instance can run only once;
		// it receives the live queue, so items enqueued while it runs are still picked up.
		mLoadImageTask = new LoadImageTask();
		mLoadImageTask.execute(mLoadImageTaskQueue);
	}

	private void showLoadingView() {
		if (mListViewStateListener != null)
			mListViewStateListener.showLoadingView();
	}

	private void hideLoadingView() {
		if (mListViewStateListener != null)
			mListViewStateListener.hideLoadingView();
	}

	private void showRetryView() {
		if (mListViewStateListener != null)
			mListViewStateListener.showRetryView();
	}

	private void notifyNetworkStateChange(boolean isNetworkAvailable) {
		if (mListViewStateListener != null)
			mListViewStateListener.onNetworkStateChange(isNetworkAvailable);
	}

	private void refreshAdapter() {
		this.notifyDataSetChanged();
	}

	public void initLoadImageQueue(int firstVisibleItem, int visibleItemCount) {
		int totalItemCount = getCount();
		// Walks the visible positions and skips those past getCount, so a visible range that runs
		// into footers is harmless; already cached items are not queued.
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			if (i < totalItemCount) {
				T item = getItem(i);

				if (!isItemCached(item)) {
					enqueTask(item);
				}
			}
		}
	}

	/**
	 * Starts loading the next page unless a load is already running or there
	 * is no more data. You can override this method to define the refresh
	 * operator.
	 */
	public void startLoadMore(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Both guards are needed: isLoadingMore is set in the task's onPreExecute, and
		// mLoadMoreTask is cleared only when the task finishes or is cancelled.
		if (!isLoadingMore
				&& hasMoreData(firstVisibleItem, visibleItemCount,
						totalItemCount)) {

			if (mLoadMoreTask == null) {
				mLoadMoreTask = new LoadMoreTask(firstVisibleItem,
						visibleItemCount, totalItemCount);
				mLoadMoreTask.execute();
			}
		}
	}

	public void enqueTask(T data) {
		this.mLoadImageTaskQueue.add(data);
	}

	public void clearImageTaskQueue() {
		mLoadImageTaskQueue.clear();
	}

	/**
	 * Appends through the base adapter's add, one item at a time in list order; a null list adds
	 * nothing.
	 */
	private void mergeListData(List<T> moreList) {
		if (moreList != null) {
			final int size = moreList.size();
			for (int i = 0; i < size; i++) {
				add(moreList.get(i));
			}
		}
	}

	public boolean isLoadingMore() {
		return isLoadingMore;
	}

	public abstract boolean doAction(T data);

	public abstract List<T> loadMoreItem(int firstVisibleItem,
			int visibleItemCount, int totalItemCount);

	public abstract boolean isItemCached(T data);

	/**
	 * Cancels without interrupting, so the background loop finishes the current item and stops
	 * when it next checks isCancelled.
	 */
	public void stopImageTaskQueue() {
		if (mLoadImageTask != null)
			mLoadImageTask.cancel(false);
	}

	public boolean isNetworkAvailable(Context ctx) {
		return NetworkUtil.isNetworkAvailable(ctx);
	}

	private class LoadImageTask extends AsyncTask<Queue<T>, T, Void> {

		@Override
		protected Void doInBackground(Queue<T>... params) {
			Queue<T> taskQueue = params[0];

			if (taskQueue != null) {
				// Runs until the queue is empty or the task is cancelled; each finished item is
				// published so onProgressUpdate refreshes the list on the UI thread.
				while (!taskQueue.isEmpty() && !isCancelled()) {
					T data = taskQueue.poll();
					// A clear on the UI thread between isEmpty and poll leaves nothing to take.
					if (data == null)
						break;
					AutoLoadAdapter.this.doAction(data);
					this.publishProgress(data);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Clearing the reference on both completion and cancellation leaves it non-null only
			// while a task is active.
			AutoLoadAdapter.this.mLoadImageTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			AutoLoadAdapter.this.mLoadImageTask = null;
			super.onCancelled();
		}

		@Override
		protected void onProgressUpdate(T... values) {
			Log.d(TAG, "refresh listview");
			AutoLoadAdapter.this.refreshAdapter();
			super.onProgressUpdate(values);
		}
	}

	private class LoadMoreTask extends AsyncTask<Void, Void, List<T>> {

		private final int mFirstVisibleItem;
		private final int mVisibleItemCount;
		private final int mTotalItemCount;

		public LoadMoreTask(int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			this.mFirstVisibleItem = firstVisibleItem;
			this.mVisibleItemCount = visibleItemCount;
			this.mTotalItemCount = totalItemCount;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread inside execute, so isLoadingMore is already set before
			// startLoadMore can be called again.
			isLoadingMore = true;
			AutoLoadAdapter.this.showLoadingView();
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			return AutoLoadAdapter.this.loadMoreItem(mFirstVisibleItem,
					mVisibleItemCount, mTotalItemCount);
		}

		@Override
		protected void onCancelled() {
			isLoadingMore = false;
			mLoadMoreTask = null;
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(List<T> moreList) {
			// Merges and refreshes first, then settles mHasMoreData: a null result counts as a
			// failure, shows the retry footer and reports the current network state; a page
			// shorter than getAppCountPerPage, such as 7 with the default 10, ends paging; a full
			// page keeps it open.
			AutoLoadAdapter.this.hideLoadingView();
			mergeListData(moreList);
			AutoLoadAdapter.this.refreshAdapter();
			if (moreList == null) {
				Log.d(TAG, "*****more list is null******");
				boolean networkAvailable = isNetworkAvailable(getContext());
				AutoLoadAdapter.this.showRetryView();
				AutoLoadAdapter.this.notifyNetworkStateChange(networkAvailable);
				AutoLoadAdapter.this.setHasMoreData(false);
			} else {
				if (moreList.size() < getAppCountPerPage()) {
					Log.d(TAG, "*****more list size less than 10******");
					AutoLoadAdapter.this.setHasMoreData(false);
				} else {
					AutoLoadAdapter.this.setHasMoreData(true);
				}
			}
			// Reset last, after mHasMoreData is settled, so the next scroll to the bottom sees the
			// final state.
			isLoadingMore = false;
			mLoadMoreTask = null;
		}
	}

}
