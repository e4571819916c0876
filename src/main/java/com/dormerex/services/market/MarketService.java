/*
 * Full market service contract, extending the detail lookups with category, tag, related, top,
 * search, suite and scan listings plus device, behavior and event reports. The string constants
 * give the allowed values for the asset-type, filter, sort-order, top-type and report parameters,
 * and the path segments of each endpoint. Listing methods page results with an offset and a
 * length.
 */
package com.dormerex.services.market;

import com.dormerex.model.AppEvent;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.TaplerUser;

import java.util.List;

public interface MarketService extends MarketMiniService
{
	/**
	 * Asset type values, such as the `assetType` argument of `getCategories` and
	 * `getApplicationsByCategory`.
	 */
	String ASSET_TYPE_APPLICATION 	= "APPLICATION";
	String ASSET_TYPE_GAME 			= "GAME";
	String ASSET_TYPE_NONE 			= "NONE";
	String ASSET_TYPE_RINGTONE 		= "RINGTONE";
	String ASSET_TYPE_WALLPAPER 	= "WALLPAPER";
	
	
	/**
	 * Sort order values for `getApplicationsByCategory`.
	 */
	String SORT_ORDER_FEATURED	= "featured";
	String SORT_ORDER_HOTTEST	= "hottest";
	String SORT_ORDER_POPULAR		= "popular";
	String SORT_ORDER_RELATED		= "related";
	
	/**
	 * Price filter values for category listings.
	 */
	String FILTER_ALL = "ALL";
	String FILTER_FREE = "FREE";
	String FILTER_PAID = "PAID";

	// 1 hour
	long RANGE_LAST_HOUR 		= 3600000L;
	// 3 hours
	long RANGE_LAST_3_HOURS 	= 10800000L;
	// 1 day
	long RANGE_LAST_DAY 		= 86400000L;
	// 3 days
	long RANGE_LAST_3_DAYS 		= 259200000L;
	// 1 week
	long RANGE_LAST_WEEK 		= 604800000L;

	/**
	 * Report kinds matching the three report methods at the end.
	 */
	String REPORT_TYPE_DEVICE 		= "device";
	String REPORT_TYPE_BEHAVIORS 	= "behaviors";
	String REPORT_TYPE_EVENTS 		= "events";


	/**
	 * Endpoint path segments; the app-list detail and apps paths share the segment "apps".
	 */
	String PATH_API_GENIUS 			= "genius";
	
	String PATH_API_CATEGORIES 		= "categories";
	
	String PATH_API_APP_LIST 			= "applist";
	String PATH_API_APP_LIST_DETAIL 	= "apps";		
	String PATH_API_APPS 						= "apps";
	String PATH_API_TOPS 						= "tops";
	String PATH_API_SEARCH 					= "search";
	String PATH_API_REPORT 					= "report";
	String PATH_API_SCAN 						= "scan";
	
	/**
	 * Ranking kinds for the `topType` argument of `getTopApps`.
	 */
	String TOP_TYPE_CHECK_INS 	= "checkIns";
	String TOP_TYPE_UPDATES 		= "updates";
	String TOP_TYPE_INSTALLS 	= "installs";
	String TOP_TYPE_UNINSTALLS 	= "uninstalls";
	String TOP_TYPE_USERS 			= "users";
	
	
	List<Category> getCategories(String assetType);
	
	AppExtendInfo getAppExtendInfo(String packageName, long timeLine);
	
	/**
	 * This overload takes a suite type and a list id and returns one suite. The overload below
	 * pages a list of suites by filter type.
	 */
	AppSuite getAppList(String appSuiteType, long appListId);
	
	List<RemoteAppInfo> getApplicationsByCategory(String assetType, Category category, String filter, String sortOrder, int offset, int length);
	
	List<RemoteAppInfo> getGeniusApps(String[] packageNames);
	
	List<RemoteAppInfo> getApplicationsByTag(String tag, int offset, int length);
	
	List<RemoteAppInfo> getRelatedApplications(String packageName, int offset, int length);
	
	/**
	 * The RANGE_ constants are millisecond spans, for example one day is 24 × 3600000 = 86400000.
	 */
	List<RemoteAppInfo> getTopApps(String topType, long timeRange, int offset, int length);
	
	List<TaplerUser> getTopUsers(long timeRange, int offset, int length);
	
	List<RemoteAppInfo> scanPackages(String[] packageNames);
	
	List<RemoteAppInfo> search(String queryString, int offset, int length);
	
	List<AppSuite> getAppList(String filterType, int offset, int length);
	
	List<RemoteAppInfo> getAppListDetail(long id);
	
	boolean reportDeviceInfo(DeviceInfo deviceInfo);
	
	/**
	 * Behaviors and events are reported per Tapler user id, and each report method returns a
	 * boolean.
	 */
	boolean reportBehaviors(String taplerId, List<LocalAppBehavior> appBehaviors);
	
	boolean reportEvents(String taplerId, List<AppEvent> appEvents);
}
