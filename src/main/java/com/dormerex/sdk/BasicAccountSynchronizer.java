/*
 * Broadcast receiver that mirrors account sign-in and sign-out, announced by other packages, into
 * the local account store. A sign-in inserts or updates the account found by email, makes it the
 * only default account, and may then kill this process. A sign-out clears the default flag of the
 * matching account. Broadcasts carrying this app's own package name are ignored, and every
 * exception is printed rather than thrown.
 */
package com.dormerex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.DormerexIntent;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerCredential;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerType;
import com.dormerex.util.ArrayUtils;
import com.dormerex.util.Log;

import java.util.List;

public class BasicAccountSynchronizer extends BroadcastReceiver {

	private static final String TAG = BasicAccountSynchronizer.class.getSimpleName();

	/**
	 * Actions other than sign-in and sign-out are ignored. A missing package extra never equals
	 * the own package name, so such a broadcast is still handled.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			String action = intent.getAction();
			String packageName = intent.getStringExtra(DormerexIntent.EXTRA_PACKAGE);
			String myPackageName = context.getPackageName();

			if (!myPackageName.equals(packageName)) {
				Log.d(TAG, "Receive broadcast from : %s.", packageName);

				if (DormerexIntent.INTENT_ACCOUNT_SIGN_IN.equals(action)) {
					handleSigninEvent(intent);
				} else if (DormerexIntent.INTENT_ACCOUNT_SIGN_OUT.equals(action)) {
					handleSignoutEvent(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleSigninEvent(Intent intent) {
		String email = intent.getStringExtra(DormerexIntent.EXTRA_EMAIL);
		String password = intent.getStringExtra(DormerexIntent.EXTRA_PASSWORD);
		String authToken = intent.getStringExtra(DormerexIntent.EXTRA_TOKEN);
		String userId = intent.getStringExtra(DormerexIntent.EXTRA_USER_ID);
		String taplerType = intent.getStringExtra(DormerexIntent.EXTRA_TAPLER_TYPE);

		Log.d(TAG, "Synchronizing local account to %s(%s).", userId, email);

		String processIds = intent.getStringExtra(DormerexIntent.EXTRA_PIDS);

		TaplerDataManager accountManager = TaplerDataManager.getInstance();
		TaplerOwner taplerAccount = accountManager.queryTaplerAccountByEmail(email);
		if (taplerAccount == null) {
			taplerAccount = new TaplerOwner();

			TaplerCredential credential = new TaplerCredential();
			credential.setEmail(email);
			credential.setPassword(password);
			credential.setAuthToken(authToken);

			taplerAccount.setCredential(credential);

			taplerAccount.setEmail(email);
			taplerAccount.setUserId(userId);
			// Uses the one-argument enum valueOf here and in the update branch. A missing or
			// unknown type name therefore throws before the account is stored, and the
			// default-user update and process check are skipped.
			taplerAccount.setTaplerType(TaplerType.valueOf(taplerType));

			accountManager.insertTaplerAccount(taplerAccount);
		} else {
			// An existing account keeps its stored user id; only email, credentials and type are
			// replaced.
			taplerAccount.setEmail(email);
			taplerAccount.getCredential().setEmail(email);
			taplerAccount.getCredential().setPassword(password);
			taplerAccount.getCredential().setAuthToken(authToken);
			taplerAccount.setTaplerType(TaplerType.valueOf(taplerType));

			accountManager.updateTaplerAccount(taplerAccount);
		}

		setDefaultUser(taplerAccount);
		
		Log.d(TAG, "Previously running processes: %s.", processIds);
		if (!TextUtils.isEmpty(processIds)) {
			finishSynchronizing(processIds);
		}
	}

	// Kills this process unless it was already running when the sign-in was broadcast.
	private static void finishSynchronizing(String processIds) {
		// Nothing is killed when the list parses to null or empty. Otherwise the ids are compared
		// as decimal strings against this process's pid.
		String[] ids = TaplerCredentialManager.parseProcessIds(processIds);
		if (ids != null && ids.length > 0) {
			int myProcessId = Process.myPid();
			boolean isProcessPreviouslyRunning = ArrayUtils.contains(ids, String.valueOf(myProcessId));
			if (!isProcessPreviouslyRunning) {
				exitProcess(myProcessId);
			}
		}
	}

	protected static void exitProcess(int processId) {
		Log.d(TAG, "Process %d is not previously running, exiting...", processId);
		Process.killProcess(processId);
	}

	/**
	 * Only clears the default flag. Stored credentials stay in place, and an unknown email does
	 * nothing.
	 */
	private void handleSignoutEvent(Intent intent) {
		String email = intent.getStringExtra(DormerexIntent.EXTRA_EMAIL);

		TaplerDataManager accountManager = TaplerDataManager.getInstance();
		TaplerOwner taplerAccount = accountManager.queryTaplerAccountByEmail(email);
		if (taplerAccount != null) {
			cancelDefaultUser(taplerAccount);
		}
	}

	/**
	 * Marks the account whose user id matches as default and all others as not, writing every
	 * account back; accounts without a user id keep their flag. For example, with stored ids A, B
	 * and none, signing in B gives A false, B true, and the third unchanged.
	 */
	private void setDefaultUser(TaplerOwner taplerOwner) {
		TaplerDataManager userManager = TaplerDataManager.getInstance();
		List<TaplerOwner> taplerAccounts = userManager.queryAllTaplerAccount();
		if (taplerAccounts != null) {
			for (int i = 0; i < taplerAccounts.size(); i++) {
				TaplerOwner existsUser = taplerAccounts.get(i);
				if (existsUser.getUserId() != null) {
					if (!existsUser.getUserId().equals(taplerOwner.getUserId())) {
						existsUser.setIsDefaultUser(false);
					} else {
						existsUser.setIsDefaultUser(true);
					}
				}
				userManager.updateTaplerAccount(existsUser);
			}
		}
	}

	/**
	 * Clears the flag of the first account with a matching user id and stops there. Accounts
	 * before it are written back unchanged, and later ones are not touched.
	 */
	private void cancelDefaultUser(TaplerOwner taplerOwner) {

		TaplerDataManager userManager = TaplerDataManager.getInstance();
		List<TaplerOwner> taplerAccounts = userManager.queryAllTaplerAccount();
		if (taplerAccounts != null) {
			for (int i = 0; i < taplerAccounts.size(); i++) {
				TaplerOwner existsUser = taplerAccounts.get(i);
				if (existsUser.getUserId() != null && existsUser.getUserId().equals(taplerOwner.getUserId())) {
					existsUser.setIsDefaultUser(false);
					userManager.updateTaplerAccount(existsUser);
					break;
				}

				userManager.updateTaplerAccount(existsUser);
			}
		}
	}
}
