/*
 * Base client for one remote API that signs every request URL it builds. The server URL is read
 * from a system property once, when the class loads, and falls back to a default. Each builder
 * places its path under api/<version> or services/<name>/<version>. When the builder's build()
 * runs, it hashes the timestamp, the upper-cased path and query, and the secret, appends the
 * apikey and t queries, and stores the signature in the client's table under the finished URL.
 * prepareRequest later removes that entry and sends it as the Authorization header, so build()
 * must run before the request for that exact URL, and each signature is used once.
 */
package com.dormerex.services;

import android.net.Uri;
import android.text.TextUtils;

import com.dormerex.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.json.JSONArray;

public abstract class MoboTapWebServiceClient extends JsonWebServiceClient {

	public static final String KEY_PROP_SERVER = "dormerex.server";

	/**
	 * Fixed when the class initializes; setting the property after that has no effect.
	 */
	protected final static String SERVER_URL;
	private static String initServerUrl() {
		String serverUrl = System.getProperty(KEY_PROP_SERVER);
		if (TextUtils.isEmpty(serverUrl)) {
			// Default server URL
			serverUrl = "http://service.example";
		}
		return serverUrl;
	}
	static {
		SERVER_URL = initServerUrl();
	}

	protected final static String PATH_DIR_SERVICES = "services";
	protected final static String PATH_DIR_API = "api";

	protected final static String QUERY_API_KEY = "apikey";
	protected final static String QUERY_PACKAGE_NAME = "pname";
	protected final static String QUERY_COUNT = "count";
	protected final static String QUERY_QUERY = "query";
	protected final static String QUERY_SORT_ORDER = "sortOrder";
	protected final static String QUERY_START_INDEX = "startIndex";
	protected final static String QUERY_END_INDEX = "endIndex";
	protected final static String QUERY_RESULT_SIZE = "resultSize";
	protected final static String QUERY_TIMESTAMP = "t";
	protected final static String QUERY_TIMELINE = "timeline";

	protected final static String PROP_APP_NAME = "appName";
	protected final static String PROP_CREATION_DATE = "creationDate";
	protected final static String PROP_CREATOR = "creator";
	protected final static String PROP_DESCRIPTION = "description";
	protected final static String PROP_DISPLAY_TEXT = "displayText";
	protected final static String PROP_ICON = "icon";
	protected final static String PROP_ID = "id";
	protected final static String PROP_IS_ACTIVE = "isActive";
	protected final static String PROP_NAME = "name";
	protected final static String PROP_PACKAGE_NAME = "packageName";
	protected final static String PROP_SORT_ORDER = "sortOrder";
	protected final static String PROP_TIMESTAMP = "timestamp";
	protected final static String PROP_TITLE = "title";
	protected final static String PROP_TYPE = "type";

	/**
	 * Adds startIndex together with a count; the two helpers below pair startIndex with resultSize
	 * or endIndex instead.
	 */
	protected final static void appendPagingQueries(WebServiceUrlBuilder urlBuilder, int startIndex, int count) {
		urlBuilder.addQuery(QUERY_START_INDEX, startIndex);
		urlBuilder.addQuery(QUERY_COUNT, count);
	}

	protected final static void appendResultSizePagingQueries(WebServiceUrlBuilder urlBuilder, int startIndex, int resultSize) {
		urlBuilder.addQuery(QUERY_START_INDEX, startIndex);
		urlBuilder.addQuery(QUERY_RESULT_SIZE, resultSize);
	}

	protected final static void appendEndIndexPagingQueries(WebServiceUrlBuilder urlBuilder, int startIndex, int endIndex) {
		urlBuilder.addQuery(QUERY_START_INDEX, startIndex);
		urlBuilder.addQuery(QUERY_END_INDEX, endIndex);
	}

	/**
	 * A null array gives an empty String array; entries keep their order.
	 */
	protected final static String[] parseStringArray(JSONArray jsonArray) {
		ArrayList<String> list = new ArrayList<String>();
		if (null != jsonArray) {
			int limit = jsonArray.length();
			for (int index = 0; index < limit; ++index) {
				String currentString = jsonArray.optString(index);
				if (null != currentString) list.add(currentString);
			}
		}

		return list.toArray(new String[list.size()]);
	}

	/**
	 * Example: timestamp 1000, secret S and path "/api/v1?count=5" give the salt
	 * "1000/API/V1?COUNT=5S"; only the path is upper-cased, not the secret, and the string from
	 * SecurityUtil.md5String is upper-cased as well.
	 */
	private final static String generateAuthorizationHeader(String path, String apiSecret, long timestamp) {
		String pathAndQuery = path.toUpperCase(Locale.US);
		String salt = timestamp + pathAndQuery + apiSecret;
		String signature = SecurityUtil.md5String(salt);
		return signature.toUpperCase(Locale.US);
	}

