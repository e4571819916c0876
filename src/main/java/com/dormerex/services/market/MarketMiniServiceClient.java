/*
 * Market client that builds detail-lookup URLs, fetches JSON and maps it into application models.
 * `initMini` must run once before `getMiniInstace`, and both hand out one shared instance held in
 * a static field. Each lookup stamps a timeline (0 means now), fetches the `details` endpoint with
 * `full=true`, and turns a 404 into `ApplicationNotFoundException`. Otherwise the `app` object
 * goes through `parseRemoteAppInfo` and the `extend` object through `parseAppExtendInfo`. The
 * static parsers are shared with the related-apps list inside the extended info.
 */
package com.dormerex.services.market;

import com.dormerex.model.AppExtendInfo;
import com.dormerex.model.RemoteAppInfo;
import com.dormerex.model.RemoteAppType;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MarketMiniServiceClient extends MoboTapWebServiceClient implements MarketMiniService
{
	/**
	 * Process-wide singleton, read and written only inside the two synchronized static methods.
	 */
	private static MarketMiniServiceClient sIntance;
	
	/**
	 * Init the instance of minimized API.
	 * 
	 * @param apiKey
	 * @param apiSecret
	 * @return the instance or created.
	 */
	public final static synchronized MarketMiniServiceClient initMini(String apiKey, String apiSecret)
	{
		// Only the first call builds the client, so later calls get the same instance and their
		// key and secret are ignored.
		if(null == sIntance)
		{
			sIntance = new MarketMiniServiceClient(apiKey, apiSecret);
		}

		return sIntance;
	}
	
	/**
	 * Get the instance of minimized API.
	 * 
	 * @return
	 */
	public final static synchronized MarketMiniServiceClient getMiniInstace()
	{
		// Reached when `initMini` has not run yet; lookups need a client built with credentials.
		if(null == sIntance)
		{
			throw new IllegalArgumentException("Call MarketMiniServiceClient.initMini(String, String) first.");
		}
		
		return sIntance;
	}

	/**
	 * JSON property names read from the `app` and `extend` objects of a detail response.
	 */
	protected static final String PROP_PUBLISHER_EMAIL = "publisherEmail";
	protected static final String PROP_PUBLISHER_WEBSITE = "publisherWebsite";
	protected static final String PROP_PUBLISHER_PHONE = "publisherPhone";
	protected static final String PROP_RATERS = "raters";
	protected static final String PROP_DOWNLOADS = "downloads";
	protected static final String PROP_MAYOR_SPECIAL_URL = "mayorSpecialUrl";
	protected static final String PROP_DOG_FOOD_URL = "dogFoodUrl";
	protected static final String PROP_PROMO_DESC = "promotionDescription";
	protected static final String PROP_PERMISSIONS = "permissions";
	protected static final String PROP_INSTALL_COUNT = "installCount";
	protected static final String PROP_UNINSTALL_COUNT = "uninstallCount";
	protected static final String PROP_UPDATE_COUNT = "updateCount";
	protected static final String PROP_LAUNCH_COUNT = "launchCount";
	protected static final String PROP_CHECK_IN_COUNT = "checkInCount";
	protected static final String PROP_MAYOR = "mayor";
	
	protected static final String PROP_RELATED_APPS = "relatedApps";
	protected static final String PROP_NEWS = "news";
	protected static final String PROP_REVIEW_LINKS = "reviewLink";
	

	protected static final String PROP_SIZE = "size";
	protected static final String PROP_PUBLISHER_NAME = "publisherName";
	protected static final String PROP_CATEGORY = "category";
	protected static final String PROP_TAGS = "tags";
	protected static final String PROP_VERSION_CODE = "versionCode";
	protected static final String PROP_VERSION_NAME = "versionName";
	protected static final String PROP_RATING = "rating";
	protected static final String PROP_ASSET_ID = "assetId";
	
	protected static final String PROP_APP = "app";
	protected static final String PROP_EXTEND = "extend";
	
	protected static final String PROP_DIGS = "digs";
	protected static final String PROP_BURIES = "buries";
	protected static final String PROP_CAN_DIG = "canDig";
	
	protected static final String PROP_MESSAGES = "messages";
	
	protected static final String PROP_HEAT = "heat";
	
	protected static final String PROP_PRICE = "price";
	
	protected static final String PROP_MIN_SDK = "minSdk";
	protected static final String PROP_MAX_SDK = "maxSdk";
	
	protected static final String PROP_SECURITY_LEVEL = "securityLevel";
	
	
	
	/**
	 * Query parameter names for the detail request; `full` is always sent as true.
	 */
	protected static final String QUERY_NAME = "name";
	protected static final String QUERY_FULL = "full";
	
	
	/**
	 * Returns null for a null object; otherwise each field is read with an opt call, so a missing
	 * number becomes 0 and a missing `canDig` becomes false.
	 */
	protected static final AppExtendInfo parseAppExtendInfo(JSONObject jo)
	{
		AppExtendInfo model = null;
		
		if(null != jo)
		{
			model = new AppExtendInfo();

			model.setPublisherEmail(StringUtil.optString(jo, PROP_PUBLISHER_EMAIL));
			model.setPublisherWebsite(StringUtil.optString(jo, PROP_PUBLISHER_WEBSITE));
			model.setPublisherPhone(StringUtil.optString(jo, PROP_PUBLISHER_PHONE));

			model.setRaters(jo.optInt(PROP_RATERS));
			model.setDownloads(StringUtil.optString(jo, PROP_DOWNLOADS));
			model.setMayorSpecialUrl(StringUtil.optString(jo, PROP_MAYOR_SPECIAL_URL));
			model.setDogFoodUrl(StringUtil.optString(jo, PROP_DOG_FOOD_URL));
			model.setPromotionDescription(StringUtil.optString(jo, PROP_PROMO_DESC));
			model.setPermissions(parseStringArray(jo.optJSONArray(PROP_PERMISSIONS)));
			model.setReviewLinks(StringUtil.optString(jo, PROP_REVIEW_LINKS));
			
			model.setCanDig(jo.optBoolean(PROP_CAN_DIG));
			model.setDigs(jo.optInt(PROP_DIGS));
			model.setBury(jo.optInt(PROP_BURIES));
			
			model.setCheckIns(jo.optInt(PROP_CHECK_IN_COUNT));
			model.setInstalls(jo.optInt(PROP_INSTALL_COUNT));
			model.setUninstalls(jo.optInt(PROP_UNINSTALL_COUNT));
			model.setUpdates(jo.optInt(PROP_UPDATE_COUNT));
			
			// The mayor, news and messages are parsed by the Tapler client's parsers, so their
			// shapes follow that client.
			model.setMayor(TaplerMiniServiceClient.parseTaplerUser(jo.optJSONObject(PROP_MAYOR)));
			// Related apps get no remote type (null), unlike lists parsed with an explicit type.
			model.setRelatedApps(parseRemoteApps(null, jo.optJSONArray(PROP_RELATED_APPS)));			
			model.setTaplerComments(TaplerMiniServiceClient.parseTaplerMessages(jo.optJSONArray(PROP_NEWS)));
			model.setTaplerMessages(TaplerMiniServiceClient.parseTaplerMessages(jo.optJSONArray(PROP_MESSAGES)));
		}
		
		return model;
	}
	
	/**
	 * Returns null for a null array, and an empty list for an empty array. An element that is not
	 * a JSON object gives null from `optJSONObject`, so `parseRemoteAppInfo` skips it. For
	 * example, a three-element array whose middle element is a string yields a two-item list.
	 */
	protected static ArrayList<RemoteAppInfo> parseRemoteApps(RemoteAppType remoteAppType, JSONArray jsonArray)
	{
		ArrayList<RemoteAppInfo> appsList = null;
		if(null != jsonArray)
		{
			appsList = new ArrayList<RemoteAppInfo>();
			for(int i = 0, len = jsonArray.length(); i < len; i++)
			{
				JSONObject jo = jsonArray.optJSONObject(i);
				RemoteAppInfo remoteApp = parseRemoteAppInfo(jo);
				if(null != remoteApp)
				{
					appsList.add(remoteApp);
					// Setting the type after adding is fine because the list holds the same
					// object.
					remoteApp.setRemoteAppType(remoteAppType);
				}
			}
		}
		
		return appsList;
	}
	
	/**
	 * Returns null for a null object; the package name is read first because the model is built
	 * from it.
	 */
	protected static final RemoteAppInfo parseRemoteAppInfo(JSONObject jo)
	{
		RemoteAppInfo model = null;
		if(null != jo)
		{
			model = new RemoteAppInfo(StringUtil.optString(jo, PROP_PACKAGE_NAME));
			
			model.setAssetId(StringUtil.optString(jo, PROP_ASSET_ID));
			model.setAppName(StringUtil.optString(jo, PROP_NAME));
			model.setCategoryId(StringUtil.optString(jo, PROP_CATEGORY));
			model.setDescription(StringUtil.optString(jo, PROP_DESCRIPTION));
			model.setIconUrl(StringUtil.optString(jo, PROP_ICON));
			// A missing size gives 0 from `optLong`, while a missing rating gives NaN from
			// `optDouble`, not 0.
			model.setInstallationSize(jo.optLong(PROP_SIZE));
			model.setPublisherName(StringUtil.optString(jo, PROP_PUBLISHER_NAME));
			model.setRating(jo.optDouble(PROP_RATING));
			
			model.setTags(StringUtil.optString(jo, PROP_TAGS));
			model.setVersionCode(jo.optInt(PROP_VERSION_CODE));
			model.setVersionName(StringUtil.optString(jo, PROP_VERSION_NAME));
			
			model.setSecurityLevel(jo.optInt(PROP_SECURITY_LEVEL));
			
			model.setDigs(jo.optInt(PROP_DIGS));
			model.setBury(jo.optInt(PROP_BURIES));
			
			model.setCheckIns(jo.optInt(PROP_CHECK_IN_COUNT));
			model.setInstalls(jo.optInt(PROP_INSTALL_COUNT));
			model.setUninstalls(jo.optInt(PROP_UNINSTALL_COUNT));
			model.setUpdates(jo.optInt(PROP_UPDATE_COUNT));
			
			model.setHeat(jo.optInt(PROP_HEAT));
			
			model.setPrice(StringUtil.optString(jo, PROP_PRICE));
			
			model.setMinSdk(jo.optInt(PROP_MIN_SDK));
			model.setMaxSdk(jo.optInt(PROP_MAX_SDK));
		}
		
		return model;
	}
	
	/**
	 * Protected so instances come from `initMini`; it fixes the service name "market" and version
	 * "v1" for every URL this client builds.
	 */
	protected MarketMiniServiceClient(String apiKey, String apiSecret) 
	{
		super(apiKey, apiSecret, SERVICE_NAME, SERVICE_VERSION);
	}
	
	@Override
	public RemoteAppInfo getApplicationByName(String appName, long timeLine) throws ApplicationNotFoundException
	{
		// Zero means "now", so a caller with no timeline gets the current time in milliseconds,
		// and the same value is later stored on the extended info.
		if(0 == timeLine)
		{
			timeLine = System.currentTimeMillis();
		}
		
		// Builds `details` with `name`, `full=true` and the timeline as query parameters.
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(MarketMiniService.PATH_API_APP_DETAIL);
		builder.addQuery(QUERY_NAME, appName);
		builder.addQuery(QUERY_FULL, true);
		builder.addQuery(QUERY_TIMELINE, timeLine);
		
		String url = builder.build();
		
		// The response is remembered for this URL before the fetch and taken back after it, so the
		// HTTP status of this exact request can be checked. Dropping either call loses the 404
		// detection.
		rememberResponse(url);
		JSONObject jo = getUrlAsJSONObject(url);
		HttpResponse response = forgetResponse(url);
		
		// Only a 404 becomes the exception. Other failures reach the null check on `jo` and the
		// method returns null.
		if(null != response && HttpStatus.SC_NOT_FOUND == response.getStatusLine().getStatusCode())
		{
			throw new ApplicationNotFoundException(appName);
		}
		
		RemoteAppInfo remoteApp = null;
		
		// With a body, the `app` and `extend` objects are parsed separately; the extended info is
		// attached only if present.
		if(null != jo)
		{
			JSONObject jsonApp = jo.optJSONObject(PROP_APP);
			remoteApp = parseRemoteAppInfo(jsonApp);
			
			JSONObject jsonExtend = jo.optJSONObject(PROP_EXTEND);
			AppExtendInfo extendInfo = parseAppExtendInfo(jsonExtend);
			
			if(null != extendInfo)
			{
				// Records which timeline the extended data was requested for, which is the
				// caller's value or the current time substituted above.
				extendInfo.setTimeline(timeLine);
				remoteApp.setAppExtendInfo(extendInfo);
			}
		}
		
		return remoteApp;
	}

	/**
	 * Same flow as the name lookup, except the query uses the package-name parameter and the
	 * exception carries the package name.
	 */
	@Override
	public RemoteAppInfo getApplicationByPackageName(String packageName, long timeLine) throws ApplicationNotFoundException
	{
		if(0 == timeLine)
		{
			timeLine = System.currentTimeMillis();
		}
		
		WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(MarketMiniService.PATH_API_APP_DETAIL);
		builder.addQuery(QUERY_PACKAGE_NAME, packageName);
		builder.addQuery(QUERY_FULL, true);
		builder.addQuery(QUERY_TIMELINE, timeLine);
		
		String url = builder.build();
		rememberResponse(url);
		JSONObject jo = getUrlAsJSONObject(url);
		HttpResponse response = forgetResponse(url);
		
		if(null != response && HttpStatus.SC_NOT_FOUND == response.getStatusLine().getStatusCode())
		{
			throw new ApplicationNotFoundException(packageName);
		}
		
		RemoteAppInfo remoteApp = null;
		
		if(null != jo)
		{
			JSONObject jsonApp = jo.optJSONObject(PROP_APP);
			remoteApp = parseRemoteAppInfo(jsonApp);
			
			JSONObject jsonExtend = jo.optJSONObject(PROP_EXTEND);
			AppExtendInfo extendInfo = parseAppExtendInfo(jsonExtend);
			
			if(null != extendInfo)
			{
				extendInfo.setTimeline(timeLine);
				remoteApp.setAppExtendInfo(extendInfo);
			}
		}
		
		return remoteApp;
	}

}
