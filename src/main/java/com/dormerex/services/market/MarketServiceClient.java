/*
 * Talks to the market web service. The read methods build a request URL, fetch a JSON array or
 * object, and turn it into model objects through the static parse helpers. The report methods
 * serialize models to JSON, encrypt the text with the API secret and post the bytes. One instance
 * is shared: init must run before getInstace, and later init calls return the first instance
 * unchanged. The serialize helpers can write into a caller-supplied JSONStringer, which is how the
 * list variants nest one object per element inside a single array.
 */
package com.dormerex.services.market;

import android.os.Build;
import android.text.TextUtils;

import com.dormerex.model.AppEvent;
import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.AppSuite;
import com.dormerex.model.Category;
import com.dormerex.model.DeviceInfo;
import com.dormerex.model.LocalAppBehavior;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.RemoteAppType;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.SecurityUtil;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * <p>
 * Market service client.
 * </p>
 * 
 */
public class MarketServiceClient extends MarketMiniServiceClient implements MarketService {

	/**
	 * Keys of JSON properties that this class reads from responses or writes into report bodies;
	 * the string values, not the constant names, are the keys used, so changing a value changes
	 * the key sent or expected.
	 */
	protected static final String PROP_APPS = "apps";
	protected static final String PROP_CATEGORY_DISPLAY = "categoryDisplay";
	protected static final String PROP_CATEGORY_ICON = "categoryIcon";
	protected static final String PROP_CATEGORY_ID = "categoryId";
	protected static final String PROP_CATEGORY_TYPE = "categoryType";
	protected static final String PROP_CPU_ABI = "CPUABI";
	protected static final String PROP_CPU_ARCHITECHER = "architecher";
	protected static final String PROP_CPU_BOGO_MIPS = "bogoMIPS";
	protected static final String PROP_CPU_FEATURES = "features";
	protected static final String PROP_CPU_HARDWARE = "hardware";
	protected static final String PROP_CPU_PROCESSOR = "processor";
	protected static final String PROP_CPU_USAGE = "cpuUsage";
	protected static final String PROP_DATA_SIZE = "dataSize";
	protected static final String PROP_DEVICE = "device";
	protected static final String PROP_DEVICE_ID = "deviceId";
	protected static final String PROP_INSTALL_DATE = "installDate";
	protected static final String PROP_INSTALL_SIZE = "installSize";
	protected static final String PROP_LAST_MODIFIED = "lastModified";
	protected static final String PROP_MANUFACTURER = "manufacturer";
	protected static final String PROP_MEMORY_USAGE = "memoryUsage";
	protected static final String PROP_MODEL = "model";
	protected static final String PROP_PACKAGE_SIZE = "packagekSize";
	protected static final String PROP_PRODUCT = "product";
	protected static final String PROP_SCREEN_HEIGHT = "screenHeight";
	protected static final String PROP_SCREEN_WIDTH = "screenWidth";
	protected static final String PROP_SDK = "sdk";
	protected static final String PROP_TOTAL_MEMORY = "totalMemory";
	protected static final String PROP_TOTAL_MEMORY_TEXT = "totalMemoryText";
	/**
	 * Names of the URL query parameters added to requests by the methods below.
	 */
	protected static final String QUERY_CATEGORY = "category";
	protected static final String QUERY_DEVICE = "device";
	protected static final String QUERY_FILTER = "filter";
	protected static final String QUERY_LIST_ID = "listId";
	protected static final String QUERY_RANGE = "range";
	protected static final String QUERY_SDK = "sdk";
	protected static final String QUERY_TAG = "tag";
	protected static final String QUERY_TAPLER_ID = "taplerId";
	protected static final String QUERY_TYPE = "type";

	/**
	 * Holds the single instance created by init; both static accessors are synchronized on the
	 * class, so reads and the first write share one lock.
	 */
	private static MarketServiceClient sIntance = null;

