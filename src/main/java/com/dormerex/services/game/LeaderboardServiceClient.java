/*
 * Talks to the leaderboards endpoint and maps its JSON to GameLeaderboard and GameRankingItem.
 * Read calls build a URL under the leaderboards path, fetch it with the inherited JSON helpers and
 * run the matching parse method. submitScore builds a GameRankingItem, serializes it with
 * serializeRankingItem and posts it to the leaderboard's highscores sub-path. Ranking entries nest
 * the user as a JSON object, which TaplerMiniServiceClient parses and writes. The singleton must
 * be created with init before getInstace is called.
 */
package com.dormerex.services.game;

import com.dormerex.model.GameLeaderboard;
import com.dormerex.model.GameRankingItem;
import com.dormerex.model.SortOrder;
import com.dormerex.model.TaplerOwner;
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

public class LeaderboardServiceClient extends MoboTapWebServiceClient
		implements LeaderboardService {

	protected static final String QUERY_SORT_FILTER = "sortFilter";

	protected static final String QUERY_KIND = "kind";

	protected static final String QUERY_TAPLER_ID = "taplerId";

	protected static final String PROP_LOCATION = "location";
	protected static final String PROP_SCORE = "score";
	protected static final String PROP_TAPLER = "tapler";
	protected static final String PROP_RANK = "rank";
	protected static final String PROP_CUSTOM_RANK = "customRank";
	
	protected static final String PROP_LEADERBOARD_ID = "leaderboardId";
	protected static final String PROP_START_VERSION = "startVersion";
	protected static final String PROP_END_VERSION = "endVersion";

	/**
	 * Returns null for a null array. Elements that are not objects are skipped, so the list can be
	 * shorter than the array.
	 */
	protected static ArrayList<GameLeaderboard> parseLeaderboards(final JSONArray json) {
		if(json == null) {
			return null;
		}
		ArrayList<GameLeaderboard> result = new ArrayList<GameLeaderboard>();
		final int len = json.length();
		for(int i = 0 ; i < len ; i++) {
			final JSONObject o = json.optJSONObject(i);
			final GameLeaderboard item = parseLeaderboard(o);
			if(item != null) {
				result.add(item);
			}
		}
		return result;
	}
	
	protected static final GameLeaderboard parseLeaderboard(final JSONObject json) {
		if(json == null) {
			return null;
		}

		GameLeaderboard result = new GameLeaderboard();
		result.setLeaderboardId(StringUtil.optString(json, PROP_LEADERBOARD_ID));
		result.setDisplayText(StringUtil.optString(json, PROP_DISPLAY_TEXT));
		// The sort order string is handed to SortOrder.parse. The numeric versions default to 0
		// and the active flag to false when they are absent.
		result.setSortOrder(SortOrder.parse(StringUtil.optString(json, PROP_SORT_ORDER)));
		result.setStartVersion(json.optInt(PROP_START_VERSION));
		result.setEndVersion(json.optInt(PROP_END_VERSION));
		result.setActivie(json.optBoolean(PROP_IS_ACTIVE));
		
		return result;
	}
	
	protected static ArrayList<GameRankingItem> parseRankingItems(final JSONArray json) {
		if(json == null) {
			return null;
		}
		ArrayList<GameRankingItem> result = new ArrayList<GameRankingItem>();
		final int len = json.length();
		for(int i = 0 ; i < len ; i++) {
			final JSONObject o = json.optJSONObject(i);
			final GameRankingItem item = parseRankingItem(o);
			if(item != null) {
				result.add(item);
			}
		}
		return result;
	}
	
	protected static final GameRankingItem parseRankingItem(final JSONObject json) {
		if(json == null) {
			return null;
		}

		GameRankingItem result = new GameRankingItem();
		// The tapler entry is read with optJSONObject, so a missing or non-object value passes
		// null to parseTaplerUser.
		result.setUser(TaplerMiniServiceClient.parseTaplerUser(json.optJSONObject(PROP_TAPLER)));
		result.setScore(json.optLong(PROP_SCORE));
		result.setRank(json.optInt(PROP_RANK));
		result.setCustomRank(StringUtil.optString(json, PROP_CUSTOM_RANK));
		result.setLocation(StringUtil.optString(json, PROP_LOCATION));
		return result;
	}

	protected static final String serializeRankingItem(final GameRankingItem item) {
		return serializeRankingItem(null, item);
	}

	/**
	 * Writes one object into the given stringer, or into a fresh one. The user is first serialized
	 * to a string by TaplerMiniServiceClient and then parsed back into a JSONObject, so it is
	 * nested as an object rather than as a quoted string. A JSONException from that parse or from
	 * the stringer makes the method return null.
	 */
	protected static final String serializeRankingItem(final JSONStringer json, final GameRankingItem item) {
		if(item == null) {
			return null;
		}
		try {
			JSONStringer result = json == null ? new JSONStringer() : json;
			result.object();
			{
				addProperty(result, PROP_TAPLER, 
						new JSONObject(TaplerMiniServiceClient.serializeTaplerUser(item.getUser())));
				addProperty(result, PROP_SCORE, item.getScore());
				addProperty(result, PROP_LOCATION, item.getLocation());
				addProperty(result, PROP_RANK, item.getRank());
				addProperty(result, PROP_CUSTOM_RANK, item.getCustomRank());
			}
			result.endObject();
			return result.toString();
		} catch (JSONException e) {
		}
		return null;
	}
	
	private static LeaderboardServiceClient sIntance = null;

	/**
	 * Only the first call constructs the client; later calls ignore their key and secret and
	 * return that instance.
	 */
	public static final synchronized LeaderboardServiceClient init(final String appKey, final String appSecret) {
		if(sIntance == null) {
			sIntance = new LeaderboardServiceClient(appKey, appSecret);
		}
		return sIntance;
	}

	/**
	 * Throws IllegalArgumentException until init has been called.
	 */
	public static final synchronized LeaderboardServiceClient getInstace() {
		if(sIntance == null) {
			throw new IllegalArgumentException("Call LeaderboardServiceClient.init(String, String) first.");
			
		}
		return sIntance;
	}

	private LeaderboardServiceClient(final String appKey, final String appSecret) {
		super(appKey, appSecret, SERVICE_VERSION);
	}

	@Override
	public List<GameLeaderboard> getLeaderboards(String appID) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_LEADERBOARDS);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);

		String url = builder.build();
		
		JSONArray result = getUrlAsJSONArray(url);
		return parseLeaderboards(result);
	}

	@Override
	public GameRankingItem getUserRank(TaplerOwner owner, String leaderboardId,
			String kind) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_LEADERBOARDS);
		// The leaderboard id is appended as its own path segment after the leaderboards segment.
		builder.appendPath(leaderboardId);
		// The kind query is always LEADER_TYPE_HIGHSCORE ("highscore"); the caller's kind argument
		// is sent as sortFilter instead.
		builder.addQuery(QUERY_KIND, LEADER_TYPE_HIGHSCORE);
		builder.addQuery(QUERY_SORT_FILTER, kind);
		// Unlike getRankings, this call puts the owner's id in taplerId as well as passing the
		// auth token.
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		String url = builder.build();

		// The reply is a single JSON object, so the result is one item, or null when the fetch
		// yields null.
		JSONObject result = getUrlAsJSONObject(url);
		return parseRankingItem(result);
	}

	@Override
	public List<GameRankingItem> getRankings(TaplerOwner owner,
			String leaderboardId, String kind, int start, int count) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_LEADERBOARDS);
		builder.appendPath(leaderboardId);
		builder.addQuery(QUERY_KIND, LEADER_TYPE_HIGHSCORE);
		builder.addQuery(QUERY_SORT_FILTER, kind);
		// start and count are added as paging queries by the inherited
		// appendResultSizePagingQueries.
		appendResultSizePagingQueries(builder, start, count);
		
		// The auth token goes on last, after the paging queries.
		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		String url = builder.build();

		JSONArray result = getUrlAsJSONArray(url);
		return parseRankingItems(result);
	}

	@Override
	public boolean submitScore(TaplerOwner owner, String leaderboardId,
			long score, String location) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_LEADERBOARDS);
		builder.appendPath(leaderboardId);
		// The path order is leaderboards, then the id, then highscores.
		builder.appendPath(API_PATH_SUBMIT);
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		final String url = builder.build();

		// Only score, user and location are set before serializing. rank and customRank keep
		// whatever values a new GameRankingItem starts with.
		GameRankingItem item = new GameRankingItem();
		item.setScore(score);
		item.setUser(owner);
		item.setLocation(location);
		final String content = serializeRankingItem(item);
		return postContent(url, content);
	}


}
