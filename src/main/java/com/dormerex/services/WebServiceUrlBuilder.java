package com.dormerex.services;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request url: the server url, then the path segments, then the query in the order it was
 * added. Path segments are taken as they are (they may hold '/'); query names and values are escaped.
 */
public class WebServiceUrlBuilder {

	private final String mServerUrl;
	private final StringBuilder mPath = new StringBuilder();
	private final StringBuilder mQuery = new StringBuilder();

	protected WebServiceUrlBuilder(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public final String getServerUrl() {
		return mServerUrl;
	}

	public void setPath(Object... paths) {
		mPath.setLength(0);
		appendPath(paths);
	}

	public void appendPath(Object... paths) {
		for (Object path : paths) {
			mPath.append('/').append(path);
		}
	}

	/**
	 * Adds name=value to the query; a null value adds nothing.
	 */
	public void addQuery(String name, Object value) {
		if (null == value) return;
		mQuery.append(0 == mQuery.length() ? '?' : '&').append(encode(name)).append('=').append(encode(String.valueOf(value)));
	}

	/**
	 * The path and query, as build() puts them after the server url.
	 */
	public String buildPathAndQuery() {
		return mPath.toString() + mQuery;
	}

	public String build() {
		return mServerUrl + buildPathAndQuery();
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