	/**
	 * Creates the shared client on the first call only; any later call returns that same instance
	 * and ignores the key and secret passed, so credentials cannot be replaced through this method
	 * once set.
	 */
	public static final synchronized MarketServiceClient init(String apiKey, String apiSecret) {
		if (sIntance == null) {
			sIntance = new MarketServiceClient(apiKey, apiSecret);
		}
		return sIntance;
	}
	
	/**
	 * Returns the instance made by init, or throws IllegalArgumentException if init has not run
	 * yet, so the client must be initialised before any service call.
	 */
	public static final synchronized MarketServiceClient getInstace () {
		if (sIntance == null) {
			throw new IllegalArgumentException("Call MarketServiceClient.init(String, String) first.");
		}
		return sIntance;
	}

	/**
	 * Adds Build.DEVICE and Build.VERSION.SDK_INT as the device and sdk query parameters; the
	 * catalogue, search and genius requests call it after adding their own queries.
	 */
	protected static final void appendDeviceQueries(WebServiceUrlBuilder urlBuilder) {
		urlBuilder.addQuery(QUERY_DEVICE, Build.DEVICE);
		urlBuilder.addQuery(QUERY_SDK, Build.VERSION.SDK_INT);
	}

	/**
	 * Builds an AppSuite from one list object, or returns null for a null object; numeric fields
	 * absent from the JSON come back as 0 through optLong and optInt, and the suite type comes
	 * from the caller, not from the JSON.
	 */
	protected static final AppSuite parseAppSuit(String appSuitType, JSONObject json) {
		if (json == null) {
			return null;
		}

		AppSuite suit = new AppSuite();
		suit.setId(json.optLong(PROP_ID));
		suit.setName(StringUtil.optString(json, PROP_TITLE));
		suit.setDescription(StringUtil.optString(json, PROP_DESCRIPTION));
		suit.setCreator(StringUtil.optString(json, PROP_CREATOR));
		suit.setCreationTime(json.optLong(PROP_CREATION_DATE));
		suit.setLastModified(json.optLong(PROP_LAST_MODIFIED));
		suit.setIconUrl(StringUtil.optString(json, PROP_ICON));
		suit.setDigs(json.optInt(PROP_DIGS));
		suit.setBuries(json.optInt(PROP_BURIES));
		suit.setType(appSuitType);

		// Parse app list.
		JSONArray appsArray = json.optJSONArray(PROP_APPS);
		// Every app inside a suite is tagged as featured, whatever suite type was passed in.
		ArrayList<RemoteAppInfo> appList = parseRemoteApps(RemoteAppType.featured, appsArray);
		suit.setList(appList);

		return suit;
	}

	/**
	 * Parses each array element into an AppSuite with the same type; a null array gives null, and
	 * an empty array gives an empty list.
	 */
	protected static final ArrayList<AppSuite> parseAppSuits(String type, JSONArray json) {
		if (json == null) {
			return null;
		}

		ArrayList<AppSuite> suits = new ArrayList<AppSuite>();

		AppSuite suit;
		JSONObject appSuitJson;

		int count = json.length();
		for (int i = 0; i < count; i++) {

			// optJSONObject yields null for an element that is not an object, and parseAppSuit
			// then returns null, so such elements are dropped without stopping the loop; for
			// example [{...}, 5, {...}] yields two suites.
			appSuitJson = json.optJSONObject(i);
			suit = parseAppSuit(type, appSuitJson);

			if (suit != null) {
				suits.add(suit);
			}
		}

		return suits;
	}

	/**
	 * Works like parseAppSuits, but for categories: a null array gives null, and elements that are
	 * not objects are skipped.
	 */
	protected static final ArrayList<Category> parseCategories(JSONArray json) {
		if (json == null) {
			return null;
		}

		ArrayList<Category> categories = new ArrayList<Category>();

		Category category;
		JSONObject categoryJson;

		int count = json.length();
		for (int i = 0; i < count; i++) {

			categoryJson = json.optJSONObject(i);
			category = parseCategory(categoryJson);

			if (category != null) {
				categories.add(category);
			}
		}

		return categories;
	}

