/*
 * Keeps the app's signed-in account and runs every account and social action against the remote
 * service. One shared instance, created by init(Context) and returned by getInstance(), holds the
 * current owner. Each public action starts an AsyncTask: its doInBackground calls
 * TaplerServiceManager, and its onPreExecute, onPostExecute and onCancelled report to the listener
 * registered for that action. Successful sign-in and sign-up store the account through
 * TaplerDataManager, mark it as the default and make it current. Many tasks end with a
 * profile-update broadcast for ProfileUpdateBroadcastReciver subclasses, and account changes also
 * go out as a permission-protected broadcast carrying the credentials.
 */
package com.dormerex.managers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.model.TaplerAward;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerFriend;
import com.dormerex.model.TaplerMessage;
import com.dormerex.model.TaplerMessageType;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.sns.FacebookService;
import com.dormerex.services.sns.TwitterService;
import com.dormerex.services.subscription.SubscriptioServiceClient;
import com.dormerex.services.tapler.TaplerNotFoundException;
import com.dormerex.util.ArrayUtils;
import com.dormerex.util.Log;
import com.dormerex.util.SecurityUtil;
import com.dormerex.util.StringUtil;

import java.util.List;

/**
 * Extends ContextWrapper so getSystemService, sendBroadcast, getResources and getPackageName all
 * act on the context handed to init.
 */
public class TaplerCredentialManager extends ContextWrapper {
	private final static String TAG = TaplerCredentialManager.class
			.getSimpleName();

	
	/**
	 * Maximum number of device-id sign-up calls signUpWithDeviceId makes; after three null results
	 * it gives up and returns null.
	 */
	private static final int RETRY_TIME_SIGN_UP = 3;

	/**
	 * Created only by init; later init calls return this first instance and ignore their context,
	 * while getInstance throws until it exists.
	 */
	private static TaplerCredentialManager sInstance;

	/**
	 * Each listener field holds one listener, and a setter replaces the previous one. Tasks read
	 * the field when a callback fires, not when the task starts, so a listener set mid-task still
	 * gets the completion.
	 */
	private TaplerSignInListener mSigninListener;

	private TaplerSignUpListener mSignUpListener;

	private TaplerPostMessageListener mPostMessageListener;

	private TaplerUpdateListener mUpdateListener;

	private TaplerPostCommentListener mPostCommentListener;

	private TaplerCheckinListener mCheckInListener;

	private TaplerFollowListener mFollowListener;

	private TaplerUnfollowListener mUnfollowListener;

	private TaplerUpdateSubscriptionListener mUpdateSubscriptionListener;

	private TaplerGetSubscriptionListener mGetSubscriptionListener;

	private TaplerSignoutListener mSignoutListener;

	/**
	 * Current account, read by the background parts of several tasks. Sign-in, sign-up, refresh
	 * and profile update set it; sign-out clears it.
	 */
	private TaplerOwner mCurrentUser;

	/**
	 * Set to true in SignInTask.onPreExecute and back to false in its onPostExecute, before the
	 * sign-in listener is told the result.
	 */
	private boolean isSigning = false;

	/**
	 * Every listener interface follows the same pattern: begin, complete and cancel callbacks that
	 * the matching task calls from AsyncTask's main-thread callbacks.
	 */
	public static interface TaplerUpdateSubscriptionListener {
		void onEnableSubscriptionBegin();

		void onEnableSubscriptionComplete(boolean result);

		void onEnableSubscriptionCancel();
	}

	public static interface TaplerGetSubscriptionListener {
		void onGetSubscriptionBegin();

		void onGetSubscriptionComplete(boolean result);

		void onGetSubscriptionCanceled();
	}

	public static interface TaplerSignInListener {
		void onSigninBegin();

		/**
		 * newAccount is null and result false when sign-in failed. oldAccount is the account that
		 * was current when the sign-in was started.
		 */
		void onSigninComplete(TaplerOwner newAccount,
				TaplerOwner oldAccount, boolean result);

		void onSigninCancel();
	}

	public static interface TaplerSignoutListener {
		void onSignoutBegin();

		void onSignoutComplete(TaplerOwner owner);

		void onSignoutCancel();
	}

	public static interface TaplerSignUpListener {
		void onSignupBegin();

		/**
		 * The two exist callbacks arrive during the task through progress updates; afterwards
		 * onSignupComplete follows with null and false.
		 */
		void onNickNameExist(String nickName);

		void onEmailExist(String email);

		void onSignupComplete(TaplerOwner signedUser, boolean result);

		void onSignupCancel();
	}

	public static interface TaplerUpdateListener {
		void onUpdateBegin();

		void onUpdateComplete(TaplerOwner owner, boolean result);

		void onUpdateCancel();
	}

	public static interface TaplerPostMessageListener {
		void onPostBegin();

		/**
		 * award is null exactly when isSuccess is false, because the tasks derive the flag from
		 * whether the service returned an award.
		 */
		void onPostComplete(TaplerMessage message, TaplerAward award,
				boolean isSuccess);

		void onPostCancel();
	}

	public static interface TaplerPostCommentListener {
		void onPostBegin();

		void onPostComplete(TaplerMessage message, TaplerAward award,
				boolean isSuccess);

		void onPostCancel();
	}

	public static interface TaplerCheckinListener {
		void onCheckInBegin();

		void onCheckInComplete(TaplerAward award, boolean isSuccess);

		void onCheckInCancel();
	}

	public static interface TaplerFollowListener {
		void onFollowBegin();

