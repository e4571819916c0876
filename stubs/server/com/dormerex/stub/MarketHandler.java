// Stand-in server part: the market service under /services/market/v1/ (app details, lists, search, reports).
package com.dormerex.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MarketHandler extends ServiceHandler {

	MarketHandler(Store store) {
		super(store, 3);
	}

	@Override
	protected Reply answer(Call c) throws JSONException {
		String area = c.path.length > 0 ? c.seg(0) : "";
		long start = c.num("startIndex", 0), count = c.num("count", Long.MAX_VALUE);
		if (c.is("GET", 1) && area.equals("details")) {
			JSONObject app = c.q("name") != null ? store.app("name", c.q("name")) : store.app("packageName", c.q("pname"));
			if (app == null) {
				return null;
			}
			return Reply.of(c.q("full") == null ? extend(app) : Store.obj("app", app(app), "extend", extend(app)));
		}
		if (c.is("GET", 1) && area.equals("categories")) {
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject category : Store.list(store.seed.getJSONArray("categories"))) {
				if (c.q("type") == null || category.getString("type").equalsIgnoreCase(c.q("type"))) {
					category.put("categoryIcon", Store.icon("categories", category.getString("categoryId")));
					result.add(category);
				}
			}
			return Reply.of(new JSONArray(result));
		}
		if (c.is("GET", 1) && area.equals("apps")) {
			if (c.q("listId") != null) {
				JSONObject suite = suite(c.num("listId", 0));
				return suite == null ? null : Reply.of(suite.getJSONArray("apps"));
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			JSONObject related = c.q("pname") == null ? null : store.app("packageName", c.q("pname"));
			for (JSONObject app : store.apps) {
				boolean match;
				if (c.q("tag") != null) {
					match = (',' + app.optString("tags") + ',').contains(',' + c.q("tag") + ',');
				} else if (c.q("pname") != null) {
					match = related != null && app != related && app.getString("category").equals(related.getString("category"));
				} else {
					match = (c.q("type") == null || app.getString("type").equalsIgnoreCase(c.q("type")))
							&& (c.q("category") == null || app.getString("category").equals(c.q("category")));
				}
				if (match) {
					result.add(app(app));
				}
			}
			sort(result, c.q("sortOrder"));
			return Reply.of(page(result, start, count));
		}
		if (c.is("GET", 1) && area.equals("applist")) {
			if (c.q("listId") != null) {
				return Reply.of(suite(c.num("listId", 0)));
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject suite : Store.list(store.seed.getJSONArray("suites"))) {
				if (c.q("type") == null || suite.getString("type").equals(c.q("type"))) {
					result.add(suite(suite.getLong("id")));
				}
			}
			return Reply.of(page(result, start, count));
		}
		if (c.is("GET", 1) && area.equals("tops")) {
			if ("users".equals(c.q("type"))) {
				List<Store.Account> users = new ArrayList<Store.Account>(store.accounts.values());
				Collections.sort(users, (a, b) -> b.credits - a.credits);
				return Reply.of(page(Store.list(store.users(users, null)), start, count));
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject app : store.apps) {
				result.add(app(app));
			}
			final String key = c.q("type") == null ? "heat" : c.q("type").replaceAll("s$", "") + "Count";
			Collections.sort(result, (a, b) -> Long.compare(b.optLong(key), a.optLong(key)));
			return Reply.of(page(result, start, count));
		}
		if (c.is("GET", 1) && area.equals("search")) {
			String query = String.valueOf(c.q("query")).toLowerCase(Locale.US);
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject app : store.apps) {
				String text = app.getString("name") + ' ' + app.optString("description") + ' ' + app.optString("tags");
				if (text.toLowerCase(Locale.US).contains(query)) {
					result.add(app(app));
				}
			}
			return Reply.of(page(result, start, count));
		}
		if (c.is("POST", 1) && (area.equals("scan") || area.equals("genius"))) {
			JSONArray installed = new JSONArray(c.text());
			List<String> packages = new ArrayList<String>(), categories = new ArrayList<String>();
			for (int i = 0; i < installed.length(); i++) {
				packages.add(installed.getString(i));
				JSONObject app = store.app("packageName", installed.getString(i));
				if (app != null) {
					categories.add(app.getString("category"));
				}
			}
			List<JSONObject> result = new ArrayList<JSONObject>();
			for (JSONObject app : store.apps) {
				boolean known = packages.contains(app.getString("packageName"));
				if (area.equals("scan") ? known : !known && categories.contains(app.getString("category"))) {
					result.add(app(app));
				}
			}
			sort(result, "hottest");
			return Reply.of(new JSONArray(result));
		}
		if (c.is("POST", 2) && area.equals("report")) {
			if (c.body.length == 0) {
				return Reply.status(400);
			}
			List<byte[]> received = store.reports.get(c.seg(1));
			if (received == null) {
				store.reports.put(c.seg(1), received = new ArrayList<byte[]>());
			}
			received.add(c.body);
			return Reply.status(200);
		}
		return null;
	}

	/** A market app with its social counters. */
	private JSONObject app(JSONObject app) throws JSONException {
		String pname = app.getString("packageName");
		JSONObject result = new JSONObject(app.toString());
		JSONObject social = store.social(pname, pname);
		result.put("digs", social.getInt("digs")).put("buries", social.getInt("buries"));
		return result.put("checkInCount", social.getInt("checkInCount"));
	}

	/** An app's extended details: publisher, counters, mayor, related apps, comments and messages. */
	private JSONObject extend(JSONObject app) throws JSONException {
		String pname = app.getString("packageName");
		JSONObject result = app(app);
		JSONObject social = store.social(pname, pname);
		result.put("canDig", true).put("mayor", social.opt("mayor"));
		JSONArray related = new JSONArray(), news = new JSONArray(), messages = new JSONArray();
		for (JSONObject other : store.apps) {
			if (other != app && other.getString("category").equals(app.getString("category"))) {
				related.put(app(other));
			}
		}
		for (int i = store.messages.size() - 1; i >= 0; i--) {
			Store.Message m = store.messages.get(i);
			if (pname.equals(m.packageName)) {
				(m.comment ? news : messages).put(store.message(m));
			}
		}
		return result.put("relatedApps", related).put("news", news).put("messages", messages);
	}

	private JSONObject suite(long id) throws JSONException {
		for (JSONObject suite : Store.list(store.seed.getJSONArray("suites"))) {
			if (suite.getLong("id") == id) {
				JSONObject result = new JSONObject(suite.toString());
				JSONArray apps = new JSONArray();
				for (int i = 0; i < suite.getJSONArray("apps").length(); i++) {
					apps.put(app(store.app("packageName", suite.getJSONArray("apps").getString(i))));
				}
				JSONObject social = store.social("list:" + id, null);
				result.put("icon", Store.icon("applists", id)).put("apps", apps);
				return result.put("digs", social.getInt("digs")).put("buries", social.getInt("buries"));
			}
		}
		return null;
	}

	/** Orders apps as the list type asks: hottest by heat, popular by installs, featured by rating, else by name. */
	private static void sort(List<JSONObject> apps, String order) {
		final String key = "hottest".equals(order) ? "heat" : "popular".equals(order) ? "installCount"
				: "featured".equals(order) ? "rating" : null;
		Collections.sort(apps, key == null ? Comparator.comparing((JSONObject a) -> a.optString("name"))
				: (a, b) -> Double.compare(b.optDouble(key), a.optDouble(key)));
	}
}