	protected static final Category parseCategory(JSONObject json) {
		if (json == null) {
			return null;
		}

		String categoryId = StringUtil.optString(json, PROP_CATEGORY_ID);
		String categoryDisplay = StringUtil.optString(json, PROP_CATEGORY_DISPLAY);
		// The category type is read from the PROP_TYPE key; getCategories fills it in afterwards
		// when hasType reports false.
		String type = StringUtil.optString(json, PROP_TYPE);
		String iconUrl = StringUtil.optString(json, PROP_CATEGORY_ICON);

		Category category = new Category(categoryId, categoryDisplay);
		category.setType(type);
		category.setIconUrl(iconUrl);

		return category;
	}

	/**
	 * Serializes one event into a fresh stringer; see the two-argument form.
	 */
	protected static final String serializeAppEvent(AppEvent appEvent) {
		return serializeAppEvent(null, appEvent);
	}

	/**
	 * Writes the event as one JSON object into the given stringer, or into a new one when it is
	 * null, and returns the stringer's whole text. A null event writes nothing and returns null,
	 * and a JSONException is caught and reported as null.
	 */
	protected static final String serializeAppEvent(JSONStringer stringer, AppEvent appEvent) {
		if (appEvent == null) {
			return null;
		}
		String jsonString = null;

		try {
			// Format event into JSON.
			if (stringer == null) {
				// A null stringer means this object is the whole document; passing one in lets
				// serializeAppEvents append this object as an array element.
				stringer = new JSONStringer();
			}

			stringer.object();

			addProperty(stringer, PROP_TIMESTAMP, appEvent.getEventTime());
			addProperty(stringer, PROP_TYPE, appEvent.getEventType());
			addProperty(stringer, PROP_PACKAGE_NAME, appEvent.getPackageName());
			addProperty(stringer, PROP_DEVICE_ID, appEvent.getDeviceId());
			addProperty(stringer, PROP_NAME, appEvent.getAppName());

			stringer.endObject();

			// When the stringer is shared, this text also holds everything written before it, such
			// as the array's opening bracket, so the list callers ignore this return value.
			jsonString = stringer.toString();
		} catch (JSONException e) {
			// JSON exception occurred.
			jsonString = null;
		}

		return jsonString;
	}

	/**
	 * Writes an array with one object per event. The nested calls share the stringer, so their
	 * objects land inside this array in list order. A null list returns null, while an empty list
	 * gives "[]".
	 */
	protected static final String serializeAppEvents(JSONStringer stringer, List<AppEvent> appEvents) {
		if (appEvents == null) {
			return null;
		}
		String jsonString = null;

		try {
			// Format events into JSON.
			if (stringer == null) {
				stringer = new JSONStringer();
			}

			stringer.array();

			for (AppEvent event : appEvents) {
				// A null element returns before touching the stringer, so it is left out of the
				// array; a JSONException in the nested call is caught there, so the loop goes on.
				serializeAppEvent(stringer, event);
			}

			stringer.endArray();

			jsonString = stringer.toString();
		} catch (JSONException e) {
			// JSON exception occurred.
			jsonString = null;
		}

		return jsonString;
	}

	/**
	 * Single-argument form, used by reportEvents.
	 */
	protected static final String serializeAppEvents(List<AppEvent> appEvents) {
		return serializeAppEvents(null, appEvents);
	}

	protected static final String serializeDeviceInfo(DeviceInfo deviceInfo) {
		return serializeDeviceInfo(null, deviceInfo);
	}

