/*
 * Application class whose onCreate initializes the whole SDK from the API key and secret it
 * supplies. initSdk first applies an optional server URL from manifest meta-data. It then
 * initializes logging, the data stores, image loading, the service and game managers, credentials
 * and badges. Next it registers one URL click handler of each kind with the message parser, and
 * finally signs in with the default credentials. Each handler turns a clicked URL into an intent:
 * one opens a friend profile, two hand the URL to a service, and the badge handler starts a badge
 * check and broadcasts when it completes.
 */
package com.dormerex.sdk.game.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import com.dormerex.database.GameDataManager;
import com.dormerex.database.MarketDataManager;
import com.dormerex.database.SearchDataManager;
import com.dormerex.database.TaplerDataManager;
import com.dormerex.managers.AnnouncementManager;
import com.dormerex.managers.MarketMiniServiceManager;
import com.dormerex.managers.MarketServiceManager;
import com.dormerex.managers.TaplerBadgeManager;
import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.managers.TaplerMiniServiceManager;
import com.dormerex.managers.TaplerServiceManager;
import com.dormerex.managers.game.AchievementCenter;
import com.dormerex.managers.game.LeaderboardCenter;
import com.dormerex.managers.game.StorageCenter;
import com.dormerex.model.TaplerBadge;
import com.dormerex.sdk.BasicSdkApplication;
import com.dormerex.sdk.game.FriendProfileActivity;
import com.dormerex.sdk.game.UrlSpanHandleService;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.tapler.TaplerMessageParser;
import com.dormerex.services.tapler.UrlPerformer;
import com.dormerex.util.ImageManager;
import com.dormerex.util.Log;

public class GameApplication extends BasicSdkApplication {
	private static final String TAG = GameApplication.class.getSimpleName();
	protected static final boolean DEBUG = false;
	private static final String KEY_DORMEREX_SERVER = "DORMEREX_SERVER";

	/**
	 * Can also be called directly with any context. A null context is rejected before anything
	 * runs. The server URL is applied before any manager is initialized, and default sign-in comes
	 * last, after every manager and handler is in place.
	 */
	public static void initSdk(Context context, String apiKey, String apiSecret) {
		if (context == null) {
			throw new IllegalArgumentException("Context may not be null.");
		}
		initServerUrl(context);
		String packageName = context.getPackageName();
		validateKey(packageName, apiKey, "com.dormerex.sdk.game",
				"YOUR_API_KEY_1");
		validateKey(packageName, apiKey, "com.dormerex.market.hottest",
				"YOUR_API_KEY_2");
		validateKey(packageName, apiKey, "com.example.android",
				"YOUR_API_KEY_3");
		// DEBUG is false, so logging is initialized in non-debug mode.
		Log.init(context, DEBUG);
		TaplerDataManager.init(context);
		SearchDataManager.init(context);
		GameDataManager.init(context);
		MarketDataManager.init(context);
		ImageManager.init(context);
		MarketMiniServiceManager.initMini(context, apiKey, apiSecret);
		TaplerMiniServiceManager.initMini(context, apiKey, apiSecret);
		MarketServiceManager.init(context, apiKey, apiSecret);
		TaplerServiceManager.init(context, apiKey, apiSecret);
		AchievementCenter.init(context, apiKey, apiSecret);
		LeaderboardCenter.init(context, apiKey, apiSecret);
		StorageCenter.init(context, apiKey, apiSecret);
		AnnouncementManager.init(context, apiKey, apiSecret);
		TaplerCredentialManager.init(context);
		TaplerBadgeManager.init(context);

		TaplerMessageParser.setTaplerUrlPerformer(new TaplerUrlPerformer(
				context));
		TaplerMessageParser.setBadgeUrlPerformer(new BadgeUrlPerformer(context));
		TaplerMessageParser.setAppackUrlPerformer(new AppackUrlPerformer(context));
		TaplerMessageParser.setMarketUrlPerformer(new MarketUrlPerformer(context));
		
		TaplerCredentialManager credentialManager = TaplerCredentialManager.getInstance();
		credentialManager.signInWithDefault();
	}
	/**
	 * Reads DORMEREX_SERVER from the application meta-data in the manifest. With no meta-data
	 * bundle, the exception is caught and url stays null. A null or empty url leaves the
	 * dormerex.server property untouched.
	 */
	private static final void initServerUrl(Context context) {
		String url = null;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			url = applicationInfo.metaData.getString(KEY_DORMEREX_SERVER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(url)) {
			// A system property is process-wide, so the override reaches any code in this process
			// that reads the key afterwards.
			System.setProperty(MoboTapWebServiceClient.KEY_PROP_SERVER, url);
		}
	}

