// Stand-in for Facebook's client: reads an answer, turning an error answer into a FacebookError.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error_code")) {
			throw new FacebookError(json.optString("error_msg"));
		}
		return json;
	}
}