	/**
	 * Writes the device description as one JSON object, with the same null-input and error
	 * handling as serializeAppEvent; reportDeviceInfo encrypts and posts the result.
	 */
	protected static final String serializeDeviceInfo(JSONStringer stringer, DeviceInfo deviceInfo) {
		if (deviceInfo == null) {
			return null;
		}

		String jsonString = null;
		try {
			if (stringer == null) {
				stringer = new JSONStringer();
			}

			stringer.object();

			addProperty(stringer, PROP_CPU_ARCHITECHER, deviceInfo.getArchitecture());
			addProperty(stringer, PROP_CPU_BOGO_MIPS, deviceInfo.getBogoMIPS());
			addProperty(stringer, PROP_CPU_ABI, deviceInfo.getCPUABI());
			addProperty(stringer, PROP_DEVICE, deviceInfo.getDevice());
			addProperty(stringer, PROP_DEVICE_ID, deviceInfo.getDeviceId());
			addProperty(stringer, PROP_CPU_FEATURES, deviceInfo.getFeatures());
			addProperty(stringer, PROP_CPU_HARDWARE, deviceInfo.getHardware());
			addProperty(stringer, PROP_MANUFACTURER, deviceInfo.getManufacturer());
			addProperty(stringer, PROP_MODEL, deviceInfo.getModel());
			addProperty(stringer, PROP_CPU_PROCESSOR, deviceInfo.getProcessor());
			addProperty(stringer, PROP_PRODUCT, deviceInfo.getProduct());
			addProperty(stringer, PROP_SCREEN_HEIGHT, deviceInfo.getScreenHeight());
			addProperty(stringer, PROP_SCREEN_WIDTH, deviceInfo.getScreenWidth());
			addProperty(stringer, PROP_SDK, deviceInfo.getSDKInt());
			addProperty(stringer, PROP_TOTAL_MEMORY_TEXT, deviceInfo.getTotalMemText());
			addProperty(stringer, PROP_TOTAL_MEMORY, deviceInfo.getTotalMem());

			stringer.endObject();

			jsonString = stringer.toString();
		} catch (JSONException e) {
			// JSON encoding error
			jsonString = null;
		}

		return jsonString;
	}

	/**
	 * Writes one behaviour record as a JSON object; a null record returns null, and so does a
	 * JSONException.
	 */
	protected static final String serializeLocalAppBehavoir(JSONStringer stringer, LocalAppBehavior behavior) {
		if (behavior == null) {
			return null;
		}

		String jsonString = null;
		try {
			// Format behavior into JSON.
			if (stringer == null) {
				stringer = new JSONStringer();
			}

			stringer.object();

			addProperty(stringer, PROP_PACKAGE_SIZE, behavior.getApkSize());
			addProperty(stringer, PROP_DATA_SIZE, behavior.getDataSize());
			addProperty(stringer, PROP_INSTALL_SIZE, behavior.getInstallSize());
			addProperty(stringer, PROP_MEMORY_USAGE, behavior.getMemoryUsage());
			addProperty(stringer, PROP_CPU_USAGE, behavior.getCPUUsage());
			// A missing install date is sent as 0 instead of failing on getTime; otherwise the
			// value is epoch milliseconds from Date.getTime.
			addProperty(stringer, PROP_INSTALL_DATE, behavior.getInstallDate() == null ? 0L : behavior.getInstallDate().getTime());
			addProperty(stringer, PROP_INSTALL_COUNT, behavior.getInstallCount());
			addProperty(stringer, PROP_LAUNCH_COUNT, behavior.getLaunchCount());
			addProperty(stringer, PROP_PACKAGE_NAME, behavior.getPackageName());
			addProperty(stringer, PROP_UNINSTALL_COUNT, behavior.getUninstallCount());
			addProperty(stringer, PROP_VERSION_CODE, behavior.getVersionCode());
			addProperty(stringer, PROP_VERSION_NAME, behavior.getVersionName());
			addProperty(stringer, PROP_DEVICE_ID, behavior.getDeviceId());

			stringer.endObject();

			jsonString = stringer.toString();

		} catch (JSONException e) {
			jsonString = null;
		}

		return jsonString;
	}

	protected static final String serializeLocalAppBehavoir(LocalAppBehavior behavior) {
		return serializeLocalAppBehavoir(null, behavior);
	}

