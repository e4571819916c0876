/*
 * Loads one page of remote apps from the market service in the background and reports progress
 * twice, first to an optional LoadListListener and then to the subclass hooks. startLoading runs a
 * new AsyncTask that calls loadApps on a worker thread from index 0 with the adapter's page size,
 * using the type, category, filter and sort order held in the fields. Results are classified
 * before delivery: null means a server error and an empty list means no data.
 */
package com.dormerex.sdk.game.businese;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.MarketServiceManager;
import com.dormerex.model.Category;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.sdk.game.view.AutoLoadAdapter;

import java.util.List;

public abstract class AbstractAppsManager {
    public final Context mContext;

    public String mAppType;

    public Category mCategory;

    public String mFilter;

    public final String mSortOrder;

    public LoadListListener<RemoteAppInfo> mListener;

    public AbstractAppsManager(Context context, String appType, Category category, String filter, String sortOrder) {
        mContext = context;
        mAppType = appType;
        mCategory = category;
        mFilter = filter;
        mSortOrder = sortOrder;
    }

    public void setListener(LoadListListener<RemoteAppInfo> listener) {
        mListener = listener;
    }

    /**
     * Blocks on the market service, so LoadTask calls it from doInBackground; the start index and
     * count are passed through as given.
     */
    public List<RemoteAppInfo> loadApps(int startIndex, int loadCount) {
        MarketServiceManager marketServiceManager = MarketServiceManager.getInstance();
        return marketServiceManager.getApplicationsByCategory(mAppType, mCategory, mFilter,
                mSortOrder, startIndex, loadCount);
    }

    public void startLoading() {
        loadAppsAsync();
    }

    public void loadAppsAsync() {
        // Each call creates a fresh task because an AsyncTask instance can be executed only once.
        LoadTask loadTask = new LoadTask();
        loadTask.execute();
    }

    public abstract void onLoadBegin();

    public abstract void onLoadComplete(List<RemoteAppInfo> result);

    public abstract void onLoadCancel();

    private class LoadTask extends AsyncTask<Void, Void, List<RemoteAppInfo>> {
        @Override
        protected List<RemoteAppInfo> doInBackground(Void... params) {
            // Always the first page: from index 0, up to APP_COUNT_PER_PAGE items.
            return loadApps(0, AutoLoadAdapter.APP_COUNT_PER_PAGE);
        }

        @Override
        protected void onCancelled() {
            // The listener hears of the cancel before the subclass hook onLoadCancel runs.
            if (mListener != null) {
                mListener.onLoadCancel();
            }

            onLoadCancel();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<RemoteAppInfo> result) {
            if (mListener != null) {
                // For example, a null result gives ServerError, an empty list gives NoData and
                // three apps give Success; the subclass hook then receives the same result, null
                // included.
                if (result == null) {
                    mListener.onLoadComplete(result, LoadState.ServerError);
                } else if (result.size() == 0) {
                    mListener.onLoadComplete(result, LoadState.NoData);
                } else {
                    mListener.onLoadComplete(result, LoadState.Success);
                }
            }

            onLoadComplete(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onLoadBegin();
            }
            onLoadBegin();
            super.onPreExecute();
        }
    }
}
