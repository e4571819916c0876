/*
 * Coordinates achievement data for the app through a process-wide singleton whose init builds the
 * AchievementManager web service wrapper; static wrappers forward to that manager, and instance
 * methods combine its results with the local GameDataManager and TaplerDataManager stores. The
 * main flow is checkAchievement, which runs a background task that refreshes the stored
 * achievement catalog when ConfigManager.isAchievementOverTime reports true, fetches the user's
 * earned achievements, and marks matching catalog entries as granted. Results reach the registered
 * LoadListListener on the main thread, so setLoadListener should be called before checkAchievement
 * for the callbacks to be seen. init must run before any other member.
 */
package com.dormerex.managers.game;

import android.content.Context;
import android.os.AsyncTask;

import com.dormerex.database.GameDataManager;
import com.dormerex.database.TaplerDataManager;
import com.dormerex.listener.LoadListListener;
import com.dormerex.listener.LoadState;
import com.dormerex.managers.ConfigManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AchievementCenter {

    /** Broadcast once badges are downloaded after a badge link is tapped. */
    public static final String INTENT_OPEN_XBOX_OVERLAY = "intent.action.dormerex.OPEN_XBOX_OVERLAY";

    /**
     * Created on the first init and never replaced, so later init calls with different keys or
     * contexts have no effect.
     */
    private static AchievementCenter sAchievementCenter;

    /**
     * Supplies this app's package name for service queries and the context for ConfigManager in
     * the background task.
     */
    private final Context mContext;
    /**
     * Static because the static wrappers read it directly; it is assigned in the constructor, so
     * it stays null until the first init.
     */
    private static AchievementManager sAchievementManager;
    /**
     * Optional receiver of load callbacks; every callback site checks it for null, so leaving it
     * unset simply drops the results.
     */
    private LoadListListener<Achievement> mLoadListListener;

    private AchievementCenter(Context context, String apiKey, String apiSecret) {
        mContext = context;
        sAchievementManager = AchievementManager.init(context, apiKey, apiSecret);
    }

    /**
     * Builds the singleton and the underlying AchievementManager only on the first call; later
     * calls return the existing instance and ignore their arguments.
     */
    public static AchievementCenter init(Context context, String apiKey, String apiSecret) {
        if(sAchievementCenter == null) {
            sAchievementCenter = new AchievementCenter(context, apiKey, apiSecret);
        }

        return sAchievementCenter;
    }

    public static AchievementCenter getInstance() {
        if(sAchievementCenter == null) {
            throw new IllegalStateException("LeaderboardCenter is not initialized, please call LeaderboardCenter.init(java.lang.String, java.lang.String) first.");
        }
        return sAchievementCenter;
    }

    /**
     * Guards the static wrappers, which would otherwise fail on a null sAchievementManager before
     * init.
     */
    private static void checkState() {
        if(sAchievementCenter == null) {
            throw new IllegalStateException("LeaderboardCenter is not initialized, please call LeaderboardCenter.init(java.lang.String, java.lang.String) first.");
        }
    }

    public static Achievement getAchievement(String achievementId) {
        checkState();
        return sAchievementManager.getAchievement(achievementId);
    }

    public static List<Achievement> getAchievements(String packageName, long timestamp) {
        checkState();
        return sAchievementManager.getAchievements(packageName, timestamp);
    }

    public static List<TaplerAchievement> getUserAchievements(String packageName, TaplerUser user) {
        checkState();
        return sAchievementManager.getUserAchievements(packageName, user);
    }

    /**
     * Submits on behalf of the owner currently signed in through TaplerCredentialManager, not a
     * caller-chosen user.
     */
    public static boolean updateUserAchievements(String packageName, List<TaplerAchievement> earnedAchievements) {
        checkState();
        TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner user = credentialManager.getCurrenUser();
        return sAchievementManager.updateUserAchievements(packageName, user, earnedAchievements);
    }

    public void setLoadListener(LoadListListener<Achievement> loadListListener) {
        mLoadListListener = loadListListener;
    }

    /**
     * Reads the local store only; no service call is made.
     */
    public Achievement queryAchievement(String achievementId) {
        GameDataManager gameDataManager = GameDataManager.getInstance();
        return gameDataManager.queryAchievementById(achievementId);
    }

    /**
     * Fetches catalog entries for this app's package; the background task passes 0 when nothing is
     * stored, or the newest stored entry's creation date otherwise. The result may be null, which
     * the caller checks.
     */
    public List<Achievement> downloadAchievement(long   timeStamp) {
        List<Achievement> achievementList = new ArrayList<Achievement>();
        AchievementManager serviceManager = AchievementManager.getInstance();
        String packageName = mContext.getPackageName();
        achievementList = serviceManager.getAchievements(packageName, timeStamp);

        return achievementList;
    }

    public Achievement downloadAchievement(String achievementId) {
        AchievementManager serviceManager = AchievementManager.getInstance();
        return serviceManager.getAchievement(achievementId);
    }

    /**
     * A non-null service result is recorded on the signed-in account, which is then persisted; a
     * null result is replaced by the achievements stored for that account's user id. Note the list
     * fetched for taplerUser is saved on the signed-in account, and the result stays null when no
     * account is signed in.
     */
    public List<TaplerAchievement> getUserAchievements(TaplerUser taplerUser) {
        AchievementManager serviceManager = AchievementManager.getInstance();
        List<TaplerAchievement> achievementList = serviceManager.getUserAchievements(mContext.getPackageName(), taplerUser);
        TaplerCredentialManager taplerCredentialManager = TaplerCredentialManager.getInstance();
        TaplerOwner account = taplerCredentialManager.getCurrenUser();

        if(achievementList != null) {
            TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
            if (account != null) {
                account.setAchievementIds(achievementList);
            }

            taplerDataManager.updateTaplerAccount(account);
        } else {
            TaplerDataManager taplerDataManager = TaplerDataManager.getInstance();
            if (account != null) {
                TaplerOwner storedAccount = taplerDataManager.queryTaplerAccountByUserId(account.getUserId());
                achievementList = storedAccount.getAchievements();
            }
        }

        return achievementList;
    }

    /**
     * Returns the full local catalog itself with earned entries flagged, unchanged when
     * taplerAchievements is null or empty. Example: catalog [a, b, c] with earned [b] returns all
     * three with only b granted and given b's earned timestamp as grant date.
     */
    public List<Achievement> ensureAchievement(List<TaplerAchievement> taplerAchievements) {
        GameDataManager gameDataManager = GameDataManager.getInstance();
        List<Achievement> achievementList = gameDataManager.queryAllAchievements();
        if(taplerAchievements != null && taplerAchievements.size() > 0) {
            int size = taplerAchievements.size();
            for(int i=0;i<size;i++) {
                TaplerAchievement taplerAchievement = taplerAchievements.get(i);
                findAchievement(achievementList, taplerAchievement);
            }

            return achievementList;
        }

        return achievementList;
    }

    /**
     * Linear search by id that stops at the first match, so a duplicated id leaves later copies
     * ungranted; an earned id missing from the catalog is ignored.
     */
    private void findAchievement(List<Achievement> achievementList, TaplerAchievement taplerAchievement) {
        int size = achievementList.size();
        for(int i=0;i<size;i++) {
            Achievement achievement = achievementList.get(i);
            if(achievement.getAchievementId().equals(taplerAchievement.getAchievementId())) {
                achievement.setGranted(true);
                achievement.setGrantDate(taplerAchievement.getTimestamp());
                break;
            }
        }
    }

    /**
     * Runs asynchronously and reports through mLoadListListener instead of a return value;
     * AsyncTask requires execute to be called from the main thread.
     */
    public void checkAchievement(TaplerUser taplerUser) {
        CheckAchievementTask checkAchievementTask = new CheckAchievementTask();
        checkAchievementTask.execute(taplerUser);
    }

    /**
     * Inner, non-static class so it can read mContext and mLoadListListener and call the enclosing
     * instance's download and merge methods.
     */
    private class CheckAchievementTask extends AsyncTask<TaplerUser, Achievement, List<Achievement>> {

        @Override
        protected void onPreExecute() {
            if(mLoadListListener != null) {
                mLoadListListener.onLoadBegin();
            }

            super.onPreExecute();
        }

        @Override
        protected List<Achievement> doInBackground(TaplerUser... params) {
            // Only the first user argument is used.
            TaplerUser taplerUser = params[0];
            ConfigManager configManager = new ConfigManager(mContext);
            boolean isOverTime = configManager.isAchievementOverTime();
            // When not out of date the download is skipped and the result comes from stored data
            // plus the user's earned list.
            if(isOverTime) {
                List<Achievement> downloadedAchievements = new ArrayList<Achievement>();
                GameDataManager gameDataManager = GameDataManager.getInstance();
                Achievement achievement = gameDataManager.queryLatestAchievement();
                // With nothing stored, 0 is sent as the timestamp; otherwise the newest stored
                // entry's creation date is sent.
                if(achievement == null) {
                    downloadedAchievements = downloadAchievement(0L);
                } else {
                    downloadedAchievements = downloadAchievement(achievement.getCreationDate());
                }

                if(downloadedAchievements != null && downloadedAchievements.size() > 0) {
                    int size = downloadedAchievements.size();
                    for(int i=0;i<size;i++) {
                        Achievement ach = downloadedAchievements.get(i);
                        // Updates entries the store already has and inserts the rest.
                        boolean isExist = gameDataManager.isAchievementExist(ach);
                        if(isExist) {
                            gameDataManager.updateAchievement(ach);
                        } else {
                            gameDataManager.insertAchievement(ach);
                        }
                    }

                    // Recorded only after a non-empty download, so an empty or null download
                    // leaves the stored update time unchanged.
                    long timeStamp = new Date().getTime();
                    configManager.setAchievementUpdateTime(timeStamp);
                }
            }

            List<Achievement> achievementList = new ArrayList<Achievement>();
            // Kept on the background thread because it makes a service call and database writes.
            List<TaplerAchievement> taplerAchievements = getUserAchievements(taplerUser);
            achievementList = ensureAchievement(taplerAchievements);

            return achievementList;
        }

        @Override
        protected void onPostExecute(List<Achievement> achievementList) {
            // Non-empty maps to Success, empty to NoData and null to ServerError; null arrives
            // only if the local catalog query in ensureAchievement returns null.
            if(achievementList != null && achievementList.size() > 0) {
                if(mLoadListListener != null) {
                    mLoadListListener.onLoadComplete(achievementList, LoadState.Success);
                }
            } else if(achievementList != null && achievementList.size() == 0) {
                if(mLoadListListener != null) {
                    mLoadListListener.onLoadComplete(achievementList, LoadState.NoData);
                }
            } else if(achievementList == null) {
                if(mLoadListListener != null) {
                    mLoadListListener.onLoadComplete(achievementList, LoadState.ServerError);
                }
            }
        }

        @Override
        protected void onCancelled() {
            if(mLoadListListener != null) {
                mLoadListListener.onLoadCancel();
            }
        }
    }
}