	/**
	 * Array form for behaviours, built like serializeAppEvents: a shared stringer, null list gives
	 * null, empty list gives "[]", and null elements are left out.
	 */
	protected static final String serializeLocalAppBehavoirs(JSONStringer stringer, List<LocalAppBehavior> behaviors) {
		if (behaviors == null) {
			return null;
		}

		String jsonString = null;
		try {
			// Format behavior into JSON.
			if (stringer == null) {
				stringer = new JSONStringer();
			}

			stringer.array();

			for (LocalAppBehavior behavior : behaviors) {
				serializeLocalAppBehavoir(stringer, behavior);
			}

			stringer.endArray();

			jsonString = stringer.toString();

		} catch (JSONException e) {
			jsonString = null;
		}

		return jsonString;
	}

	protected static final String serializeLocalAppBehavoirs(List<LocalAppBehavior> behaviors) {
		return serializeLocalAppBehavoirs(null, behaviors);
	}

	/**
	 * Private, so instances come only from init, which keeps the single shared instance.
	 */
	private MarketServiceClient(String apiKey, String apiSecret) {
		super(apiKey, apiSecret);
	}

	/**
	 * Fetches the categories of the given type, or returns null when the fetch yields no array.
	 */
	@Override
	public List<Category> getCategories(String type) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_CATEGORIES);
		urlBuilder.addQuery(QUERY_TYPE, type);

		final String url = urlBuilder.build();
		final JSONArray json = getUrlAsJSONArray(url);
		final List<Category> categories = parseCategories(json);

		// Make sure every category has type.
		if (categories != null) {
			// A category whose JSON carried no type takes the requested type, so every returned
			// category has one whenever the request named a type.
			for (Category category : categories) {
				if (!category.hasType()) {
					category.setType(type);
				}
			}
		}

		return categories;
	}

	/**
	 * Lists one page of apps for a category. The asset type, category id and filter are sent only
	 * when non-empty; the sort order, start index and count are always sent.
	 */
	@Override
	public List<RemoteAppInfo> getApplicationsByCategory(String assetType, Category category, String filter, String sortOrder,
			int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APPS);

		if (!TextUtils.isEmpty(assetType)) {
			urlBuilder.addQuery(QUERY_TYPE, assetType);
		}
		if (category != null && !TextUtils.isEmpty(category.getCategoryId())) {
			urlBuilder.addQuery(QUERY_CATEGORY, category.getCategoryId());
		}
		if (!TextUtils.isEmpty(filter)) {
			urlBuilder.addQuery(QUERY_FILTER, filter);
		}

		// Paging arguments.
		urlBuilder.addQuery(QUERY_SORT_ORDER, sortOrder);
		urlBuilder.addQuery(QUERY_START_INDEX, startIndex);
		urlBuilder.addQuery(QUERY_COUNT, count);

		appendDeviceQueries(urlBuilder);

		String url = urlBuilder.build();
		JSONArray appsArray = getUrlAsJSONArray(url);

		// The sort order also becomes the RemoteAppType tag of the returned apps, so the same
		// string chooses both the server ordering and the local label.
		RemoteAppType type = RemoteAppType.parse(sortOrder);

		return parseRemoteApps(type, appsArray);
	}

	/**
	 * Looks up apps by tag, with paging and device queries; the results get a null app type
	 * because parseRemoteApps receives null.
	 */
	@Override
	public List<RemoteAppInfo> getApplicationsByTag(String tag, int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APPS);
		urlBuilder.addQuery(QUERY_TAG, tag);
		urlBuilder.addQuery(QUERY_START_INDEX, startIndex);
		urlBuilder.addQuery(QUERY_COUNT, count);

		appendDeviceQueries(urlBuilder);

		String url = urlBuilder.build();
		JSONArray appsArray = getUrlAsJSONArray(url);

		return parseRemoteApps(null, appsArray);
	}

	/**
	 * Fetches a page of app lists of one type; each returned suite is stamped with appSuiteType,
	 * and parseAppSuit tags its apps as featured.
	 */
	@Override
	public List<AppSuite> getAppList(String appSuiteType, int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APP_LIST);
		urlBuilder.addQuery(QUERY_TYPE, appSuiteType);
		urlBuilder.addQuery(QUERY_START_INDEX, startIndex);
		urlBuilder.addQuery(QUERY_COUNT, count);
		appendDeviceQueries(urlBuilder);
		String url = urlBuilder.build();
		JSONArray appSuitsArray = getUrlAsJSONArray(url);
		List<AppSuite> appSuits = parseAppSuits(appSuiteType, appSuitsArray);
		return appSuits;
	}

	/**
	 * Fetches the apps in one list by its id; no device or paging queries are added here.
	 */
	@Override
	public List<RemoteAppInfo> getAppListDetail(long listId) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APP_LIST_DETAIL);
		urlBuilder.addQuery(QUERY_LIST_ID, listId);
		String url = urlBuilder.build();
		JSONArray appsArray = getUrlAsJSONArray(url);

		return parseRemoteApps(null, appsArray);
	}

	/**
	 * Fetches a single list by id on the same path as the paged overload, but reads the response
	 * as one JSON object; the type is not sent and is only stamped on the result.
	 */
	@Override
	public AppSuite getAppList(final String appSuiteType, final long appListId) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APP_LIST);
		urlBuilder.addQuery(QUERY_LIST_ID, appListId);

		String url = urlBuilder.build();
		JSONObject json = getUrlAsJSONObject(url);

		return parseAppSuit(appSuiteType, json);
	}

	/**
	 * Fetches extra details for a package as of a given time; a timeline of 0 means now.
	 */
	@Override
	public AppExtendInfo getAppExtendInfo(String packageName, long timeline) {
		// Zero is replaced by System.currentTimeMillis() before the request, so the same value is
		// both sent and stored on the result.
		if (0 == timeline) {
			timeline = System.currentTimeMillis();
		}

		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APP_DETAIL);
		urlBuilder.addQuery(QUERY_PACKAGE_NAME, packageName);
		urlBuilder.addQuery(QUERY_TIMELINE, timeline);

		String url = urlBuilder.build();
		JSONObject json = getUrlAsJSONObject(url);
		AppExtendInfo appExtendInfo = parseAppExtendInfo(json);

		if (appExtendInfo != null) {
			// Stores the timeline actually used, so a caller that passed 0 can read the resolved
			// time from the result.
			appExtendInfo.setTimeline(timeline);
		}

		return appExtendInfo;
	}

	/**
	 * Posts the package names as a JSON array body, for example ["a.b","c.d"], and parses the
	 * returned array as genius-type apps; unlike getGeniusApps, it adds no device queries.
	 */
	@Override
	public List<RemoteAppInfo> scanPackages(String[] packageNames) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_SCAN);
		String url = urlBuilder.build();

		JSONArray array = new JSONArray(Arrays.asList(packageNames));
		HttpEntity entity = postContentForResult(url, array);
		JSONArray appsArray = decodeEntityAsJSONArray(entity);

		return parseRemoteApps(RemoteAppType.genius, appsArray);
	}

	/**
	 * Same request shape as scanPackages, sent to the genius path with device and SDK queries
	 * added.
	 */
	@Override
	public List<RemoteAppInfo> getGeniusApps(String[] packageNames) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_GENIUS);
		appendDeviceQueries(urlBuilder);
		String url = urlBuilder.build();

		JSONArray array = new JSONArray(Arrays.asList(packageNames));
		HttpEntity entity = postContentForResult(url, array);
		JSONArray appsArray = decodeEntityAsJSONArray(entity);

		return parseRemoteApps(RemoteAppType.genius, appsArray);
	}

	/**
	 * Sends the device description: it serializes the description to JSON, encrypts the text with
	 * the API secret and posts the bytes, then returns postContent's result.
	 */
	@Override
	public boolean reportDeviceInfo(DeviceInfo deviceInfo) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_REPORT, REPORT_TYPE_DEVICE);
		String url = urlBuilder.build();

		String content = serializeDeviceInfo(deviceInfo);
		// The key is the secret passed to init, so the bytes posted depend on that secret as well
		// as on the JSON.
		byte[] datas = SecurityUtil.desEncrypt(getAPISecret(), content);

		return postContent(url, new ByteArrayEntity(datas));
	}

	/**
	 * Reports behaviour records for a user id. A null or empty list returns true at once without
	 * any request, so callers see success.
	 */
	@Override
	public boolean reportBehaviors(String taplerId, List<LocalAppBehavior> behaviors) {
		// No behavior, no need to send.
		if (behaviors == null || behaviors.size() == 0) {
			return true;
		}

		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_REPORT, REPORT_TYPE_BEHAVIORS);
		urlBuilder.addQuery(QUERY_TAPLER_ID, taplerId);
		String url = urlBuilder.build();

		String content = serializeLocalAppBehavoirs(behaviors);
		byte[] datas = SecurityUtil.desEncrypt(getAPISecret(), content);

		return postContent(url, new ByteArrayEntity(datas));
	}

	/**
	 * Follows the same flow as reportBehaviors, for events: an empty or null list counts as
	 * success; otherwise the JSON array is encrypted and posted with the user id as a query.
	 */
	@Override
	public boolean reportEvents(String taplerId, List<AppEvent> appEvents) {
		// No event, no need to send.
		if (appEvents == null || appEvents.size() == 0) {
			return true;
		}

		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_REPORT, REPORT_TYPE_EVENTS);
		urlBuilder.addQuery(QUERY_TAPLER_ID, taplerId);
		String url = urlBuilder.build();

		String content = serializeAppEvents(appEvents);
		byte[] datas = SecurityUtil.desEncrypt(getAPISecret(), content);

		return postContent(url, new ByteArrayEntity(datas));
	}

	/**
	 * Full-text search with device and paging queries; the results carry a null app type.
	 */
	@Override
	public List<RemoteAppInfo> search(String query, int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_SEARCH);
		urlBuilder.addQuery(QUERY_QUERY, query);
		appendDeviceQueries(urlBuilder);
		appendPagingQueries(urlBuilder, startIndex, count);

		String url = urlBuilder.build();
		JSONArray array = getUrlAsJSONArray(url);

		return parseRemoteApps(null, array);
	}

	/**
	 * Queries the apps path by package name and tags the results as related.
	 */
	@Override
	public List<RemoteAppInfo> getRelatedApplications(String packageName, int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_APPS);
		urlBuilder.addQuery(QUERY_PACKAGE_NAME, packageName);
		appendDeviceQueries(urlBuilder);
		appendPagingQueries(urlBuilder, startIndex, count);

		String url = urlBuilder.build();
		JSONArray appsArray = getUrlAsJSONArray(url);

		return parseRemoteApps(RemoteAppType.related, appsArray);
	}

	/**
	 * Top apps for a type and time range; getTopUsers uses the same tops path and differs by its
	 * fixed type, its parser and the lack of device queries.
	 */
	@Override
	public List<RemoteAppInfo> getTopApps(String topType, long timeRange, int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_TOPS);
		urlBuilder.addQuery(QUERY_TYPE, topType);
		urlBuilder.addQuery(QUERY_RANGE, timeRange);
		appendPagingQueries(urlBuilder, startIndex, count);
		appendDeviceQueries(urlBuilder);

		String url = urlBuilder.build();
		JSONArray json = getUrlAsJSONArray(url);

		return parseRemoteApps(RemoteAppType.popular, json);
	}

	@Override
	public List<TaplerUser> getTopUsers(long timeRange, int startIndex, int count) {
		WebServiceUrlBuilder urlBuilder = newUrlBuilder();
		urlBuilder.appendPath(PATH_API_TOPS);
		// The user ranking is picked by this fixed type on the shared tops path, and
		// TaplerMiniServiceClient parses the array as users instead of apps.
		urlBuilder.addQuery(QUERY_TYPE, TOP_TYPE_USERS);
		urlBuilder.addQuery(QUERY_RANGE, timeRange);
		appendPagingQueries(urlBuilder, startIndex, count);

		String url = urlBuilder.build();
		JSONArray array = getUrlAsJSONArray(url);

		return TaplerMiniServiceClient.parseTaplerUsers(array);
	}

}
