package com.dormerex.util;

import android.content.Context;
import android.util.Base64;

import com.dormerex.services.update.MoboSecurityUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Hashes, Base64 and DES for the SDK; the DES and MD5 work is MoboSecurityUtil's.
 */
public final class SecurityUtil {
	private static final int URL_SAFE_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public static String getSystemDeviceID(Context context) {
		return MoboSecurityUtil.getSystemDeviceID(context);
	}

	/**
	 * The MD5 of the text's UTF-8 bytes, as lower-case hex.
	 */
	public static String md5String(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MoboSecurityUtil.md5(text)) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] base64Decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}

	public static String urlSafeBase64Encode(byte[] data) {
		return data == null ? null : Base64.encodeToString(data, URL_SAFE_FLAGS);
	}

	public static byte[] urlSafeBase64Decode(String text) {
		try {
			return Base64.decode(text, URL_SAFE_FLAGS);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * DES of the text's UTF-8 bytes under a key made from the given secret.
	 */
	public static byte[] desEncrypt(String secret, String plainText) {
		return MoboSecurityUtil.desEncrypt(desKey(secret), utf8(plainText));
	}

	public static byte[] desDecrypt(String secret, byte[] data) {
		return MoboSecurityUtil.desDecrypt(desKey(secret), data);
	}

	/**
	 * DES under a key bound to this app on this device; null for null.
	 */
	public static byte[] desEncrypt(Context context, String plainText) {
		return plainText == null ? null : desEncrypt(deviceSecret(context), plainText);
	}

	/**
	 * The inverse of {@link #desEncrypt(Context, String)}; null when the data can't be decrypted.
	 */
	public static String desDecrypt(Context context, byte[] data) {
		byte[] plain = data == null ? null : desDecrypt(deviceSecret(context), data);
		return plain == null ? null : new String(plain, java.nio.charset.Charset.forName("utf-8"));
	}

	private static String deviceSecret(Context context) {
		return context.getPackageName() + ":" + getSystemDeviceID(context);
	}

	private static byte[] desKey(String secret) {
		try {
			return Arrays.copyOf(MoboSecurityUtil.md5(String.valueOf(secret)), 8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] utf8(String text) {
		try {
			return text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
