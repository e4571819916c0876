// Stand-in server part: the game services under /api/v1/ (announcements, achievements, leaderboards, storage).
package com.dormerex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameHandler extends ServiceHandler {

	GameHandler(Store store) {
		super(store, 2);
	}

	@Override
	protected Reply answer(Call c) throws JSONException {
		String pname = c.q("pname");
		String taplerId = c.q("taplerId");
		Store.Account owner = store.byToken(c.q("token"));
		String area = c.path.length > 0 ? c.seg(0) : "";
		if (c.is("GET", 1) && area.equals("announcements")) {
			List<JSONObject> items = store.seeded("announcements", pname);
			for (int i = 0; i < items.size(); i++) {
				items.get(i).put("imageUrl", Store.icon("announcements", pname + "." + i));
			}
			return Reply.of(since(items, c.num("lastModified", 0)));
		}
		if (c.path.length == 1 && area.equals("achievements")) {
			if (taplerId == null) {
				List<JSONObject> items = store.seeded("achievements", pname);
				for (JSONObject item : items) {
					item.put("icon", Store.icon("achievements", item.getString("achievementId")));
				}
				return Reply.of(since(items, c.num("lastModified", 0)));
			}
			Map<String, Long> earned = store.earned.get(taplerId + "|" + pname);
			if (earned == null) {
				store.earned.put(taplerId + "|" + pname, earned = new HashMap<String, Long>());
			}
			if (c.method.equals("GET")) {
				JSONArray result = new JSONArray();
				for (Map.Entry<String, Long> e : earned.entrySet()) {
					result.put(Store.obj("achievementId", e.getKey(), "timestamp", e.getValue()));
				}
				return Reply.of(result);
			}
			if (owner == null || !owner.id.equals(taplerId)) {
				return Reply.status(401);
			}
			JSONArray unlocked = new JSONArray(c.text());
			for (int i = 0; i < unlocked.length(); i++) {
				String id = unlocked.getJSONObject(i).getString("achievementId");
				for (JSONObject known : store.seeded("achievements", pname)) {
					if (known.getString("achievementId").equals(id) && !earned.containsKey(id)) {
						earned.put(id, unlocked.getJSONObject(i).optLong("timestamp", System.currentTimeMillis()));
					}
				}
			}
			return Reply.status(200);
		}
		if (area.equals("leaderboards")) {
			if (c.is("GET", 1)) {
				return Reply.of(new JSONArray(store.seeded("leaderboards", pname)));
			}
			JSONObject board = store.leaderboard(c.seg(1));
			if (board == null) {
				return null;
			}
			if (c.is("POST", 3) && c.seg(2).equals("highscores")) {
				if (owner == null || !owner.id.equals(taplerId)) {
					return Reply.status(401);
				}
				JSONObject item = new JSONObject(c.text());
				store.submit(owner, c.seg(1), item.getLong("score"), Store.opt(item, "location"));
				return Reply.status(200);
			}
			if (c.is("GET", 2)) {
				Store.Account viewer = taplerId != null ? store.accounts.get(taplerId) : owner;
				List<Store.Score> ranking = ranking(board, c.q("sortFilter"), viewer);
				JSONArray items = new JSONArray();
				for (int i = 0; i < ranking.size(); i++) {
					Store.Score s = ranking.get(i);
					JSONObject item = Store.obj("tapler", store.tapler(store.accounts.get(s.userId)), "score", s.value,
							"rank", i + 1, "location", s.location);
					if (taplerId != null && s.userId.equals(taplerId)) {
						return Reply.of(item);
					}
					if (i >= c.num("startIndex", 0) && items.length() < c.num("resultSize", Long.MAX_VALUE)) {
						items.put(item);
					}
				}
				return taplerId != null ? null : Reply.of(items);
			}
		}
		if (c.path.length == 1 && area.equals("storage")) {
			if (owner == null || !owner.id.equals(taplerId)) {
				return Reply.status(401);
			}
			if (c.method.equals("POST")) {
				store.saved.put(taplerId + "|" + pname, c.body);
				return Reply.status(200);
			}
			byte[] data = store.saved.get(taplerId + "|" + pname);
			return Reply.bytes(data == null ? new byte[0] : data, "application/octet-stream");
		}
		return null;
	}

	private static JSONArray since(List<JSONObject> items, long lastModified) {
		JSONArray result = new JSONArray();
		for (JSONObject item : items) {
			if (item.optLong("lastModified") > lastModified) {
				result.put(item);
			}
		}
		return result;
	}

	/** The board's best scores in its sort order: everybody's, the viewer's and followed users', or the viewer's region's. */
	private List<Store.Score> ranking(JSONObject board, String filter, final Store.Account viewer) throws JSONException {
		List<Store.Score> result = new ArrayList<Store.Score>();
		Map<String, Store.Score> all = store.scores.get(board.getString("leaderboardId"));
		for (Store.Score s : all == null ? Collections.<Store.Score>emptyList() : all.values()) {
			if ("FriendlyOnly".equals(filter) ? viewer != null && (viewer.id.equals(s.userId) || viewer.following.contains(s.userId))
					: !"Region".equals(filter) || viewer != null && viewer.location != null && viewer.location.equals(s.location)) {
				result.add(s);
			}
		}
		final int order = "ASC".equals(board.getString("sortOrder")) ? 1 : -1;
		Collections.sort(result, (a, b) -> a.value != b.value ? Long.compare(a.value, b.value) * order : Long.compare(a.time, b.time));
		return result;
	}
}
