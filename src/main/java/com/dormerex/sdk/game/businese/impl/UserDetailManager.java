/*
 * Fetches the details of one user on a background task, on behalf of the signed-in owner passed to
 * startLoadUserDetail. The user is looked up either from a TaplerUser or by nick name. Each
 * constructor sets only one of these two lookup keys, and getDetailUser uses the TaplerUser when
 * it is present. The task's callbacks set isLoading and pass the fetched user, or null, with a
 * success flag to an optional listener.
 */
package com.dormerex.sdk.game.businese.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.tapler.TaplerNotFoundException;

/**
 * Load detail information of a tapler user, given either as a TaplerUser or by nick name. Just like the remote server returns what was requested, The client just show the result.
 */
public class UserDetailManager {
    /**
     * Only one of mNickName and mTaplerUser is set, depending on which constructor ran; the other
     * stays null.
     */
    private String mNickName;
    private TaplerUser mTaplerUser;
    private boolean isLoading;
    private boolean success;
    private LoadItemListener<TaplerUser> mLoadItemListener;

    /**
     * Default Constructor with TaplerUser
     * 
     * @param taplerUser
     */
    public UserDetailManager(TaplerUser taplerUser) {
        mTaplerUser = taplerUser;
    }

    /**
     * Default Constructor with nick name
     * 
     * @param nickName
     */
    public UserDetailManager(String nickName) {
        mNickName = nickName;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setLoadListener(LoadItemListener<TaplerUser> loadItemListener) {
        mLoadItemListener = loadItemListener;
    }

    private TaplerUser getDetailUser(TaplerOwner currentLoginedUser) throws TaplerNotFoundException {
        TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
        TaplerUser taplerUser = null;
        // Example: with a null TaplerUser and a null or empty nick name, neither branch runs, so
        // null is returned without a service call and the listener sees a failed load.
        if (mTaplerUser != null) {
            taplerUser = serviceManager.getUserDetail(currentLoginedUser, mTaplerUser);
        } else if (!TextUtils.isEmpty(mNickName)) {
            taplerUser = serviceManager.getUserDetail(currentLoginedUser, mNickName);
        }
        return taplerUser;
    }

    public void startLoadUserDetail(TaplerOwner currentLoginedUser) {
        LoadDetailTask loadDetailTask = new LoadDetailTask();
        loadDetailTask.execute(currentLoginedUser);
    }

    private class LoadDetailTask extends AsyncTask<TaplerOwner, Void, TaplerUser> {

        @Override
        protected TaplerUser doInBackground(TaplerOwner... params) {
            TaplerUser user = null;
            try {
                // A not-found lookup is caught and printed, which leaves user null, so the
                // listener gets onLoadComplete with success false instead of an error.
                user = getDetailUser(params[0]);
            } catch (TaplerNotFoundException e) {
                e.printStackTrace();
            }
            return user;
        }

        @Override
        protected void onCancelled() {
            if (mLoadItemListener != null) {
                mLoadItemListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(TaplerUser result) {
            isLoading = false;
            if (mLoadItemListener != null) {
                if (result == null) {
                    success = false;
                } else {
                    success = true;
                }
                mLoadItemListener.onLoadComplete(result, success);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            if (mLoadItemListener != null) {
                mLoadItemListener.onLoadBegin();
            }
            // isLoading is set only after onLoadBegin returns, so a listener that reads isLoading
            // inside onLoadBegin still sees false.
            isLoading = true;
            super.onPreExecute();
        }

    }

}
