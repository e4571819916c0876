// Stand-in for Twitter's API under /twitter/: xAuth sign-in and status updates, with accounts, tokens and statuses kept in memory.
package com.dormerex.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth signatures are not checked: a call counts as made by the user whose access token it carries.
 */
public final class TwitterHandler extends Handler.Abstract {

	private static final Pattern TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	/** Screen name → password. */
	private static final Map<String, String> sAccounts = new ConcurrentHashMap<String, String>();
	/** Access token → screen name. */
	private static final Map<String, String> sTokens = new ConcurrentHashMap<String, String>();
	/** Screen name → its statuses, oldest first. */
	private static final Map<String, List<String>> sStatuses = new ConcurrentHashMap<String, List<String>>();

	/** An account that can sign in. */
	public static void addAccount(String screenName, String password) {
		sAccounts.put(screenName, password);
	}

	public static List<String> statuses(String screenName) {
		return sStatuses.getOrDefault(screenName, Collections.<String>emptyList());
	}

	@Override
	public boolean handle(Request request, Response response, Callback callback) throws Exception {
		String path = request.getHttpURI().getPath().substring("/twitter/".length());
		Fields params = Request.getParameters(request);
		String body;
		if (path.equals("oauth/access_token")) {
			body = "client_auth".equals(params.getValue("x_auth_mode"))
					? accessToken(params.getValue("x_auth_username"), params.getValue("x_auth_password")) : null;
		} else if (path.equals("1.1/statuses/update.json")) {
			Matcher token = TOKEN.matcher(String.valueOf(request.getHeaders().get(HttpHeader.AUTHORIZATION)));
			body = update(token.find() ? sTokens.get(token.group(1)) : null, params.getValue("status"));
		} else {
			return false;
		}
		if (body == null) {
			response.setStatus(401);
			body = new JSONObject().put("errors", new JSONArray().put(
					new JSONObject().put("code", 32).put("message", "Could not authenticate you."))).toString();
		}
		response.getHeaders().put(HttpHeader.CONTENT_TYPE, body.startsWith("{") ? "application/json;charset=utf-8" : "text/plain;charset=utf-8");
		Content.Sink.write(response, true, body, callback);
		return true;
	}

	/** The form-encoded access token of an account whose password matches; null otherwise. */
	private static String accessToken(String name, String password) {
		if (password == null || !password.equals(sAccounts.get(name))) {
			return null;
		}
		String token = UUID.randomUUID().toString();
		sTokens.put(token, name);
		return "oauth_token=" + token + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + userId(name)
				+ "&screen_name=" + name;
	}

	/** The new status of the token's user as JSON; null for an unknown token. */
	private static String update(String user, String status) throws JSONException {
		if (user == null) {
			return null;
		}
		List<String> statuses = sStatuses.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<String>()));
		statuses.add(status);
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new JSONObject().put("id", statuses.size()).put("text", status).put("created_at", format.format(new Date()))
				.put("user", new JSONObject().put("id", userId(user)).put("screen_name", user)).toString();
	}

	private static long userId(String screenName) {
		return screenName.hashCode() & 0x7fffffffL;
	}
}
