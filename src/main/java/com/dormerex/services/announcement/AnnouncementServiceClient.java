/*
 * Fetches announcements over HTTP and turns the JSON reply into Announcement objects. One
 * process-wide instance is created by init and then handed out by getInstace. getAnnouncements
 * builds the URL from the announcements path plus the app and lastModified queries. It reads the
 * reply as a JSON array through the inherited helpers and passes it to parseAnnouncements, which
 * maps each element with parseAnnouncement.
 */
package com.dormerex.services.announcement;

import com.dormerex.model.Announcement;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnnouncementServiceClient extends MoboTapWebServiceClient implements
		AnnouncementService {

	protected static final String QUERY_TAPLER_ID = "taplerId";

	protected static final String QUERY_LAST_MODIFIED = "lastModified";
	
	
	protected static final String PROP_TIMESTAMP = "timestamp";
	protected static final String PROP_LAST_MODIFIED = "lastModified";
	protected static final String PROP_CREATION_DATE = "creationDate";
	protected static final String PROP_TYPE = "type";
	protected static final String PROP_LINK = "link";
	protected static final String PROP_IMAGE_URL = "imageUrl";
	protected static final String PROP_DESCRIPTION = "description";
	protected static final String PROP_TITLE = "title";


	
	/**
	 * Returns null, not an empty list, when the reply is null. Elements that are not JSON objects
	 * come back null from optJSONObject and are skipped, so [obj, 7, obj] gives two announcements.
	 */
	protected static ArrayList<Announcement> parseAnnouncements(final JSONArray json) {
		if(json == null) {
			return null;
		}
		ArrayList<Announcement> result = new ArrayList<Announcement>();
		final int len = json.length();
		for(int i = 0 ; i < len ; i++) {
			final JSONObject o = json.optJSONObject(i);
			final Announcement announcement = parseAnnouncement(o);
			if(announcement != null) {
				result.add(announcement);
			}
		}
		return result;
	}
	
	protected static final Announcement parseAnnouncement(final JSONObject json) {
		if(json == null) {
			return null;
		}

		Announcement result = new Announcement();
		result.setTitle(StringUtil.optString(json, PROP_TITLE));
		result.setDescription(StringUtil.optString(json, PROP_DESCRIPTION));
		result.setImageUrl(StringUtil.optString(json, PROP_IMAGE_URL));
		result.setLink(StringUtil.optString(json, PROP_LINK));
		// optInt and optLong yield 0 when a key is absent or not numeric, so a missing type or
		// date reads as 0.
		result.setType(json.optInt(PROP_TYPE));
		result.setCreationDate(json.optLong(PROP_CREATION_DATE));
		result.setLastModified(json.optLong(PROP_LAST_MODIFIED));
		return result;
	}
	
	private static AnnouncementServiceClient sIntance = null;

	/**
	 * Only the first call's key and secret are used; later calls return the existing instance
	 * unchanged.
	 */
	public static final synchronized AnnouncementServiceClient init(final String appKey, final String appSecret) {
		if(sIntance == null) {
			sIntance = new AnnouncementServiceClient(appKey, appSecret);
		}
		return sIntance;
	}

	/**
	 * Throws IllegalArgumentException until init has run once.
	 */
	public static final synchronized AnnouncementServiceClient getInstace() {
		if(sIntance == null) {
			throw new IllegalArgumentException("Call AchievementServiceClient.init(String, String) first.");
			
		}
		return sIntance;
	}

	private AnnouncementServiceClient(final String appKey, final String appSecret) {
		super(appKey, appSecret, SERVICE_VERSION);
	}

	@Override
	public List<Announcement> getAnnouncements(String appID,
			long lastModified) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_ANNOUNCEMENT);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);
		builder.addQuery(QUERY_LAST_MODIFIED, lastModified);

		final String url = builder.build();
		
		JSONArray result = getUrlAsJSONArray(url);
		return parseAnnouncements(result);
	}




}