	@Override
	public void onCreate() {
		// Key and secret come from the base application's getAPIKey and getAPISecret.
		initSdk(this, getAPIKey(), getAPISecret());
	}

	/**
	 * Opens the friend profile screen with the clicked URL as its data.
	 */
	private static class TaplerUrlPerformer implements UrlPerformer {

		private final Context mContext;

		public TaplerUrlPerformer(Context context) {
			this.mContext = context;
		}

		@Override
		public void performOnClick(View widget, String url) {
			Intent intent = new Intent(mContext,FriendProfileActivity.class);
			// Needed because the stored context may not be an activity, and starting an activity
			// from a non-activity context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			mContext.startActivity(intent);
		}

	}

	/**
	 * Hands the clicked URL to UrlSpanHandleService; the market handler below does the same, so
	 * both link kinds end up in one service.
	 */
	private static class AppackUrlPerformer implements UrlPerformer {

		private final Context mContext;

		public AppackUrlPerformer(Context context) {
			this.mContext = context;
		}

		@Override
		public void performOnClick(View widget, String url) {
			Intent intent = new Intent(mContext,UrlSpanHandleService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			mContext.startService(intent);
		}

	}
	
	private static class MarketUrlPerformer implements UrlPerformer {

		private final Context mContext;

		public MarketUrlPerformer(Context context) {
			this.mContext = context;
		}

		@Override
		public void performOnClick(View widget, String url) {
			Intent intent = new Intent(mContext,UrlSpanHandleService.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			mContext.startService(intent);
		}

	}

	/**
	 * Records the clicked URL, registers its listener on the shared badge manager and starts a
	 * badge check; completion is answered with a broadcast.
	 */
	static class BadgeUrlPerformer implements UrlPerformer {

		String mBadgeUrl;

		/**
		 * Begin and progress callbacks do nothing, and cancel is only logged. This initializer
		 * runs before the constructor sets mContext, but the listener reads mContext only when a
		 * callback fires.
		 */
		private final TaplerBadgeManager.DownloadBadgeListener mDownloadBadgeListener = new TaplerBadgeManager.DownloadBadgeListener() {

			@Override
			public void onDownloadBegin() {
			}

			@Override
			public void onDownloading(TaplerBadge taplerBadge, int current, int total) {
			}

			@Override
			public void onDownloadComplete(List<TaplerBadge> receiveBadges, boolean isUpdated) {
				// Sent whether or not the badges were updated.
				Intent intent = new Intent(AchievementCenter.INTENT_OPEN_XBOX_OVERLAY);
				mContext.sendBroadcast(intent);
			}

			@Override
			public void onDownloadCancel() {
				Log.e(TAG, "[onDownloadCancel] badge download cancelled");
			}
		};

		final Context mContext;

		public int findStringIdByName(String stringName) {
			int strId = -1;
			try {
				strId = mContext.getResources().getIdentifier(stringName, "string",
						mContext.getPackageName());
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "String resource '" + stringName
						+ "' not found,please be sure this string is in strings.xml file");
			}
			return strId;
		}

		public BadgeUrlPerformer(Context context) {
			this.mContext = context;
		}

		@Override
		public void performOnClick(View widget, String url) {
			mBadgeUrl = url;

			TaplerBadgeManager badgeManager = TaplerBadgeManager.getInstance();
			// The listener is set before checkBadges, so the completion callback reaches it.
			badgeManager.setDownloadListener(mDownloadBadgeListener);
			badgeManager.checkBadges();
		}

	}

}
