/*
 * Answers whether any network is connected by scanning every network the ConnectivityManager
 * reports and returning true at the first connected one; false when the service or its list is
 * missing. startWirelessSettings opens the system wireless settings so the user can turn a network
 * on.
 */
package com.dormerex.sdk.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public final class NetworkUtil {

	/*
	 * 判断当前网络是否可用
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm == null)
			return false;

		NetworkInfo[] networkInfos = cm.getAllNetworkInfo();

		if (networkInfos == null)
			return false;

		for (int i = 0; i < networkInfos.length; i++) {
			if (networkInfos[i].isConnected()) {
				return true;
			}
		}
		return false;
	}

	public static void startWirelessSettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