		void onFollowComplete(TaplerAward award, boolean isSuccess);

		void onFollowCancel();
	}

	public static interface TaplerUnfollowListener {
		void onUnfollowBegin();

		void onUnfollowComplete(boolean isSuccess);

		void onUnfollowCancel();
	}

	/**
	 * Private so that instances come only from init.
	 */
	private TaplerCredentialManager(Context base) {
		super(base);
	}

	/**
	 * Synchronized read of the shared instance. The IllegalArgumentException signals that init was
	 * not called first.
	 */
	public synchronized static TaplerCredentialManager getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException(
					"You must call init() method before get instance");
		}

		return sInstance;
	}

	/**
	 * Returns the existing instance if there is one, so only the first context passed here is
	 * wrapped.
	 */
	public static TaplerCredentialManager init(Context context) {
		if (sInstance == null) {
			sInstance = new TaplerCredentialManager(context);
		}
		return sInstance;
	}

	public void setUpdateSubscriptionListener(
			TaplerUpdateSubscriptionListener enableSubscriptionListener) {
		this.mUpdateSubscriptionListener = enableSubscriptionListener;
	}

	public void setGetSubscriptionListener(
			TaplerGetSubscriptionListener getSubscriptionListener) {
		this.mGetSubscriptionListener = getSubscriptionListener;
	}

	public void setSignInListener(TaplerSignInListener signInListener) {
		this.mSigninListener = signInListener;
	}

	public void unregisterSignInListener() {
		mSigninListener = null;
	}

	public void setSignUpListener(TaplerSignUpListener signUpListener) {
		this.mSignUpListener = signUpListener;
	}

	public void setPostMessageListener(
			TaplerPostMessageListener postMessageListener) {
		this.mPostMessageListener = postMessageListener;
	}

	public void setUpdateListener(TaplerUpdateListener updateListener) {
		this.mUpdateListener = updateListener;
	}

	public void setCheckInListener(TaplerCheckinListener checkinListener) {
		this.mCheckInListener = checkinListener;
	}

	public void setPostCommentListener(TaplerPostCommentListener postCommentListener) {
		this.mPostCommentListener = postCommentListener;
	}

	public void setSignoutListener(TaplerSignoutListener signoutListener) {
		this.mSignoutListener = signoutListener;
	}

	/**
	 * Signs in with the default account stored locally.
	 */
	public void signInWithDefault() {
		final TaplerDataManager dataManager = TaplerDataManager.getInstance();
		TaplerOwner taplerAccount = dataManager.queryDefaultTaplerAccount();
		signIn(taplerAccount);
	}

	/**
	 * The account goes in through the constructor, and doInBackground reads only that field; the
	 * execute argument is unused. The current user at call time becomes the previous account.
	 */
	public void signIn(TaplerOwner taplerAccount) {
		SignInTask signInTask = new SignInTask(taplerAccount, mCurrentUser,
				false);
		signInTask.execute(taplerAccount);
	}

	/**
	 * True only when there is a current user with a non-empty user id and a non-empty auth token.
	 * It expects the current user to carry a credential.
	 */
	public boolean isSigninSuccess() {
		return (mCurrentUser != null
				&& !TextUtils.isEmpty(mCurrentUser.getUserId()) && !TextUtils
				.isEmpty(mCurrentUser.getCredential().getAuthToken()));
	}

	public TaplerOwner getCurrenUser() {
		return mCurrentUser;
	}

	public void clearCurrentUser() {
		mCurrentUser = null;
	}

	public void setCurrentUser(TaplerOwner currentUser) {
		mCurrentUser = currentUser;
	}

	/**
	 * Blocking; it is called only from doInBackground methods. It re-reads the device id on each
	 * attempt. Example: null, null, then an account stops after three calls with that account, and
	 * three nulls return null.
	 */
	private TaplerOwner signUpWithDeviceId(boolean createNew) {
		TaplerOwner signUpedUser = null;
		int retryTime = 0;
		while (signUpedUser == null && retryTime < RETRY_TIME_SIGN_UP) {
			TaplerServiceManager serviceManager = TaplerServiceManager
					.getInstance();
			String newDeviceId = SecurityUtil
					.getSystemDeviceID(getBaseContext());
			signUpedUser = serviceManager.signUp(newDeviceId, createNew);
			retryTime++;
		}
		return signUpedUser;
	}

	/**
	 * No auth token or user id is set here, so SignInTask signs out the previous account and calls
	 * signIn with device id, email and password, provided both strings are non-empty.
	 */
	public void signIn(String email, String password) {
		TaplerOwner newUser = new TaplerOwner();

		TaplerCredential credential = new TaplerCredential();
		credential.setDeviceId(SecurityUtil.getSystemDeviceID(getBaseContext()));
		credential.setEmail(email);
		credential.setPassword(password);

		newUser.setCredential(credential);
		newUser.setEmail(email);
		signIn(newUser);
	}

	/**
	 * With a null account and createNew true, SignInTask signs out the current account and signs
	 * up a fresh device-id account.
	 */
	public void generateNewAccount() {
		SignInTask signInTask = new SignInTask(null, mCurrentUser, true);
		signInTask.execute((TaplerOwner) null);
	}

	/**
	 * The flag is the execute argument: true subscribes and false unsubscribes the current user's
	 * email for this package.
	 */
	public void updateSubscriptionState(boolean enable) {
		UpdateSubscriptionTask subscriptionTask = new UpdateSubscriptionTask();
		subscriptionTask.execute(enable);
	}

	public void getSubscriptionState() {
		GetSubscriptionTask getSubscriptionTask = new GetSubscriptionTask();
		getSubscriptionTask.execute();
	}

	/**
	 * Does nothing for null. Otherwise it sends the account's email, password, token, user id,
	 * type and this package, plus the running processes joined by commas, only to receivers
	 * holding the account-sync permission. SignInTask calls it from its background thread and
	 * SignUpTask from its main-thread callback.
	 */
	private void sendAccountSyncBroadcast(TaplerOwner signInedUser) {
		if (signInedUser != null) {
			// broadcast account sync
			ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
	        ActivityManager.RunningAppProcessInfo[] processes = processList.toArray(new ActivityManager.RunningAppProcessInfo[processList.size()]);
	        
			String email = signInedUser.getEmail();
			String password = signInedUser.getCredential().getPassword();
			String token = signInedUser.getCredential().getAuthToken();
			Log.d(TAG, "Account changed to %s(%s).", signInedUser.getUserId(), email);
			String pids = joinProcessIds(processes);
			Log.d(TAG, "%d running processes : %s.",processList.size(), pids);
			Intent signinIntent = new Intent(DormerexIntent.INTENT_ACCOUNT_SIGN_IN);
			signinIntent.putExtra(DormerexIntent.EXTRA_EMAIL, email);
			signinIntent.putExtra(DormerexIntent.EXTRA_PASSWORD,password);
			signinIntent.putExtra(DormerexIntent.EXTRA_TOKEN,token);
			signinIntent.putExtra(DormerexIntent.EXTRA_USER_ID,signInedUser.getUserId());
			signinIntent.putExtra(DormerexIntent.EXTRA_PACKAGE,getPackageName());
			signinIntent.putExtra(DormerexIntent.EXTRA_PIDS,pids);
			
			if (signInedUser.getTaplerType() != null) {
				signinIntent.putExtra(DormerexIntent.EXTRA_TAPLER_TYPE,signInedUser.getTaplerType().toString());
			}
			
			sendBroadcast(signinIntent, DormerexIntent.PERMISSION_ACCOUNT_SYNC);
		}
	}
	
	/**
	 * Joins the process entries with commas through ArrayUtils.join. The text each entry
	 * contributes depends on that helper.
	 */
	static public String joinProcessIds(ActivityManager.RunningAppProcessInfo[] processes) {
		return ArrayUtils.join(processes, ",");
	}

	/**
	 * Reverses joinProcessIds for a receiver. Null or empty input gives an empty array, and
	 * "12,34" gives {"12","34"}; String.split drops trailing empty pieces, so "12,34," gives the
	 * same.
	 */
	static public String[] parseProcessIds(String pids) {
		return TextUtils.isEmpty(pids)?new String[]{}:pids.split(",");
	}
	
	/**
	 * Rewrites every stored account so that only rows whose user id equals the given account's id
	 * are flagged default. Example: stored A, B, C with B current gives A false, B true, C false.
	 * Rows with a null user id keep their flag but are still written back.
	 */
	private void setDefaultUser(TaplerOwner currentUser) {
		TaplerDataManager dataManager = TaplerDataManager.getInstance();
		List<TaplerOwner> allTaplerAccount = dataManager.queryAllTaplerAccount();
		if (allTaplerAccount != null) {
			for (int i = 0; i < allTaplerAccount.size(); i++) {
				TaplerOwner current = allTaplerAccount.get(i);
				if (current.getUserId() != null) {
					if (!current.getUserId().equals(currentUser.getUserId())) {
						current.setIsDefaultUser(false);
					} else {
						current.setIsDefaultUser(true);
					}
				}
				dataManager.updateTaplerAccount(current);
			}
		}
	}

	public boolean isSigning() {
		return isSigning;
	}

	/**
	 * Sent without a permission, so any receiver registered for the action gets it. The extra
	 * tells receivers whether the triggering action succeeded.
	 */
	public void sendUpdateBroadcast(boolean signinState) {
		Intent intent = new Intent(DormerexIntent.INTENT_ACTION_UPDATE_USER_PROFILE);
		intent.putExtra(DormerexIntent.EXTRA_SIGNIN_STATE, signinState);
		sendBroadcast(intent);
	}

	/**
	 * Blocking service call on the caller's thread; null is ignored. SignInTask and SignoutTask
	 * call it from doInBackground.
	 */
	public void signOutSync(TaplerOwner preAccount) {
		if (preAccount != null) {
			TaplerServiceManager serviceManager = TaplerServiceManager
					.getInstance();
			serviceManager.signOut(preAccount);
		}
	}

	public void signout(TaplerOwner account) {
		SignoutTask signoutTask = new SignoutTask();
		signoutTask.execute(account);
	}

	/**
	 * Signs out whatever account is current at call time, which may be null.
	 */
	public void signOut() {
		signout(mCurrentUser);
	}

	/**
	 * Same extras as the sign-in sync broadcast except the process list and account type, under
	 * the same permission. The owner must be non-null with a credential.
	 */
	private void sendSignoutBroadcast(TaplerOwner taplerOwner) {
		Intent intent = new Intent(DormerexIntent.INTENT_ACCOUNT_SIGN_OUT);
		intent.putExtra(DormerexIntent.EXTRA_EMAIL, taplerOwner.getEmail());
		intent.putExtra(DormerexIntent.EXTRA_PASSWORD, taplerOwner.getCredential().getPassword());
		intent.putExtra(DormerexIntent.EXTRA_TOKEN, taplerOwner.getCredential().getAuthToken());
		intent.putExtra(DormerexIntent.EXTRA_USER_ID,taplerOwner.getUserId());
		intent.putExtra(DormerexIntent.EXTRA_PACKAGE,getPackageName());
		sendBroadcast(intent, DormerexIntent.PERMISSION_ACCOUNT_SYNC);
	}

	/**
	 * Argument order matters: SignUpTask reads index 0 as email, 1 as password and 2 as nickname.
	 */
	public void signUp(String email, String password, String nickName) {
		SignUpTask signUpTask = new SignUpTask();
		signUpTask.execute(email, password, nickName);
	}

	/**
	 * Passes the current user as it is at call time; a null current user makes the refresh report
	 * failure.
	 */
	public void refreshUserDetail() {
		RefreshTask refreshTask = new RefreshTask();
		refreshTask.execute(mCurrentUser);
	}

	public void updateUserProfile(TaplerOwner newProfile) {
		UpdateProfileTask updateProfileTask = new UpdateProfileTask();
		updateProfileTask.execute(newProfile);
	}

	public void checkIn(String packageName, String appName) {
		CheckInTask checkInTask = new CheckInTask();
		checkInTask.execute(packageName, appName);
	}

	public void postMessage(TaplerMessageType messageType, String message) {
		Log.d(TAG, "begin post message :" + message);
		PostMessageTask postMessageTask = new PostMessageTask(messageType,
				message);
		postMessageTask.execute();
	}

	public void postComment(String packageName, String comments, String facebookIconName) {
		// The Facebook icon name travels in the task's constructor, while the package and comment
		// text are execute arguments.
		PostCommentTask postCommentTask = new PostCommentTask(facebookIconName);
		postCommentTask.execute(packageName, comments);
	}

	public void followFriend(TaplerUser friend) {
		// The current user is captured when the task is created, so signing in as someone else
		// afterwards does not change who follows.
		FollowTask followTask = new FollowTask(mCurrentUser);
		followTask.execute(friend);
	}

	public void setFollowFriendListener(TaplerFollowListener followListener) {
		this.mFollowListener = followListener;
	}

	public void unfollowFriend(TaplerUser friend) {
		UnfollowTask unfollowTask = new UnfollowTask(getCurrenUser());
		unfollowTask.execute(friend);
	}

	public void setUnfollowListener(TaplerUnfollowListener unfollowListener) {
		this.mUnfollowListener = unfollowListener;
	}

	/**
	 * Carries which availability check failed, together with the rejected value, from SignUpTask's
	 * background thread to onProgressUpdate.
	 */
	private static class UpdateItem {
		public static final int TYPE_EMAIL_EXIST = 0;
		public static final int TYPE_NICK_NAME_EXIST = 1;
		public String data;
		public int mUpdateType;
	}

	/**
	 * Signs the account out on the service in the background; then, on the main thread, it
	 * broadcasts the sign-out, clears the current user and notifies the listener with the account.
	 */
	private class SignoutTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {

		@Override
		protected TaplerOwner doInBackground(TaplerOwner... params) {
			TaplerOwner currentUser = params[0];
			signOutSync(currentUser);

			return currentUser;
		}

		@Override
		protected void onPostExecute(TaplerOwner result) {
			if (result != null) {
				sendSignoutBroadcast(result);
			}
			// Runs whatever account was passed: signout(otherAccount) still leaves no current
			// user, and a null account clears it too without any broadcast.
			clearCurrentUser();
			if (mSignoutListener != null) {
				mSignoutListener.onSignoutComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (mSignoutListener != null) {
				mSignoutListener.onSignoutCancel();
			}
		}

		@Override
		protected void onPreExecute() {
			if (mSignoutListener != null) {
				mSignoutListener.onSignoutBegin();
			}
		}

	}

	/**
	 * Fetches fresh details for the account by nickname and merges them into the same object, then
	 * upserts it locally and makes it current. A TaplerNotFoundException is only printed, so the
	 * unchanged account is still returned and counted as a successful refresh.
	 */
	private class RefreshTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {
		@Override
		protected TaplerOwner doInBackground(TaplerOwner... params) {
			TaplerOwner currentUser = params[0];
			if (currentUser != null) {
				TaplerServiceManager serviceManager = TaplerServiceManager
						.getInstance();
				TaplerFriend friend = new TaplerFriend();
				friend.mergeUserInfo(currentUser);
				TaplerUser newUserDetail;
				try {
					newUserDetail = serviceManager.getUserDetail(currentUser,
							currentUser.getNickName().toString());
					currentUser.mergeOnlineData(newUserDetail);
				} catch (TaplerNotFoundException e) {
					e.printStackTrace();
				}
			}
			return currentUser;
		}

		@Override
		protected void onPostExecute(TaplerOwner newUserDetail) {
			boolean isRefreshSuccess = false;
			// Success here means only that an account came back; a null input is the sole failure
			// and broadcasts false.
			if (newUserDetail != null) {
				isRefreshSuccess = true;
				TaplerDataManager dataManager = TaplerDataManager.getInstance();
				boolean isTaplerUserExist = dataManager
						.isTaplerUserIdExist(newUserDetail.getUserId());
				// Upsert keyed on user id: an existing row is updated, otherwise a new one is
				// inserted.
				if (isTaplerUserExist) {
					dataManager.updateTaplerAccount(newUserDetail);
				} else {
					dataManager.insertTaplerAccount(newUserDetail);
				}

				setCurrentUser(newUserDetail);
			}
			sendUpdateBroadcast(isRefreshSuccess);
			super.onPostExecute(newUserDetail);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Sends the new profile to the service. A non-null result counts as success and is merged into
	 * the current user, or becomes the current user if none is set.
	 */
	private class UpdateProfileTask extends
			AsyncTask<TaplerOwner, Void, TaplerOwner> {

		@Override
		protected TaplerOwner doInBackground(TaplerOwner... params) {
			TaplerOwner newProfile = params[0];
			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();
			TaplerOwner updateResult = taplerServiceManager
					.updateProfile(newProfile);
			return updateResult;
		}

		@Override
		protected void onCancelled() {
			if (mUpdateListener != null) {
				try {
					mUpdateListener.onUpdateCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(TaplerOwner result) {
			boolean isUpdateSuccess = false;
			if (result != null) {
				isUpdateSuccess = true;
				TaplerOwner currentUser = getCurrenUser();
				// Merging keeps the existing current-user object, so code holding that reference
				// sees the new values.
				if(currentUser==null){setCurrentUser(result);}else
				currentUser.mergeOnlineData(result);
			}
			if (mUpdateListener != null) {
				try {
					mUpdateListener.onUpdateComplete(result, isUpdateSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			sendUpdateBroadcast(isUpdateSuccess);

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (mUpdateListener != null) {
				try {
					mUpdateListener.onUpdateBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}
	}

	/**
	 * Checks availability first: an existing email or nickname is reported through progress and
	 * the task returns null. Otherwise it attaches the email, password and optional nickname to
	 * the current account, or to a new device-id account, and calls the service signUp.
	 */
	private class SignUpTask extends
			AsyncTask<String, UpdateItem, TaplerOwner> {

		@Override
		protected TaplerOwner doInBackground(String... input) {
			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();

			String email = input[0];
			String password = input[1];
			String nickName = input[2];

			boolean isEmailExist = taplerServiceManager.checkEmail(email);
			TaplerOwner currentUser = null;
			// An email already in use skips every later step; currentUser stays null, so
			// onPostExecute reports failure.
			if (isEmailExist) {
				UpdateItem updateItem = new UpdateItem();
				updateItem.data = email;
				updateItem.mUpdateType = UpdateItem.TYPE_EMAIL_EXIST;
				publishProgress(updateItem);
			} else {
				// The nickname is checked only when one is given; an empty nickname leaves the
				// account's existing nickname in place.
				if (!TextUtils.isEmpty(nickName)) {
					boolean isNickNameExist = taplerServiceManager
							.checkUserName(nickName);
					if (isNickNameExist) {
						UpdateItem updateItem = new UpdateItem();
						updateItem.data = nickName;
						updateItem.mUpdateType = UpdateItem.TYPE_NICK_NAME_EXIST;
						publishProgress(updateItem);

						return null;
					}
				}

				// Reuses the current account, so sign-up attaches credentials to it rather than
				// creating another account; a device-id account is made only when nobody is signed
				// in.
				currentUser = mCurrentUser;
				if (currentUser == null) {
					currentUser = signUpWithDeviceId(true);
				}

				if (currentUser != null) {
					TaplerCredential credential = currentUser.getCredential();
					// An account without a credential gets one with this device's id, the
					// account's user id and an empty auth token before the email and password are
					// set.
					if (credential == null) {
						credential = new TaplerCredential();
						credential.setDeviceId(SecurityUtil
								.getSystemDeviceID(getBaseContext()));
						credential.setUserId(currentUser.getUserId());
						credential.setAuthToken("");
					}
					credential.setEmail(email);
					credential.setPassword(password);

					if (!TextUtils.isEmpty(nickName)) {
						currentUser.setNickName(nickName);
					}

					currentUser = taplerServiceManager.signUp(currentUser,
							credential);
				}
			}

			return currentUser;
		}

		@Override
		protected void onPostExecute(TaplerOwner signupedUser) {
			boolean isSuccess = false;
			if (signupedUser != null) {

				isSuccess = true;
				TaplerDataManager dataManager = TaplerDataManager.getInstance();

				TaplerOwner existUser = dataManager
						.queryTaplerAccountByUserId(signupedUser.getUserId());

				// An account already stored locally first takes its locally kept data through
				// mergeLocalData, so the update does not lose it.
				if (existUser != null) {
					signupedUser.mergeLocalData(existUser);
					dataManager.updateTaplerAccount(signupedUser);
				} else {
					dataManager.insertTaplerAccount(signupedUser);
				}

				// Default flags are written before the account becomes current; both happen only
				// on success.
				setDefaultUser(signupedUser);
				setCurrentUser(signupedUser);
			}
			if (mSignUpListener != null) {
				try {
					mSignUpListener.onSignupComplete(signupedUser, isSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			sendUpdateBroadcast(isSuccess);
			// Does nothing when sign-up failed, because sendAccountSyncBroadcast ignores null.
			sendAccountSyncBroadcast(signupedUser);
		}

		@Override
		protected void onPreExecute() {
			if (mSignUpListener != null) {
				try {
					mSignUpListener.onSignupBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (mSignUpListener != null) {
				try {
					mSignUpListener.onSignupCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onCancelled();
		}

		/**
		 * Runs on the main thread for each publishProgress call and routes the item by type to
		 * onEmailExist or onNickNameExist.
		 */
		@Override
		protected void onProgressUpdate(UpdateItem... values) {
			UpdateItem updateItem = values[0];
			if (updateItem != null && mSignUpListener != null) {
				try {
					if (updateItem.mUpdateType == UpdateItem.TYPE_EMAIL_EXIST) {
						mSignUpListener.onEmailExist(updateItem.data);
					} else if (updateItem.mUpdateType == UpdateItem.TYPE_NICK_NAME_EXIST) {
						mSignUpListener.onNickNameExist(updateItem.data);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Both accounts are fixed at construction. mCurrentAccount is what to sign in with and may be
	 * null; mPreAccount was current when the task was made, is signed out before a new sign-in,
	 * and is handed to the listener.
	 */
	private class SignInTask extends
			AsyncTask<TaplerOwner, Void, TaplerOwner> {
		private final TaplerOwner mCurrentAccount;

		private final TaplerOwner mPreAccount;

		private final boolean mCreateNew;

		public SignInTask(TaplerOwner currentAccount,
				TaplerOwner preAccount,
				boolean createNewForDeviceId) {
			this.mCreateNew = createNewForDeviceId;
			this.mCurrentAccount = currentAccount;
			this.mPreAccount = preAccount;
		}

		@Override
		protected TaplerOwner doInBackground(TaplerOwner... params) {
			TaplerServiceManager serviceManager = TaplerServiceManager
					.getInstance();

			TaplerOwner currentAccount = mCurrentAccount;
			TaplerOwner preAccount = mPreAccount;
			TaplerOwner signInedUser = null;
			// With no account, the previous one is signed out and a device-id account is obtained,
			// creating a new one only when mCreateNew is true.
			if (currentAccount == null) {
				signOutSync(preAccount);
				signInedUser = signUpWithDeviceId(mCreateNew);
				sendAccountSyncBroadcast(signInedUser);
			} else {
				String userId = currentAccount.getUserId();
				// A non-null account must carry a credential, because every field below is read
				// from it.
				String email = currentAccount.getCredential().getEmail();
				String authToken = currentAccount.getCredential()
						.getAuthToken();
				String password = currentAccount.getCredential().getPassword();
				String deviceId = currentAccount.getCredential().getDeviceId();

				// A stored token means the account is reused as is, with no sign-in call. Without
				// one, the order is email plus password, then user id, then device-id sign-up.
				// Example: empty token, empty email, user id present leads to signIn(deviceId,
				// userId).
				if (TextUtils.isEmpty(authToken)) {
					signOutSync(preAccount);
					if (!TextUtils.isEmpty(email)
							&& !TextUtils.isEmpty(password)) {
						signInedUser = serviceManager.signIn(deviceId,
								email, password);
					} else if (!TextUtils.isEmpty(userId)) {
						signInedUser = serviceManager.signIn(deviceId,
								userId);
					} else {
						signInedUser = signUpWithDeviceId(mCreateNew);
					}
					sendAccountSyncBroadcast(signInedUser);
				} else {
					signInedUser = currentAccount;
				}
			}
			// Every successful path merges local data from the requested account (null on the
			// device-id path), then merges online details fetched from the service and flags the
			// account as default.
			if (signInedUser != null) {
				signInedUser.mergeLocalData(currentAccount);
				TaplerUser userDetail;

				userDetail = serviceManager.getUserDetail(
						signInedUser, signInedUser);
				signInedUser.mergeOnlineData(userDetail);
				signInedUser.setIsDefaultUser(true);
			}

			return signInedUser;
		}

		@Override
		protected void onPostExecute(TaplerOwner signInedUser) {
			boolean isSuccess = false;
			if (signInedUser != null) {
				isSuccess = true;
				// Adds one to whatever sign-in count the account carries, e.g. 4 becomes 5, before
				// the row is saved.
				int signinCount = signInedUser.getSigninCount() + 1;
				signInedUser.setSigninCount(signinCount);
				setCurrentUser(signInedUser);
				TaplerDataManager dataManager = TaplerDataManager.getInstance();

				boolean isTaplerUserExist = dataManager
						.isTaplerUserIdExist(signInedUser.getUserId());
				if (isTaplerUserExist) {
					dataManager.updateTaplerAccount(signInedUser);
				} else {
					dataManager.insertTaplerAccount(signInedUser);
				}

				// Runs after the upsert so that the new row is included when the other stored
				// accounts lose their default flag.
				setDefaultUser(signInedUser);
			}

			isSigning = false;

			if (mSigninListener != null) {
				try {
					// Called whether or not sign-in succeeded; on failure signInedUser is null and
					// isSuccess false.
					mSigninListener.onSigninComplete(signInedUser, mPreAccount, isSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			sendUpdateBroadcast(isSuccess);
		}

		@Override
		protected void onCancelled() {
			if (mSigninListener != null) {
				try {
					mSigninListener.onSigninCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			isSigning = true;

			if (mSigninListener != null) {
				try {
					mSigninListener.onSigninBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Without a current user it returns false and makes no call. Otherwise it subscribes or
	 * unsubscribes the current user's email for this package and reports the service's boolean.
	 */
	private class UpdateSubscriptionTask extends AsyncTask< Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground( Boolean... params) {
			TaplerOwner currentUser = mCurrentUser;
			boolean result = false;
			if (currentUser != null) {
				boolean subscript = params[0];
				SubscriptioServiceClient subscriptioServiceClient = SubscriptioServiceClient
						.getInstance();
				if (subscript) {
					result = subscriptioServiceClient.subscribe(
							getPackageName(), currentUser.getEmail(), null);
				} else {
					result = subscriptioServiceClient.unsubscribe(
							getPackageName(), currentUser.getEmail());
				}
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mUpdateSubscriptionListener != null) {
				try {
					mUpdateSubscriptionListener.onEnableSubscriptionBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mUpdateSubscriptionListener != null) {
				try {
					mUpdateSubscriptionListener.onEnableSubscriptionCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (mUpdateSubscriptionListener != null) {
				try {
					mUpdateSubscriptionListener
							.onEnableSubscriptionComplete(result);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Asks the subscription service whether the current user's email is subscribed for this
	 * package; with no current user it reports false without a call.
	 */
	private class GetSubscriptionTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			SubscriptioServiceClient subscriptioServiceClient = SubscriptioServiceClient
					.getInstance();

			boolean result = false;
			if (mCurrentUser != null) {
				result = subscriptioServiceClient.isSubscribed(
						getPackageName(), mCurrentUser.getEmail());
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mGetSubscriptionListener != null) {
				try {
					mGetSubscriptionListener.onGetSubscriptionBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mGetSubscriptionListener != null) {
				try {
					mGetSubscriptionListener.onGetSubscriptionCanceled();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (mGetSubscriptionListener != null) {
				try {
					mGetSubscriptionListener.onGetSubscriptionComplete(result);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * pkgName and taplerMessage are written in doInBackground and read in onPostExecute, which
	 * AsyncTask runs afterwards on the main thread.
	 */
	private class PostCommentTask extends AsyncTask<String, Void, TaplerAward> {

		private final String mFacebookIconName;
		private String pkgName;

		private TaplerMessage taplerMessage;

		public PostCommentTask(String facebookIconName) {
			this.mFacebookIconName = facebookIconName;
		}

		@Override
		protected TaplerAward doInBackground(String... params) {
			String packageName = params[0];
			pkgName = packageName;
			String comments = params[1];

			// Expects a current user, whose nickname becomes the comment's creator.
			TaplerOwner currentUser = getCurrenUser();

			taplerMessage = new TaplerMessage(currentUser, comments);
			taplerMessage.setMessageCreator(StringUtil.valueOf(currentUser
							.getNickName()));
			taplerMessage.setRelatedAppPackageName(packageName);

			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();
			TaplerAward award = taplerServiceManager.postComment(currentUser,
					packageName, taplerMessage);

			return award;
		}

		@Override
		protected void onCancelled() {
			if (mPostCommentListener != null) {
				mPostCommentListener.onPostCancel();
			}
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(TaplerAward taplerAward) {
			TaplerOwner currentUser = getCurrenUser();
			boolean isPostSuccess = false;
			if (taplerAward != null) {
				isPostSuccess = true;
				if (currentUser != null) {
					// The award's credits and badges are applied to the current user in memory
					// only; nothing is saved locally here.
					currentUser.increaseCredit(taplerAward.getCredits());
					currentUser.mergeBadges(taplerAward.getBadges());
				}

			}

			if (mPostCommentListener != null) {
				mPostCommentListener.onPostComplete(taplerMessage, taplerAward,
						isPostSuccess);

				// Looks up the template by resource name at runtime. The social post happens only
				// when a comment listener is set, and it runs whether or not the comment
				// succeeded.
				int postCommentsResId = getResources().getIdentifier(
						"event_post_comments", "string", getPackageName());

				postToTwitterAndFacebook(currentUser, postCommentsResId,
						pkgName, taplerMessage.getMessage().toString(), mFacebookIconName);
			}

			sendUpdateBroadcast(isPostSuccess);

			super.onPostExecute(taplerAward);
		}

		@Override
		protected void onPreExecute() {
			if (mPostCommentListener != null) {
				mPostCommentListener.onPostBegin();
			}
			super.onPreExecute();
		}
	}

	/**
	 * Posts a message of the given type for the current user; the listener receives the built
	 * message, the award, and success when the award is non-null.
	 */
	private class PostMessageTask extends AsyncTask<Void, Void, TaplerAward> {
		private final String mMessage;
		private final TaplerMessageType mMessageType;
		private TaplerMessage playingMessage;

		public PostMessageTask(TaplerMessageType messageType, String message) {
			mMessageType = messageType;
			mMessage = message;

		}

		@Override
		protected TaplerAward doInBackground(Void... params) {

			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();

			playingMessage = new TaplerMessage();
			playingMessage.setMessage(mMessage);
			// Reads the current user three times, so it expects a current user to be present and
			// unchanged for the whole post.
			playingMessage.setUser(getCurrenUser());
			playingMessage.setUserId(getCurrenUser().getUserId());
			playingMessage.setType(mMessageType);
			TaplerAward result = taplerServiceManager.postMessage(
					getCurrenUser(), playingMessage);
			return result;
		}

		@Override
		protected void onPreExecute() {
			if (mPostMessageListener != null) {
				mPostMessageListener.onPostBegin();
			}
		}

		@Override
		protected void onPostExecute(TaplerAward result) {
			if (mPostMessageListener != null) {
				if (result == null) {
					mPostMessageListener.onPostComplete(playingMessage, result,
							false);
				} else {
					mPostMessageListener.onPostComplete(playingMessage, result,
							true);
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mPostMessageListener != null) {
				mPostMessageListener.onPostCancel();
			}
		}

	}

	/**
	 * Checks the current user into the given app. A returned award counts as success, and its
	 * credits and badges go to the in-memory current user.
	 */
	private class CheckInTask extends AsyncTask<String, Void, TaplerAward> {

		@Override
		protected void onPreExecute() {
			if (mCheckInListener != null) {
				try {
					mCheckInListener.onCheckInBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			super.onPreExecute();
		}

		@Override
		protected TaplerAward doInBackground(String... params) {
			String packageName = params[0];
			String appName = params[1];

			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();
			TaplerAward award = taplerServiceManager.checkIn(mCurrentUser,
					packageName, appName);
			return award;
		}

		@Override
		protected void onPostExecute(TaplerAward checkInAward) {
			boolean isCheckinSuccess = false;
			TaplerOwner currentUser = getCurrenUser();
			if (checkInAward != null) {
				isCheckinSuccess = true;
				// Credits are applied only if the award belongs to the account that is current
				// now, so an award for an account that was replaced mid-task is skipped.
				if (currentUser != null
						&& checkInAward.getUserId().equals(
								currentUser.getUserId())) {
					currentUser.increaseCredit(checkInAward.getCredits());
					currentUser.mergeBadges(checkInAward.getBadges());
				}
			}

			if (mCheckInListener != null) {
				try {
					mCheckInListener.onCheckInComplete(checkInAward,
							isCheckinSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			sendUpdateBroadcast(isCheckinSuccess);

			super.onPostExecute(checkInAward);
		}

	}

	/**
	 * Fills the template with nickname, app name and comment text, or with only the first two when
	 * the text is null. It then posts to Facebook if posting is allowed, and to Twitter if posting
	 * is allowed and authorized; each post is decided independently.
	 */
	private void postToTwitterAndFacebook(TaplerOwner owner,
			int actionTemplateResId, String appName, String comments, String facebookIconName) {
		Resources resources = getBaseContext().getResources();
		String content;
		if(comments!=null){
			content = resources.getString(actionTemplateResId,owner.getNickName(), appName, comments);
			Log.v(TAG, content);
		}else{
			content = resources.getString(actionTemplateResId,
					owner.getNickName(), appName);
		}
	
		FacebookService facebookService = new FacebookService(getBaseContext(),
				owner, facebookIconName);
		if (facebookService.isPostingAllowed()) {
			facebookService.post(content);
		}

		TwitterService twitterService = new TwitterService(getBaseContext(),
				owner);
		if (twitterService.isPostingAllowed() && twitterService.isAuthorized()) {
			twitterService.post(content);
		}
	}

	private class FollowTask extends AsyncTask<TaplerUser, Void, TaplerAward> {
		/**
		 * Separate from the manager's field of the same name; it holds the user captured in
		 * followFriend.
		 */
		TaplerOwner mCurrentUser;

		public FollowTask(TaplerOwner currentUser) {
			mCurrentUser = currentUser;
		}

		@Override
		protected TaplerAward doInBackground(TaplerUser... params) {
			TaplerUser friend = params[0];

			TaplerAward award = null;
			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();

			// With no captured user it returns null, which the listener sees as failure.
			if (mCurrentUser != null) {
				award = taplerServiceManager.followFriend(mCurrentUser, friend);
			}
			return award;
		}

		@Override
		protected void onPostExecute(TaplerAward award) {
			if (mFollowListener != null) {
				try {
					if (award == null) {
						mFollowListener.onFollowComplete(award, false);
					} else {
						mFollowListener.onFollowComplete(award, true);
						// The profile-update broadcast is sent only on success and only when a
						// follow listener is set.
						sendUpdateBroadcast(true);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			super.onPostExecute(award);
		}

		@Override
		protected void onPreExecute() {
			if (mFollowListener != null) {
				try {
					mFollowListener.onFollowBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (mFollowListener != null) {
				try {
					mFollowListener.onFollowCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			super.onCancelled();
		}
	}

	/**
	 * Unfollows the friend for the captured user. It reports false without a call when either is
	 * null, and it sends the update broadcast from the background thread with the result.
	 */
	private class UnfollowTask extends AsyncTask<TaplerUser, Void, Boolean> {
		private final TaplerOwner mCurrentUser;

		public UnfollowTask(TaplerOwner currentUser) {
			this.mCurrentUser = currentUser;
		}

		@Override
		protected Boolean doInBackground(TaplerUser... params) {
			TaplerUser friend = params[0];

			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();
			Boolean result = false;
			if (mCurrentUser != null && friend != null) {
				result = taplerServiceManager.unfollowFriend(mCurrentUser,
						friend);
			}
			sendUpdateBroadcast(result);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result != null) {
				try {
					mUnfollowListener.onUnfollowComplete(result);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (mUnfollowListener != null) {
				try {
					mUnfollowListener.onUnfollowBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			if (mUnfollowListener != null) {
				try {
					mUnfollowListener.onUnfollowCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			super.onCancelled();
		}
	}

	/**
	 * Subclasses implement onUpdateUserProfile. register and unregister must be paired on the same
	 * context. The filter admits only the profile-update action, and receiving it requires init to
	 * have run, since onReceive calls getInstance.
	 */
	public static abstract class ProfileUpdateBroadcastReciver extends
			BroadcastReceiver {

		public final void register(Context context) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(DormerexIntent.INTENT_ACTION_UPDATE_USER_PROFILE);
			context.registerReceiver(this, filter);
		}

		public final void unregister(Context context) {
			context.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Checks the action again before calling getInstance, so an intent with any other
			// action is ignored.
			if (DormerexIntent.INTENT_ACTION_UPDATE_USER_PROFILE.equals(intent.getAction())) {
				TaplerCredentialManager manager = TaplerCredentialManager
						.getInstance();
				onUpdateUserProfile(manager, context, intent);
			}

		}

		protected abstract void onUpdateUserProfile(
				TaplerCredentialManager manager, Context context, Intent intent);

	}
}