	private final String mAPIKey;
	private final String mAPISecret;
	private final String mServiceName;
	private final String mServiceVersion;

	/**
	 * Maps each built URL to its pending signature; every read and write locks the map itself.
	 */
	private final HashMap<String, String> mAuthTable = new HashMap<String, String>();

	protected MoboTapWebServiceClient(String apiKey, String apiSecret, String serviceName, String serviceVersion) {
		super(SERVER_URL);
		mAPIKey = apiKey;
		mAPISecret = apiSecret;
		mServiceName = serviceName;
		mServiceVersion = serviceVersion;
	}

	protected MoboTapWebServiceClient(String apiKey, String apiSecret, String serviceVersion) {
		// Using "api" as the service name makes the builder pick the api/<version> layout without
		// a service segment.
		this(apiKey, apiSecret, PATH_DIR_API, serviceVersion);
	}

	public final String getServiceName() {
		return mServiceName;
	}

	public final String getServiceVersion() {
		return mServiceVersion;
	}

	protected final String getAPIKey() {
		return mAPIKey;
	}

	protected final String getAPISecret() {
		return mAPISecret;
	}

	/**
	 * The entry is removed, so a second lookup for the same URL gives null; each built URL covers
	 * one request.
	 */
	protected final String getAuthorization(String requestUrl) {
		synchronized (mAuthTable) {
			return mAuthTable.remove(requestUrl);
		}
	}

	@Override
	protected boolean isDummySSL() {
		return false;
	}

	@Override
	protected WebServiceUrlBuilder newUrlBuilder() {
		return newUrlBuilder(mServiceVersion, false);
	}

	@Override
	protected WebServiceUrlBuilder newUrlBuilder(boolean secure) {
		return newUrlBuilder(mServiceVersion, secure);
	}

	protected WebServiceUrlBuilder newUrlBuilder(String version) {
		return newUrlBuilder(version, false);
	}

	protected WebServiceUrlBuilder newUrlBuilder(String version, boolean secure) {
		String serverUrl = getServerUrl();
		if (secure && serverUrl.startsWith("http:")) {
			serverUrl = serverUrl.replaceFirst("http", "https");
		}
		return new MoboTapWebServiceUrlBuilder(this, mAPIKey, mAPISecret, serverUrl, mServiceName, version);
	}

	protected final void putAuthorization(String requestUrl, String authorization) {
		synchronized (mAuthTable) {
			mAuthTable.put(requestUrl, authorization);
		}
	}

	@Override
	protected final void prepareRequest(HttpRequest request, String url, Object... arguments) {
		String authorization = getAuthorization(url);
		// The header value is the signature that build() stored for this exact URL string.
		request.addHeader(HttpHeaders.AUTHORIZATION, authorization);
	}

	protected static class MoboTapWebServiceUrlBuilder extends WebServiceUrlBuilder {

		private final String mAPIKey;
		private final String mAPISecret;
		private final MoboTapWebServiceClient mClient;

		protected MoboTapWebServiceUrlBuilder(MoboTapWebServiceClient client, String apiKey, String apiSecret, String serverUrl, String serviceName, String serviceVersion) {
			super(serverUrl);
			// Example: service "api" with version "v1" gives api/v1, while service "search" with
			// version "v2" gives services/search/v2. super.setPath is called directly here because
			// this class overrides setPath to append.
			if (PATH_DIR_API.equals(serviceName)) {
				super.setPath(PATH_DIR_API, serviceVersion);
			} else {
				super.setPath(PATH_DIR_SERVICES, serviceName, serviceVersion);
			}
			mClient = client;
			mAPIKey = apiKey;
			mAPISecret = apiSecret;
		}

		@Override
		public String build() {
			// Any path that is already part of the server URL is put in front, so the signature
			// covers the full path the server sees.
			Uri url = Uri.parse(getServerUrl());
			String serverPath = url.getPath();
			String relativePathAndQuery = buildPathAndQuery();
			if (!TextUtils.isEmpty(serverPath)) {
				relativePathAndQuery = serverPath + relativePathAndQuery;
			}

			// The signature covers the path and query before the key and timestamp are appended
			long timestamp = System.currentTimeMillis();
			String authorization = generateAuthorizationHeader(relativePathAndQuery, mAPISecret, timestamp);
			addQuery(QUERY_API_KEY, mAPIKey);
			addQuery(QUERY_TIMESTAMP, timestamp);
			String result = super.build();
			// Stored under the exact string returned, which prepareRequest later looks up using
			// the request URL.
			mClient.putAuthorization(result, authorization);

			return result;
		}

		@Override
		public void setPath(Object... paths) {
			appendPath(paths);
		}

	}

}
