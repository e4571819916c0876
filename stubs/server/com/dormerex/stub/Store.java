// Stand-in server part: what the stand-in remembers in memory, seeded from stubs/server/seed.json.
package com.dormerex.stub;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Store {

	static final class Account {
		String id, nickName, email, password, phone, avatar, location;
		String type = "UnRegistered", gender = "Unknown";
		int avatarId = 1, credits;
		final Set<String> guids = new LinkedHashSet<String>();
		final List<Integer> badges = new ArrayList<Integer>();
		final Set<String> following = new LinkedHashSet<String>();
	}

	static final class Score {
		final String userId;
		long value, time;
		String location;

		Score(String userId) {
			this.userId = userId;
		}
	}

	static final class Message {
		int id;
		String userId, packageName, type, text, refer, avatar, icon;
		long time;
		boolean comment;
	}

	final JSONObject seed;
	final List<JSONObject> apps, badges;
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, String> tokens = new HashMap<String, String>();
	/** Leaderboard id → user id → that user's best score. */
	final Map<String, Map<String, Score>> scores = new HashMap<String, Map<String, Score>>();
	/** user id|package → achievement id → when it was earned. */
	final Map<String, Map<String, Long>> earned = new HashMap<String, Map<String, Long>>();
	/** user id|package → saved game data. */
	final Map<String, byte[]> saved = new HashMap<String, byte[]>();
	final List<Message> messages = new ArrayList<Message>();
	/** One {user id, package} a check-in. */
	final List<String[]> checkIns = new ArrayList<String[]>();
	/** user id|target → 1 dig, 2 bury. */
	final Map<String, Integer> diggs = new HashMap<String, Integer>();
	/** Uploaded images by their path under /images/. */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Report kind → the reports received. */
	final Map<String, List<byte[]>> reports = new HashMap<String, List<byte[]>>();
	private int mNextUserId = 101;
	private int mNextMessageId = 1;

	Store() {
		try {
			seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
			apps = list(seed.getJSONArray("apps"));
			for (JSONObject app : apps) {
				app.put("icon", icon("apps", app.getString("packageName")));
			}
			badges = list(seed.getJSONArray("badges"));
			for (JSONObject badge : badges) {
				badge.put("icon", icon("badges", badge.getInt("id")));
			}
			for (JSONObject player : list(seed.getJSONArray("players"))) {
				Account a = newAccount();
				a.nickName = player.getString("nickName");
				a.email = player.getString("email");
				a.password = player.getString("password");
				a.gender = player.getString("gender");
				a.location = player.getString("location");
				a.credits = player.getInt("credits");
				a.type = "Registered";
				a.avatar = icon("avatars", a.id);
				JSONObject best = player.getJSONObject("scores");
				for (Iterator<String> it = best.keys(); it.hasNext();) {
					String board = it.next();
					submit(a, board, best.getLong(board), a.location);
				}
				JSONArray follows = player.optJSONArray("following");
				for (int i = 0; follows != null && i < follows.length(); i++) {
					a.following.add(byNick(follows.getString(i)).id);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubs/server/seed.json could not be read", e);
		}
		mNextUserId = 1001;
	}

	static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			result.add(array.getJSONObject(i));
		}
		return result;
	}

	/** A JSON object of name/value pairs; pairs with a null value are left out. */
	static JSONObject obj(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				map.put((String) pairs[i], pairs[i + 1]);
			}
		}
		return new JSONObject(map);
	}

	/** A string member; absent and JSON null are both null. */
	static String opt(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	static String icon(String kind, Object name) {
		return StubServer.URL + "/images/" + kind + "/" + name + ".png";
	}

	/** The seed's list for one package under key ("leaderboards", "achievements", "announcements"). */
	List<JSONObject> seeded(String key, String packageName) throws JSONException {
		return list(seed.getJSONObject(key).optJSONArray(String.valueOf(packageName)));
	}

	JSONObject leaderboard(String id) throws JSONException {
		JSONObject all = seed.getJSONObject("leaderboards");
		for (Iterator<String> it = all.keys(); it.hasNext();) {
			for (JSONObject board : list(all.getJSONArray(it.next()))) {
				if (board.getString("leaderboardId").equals(id)) {
					return board;
				}
			}
		}
		return null;
	}

	JSONObject app(String key, String value) {
		for (JSONObject app : apps) {
			if (app.optString(key).equalsIgnoreCase(value)) {
				return app;
			}
		}
		return null;
	}

	Account newAccount() {
		Account a = new Account();
		a.id = String.valueOf(mNextUserId++);
		a.nickName = "Guest" + a.id;
		accounts.put(a.id, a);
		return a;
	}

	String issueToken(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.id);
		return token;
	}

	Account byToken(String token) {
		return token == null ? null : accounts.get(tokens.get(token));
	}

	Account byNick(String nickName) {
		for (Account a : accounts.values()) {
			if (a.nickName.equalsIgnoreCase(nickName)) {
				return a;
			}
		}
		return null;
	}

	Account byEmail(String email) {
		for (Account a : accounts.values()) {
			if (a.email != null && a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	List<Account> followers(Account a) {
		List<Account> result = new ArrayList<Account>();
		for (Account other : accounts.values()) {
			if (other.following.contains(a.id)) {
				result.add(other);
			}
		}
		return result;
	}

	/** Keeps a score as the user's best when it beats the stored one in the board's sort order. */
	boolean submit(Account a, String boardId, long value, String location) throws JSONException {
		JSONObject board = leaderboard(boardId);
		if (board == null) {
			return false;
		}
		Map<String, Score> boardScores = scores.get(boardId);
		if (boardScores == null) {
			scores.put(boardId, boardScores = new HashMap<String, Score>());
		}
		Score best = boardScores.get(a.id);
		int order = "ASC".equals(board.getString("sortOrder")) ? -1 : 1;
		if (best == null || Long.compare(value, best.value) * order > 0 || "NONE".equals(board.getString("sortOrder"))) {
			best = new Score(a.id);
			best.value = value;
			best.time = System.currentTimeMillis();
			best.location = location;
			boardScores.put(a.id, best);
		}
		a.location = location;
		return true;
	}

	/** The tapler part of a user: who it is. */
	JSONObject tapler(Account a) {
		return obj("userId", a.id, "nickName", a.nickName, "avatarId", a.avatarId, "avatar", a.avatar,
				"gender", a.gender, "type", a.type);
	}

	/** A user as the viewer sees it; e-mail and device ids only to the user itself. */
	JSONObject user(Account a, Account viewer) {
		Message latest = null;
		for (Message m : messages) {
			if (m.userId.equals(a.id)) {
				latest = m;
			}
		}
		boolean self = a == viewer;
		return obj("tapler", tapler(a), "credits", a.credits, "email", self ? a.email : null,
				"followingCount", a.following.size(), "followerCount", followers(a).size(),
				"badges", new JSONArray(a.badges), "phone", self ? a.phone : null,
				"isFollowing", viewer != null && viewer.following.contains(a.id),
				"latestMessage", latest == null ? null : latest.text,
				"latestMessageTimestamp", latest == null ? null : latest.time,
				"guids", self ? new JSONArray(a.guids) : null);
	}

	JSONArray users(Collection<Account> list, Account viewer) {
		JSONArray result = new JSONArray();
		for (Account a : list) {
			result.put(user(a, viewer));
		}
		return result;
	}

	Message post(Account a, String type, String text, String packageName, String refer) {
		Message m = new Message();
		m.id = mNextMessageId++;
		m.userId = a.id;
		m.type = type;
		m.text = text;
		m.packageName = packageName;
		m.refer = refer;
		m.avatar = a.avatar;
		m.icon = String.valueOf(a.avatarId);
		m.time = System.currentTimeMillis();
		messages.add(m);
		return m;
	}

	JSONObject message(Message m) {
		return obj("id", m.id, "message", m.text, "refer", m.refer, "packageName", m.packageName, "timestamp", m.time,
				"type", m.type, "taplerId", m.userId, "creator", accounts.get(m.userId).nickName,
				"avatar", m.avatar, "icon", m.icon);
	}

	/** Credits a user and tells what was given. */
	JSONObject award(Account a, int credits, List<Integer> newBadges) {
		a.credits += credits;
		return obj("userId", a.id, "credits", credits, "badges", new JSONArray(newBadges));
	}

	/** Who checked in at the app most often (first to reach that count wins a tie). */
	Account mayor(String packageName) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		String best = null;
		for (String[] checkIn : checkIns) {
			if (checkIn[1].equals(packageName)) {
				int count = counts.containsKey(checkIn[0]) ? counts.get(checkIn[0]) + 1 : 1;
				counts.put(checkIn[0], count);
				if (best == null || count > counts.get(best)) {
					best = checkIn[0];
				}
			}
		}
		return best == null ? null : accounts.get(best);
	}

	int checkInCount(String userId, String packageName) {
		int count = 0;
		for (String[] checkIn : checkIns) {
			if ((userId == null || checkIn[0].equals(userId)) && (packageName == null || checkIn[1].equals(packageName))) {
				count++;
			}
		}
		return count;
	}

	/** Digs, buries, check-ins and mayor of an app or app list ("pname" or "list:" + id). */
	JSONObject social(String target, String packageName) {
		int digs = 0, buries = 0;
		for (Map.Entry<String, Integer> digg : diggs.entrySet()) {
			if (digg.getKey().endsWith("|" + target)) {
				if (digg.getValue() == 1) {
					digs++;
				} else {
					buries++;
				}
			}
		}
		Account mayor = packageName == null ? null : mayor(packageName);
		return obj("digs", digs, "buries", buries,
				"checkInCount", packageName == null ? 0 : checkInCount(null, packageName),
				"mayor", mayor == null ? null : user(mayor, null));
	}
}
