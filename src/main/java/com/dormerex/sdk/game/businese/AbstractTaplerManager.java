/*
 * Loads the first page of items of type T in the background for subclasses that supply
 * loadMessage, and tracks whether a load is running and whether the last one returned data. Each
 * startLoading runs a new AsyncTask: onPreExecute notifies the listener, then the subclass, then
 * marks loading; doInBackground calls loadMessage on a worker thread; onPostExecute clears the
 * loading flag, classifies the result and notifies both.
 */
package com.dormerex.sdk.game.businese;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.sdk.game.view.AutoLoadAdapter;

import java.util.List;

public abstract class AbstractTaplerManager<T> {
    public final Context mContext;

    private LoadListListener<T> mLoadListener;

    /**
     * Set true in onPreExecute and false in onPostExecute, both of which run on the UI thread.
     */
    private boolean isLoading;

    /**
     * True only when the last completed load delivered a non-empty list while a listener was set.
     */
    private boolean isSuccess = false;

    public AbstractTaplerManager(Context context) {
        mContext = context;
    }

    public void setLoadListener(LoadListListener<T> loadListener) {
        mLoadListener = loadListener;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void startLoading() {
        LoadTask loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * Called on a worker thread by LoadTask, where a null result is reported as a server error and
     * an empty list as no data.
     */
    public abstract List<T> loadMessage(int startIndex, int loadCount);

    public abstract void onLoadBegin();

    public abstract void onLoadComplete(List<T> result);

    public abstract void onLoadCancel();

    private class LoadTask extends AsyncTask<Void, Void, List<T>> {
        @Override
        protected List<T> doInBackground(Void... params) {
            // Always the first page: from index 0, up to APP_COUNT_PER_PAGE items.
            return loadMessage(0, AutoLoadAdapter.APP_COUNT_PER_PAGE);
        }

        @Override
        protected void onCancelled() {
            if (mLoadListener != null) {
                mLoadListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<T> result) {
            // Cleared before any callback runs, so isLoading already reads false inside the
            // listener's and the subclass's onLoadComplete.
            isLoading = false;

            if (mLoadListener != null) {
                if (result == null) {
                    isSuccess = false;
                    mLoadListener.onLoadComplete(result, LoadState.ServerError);
                } else if (result.size() == 0) {
                    isSuccess = false;
                    mLoadListener.onLoadComplete(result, LoadState.NoData);
                } else {
                    isSuccess = true;
                    mLoadListener.onLoadComplete(result, LoadState.Success);
                }
            }

            onLoadComplete(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadListener != null) {
                mLoadListener.onLoadBegin();
            }
            onLoadBegin();

            isLoading = true;

            super.onPreExecute();
        }
    }
}
