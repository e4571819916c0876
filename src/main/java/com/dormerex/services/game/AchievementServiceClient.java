/*
 * Talks to the achievements endpoint and converts between JSON and the achievement model types.
 * Reads go through getUrlAsJSONArray and the parse methods, which drop elements that are not
 * objects. The write path serializes TaplerAchievement lists with a JSONStringer and posts them.
 * All three requests share the achievements path and the app query; the per-user calls add the
 * user's id, and the update also adds the owner's auth token before the URL is built. The client
 * is a singleton that must be set up with init before getInstace is used.
 */
package com.dormerex.services.game;

import com.dormerex.model.Achievement;
import com.dormerex.model.TaplerAchievement;
import com.dormerex.model.TaplerOwner;
import com.dormerex.model.TaplerUser;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;
import com.dormerex.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AchievementServiceClient extends MoboTapWebServiceClient implements
		AchievementService {

	protected static final String QUERY_TAPLER_ID = "taplerId";

	protected static final String QUERY_LAST_MODIFIED = "lastModified";
	
	
	protected static final String PROP_TIMESTAMP = "timestamp";
	protected static final String PROP_LAST_MODIFIED = "lastModified";
	protected static final String PROP_POINTS = "points";
	protected static final String PROP_DESCRIPTION = "description";
	protected static final String PROP_TITLE = "title";
	protected static final String PROP_ICON = "icon";
	protected static final String PROP_CREATION_DATE = "creationDate";
	protected static final String PROP_ACHIEVEMENT_ID = "achievementId";
	
	/**
	 * A null input gives null; otherwise each element that is a JSON object becomes one
	 * Achievement, in array order.
	 */
	protected static ArrayList<Achievement> parseAchievements(final JSONArray json) {
		if(json == null) {
			return null;
		}
		ArrayList<Achievement> result = new ArrayList<Achievement>();
		final int len = json.length();
		for(int i = 0 ; i < len ; i++) {
			final JSONObject o = json.optJSONObject(i);
			final Achievement achievement = parseAchievement(o);
			if(achievement != null) {
				result.add(achievement);
			}
		}
		return result;
	}
	
	protected static final Achievement parseAchievement(final JSONObject json) {
		if(json == null) {
			return null;
		}

		Achievement result = new Achievement();
		result.setAchievementId(StringUtil.optString(json, PROP_ACHIEVEMENT_ID));
		result.setTitle(StringUtil.optString(json, PROP_TITLE));
		result.setDescription(StringUtil.optString(json, PROP_DESCRIPTION));
		// Missing numeric fields read as 0, because optInt and optLong default to 0.
		result.setPoints(json.optInt(PROP_POINTS));
		result.setIconUrl(StringUtil.optString(json, PROP_ICON));
		result.setCreationDate(json.optLong(PROP_CREATION_DATE));
		result.setLastModified(json.optLong(PROP_LAST_MODIFIED));
		return result;
	}
	
	protected static ArrayList<TaplerAchievement> parseTaplerAchievements(final JSONArray json) {
		if(json == null) {
			return null;
		}
		ArrayList<TaplerAchievement> result = new ArrayList<TaplerAchievement>();
		final int len = json.length();
		for(int i = 0 ; i < len ; i++) {
			final JSONObject o = json.optJSONObject(i);
			final TaplerAchievement achievement = parseTaplerAchievement(o);
			if(achievement != null) {
				result.add(achievement);
			}
		}
		return result;
	}
	
	/**
	 * Only achievementId and timestamp are read, and these are the same two keys
	 * serializeTaplerAchievement writes, so a parsed item round-trips.
	 */
	protected static final TaplerAchievement parseTaplerAchievement(final JSONObject json) {
		if(json == null) {
			return null;
		}

		TaplerAchievement result = new TaplerAchievement();
		result.setAchievementId(StringUtil.optString(json, PROP_ACHIEVEMENT_ID));
		result.setTimestamp(json.optLong(PROP_TIMESTAMP));
		return result;
	}

	protected static final String serializeTaplerAchievements(final List<TaplerAchievement> achievements) {
		return serializeTaplerAchievements(null, achievements);
	}

	protected static final String serializeTaplerAchievement(final TaplerAchievement achievement) {
		return serializeTaplerAchievement(null, achievement);
	}
	
	/**
	 * Writes one JSON array into the given stringer, or into a new one when it is null. For each
	 * item it calls serializeTaplerAchievement with that same stringer. The per-item return values
	 * are ignored because the items are already written into the shared stringer. A JSONException
	 * from any step makes the whole result null. For two items the output is an array of two
	 * objects, each holding achievementId and timestamp.
	 */
	protected static final String serializeTaplerAchievements(final JSONStringer json, final List<TaplerAchievement> achievements) {
		if(achievements == null) {
			return null;
		}
		try {
			JSONStringer result = json == null ? new JSONStringer() : json;
			result.array();
			{
				for(TaplerAchievement achievement : achievements) {
					serializeTaplerAchievement(result, achievement);				
				}
			}
			result.endArray();
			return result.toString();
		} catch (JSONException e) {
		}
		return null;
	}

	/**
	 * The object must be opened and closed around the two properties, because JSONStringer throws
	 * JSONException on misnested calls. Here that exception turns into a null return.
	 */
	protected static final String serializeTaplerAchievement(final JSONStringer json, final TaplerAchievement achievement) {
		if(achievement == null) {
			return null;
		}
		try {
			JSONStringer result = json == null ? new JSONStringer() : json;
			result.object();
			{
				addProperty(result, PROP_ACHIEVEMENT_ID, achievement.getAchievementId());
				addProperty(result, PROP_TIMESTAMP, achievement.getTimestamp());				
			}
			result.endObject();
			return result.toString();
		} catch (JSONException e) {
		}
		return null;
	}
	
	private static AchievementServiceClient sIntance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the key and secret of
	 * the first call stick.
	 */
	public static final synchronized AchievementServiceClient init(final String appKey, final String appSecret) {
		if(sIntance == null) {
			sIntance = new AchievementServiceClient(appKey, appSecret);
		}
		return sIntance;
	}

	/**
	 * Throws IllegalArgumentException when called before init.
	 */
	public static final synchronized AchievementServiceClient getInstace() {
		if(sIntance == null) {
			throw new IllegalArgumentException("Call AchievementServiceClient.init(String, String) first.");
			
		}
		return sIntance;
	}

	private AchievementServiceClient(final String appKey, final String appSecret) {
		super(appKey, appSecret, SERVICE_VERSION);
	}

	@Override
	public List<Achievement> getAchievements(String appID,
			long lastModified) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_ACHIEVEMENT);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);
		builder.addQuery(QUERY_LAST_MODIFIED, lastModified);

		final String url = builder.build();
		
		JSONArray result = getUrlAsJSONArray(url);
		return parseAchievements(result);
	}

	@Override
	public List<TaplerAchievement> getUserAchievements(String appID,
			TaplerUser user) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_ACHIEVEMENT);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);
		// Dereferences user, so user must not be null.
		builder.addQuery(QUERY_TAPLER_ID, user.getUserId());

		final String url = builder.build();
		
		JSONArray result = getUrlAsJSONArray(url);
		return parseTaplerAchievements(result);
	}

	@Override
	public boolean updateUserAchievements(String appID, TaplerOwner owner,
			List<TaplerAchievement> achievements) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_ACHIEVEMENT);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		// The auth token is added only for the owner's update, not for the two read calls above.
		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		final String url = builder.build();
		
		// A null achievements list serializes to null, and that null is passed to postContent as
		// the body. The boolean result comes straight from postContent.
		final String content = serializeTaplerAchievements(achievements);
		return postContent(url, content);
	}


}
