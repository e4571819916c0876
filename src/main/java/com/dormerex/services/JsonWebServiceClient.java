/*
 * Turns HTTP response bodies and GET results into org.json arrays and objects, and turns JSON
 * values into strings for the POST methods of WebServiceClient. The decode methods read the entity
 * through decodeEntityAsString, and the get methods fetch text through getUrlAsString, before
 * parsing. A body that is empty, or that fails to parse, gives null rather than an exception;
 * parse failures are logged together with the raw text. The postContent and postContentForResult
 * overloads serialize their argument and pass the string on to the string overload.
 */
package com.dormerex.services;

import android.text.TextUtils;

import com.dormerex.util.Log;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class JsonWebServiceClient extends WebServiceClient {

	private final static String TAG = JsonWebServiceClient.class.getSimpleName();

	private final static String NULL = "null";

	/**
	 * Returns null when the body is empty or is not a JSON array; the parse error is logged and
	 * not rethrown, so callers must check for null.
	 */
	public static final JSONArray decodeEntityAsJSONArray(HttpEntity entity) {
		JSONArray result = null;
		String body = decodeEntityAsString(entity);
		if (!TextUtils.isEmpty(body)) {
			try {
				result = new JSONArray(body);
			} catch (JSONException jsonException) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", body);
				jsonException.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns null for an empty body or one that is not a JSON object; a body such as "[1]" parses
	 * as an array and so gives null here.
	 */
	public static final JSONObject decodeEntityAsJSONObject(HttpEntity entity) {
		JSONObject result = null;
		String body = decodeEntityAsString(entity);
		if (!TextUtils.isEmpty(body)) {
			try {
				result = new JSONObject(body);
			} catch (JSONException jsonException) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", body);
				jsonException.printStackTrace();
			}
		}
		return result;
	}

	public JsonWebServiceClient(String serverURL) {
		super(serverURL);
	}

	protected final JSONObject getUrlAsJSONObject(String url) {
		JSONObject result = null;
		String body = getUrlAsString(url);
		// A body that reads "null" in any case, such as "NULL", is handled like an empty body: the
		// caller gets null and a warning instead of a parse error.
		if (!TextUtils.isEmpty(body) && !NULL.equalsIgnoreCase(body)) {
			try {
				result = new JSONObject(body);
			} catch (JSONException jsonException) {
				Log.e(TAG, "Failed to parse string as JSON object.");
				Log.e(TAG, "Ordinary JSON: %s", body);
				jsonException.printStackTrace();
			}
		} else {
			Log.w(TAG, "The returned JSON is \"%s\".", NULL == body ? "<null>" : body);
		}
		return result;
	}

	protected final JSONArray getUrlAsJSONArray(String url) {
		JSONArray result = null;
		String body = getUrlAsString(url);
		if (!TextUtils.isEmpty(body) && !NULL.equalsIgnoreCase(body)) {
			try {
				result = new JSONArray(body);
			} catch (JSONException jsonException) {
				Log.e(TAG, "Failed to parse string as JSON array.");
				Log.e(TAG, "Ordinary JSON: %s", body);
				jsonException.printStackTrace();
			}
		} else {
			Log.w(TAG, "The returned JSON is \"%s\".", NULL == body ? "<null>" : body);
		}
		return result;
	}

	protected final JSONArray getUrlBuilderAsJSONArray(WebServiceUrlBuilder urlBuilder) {
		// Checks the builder before build() is called, so a missing builder fails with a clear
		// message.
		if (null == urlBuilder) throw new IllegalArgumentException("Url builder must not be null");

		return getUrlAsJSONArray(urlBuilder.build());
	}

	protected final boolean postContent(String url, JSONStringer content) {
		return postContent(url, content.toString());
	}

	protected final boolean postContent(String url, JSONObject content) {
		return postContent(url, content.toString());
	}

	protected final boolean postContent(String url, JSONArray content) {
		return postContent(url, content.toString());
	}

	/**
	 * The map is first wrapped in a JSONObject, so its keys become the JSON names, and the request
	 * then goes through the JSONObject overload to the string overload.
	 */
	protected final boolean postContent(String url, Map<?, ?> content) {
		return postContent(url, new JSONObject(content));
	}

	protected final HttpEntity postContentForResult(String url, JSONStringer content) {
		return postContentForResult(url, content.toString());
	}

	protected final HttpEntity postContentForResult(String url, JSONObject content) {
		return postContentForResult(url, content.toString());
	}

	protected final HttpEntity postContentForResult(String url, JSONArray content) {
		return postContentForResult(url, content.toString());
	}

	protected final HttpEntity postContentForResult(String url, Map<?, ?> content) {
		return postContentForResult(url, new JSONObject(content));
	}

	/**
	 * Writes the key and then the value; the stringer must have an object open, or key() throws
	 * JSONException.
	 */
	public final static void addProperty(JSONStringer json, String name, Object value) throws JSONException {
		json.key(name);
		json.value(value);
	}

	public final static void addProperty(JSONStringer json, String name, boolean value) throws JSONException {
		json.key(name);
		json.value(value);
	}

	/**
	 * JSONStringer rejects NaN and infinite doubles with JSONException.
	 */
	public final static void addProperty(JSONStringer json, String name, double value) throws JSONException {
		json.key(name);
		json.value(value);
	}

	public final static void addProperty(JSONStringer json, String name, long value) throws JSONException {
		json.key(name);
		json.value(value);
	}
}
