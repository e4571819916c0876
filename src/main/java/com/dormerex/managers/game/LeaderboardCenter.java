/*
 * Static front end for game leaderboards. It joins an online manager that talks to a web service,
 * a local manager backed by the game database, and a map of score formatters keyed by leaderboard
 * id. init must be called first, because every method that calls checkState throws until then.
 * submitScore puts scores on a concurrent queue and makes sure the user is signed in. One
 * SubmitScoreTask at a time then empties the queue: it stores each score locally, sends it online
 * when a user is signed in, and reports each result to the static LeaderboardListener. Instance
 * methods start AsyncTasks that load online or local leaderboards, or the user's rank, and report
 * to listeners set on the instance.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.dormerex.listener.LoadItemListener;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
import com.dormerex.services.game.LeaderboardService;
import com.dormerex.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class LeaderboardCenter {

    /**
     * Callbacks for queued submissions; onSubmitScoreComplete is invoked from
     * SubmitScoreTask.doInBackground, so it runs on the worker thread, once per queued score.
     */
    public static interface LeaderboardListener {
        public void onSubmitScoreBegin();

        public void onSubmitScoreComplete(String leaderboardId, boolean success);
        
        public void onSutmitScoreCancel();
    }
    
    /**
     * Set by the constructor; used only to show the toast when sign-in fails.
     */
    private static Context sContext;
    /**
     * Non-null while a drain task is running, so executeSubmitTask starts no second one;
     * onPostExecute and onCancelled set it back to null.
     */
    private static SubmitScoreTask mSubmitScoreTask;
    private static LeaderboardListener sLeaderboardListener;
    /**
     * Plain HashMap keyed by leaderboard id; a null formatter is never stored, because registering
     * null removes the entry.
     */
    private static Map<String, ScoreFormatter> sFormatters = new HashMap<String, ScoreFormatter>();
    private static LeaderboardManager sOnlineLeaderboardManager;
    private static LocalLeaderboardManager sLocalLeaderboardManager;
    /**
     * Concurrent because submitScore adds on the caller's thread while SubmitScoreTask polls on
     * its worker thread.
     */
    private static Queue<TaskItem> sTaskQueue = new ConcurrentLinkedQueue<LeaderboardCenter.TaskItem>();
    
    public static LeaderboardCenter sIntance;
    
    /**
     * Installed by submitScore when it starts a sign-in. On success it drains the queue; on
     * failure the queued scores stay until a later trigger runs executeSubmitTask.
     */
    private static TaplerCredentialManager.TaplerSignInListener sSignInListener = new TaplerCredentialManager.TaplerSignInListener() {
        
        @Override
        public void onSigninCancel() {
            
        }
        
        @Override
        public void onSigninComplete(TaplerOwner currentUser, TaplerOwner preUser, boolean success) {
            if (success) {
                executeSubmitTask();
            } else {
                Toast.makeText(sContext, "Sign in not success,Fail to submit score", Toast.LENGTH_LONG).show();
            }
        }
        
        @Override
        public void onSigninBegin() {
        }
    };
    
    private static String TAG = LeaderboardCenter.class.getSimpleName();
    
    private LoadListListener<GameLeaderboard> mOnlineLoadListListener;
    private LoadItemListener<GameRankingItem> mLoadRankingListener;
    private LoadListListener<GameLeaderboard> mLocalLoadListListener;
    /**
     * Sets static state from an instance constructor; LeaderboardManager.init returns its existing
     * instance if one was already created, so key and secret only count the first time.
     */
    private LeaderboardCenter(Context context, String key, String secret) {
        sContext = context;
        sOnlineLeaderboardManager = LeaderboardManager.init(context, key, secret);
        sLocalLeaderboardManager = LocalLeaderboardManager.getInstance();
    }
    
    public static LeaderboardCenter getInstance() {
        checkState();
        return sIntance;
    }
    
    /**
     * Guard used by every static query and submit method; the formatter register/unregister
     * methods skip it and work before init.
     */
    private static void checkState() {
        if (sIntance == null) {
            throw new IllegalStateException("LeaderboardCenter is not initialized, please call LeaderboardCenter.init(java.lang.String, java.lang.String) first.");
        }
    }
    
    /**
     * Synchronized so concurrent first calls build only one instance; later calls ignore their
     * arguments and return the first instance.
     */
    public static final synchronized LeaderboardCenter init(Context context, String key, String secret) {
        if (sIntance == null) {
            sIntance = new LeaderboardCenter(context, key, secret);
        }
        return sIntance;
    }
    
    public static void setLeaderboardListener (LeaderboardListener listener) {
        sLeaderboardListener = listener;
    }
    
    public static final void registerScoreFormatter(GameLeaderboard leaderboard, ScoreFormatter formatter) {
        if (leaderboard == null)
            throw new IllegalArgumentException("leaderboard can not be null.");
        registerScoreFormatter(leaderboard.getLeaderboardId(), formatter);
    }
    
    /**
     * Passing a null formatter removes the entry, so getScoreFormatter falls back to the default
     * again.
     */
    public static final void registerScoreFormatter(String leaderboardName, ScoreFormatter formatter) {
        if (TextUtils.isEmpty(leaderboardName))
            throw new IllegalArgumentException("name of the leaderboard can not be null.");
        if (formatter == null) {
            unregisterScoreFormatter(leaderboardName);
        } else {
            sFormatters.put(leaderboardName, formatter);
        }
    }

    /**
     * Negative scores are dropped silently. For a score of 0 or more there are three cases. Not
     * signed in and not signing: a sign-in starts, and its listener drains the queue. Signing in
     * already: the score only waits in the queue. Signed in: draining starts now.
     */
    public final static void submitScore(final String playerName, final String leaderboardId, final long score) {
        checkState();
        if (score >= 0) {
            TaskItem taskItem = new TaskItem();
            taskItem.leaderboardId = leaderboardId;
            taskItem.score = score;
            taskItem.playerName= playerName;
            sTaskQueue.add(taskItem);
            TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
            if (!credentialManager.isSigninSuccess() && !credentialManager.isSigning()) {
                credentialManager.setSignInListener(sSignInListener);
                credentialManager.signInWithDefault();
            } else if (credentialManager.isSigninSuccess()) {
                executeSubmitTask();
            }
        }
    }
    
    public static final void submitScore(String leaderboardId, long score) {
        submitScore(null, leaderboardId, score);
    }
    
    /**
     * A running drain takes items added while its loop is still going; anything added after the
     * loop ends is handled by onPostExecute.
     */
    private static void executeSubmitTask() {
        if (mSubmitScoreTask == null) {
            mSubmitScoreTask = new SubmitScoreTask();
            mSubmitScoreTask.execute();
        }
    }
    
    /**
     * Does database and network work on the calling thread. The local row uses playerName as the
     * nickname when it is given, otherwise the current user. The online submission always uses the
     * current user. Returns false for a negative score or when no one is signed in, even if the
     * local insert succeeded; otherwise it returns the online result.
     */
    public static final boolean submitScoreSync(final String playerName, final String leaderboardId, final long score) {
    	checkState();
    	if (score < 0) {
    		Log.d(TAG, "Score is less than 0,we won't submit score");
    		return false;
    	}
    	
    	// Country code of the default locale, for example "US" for en_US; it can be empty when the
    	// locale has no country.
    	String location = Locale.getDefault().getCountry();
    	TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrenUser();
    	boolean result = false;
    	
    	if (!TextUtils.isEmpty(playerName)) {
    		TaplerOwner player = new TaplerOwner();
    		player.setNickName(playerName);
    		// The temporary owner carries only a nickname, which is what the local row records for
    		// a named player.
    		result = sLocalLeaderboardManager.submitScore(player, leaderboardId, score, location);
    	} else {
    		result = sLocalLeaderboardManager.submitScore(owner, leaderboardId, score, location);
    	}
    	
    	Log.d(TAG, "submit to local = " + result + ";score=" + score);
    	
    	// The local insert above has already happened, so a score is kept locally even when it
    	// cannot be sent online.
    	if (owner == null) {
    		Log.d(TAG, "User is null , we won't submit score");
    		return false;
    	} else {
    		Log.d(TAG, "User is not null , submit socre to " + owner.getNickName());
    	}
    	
    	return sOnlineLeaderboardManager.submitScore(owner, leaderboardId, score, location);
    }
    
    public static final boolean submitScoreSync(final String leaderboardId, final long score) {
        return submitScoreSync(null, leaderboardId, score);
    }
    
    public static final void deleteLocalLeaderboard(final String leaderboardId) {
    	checkState();
    	sLocalLeaderboardManager.deleteLeaderboard(leaderboardId);
    }
    
    /**
     * Creates the leaderboard, or updates the display name and sort order of an existing one;
     * local rankings return nothing until this has run for the id.
     */
    public static final GameLeaderboard ensureLocalLeaderboard(final String leaderboardId, final String displayName, final SortOrder order) {
    	checkState();
    	return sLocalLeaderboardManager.ensureLeaderboard(leaderboardId, displayName, order);
    }
    
    public static final List<GameLeaderboard> getOnlineLeaderboards() {
        checkState();
        return sOnlineLeaderboardManager.getLeaderboards();
    }

    public static final List<GameLeaderboard> getOnlineLeaderboards(final String packageName) {
        checkState();
        return sOnlineLeaderboardManager.getLeaderboards(packageName);
    }

    /**
     * The current user may be null; LeaderboardManager then builds its cache key with "any" in
     * place of the user.
     */
    public static final List<GameRankingItem> getOnlineRankings(final String leaderboardId, final String socialType,
            final int startIndex, final int size) {
        checkState();
        TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrenUser();
        return sOnlineLeaderboardManager.getRankings(owner, leaderboardId, socialType, startIndex, size);
    }

    public static final List<GameLeaderboard> getLocalLeaderboards() {
        checkState();
        return sLocalLeaderboardManager.getLeaderboards();
    }

	public static final List<GameRankingItem> getLocalRankings(final String leaderboardId) {
		checkState();
		return sLocalLeaderboardManager.getRankings(leaderboardId);
	}
    
    public static final GameRankingItem getUserRank(final String leaderboardId, final String socialType) {
        checkState();
        TaplerOwner owner = TaplerCredentialManager.getInstance().getCurrenUser();
        // Returns null without contacting the service when nobody is signed in.
        if (owner == null)
            return null;
        else
            return sOnlineLeaderboardManager.getUserRank(owner, leaderboardId, socialType);
    }

    public static ScoreFormatter getScoreFormatter(String leaderboardName) {
        checkState();
        if (TextUtils.isEmpty(leaderboardName))
            throw new IllegalArgumentException("name of the leaderboard can not be null.");

        ScoreFormatter formatter;
        // An unregistered id, for example "time_trial", gets the shared SimpleScoreFormatter
        // instance.
        if (sFormatters.containsKey(leaderboardName))
            formatter = sFormatters.get(leaderboardName);
        else
            formatter = SimpleScoreFormatter.getInstance();

        return formatter;
    }
    
    public static ScoreFormatter getScoreFormatter(GameLeaderboard leaderboard) {
        checkState();
        if (leaderboard == null) {
            throw new IllegalArgumentException("leaderboard can not be null.");
        } else {
            return getScoreFormatter(leaderboard.getLeaderboardId());
        }
    }
    
    public static void clearLeaderboardListener() {
        sLeaderboardListener = null;
    }
    
    public static void unregisterScoreFormatter(GameLeaderboard leaderboard) {
        if (leaderboard != null) {
            unregisterScoreFormatter(leaderboard.getLeaderboardId());
        }
    }

    public static void unregisterScoreFormatter(String leaderboardName) {
        if (!TextUtils.isEmpty(leaderboardName)) {
            sFormatters.remove(leaderboardName);
        }
    }
    
    /**
     * Each call starts a new task, so overlapping calls can deliver more than one onLoadComplete
     * to the same listener.
     */
    public void loadOnlineLeaderboards(final String packageName) {
        OnlineDownloadTask downloadTask = new OnlineDownloadTask();
        downloadTask.execute(packageName);
    }

    public void setOnlineLoadListListener(LoadListListener<GameLeaderboard> listener) {
        mOnlineLoadListListener = listener;
    }

    public void loadUserRanking(final String leaderboardId) {
        LoadUserRankingTask userRankingTask = new LoadUserRankingTask(leaderboardId);
        userRankingTask.execute();
    }

    public void setLoadRankingListenr(LoadItemListener<GameRankingItem> listener) {
        mLoadRankingListener = listener;
    }

    public void loadLocalLeaderboards() {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute();
    }

    public void setLocalLoadListListener(LoadListListener<GameLeaderboard> listener) {
        mLocalLoadListListener = listener;
    }

    /**
     * Inner class: it reads mOnlineLoadListListener when each callback runs, so a listener
     * replaced mid-load receives the result.
     */
    private class OnlineDownloadTask extends AsyncTask<String, Void, List<GameLeaderboard>> {

        @Override
        protected List<GameLeaderboard> doInBackground(String... args) {
        	// A null or empty package name makes LeaderboardManager fall back to its own
        	// getPackageName().
        	final String packageName = args[0];
            List<GameLeaderboard> leaderboardList = getOnlineLeaderboards(packageName);
            return leaderboardList;
        }

        @Override
        protected void onPreExecute() {
            if (mOnlineLoadListListener != null) {
                mOnlineLoadListListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (mOnlineLoadListListener != null) {
                mOnlineLoadListListener.onLoadCancel();
            }
            super.onCancelled();
        }

        /**
         * A null list is reported as ServerError, an empty list as NoData, and anything else as
         * Success.
         */
        @Override
        protected void onPostExecute(List<GameLeaderboard> result) {
            if (mOnlineLoadListListener != null) {
                if (result == null) {
                    mOnlineLoadListListener.onLoadComplete(result, LoadState.ServerError);
                } else if (result.size() == 0) {
                    mOnlineLoadListListener.onLoadComplete(result, LoadState.NoData);
                } else {
                    mOnlineLoadListListener.onLoadComplete(result, LoadState.Success);
                }
            }
        }
    }

    private class LoadUserRankingTask extends AsyncTask<Void, Void, GameRankingItem> {

        private final String mLeaderboardId;

        public LoadUserRankingTask(final String leaderboardId) {
            mLeaderboardId = leaderboardId;
        }

        @Override
        protected GameRankingItem doInBackground(Void... params) {
            // Always asks for the rank among everyone, with no friends or social filter.
            GameRankingItem item = getUserRank(mLeaderboardId, LeaderboardService.SORT_FILTER_EVERYONE);
            return item;
        }

        @Override
        protected void onCancelled() {
            if (mLoadRankingListener != null) {
                mLoadRankingListener.onLoadCancel();
            }
        }

        @Override
        protected void onPostExecute(GameRankingItem result) {
            if (mLoadRankingListener != null) {
                // A null result covers both no signed-in user and no rank returned by the service.
                if (result == null) {
                    mLoadRankingListener.onLoadComplete(result, false);
                } else {
                    mLoadRankingListener.onLoadComplete(result, true);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            if (mLoadRankingListener != null) {
                mLoadRankingListener.onLoadBegin();
            }
        }
    }

    /**
     * Loads local leaderboards from the database; a null result is still reported as ServerError,
     * like the online load.
     */
    private class DownloadTask extends AsyncTask<Void, Void, List<GameLeaderboard>> {

        @Override
        protected List<GameLeaderboard> doInBackground(Void... params) {
            List<GameLeaderboard> leaderboardList = getLocalLeaderboards();
            return leaderboardList;
        }

        @Override
        protected void onPreExecute() {
            if (mLocalLoadListListener != null) {
                mLocalLoadListListener.onLoadBegin();
            }
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            if (mLocalLoadListListener != null) {
                mLocalLoadListListener.onLoadCancel();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<GameLeaderboard> result) {
            if (mLocalLoadListListener != null) {
                if (result == null) {
                    mLocalLoadListListener.onLoadComplete(result, LoadState.ServerError);
                } else if (result.size() == 0) {
                    mLocalLoadListListener.onLoadComplete(result, LoadState.NoData);
                } else {
                    mLocalLoadListListener.onLoadComplete(result, LoadState.Success);
                }
            }
        }
    }
    
    /**
     * One pending submission; playerName may be null, which means the current user's name is used
     * locally.
     */
    private static class TaskItem {
        public String leaderboardId;
        public String playerName;
        public long score;
    }
    
    private static class SubmitScoreTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Keeps polling until the queue is empty, so scores added during the loop go out in
            // this same run.
            while(!sTaskQueue.isEmpty()) {
                TaskItem taskItem = sTaskQueue.poll();
                // Each item re-reads the current user, so a change of user during the drain
                // affects later items.
                boolean result = LeaderboardCenter.submitScoreSync(taskItem.playerName, taskItem.leaderboardId, taskItem.score);
                if (sLeaderboardListener != null) {
                    sLeaderboardListener.onSubmitScoreComplete(taskItem.leaderboardId, result);
                }
            }
            return null;
        }
        
        @Override
        protected void onCancelled() {
            // Cleared so the next submitScore or sign-in can start a fresh drain; scores still
            // queued stay there for it.
            mSubmitScoreTask = null;
            if (sLeaderboardListener != null) {
                sLeaderboardListener.onSutmitScoreCancel();
            }
            super.onCancelled();
        }
        
        @Override
        protected void onPostExecute(Void result) {
            // Cleared before the check below, otherwise executeSubmitTask would see a task still
            // set and start nothing.
            mSubmitScoreTask = null;
            // A score queued after the loop found the queue empty was not started by submitScore.
            if (!sTaskQueue.isEmpty()) {
                executeSubmitTask();
            }
        }
        
        @Override
        protected void onPreExecute() {
            // Runs before doInBackground; one begin callback covers the whole batch of queued
            // scores.
            if (sLeaderboardListener != null) {
                sLeaderboardListener.onSubmitScoreBegin();
            }
            super.onPreExecute();
        }
    }
}
