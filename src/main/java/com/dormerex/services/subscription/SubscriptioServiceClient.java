/*
 * Builds each request url from the inherited url builder: a path, then the package and e-mail as
 * query. subscribe and unsubscribe POST it with no body and report a 2xx status; isSubscribed GETs
 * it and reads the body as a boolean. One lazily made instance serves every caller.
 */
package com.dormerex.services.subscription;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;

/**
 * An app's newsletter subscriptions by e-mail, under /services/subscription/v1.
 */
public class SubscriptioServiceClient extends MoboTapWebServiceClient {
	public static final String SERVICE_NAME = "subscription";
	public static final String SERVICE_VERSION = "v1";

	private static final String API_PATH_SUBSCRIPTIONS = "subscriptions";
	private static final String API_PATH_UNSUBSCRIPTIONS = "unsubscriptions";
	private static final String QUERY_EMAIL = "email";
	private static final String QUERY_EXTRA = "extra";

	/**
	 * Only read and written inside the synchronized getInstance.
	 */
	private static SubscriptioServiceClient sIntance = null;

	/**
	 * Nothing initializes this client: the first call makes it with the key and secret of the
	 * manifest's meta-data, as the application gives them to the other clients.
	 */
	public static final synchronized SubscriptioServiceClient getInstance() {
		if(sIntance == null) {
			// The credential manager serves as the Context from which the application's meta-data
			// is read.
			Context context = TaplerCredentialManager.getInstance();
			Bundle metaData = null;
			try {
				metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			sIntance = new SubscriptioServiceClient(metaData.getString("DORMEREX_API_KEY"),
					metaData.getString("DORMEREX_API_SECRET"));
		}
		return sIntance;
	}

	private SubscriptioServiceClient(String appKey, String appSecret) {
		super(appKey, appSecret, SERVICE_NAME, SERVICE_VERSION);
	}

	private WebServiceUrlBuilder newSubscriptionUrlBuilder(String path, String packageName, String email) {
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(path);
		// addQuery escapes values and skips null ones: e.g. e-mail a@b becomes a%40b, and a null
		// extra in subscribe adds no extra query at all.
		builder.addQuery(QUERY_PACKAGE_NAME, packageName);
		builder.addQuery(QUERY_EMAIL, email);
		return builder;
	}

	public boolean subscribe(String packageName, String email, String extra) {
		WebServiceUrlBuilder builder = newSubscriptionUrlBuilder(API_PATH_SUBSCRIPTIONS, packageName, email);
		builder.addQuery(QUERY_EXTRA, extra);
		// True only for a 2xx answer; a failed request gives false.
		return postContent(builder.build());
	}

	public boolean unsubscribe(String packageName, String email) {
		return postContent(newSubscriptionUrlBuilder(API_PATH_UNSUBSCRIPTIONS, packageName, email).build());
	}

	public boolean isSubscribed(String packageName, String email) {
		// True only when the trimmed body reads "true", ignoring case; a failed request or a
		// non-2xx answer gives false.
		return decodeEntityAsBoolean(getUrl(newSubscriptionUrlBuilder(API_PATH_SUBSCRIPTIONS, packageName, email).build()));
	}
}
