// Stand-in server part: the social service under /services/tapler/v1/ (accounts, follows, messages, badges, check-ins).
package com.dormerex.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TaplerHandler extends ServiceHandler {

	private static final int CHECK_IN_CREDITS = 10;

	TaplerHandler(Store store) {
		super(store, 3);
	}

	@Override
	protected Reply answer(Call c) throws JSONException {
		Store.Account owner = store.byToken(c.q("token"));
		long start = c.num("startIndex", 0), count = c.num("resultSize", Long.MAX_VALUE);
		String area = c.path.length > 0 ? c.seg(0) : "";
		if (c.is("GET", 1) && area.equals("badges")) {
			JSONArray result = new JSONArray();
			for (JSONObject badge : store.badges) {
				if (badge.getLong("creationDate") > c.num("lastModified", 0)) {
					result.put(badge);
				}
			}
			return Reply.of(result);
		}
		if (area.equals("apps") && c.path.length == 3) {
			String pname = c.seg(1);
			if (c.is("POST", 3) && c.seg(2).equals("socials")) {
				return Reply.of(store.social(pname, pname));
			}
			if (c.is("POST", 3) && c.seg(2).equals("comments")) {
				if (owner == null) {
					return Reply.status(401);
				}
				post(owner, new JSONObject(c.text()), pname).comment = true;
				return Reply.of(store.award(owner, 0, new ArrayList<Integer>()));
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (Store.Message m : feed(c.num("timeline", 0))) {
				if (pname.equals(m.packageName) && (m.comment || c.seg(2).equals("messages"))) {
					result.add(store.message(m));
				}
			}
			return Reply.of(page(result, start, count));
		}
		if (!area.equals("taplers")) {
			return null;
		}
		if (c.path.length == 1) {
			List<Store.Account> result = new ArrayList<Store.Account>();
			for (Store.Account a : store.accounts.values()) {
				if (c.q("guid") != null ? a.guids.contains(c.q("guid"))
						: a.nickName.toLowerCase(Locale.US).contains(String.valueOf(c.q("query")).toLowerCase(Locale.US))) {
					result.add(a);
				}
			}
			if (c.q("guid") != null) {
				JSONArray profiles = new JSONArray();
				for (Store.Account a : result) {
					profiles.put(store.user(a, a));
				}
				return Reply.of(profiles);
			}
			return Reply.of(page(Store.list(store.users(result, owner)), start, count));
		}
		String name = c.seg(1);
		if (c.is("GET", 2) && name.equals("socials")) {
			Store.Account a = c.q("username") != null ? store.byNick(c.q("username")) : store.accounts.get(c.q("taplerId"));
			return a == null ? null : Reply.of(store.user(a, owner));
		}
		if (c.is("POST", 2) && (name.equals("signup") || name.equals("signin"))) {
			return sign(c, name.equals("signup"));
		}
		if (c.is("POST", 2) && name.equals("signout")) {
			if (owner != null && owner.id.equals(c.q("taplerId"))) {
				store.tokens.remove(c.q("token"));
			}
			return Reply.status(200);
		}
		if (c.is("POST", 2) && name.equals("accountchecks")) {
			boolean exists = "email".equals(c.q("kind")) ? store.byEmail(c.q("email")) != null : store.byNick(c.q("username")) != null;
			return Reply.of(String.valueOf(exists));
		}
		if (c.is("POST", 2) && name.equals("recovery-password")) {
			return store.byEmail(c.q("email")) == null ? null : Reply.status(200);
		}
		Store.Account user = store.accounts.get(name);
		if (user == null) {
			return null;
		}
		String action = c.path.length > 2 ? c.seg(2) : "";
		if (c.method.equals("GET") && (action.equals("followings") || action.equals("followers"))) {
			List<Store.Account> list = store.followers(user);
			if (action.equals("followings")) {
				list = new ArrayList<Store.Account>();
				for (String id : user.following) {
					list.add(store.accounts.get(id));
				}
			}
			return Reply.of(page(Store.list(store.users(list, user)), start, count));
		}
		if (c.method.equals("GET") && action.equals("messages")) {
			List<JSONObject> result = new ArrayList<JSONObject>();
			String kind = c.q("kind");
			for (Store.Message m : feed(c.num("timeline", 0))) {
				boolean own = m.userId.equals(user.id), followed = user.following.contains(m.userId);
				if ("following".equals(kind) ? followed : "all".equals(kind) ? own || followed : own) {
					result.add(store.message(m));
				}
			}
			return Reply.of(page(result, start, count));
		}
		if (c.is("GET", 3) && action.equals("diggs")) {
			Integer digg = store.diggs.get(user.id + "|" + c.q("pname"));
			return Reply.of(Store.obj("type", digg == null ? "None" : digg == 1 ? "Digg" : "Bury",
					"taplerId", Integer.valueOf(user.id), "packageName", c.q("pname")));
		}
		// Everything below changes the user's own data.
		if (owner != user) {
			return Reply.status(401);
		}
		if (c.is("POST", 2)) {
			return profile(c, user);
		}
		if (c.is("POST", 3) && action.equals("followings")) {
			Store.Account friend = store.accounts.get(c.q("followingId"));
			if (friend == null || friend == user) {
				return null;
			}
			if (user.following.add(friend.id)) {
				store.post(user, "Follow", "@" + user.nickName + " follows @" + friend.nickName, null, "@" + friend.nickName);
			}
			return Reply.of(store.award(user, 0, new ArrayList<Integer>()));
		}
		if (c.is("POST", 3) && action.equals("unfollowings")) {
			return user.following.remove(c.q("followingId")) ? Reply.status(200) : null;
		}
		if (c.is("POST", 3) && action.equals("messages")) {
			post(user, new JSONObject(c.text()), null);
			return Reply.of(store.award(user, 0, new ArrayList<Integer>()));
		}
		if (c.is("POST", 3) && action.equals("checkins")) {
			return checkIn(user, c.q("pname"), c.q("appName"));
		}
		if (c.is("POST", 3) && action.equals("diggs")) {
			String pname = c.q("pname");
			String target = pname != null ? pname : "list:" + c.q("listId");
			store.diggs.put(user.id + "|" + target, (int) c.num("diggType", 1));
			return Reply.of(store.social(target, pname));
		}
		return null;
	}

	/** Sign-up and sign-in; each answers the account with a new token. */
	private Reply sign(Call c, boolean up) {
		Store.Account a;
		String guid = c.q("guid"), email = c.q("email"), password = c.q("password");
		if (!"register".equals(c.q("kind"))) {
			a = up ? null : store.accounts.get(c.q("taplerId"));
			if (up && !"true".equals(c.q("createNew"))) {
				for (Store.Account guest : store.accounts.values()) {
					if (a == null && guid != null && guest.guids.contains(guid) && "UnRegistered".equals(guest.type)) {
						a = guest;
					}
				}
			}
			if (a == null && up) {
				a = store.newAccount();
			} else if (a == null || "Registered".equals(a.type)) {
				return Reply.status(401);
			}
		} else if (up) {
			if (email == null || password == null || store.byEmail(email) != null) {
				return Reply.status(409);
			}
			String nickName = c.q("username");
			if (nickName != null && store.byNick(nickName) != null && store.byNick(nickName) != store.accounts.get(c.q("taplerId"))) {
				return Reply.status(409);
			}
			a = store.accounts.get(String.valueOf(c.q("taplerId")));
			if (a == null || "Registered".equals(a.type)) {
				a = store.newAccount();
			}
			a.type = "Registered";
			a.email = email;
			a.password = password;
			a.nickName = nickName != null ? nickName : a.nickName;
			a.gender = c.q("gender") != null ? c.q("gender") : a.gender;
			a.avatarId = (int) c.num("avatar", a.avatarId);
			a.avatar = c.q("avatarUrl") != null && c.q("avatarUrl").startsWith("http") ? c.q("avatarUrl") : a.avatar;
			a.phone = c.q("phone");
			store.post(a, "Register", "@" + a.nickName + " joined", null, "@" + a.nickName);
		} else {
			a = store.byEmail(email);
			if (a == null || !a.password.equals(password)) {
				return Reply.status(401);
			}
		}
		if (guid != null) {
			a.guids.add(guid);
		}
		Reply reply = Reply.of(store.user(a, a));
		reply.token = store.issueToken(a);
		return reply;
	}

	/** A profile change (gender, avatar, phone) or a password change. */
	private Reply profile(Call c, Store.Account user) {
		Reply reply;
		if ("password".equals(c.q("kind"))) {
			if (user.password == null || !user.password.equals(c.q("oldpassword")) || c.q("newpassword") == null) {
				return Reply.status(401);
			}
			user.password = c.q("newpassword");
			reply = Reply.of(store.user(user, user));
			reply.token = store.issueToken(user);
			return reply;
		}
		user.gender = c.q("gender") != null ? c.q("gender") : user.gender;
		user.phone = c.q("phone") != null ? c.q("phone") : user.phone;
		if (c.body.length > 0) {
			String image = user.id + "." + System.currentTimeMillis();
			store.images.put("avatars/" + image + ".png", c.body);
			user.avatar = Store.icon("avatars", image);
		} else if (c.q("avatar") != null) {
			user.avatarId = (int) c.num("avatar", 1);
			user.avatar = null;
		}
		return Reply.of(store.user(user, user));
	}

	/** Records a check-in; credits it and gives the badges whose check-in count it reaches. */
	private Reply checkIn(Store.Account user, String pname, String appName) throws JSONException {
		if (pname == null) {
			return Reply.status(400);
		}
		store.checkIns.add(new String[] { user.id, pname });
		JSONObject app = store.app("packageName", pname);
		String title = appName != null ? appName : app != null ? app.getString("name") : pname;
		store.post(user, "CheckIn", "@" + user.nickName + " checked in at #" + title + "#", pname, "#" + title + "#");
		List<Integer> earned = new ArrayList<Integer>();
		for (JSONObject badge : store.badges) {
			String where = badge.optString("packageName", null);
			int id = badge.getInt("id");
			if ((where == null || where.equals(pname)) && !user.badges.contains(id)
					&& store.checkInCount(user.id, where) >= badge.getInt("checkIns")) {
				user.badges.add(id);
				earned.add(id);
				store.post(user, "GetBadge", "@" + user.nickName + " earned *" + badge.getString("name") + "*", where,
						"*" + badge.getString("name") + "*");
			}
		}
		return Reply.of(store.award(user, CHECK_IN_CREDITS, earned));
	}

	/** A posted message (M-out) as the store keeps it. */
	private Store.Message post(Store.Account user, JSONObject body, String pname) {
		String type = Store.opt(body, "type"), avatar = Store.opt(body, "avatar");
		Store.Message m = store.post(user, type != null ? type : "PostComment", Store.opt(body, "message"),
				pname != null ? pname : Store.opt(body, "packageName"), Store.opt(body, "refer"));
		m.avatar = avatar != null && !avatar.isEmpty() ? avatar : m.avatar;
		return m;
	}

	/** Messages up to the timeline (0: all), newest first. */
	private List<Store.Message> feed(long timeline) {
		List<Store.Message> result = new ArrayList<Store.Message>();
		for (int i = store.messages.size() - 1; i >= 0; i--) {
			if (timeline <= 0 || store.messages.get(i).time <= timeline) {
				result.add(store.messages.get(i));
			}
		}
		return result;
	}
}
