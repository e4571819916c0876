/*
 * Application base class that reads the API key and secret from the app's manifest meta-data, and
 * checks that a testing key is not used outside its test package.
 */
package com.dormerex.sdk;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BasicSdkApplication extends Application {

	private static final String KEY_DORMEREX_APIKEY = "DORMEREX_API_KEY";
	private static final String KEY_DORMEREX_APISECRET = "DORMEREX_API_SECRET";

	/**
	 * Returns null when the entry is absent. A failed package lookup or a missing meta-data bundle
	 * is printed and also gives null; getAPISecret works the same way.
	 */
	protected String getAPIKey() {
		String apiKey = null;

		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			apiKey = applicationInfo.metaData.getString(KEY_DORMEREX_APIKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return apiKey;
	}

	protected String getAPISecret() {
		String apiSecret = null;

		try {
			ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			apiSecret = applicationInfo.metaData.getString(KEY_DORMEREX_APISECRET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return apiSecret;
	}

	/**
	 * Throws only when apikey equals testingKey in a package other than testPackageName. Both test
	 * arguments must be non-null.
	 */
	protected static final void validateKey(final String packageName, final String apikey,
			final String testPackageName, final String testingKey) {
		if (!testPackageName.equals(packageName) && testingKey.equals(apikey)) {
			throw new IllegalArgumentException("You can not use tset key in your game.");
		}
	}
}
