package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerServiceManager;

/**
 * Use this class to request a recovery mail for user if he forget his/her password. Finally, the client receives the result whether the request succeeded or not.
 */
public class RequestRecoveryMailManager {
    private LoadItemListener<String> mLoadListener;
    private final String mEmail;

    public RequestRecoveryMailManager(String email) {
        mEmail = email;
    }

    /**
     * This calls the service on the calling thread; startLoadingValide runs it in the background
     * instead.
     */
    public boolean requestRecoveryMail() {
        TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
        return taplerServiceManager.requestRecoveryMail(mEmail);
    }

    public void startLoadingValide() {
        // A new task is made each time because an AsyncTask runs only once; repeated calls send
        // repeated requests.
        LoadTask loadTask = new LoadTask();
        loadTask.execute();
    }

    public void setLoadListener(LoadItemListener<String> loadListener) {
        this.mLoadListener = loadListener;
    }

    private class LoadTask extends AsyncTask<Void, Void, String> {
        /**
         * This is written in doInBackground and read in onPostExecute, and AsyncTask orders those
         * two steps.
         */
        private boolean mSuccess;

        @Override
        protected String doInBackground(Void... params) {
            mSuccess = requestRecoveryMail();
            // The email is returned only so the listener gets it back; the outcome travels in
            // mSuccess. emailAddress is null only if the manager was built with null.
            return mEmail;
        }

        @Override
        protected void onCancelled() {
            if (mLoadListener != null) {
                mLoadListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String emailAddress) {
            if (mLoadListener != null) {
                if (emailAddress == null) {
                    mLoadListener.onLoadComplete(emailAddress, mSuccess);
                } else {
                    mLoadListener.onLoadComplete(emailAddress, mSuccess);
                }
            }
            super.onPostExecute(emailAddress);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadListener != null) {
                mLoadListener.onLoadBegin();
            }
            super.onPreExecute();
        }
    }
}
