/*
 * Gathers device, build, app and configuration values when constructed and later joins them into
 * one request string of key=value pairs. The constructor is the only writer: device and build
 * fields go into params, package data goes into appParms, and policy, client, update and promotion
 * state goes into sharedParms. getQueryString reads the maps in that order, so device pairs come
 * before app pairs, which come before shared pairs. Within one map the order follows HashMap
 * iteration, not insertion order.
 */
package com.dormerex.services.update;

import android.os.Build;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MoboRequestParams {

	private static final String PARAM_DEVICE_ID = "did";

	private static final String PARAM_COUNTRY = "cou";

	private static final String PARAM_CARRIER = "car";

	private static final String PARAM_PHONE_TYPE = "pt";

	private static final String PARAM_IS_NEED_RECORD_CLIENT_INFO = "inrc";

	private static final String PARAM_UAPATE = "up";

	private static final String PARAM_UAPATE_VALUE = "gnv";

	private static final String PARAM_UPDATE_ID = "upi";

	private static final String PARAM_UPDATE_VERSION = "upv";

	private static final String PARAM_PROMOTE = "pm";

	private static final String PARAM_PROMOTE_VALUE = "gnp";

	private static final String PARAM_SHOW_RANDOM_POLICY = "srp";

	private static final String PARAM_PROMOTE_ID = "pmi";

	private static final String PARAM_PROMOTE_VERSION = "pmv";

	private static final String PARAM_VERSION = "ve";

	private static final String PARAM_PRODUCT = "pro";

	private static final String PARAM_BRAND = "br";

	private static final String PARAM_MODEL = "mo";

	private static final String PARAM_PACKAGE_NAME = "pn";

	private static final String PARAM_VERSION_NAME = "vn";

	private static final String PARAM_AD_SDK_BRAND = "adt";

	private static final String PARAM_AD_SDK_VERSION = "adv";

	private static final String PARAM_CLIENT_GUID = "cg";

	private static final String PARAM_IS_APP_RECORD_EXPIRED = "iare";

	private static final String PARAM_DISPLAY_WIDTH = "w";

	private static final String PARAM_DISPLAY_HEIGHT = "h";

	private static final String PARAM_NETWORK_TYPE = "pnt";

	private static final String PARAM_POLICY_ID = "pi";

	private static final String PARAM_POLICY_VERSION = "pv";

	private static final String PARAM_BOARD = "bo";

	private static final String PARAM_SDK = "sdk";

	/**
	 * getQueryString writes this between pairs, so a request looks like
	 * did=...*cou=...*pn=...*pi=..., with '*' rather than '&'.
	 */
	private static final String AMPERSAND = "*";

	private static final String AMPERSEQUAL = "=";

	/**
	 * Holds device and build values; getQueryString drops entries whose value is null, together
	 * with their key and separator.
	 */
	private final Map<String, Object> params = new HashMap<String, Object>();

	private final Map<String, Object> appParms = new HashMap<String, Object>();

	/**
	 * Written last by getQueryString, which places its separators differently from the other two
	 * maps.
	 */
	private final Map<String, Object> sharedParms = new HashMap<String, Object>();

	/**
	 * 构造MoboRequestParams默认对象.
	 */
	public MoboRequestParams(MoboDeviceContext dormerexDeviceContext,
			MoboAppContext dormerexAppContext,
			MoboConfigurationContext dormerexConfigurationContext) {
		// 设置设备信息参数
		params.put(PARAM_DEVICE_ID, dormerexDeviceContext.getDeviceId());
		params.put(PARAM_COUNTRY, dormerexDeviceContext.getCountryCode());
		params.put(PARAM_CARRIER, dormerexDeviceContext.getNetworkOperator());
		params.put(PARAM_PHONE_TYPE, dormerexDeviceContext.getPhoneType());
		params.put(PARAM_NETWORK_TYPE,
				dormerexDeviceContext.getNetworkType());
		params.put(PARAM_DISPLAY_HEIGHT,
				dormerexDeviceContext.getDisplayHeight());
		params.put(PARAM_DISPLAY_WIDTH,
				dormerexDeviceContext.getDisplayWidth());
		params.put(PARAM_MODEL, Build.MODEL);
		params.put(PARAM_BRAND, Build.BRAND);
		params.put(PARAM_PRODUCT, Build.PRODUCT);
		params.put(PARAM_VERSION, Build.VERSION.RELEASE);
		params.put(PARAM_BOARD, Build.BOARD);
		// 1.6 = 4, 1.5 = 3
		params.put(PARAM_SDK, Build.VERSION.SDK);
		// These two values are fixed and sent the same on every request, whatever the contexts
		// hold.
		params.put(PARAM_AD_SDK_VERSION, "1.4");
		params.put(PARAM_AD_SDK_BRAND, "DormeRex");
		// 应用信息参数
		appParms.put(PARAM_PACKAGE_NAME,
				dormerexAppContext.getPackageName());
		appParms.put(PARAM_VERSION_NAME,
				dormerexAppContext.getVersionCode());
		// 设置共享配置文件数据
		sharedParms.put(PARAM_POLICY_ID,
				dormerexConfigurationContext.getPolicyId());
		sharedParms.put(PARAM_POLICY_VERSION,
				dormerexConfigurationContext.getPolicyVersion());
		sharedParms.put(PARAM_IS_NEED_RECORD_CLIENT_INFO,
				dormerexConfigurationContext.getRecordInfo());
		sharedParms.put(PARAM_CLIENT_GUID,
				dormerexConfigurationContext.getClientGuid());
		// Both flags are set to the constant "1" for every instance rather than read from the
		// configuration context.
		sharedParms.put(PARAM_SHOW_RANDOM_POLICY, "1");
		sharedParms.put(PARAM_IS_APP_RECORD_EXPIRED,
				"1");
		/**
		 * 行为数据计算 1.更新行为数据 2.促销行为数据
		 */
		long lastCheckUpdateTime = dormerexConfigurationContext
				.getLastUpdateCheckTime();
		long now = new Date().getTime();
		// The window is 24*60*60*1000 = 86,400,000 ms, which fits in an int. A last check
		// 90,000,000 ms ago passes, so up=gnv is added; a check 3,600,000 ms ago does not, and the
		// up key is then absent rather than sent empty.
		if (now - lastCheckUpdateTime > 24 * 60 * 60 * 1000) {
			sharedParms.put(PARAM_UAPATE, PARAM_UAPATE_VALUE);
		}
		// Unlike the update flag, the promotion flag is added on every construction.
		sharedParms.put(PARAM_PROMOTE, PARAM_PROMOTE_VALUE);
		sharedParms.put(PARAM_UPDATE_ID,
				dormerexConfigurationContext.getUpdateId());
		sharedParms.put(PARAM_UPDATE_VERSION,
				dormerexConfigurationContext.getUpdateVersion());
		sharedParms.put(PARAM_PROMOTE_ID,
				dormerexConfigurationContext.getPromoteId());
		sharedParms.put(PARAM_PROMOTE_VERSION,
				dormerexConfigurationContext.getPromoteVersion());
	}

	/**
	 * 获取params
	 */
	public String getQueryString() {
		// Builds the text in three passes, one per map. Only the constructor fills the maps, so
		// repeated calls on one instance return the same string.
		StringBuilder mString = new StringBuilder();
		for (Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator(); i
				.hasNext();) {
			Map.Entry<String, Object> parmEntry = i.next();
			// A null value is skipped with its key and separator, so a missing device or app value
			// leaves no trace in the output.
			if (parmEntry.getValue() == null)
				continue;
			mString.append(parmEntry.getKey()).append(AMPERSEQUAL).append(
					parmEntry.getValue().toString());
			// Each written pair in the first two maps is followed by the separator, so the shared
			// pairs can be appended directly after it.
			mString.append(AMPERSAND);
		}

		for (Iterator<Map.Entry<String, Object>> i = appParms.entrySet().iterator(); i
				.hasNext();) {
			Map.Entry<String, Object> parmEntry = i.next();
			if (parmEntry.getValue() == null)
				continue;
			mString.append(parmEntry.getKey()).append(AMPERSEQUAL).append(
					parmEntry.getValue().toString());
			mString.append(AMPERSAND);
		}

		for (Iterator<Map.Entry<String, Object>> i = sharedParms.entrySet()
				.iterator(); i.hasNext();) {
			Map.Entry<String, Object> parmEntry = i.next();
			// In this map a null value suppresses only its key=value text; the separator below
			// still depends on whether more entries follow.
			if (parmEntry.getValue() != null) {
				mString.append(parmEntry.getKey()).append(AMPERSEQUAL).append(
						parmEntry.getValue().toString());
			}
			// Leaving out the separator after the final shared entry keeps the text from ending in
			// '*' when that entry has a value.
			if (i.hasNext()) {
				mString.append(AMPERSAND);
			}
		}
		return mString.toString();
	}
}
