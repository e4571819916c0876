package com.dormerex.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Patterns;

import com.dormerex.services.tapler.TaplerMessageParser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StringUtil {

	public static boolean isNullOrEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * A null-safe toString.
	 */
	public static String valueOf(CharSequence text) {
		return text == null ? null : text.toString();
	}

	/**
	 * The value under the key as a string; null when the key is absent or holds JSON null.
	 */
	public static String optString(JSONObject json, String key) {
		Object value = json == null || json.isNull(key) ? null : json.opt(key);
		return value == null ? null : value.toString();
	}

	/**
	 * Reverses joining tags with ",".
	 */
	public static String[] parseTags(String tags) {
		return ArrayUtils.normalize(TextUtils.isEmpty(tags) ? null : tags.split(","));
	}

	public static <T extends CharSequence> T firstNotEmpty(T first, T second) {
		return TextUtils.isEmpty(first) ? second : first;
	}

	public static <T> T firstNotNull(T first, T second) {
		return first != null ? first : second;
	}

	public static int firstPostiveInt(int first, int second) {
		return first > 0 ? first : second;
	}

	public static long firstPostiveLong(long first, long second) {
		return first > 0 ? first : second;
	}

	public static double firstPostive(double first, double second) {
		return first > 0 ? first : second;
	}

	public static boolean isEmailValid(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * A nickname is one name that a message's @ link takes whole.
	 */
	public static boolean isNickNameValid(String nickName) {
		if (TextUtils.isEmpty(nickName) || !TaplerMessageParser.isTaplerNameStart(nickName.charAt(0))) {
			return false;
		}
		for (int i = 1; i < nickName.length(); i++) {
			if (!TaplerMessageParser.isTaplerNamePart(nickName.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * The text of an asset file, read as UTF-8; null when it can't be read.
	 */
	public static String stringFromAsset(Context context, String assetName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("utf-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The decoded query parameter; null for a URI without a query.
	 */
	public static String getQueryParameter(Uri uri, String name) {
		try {
			return uri == null ? null : uri.getQueryParameter(name);
		} catch (UnsupportedOperationException e) {
			return null;
		}
	}
}
