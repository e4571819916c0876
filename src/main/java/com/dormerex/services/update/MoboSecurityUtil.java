/*
 * Wraps text in chained DES-CBC layers whose keys come from an MD5 digest, and unwraps it again,
 * using SecurityUtil for Base64 encoding and decoding. Each public string-level encrypt or decrypt
 * builds a seed string and splits its 16-byte MD5 into two 8-byte keys. It then chains desEncrypt
 * or desDecrypt over those keys; the device variant adds a third key made from the bytes of a
 * long. The byte-key helpers turn each 8-byte key into a DES key, also use it as the IV, and hand
 * off to the Cipher-level encrypt or decrypt. Failures mostly come back as null rather than as
 * exceptions.
 */
package com.dormerex.services.update;

import android.content.Context;
import android.provider.Settings;

import com.dormerex.util.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Security工具类.
 */
public class MoboSecurityUtil {
	/**
	 * Encrypts with three keys in the order a, c, b. Keys a and b are the first and last halves of
	 * the MD5 of "pub=Storm,device=<id>,name=Alpha,key=<remainder>", and c is remainder with its
	 * low byte first. Each layer adds PKCS5 padding, so 5 UTF-8 bytes grow to 8, then 16, then 24
	 * bytes before Base64.
	 */
	public static String encrypt(String plainText, long remainder, String id)
			throws UnsupportedEncodingException {
		String publisher = "Storm";
		String name = "Alpha";
		String aSide64 = "pub=" + publisher + ",device=" + id + ",name=" + name
				+ ",key=" + remainder;

		byte[] hex = md5(aSide64);
		byte[] a = new byte[8];
		byte[] b = new byte[8];
		byte[] c = getBytes(remainder);
		System.arraycopy(hex, 0, a, 0, 8);
		System.arraycopy(hex, 8, b, 0, 8);
		byte[] plain = plainText.getBytes("utf-8");
		byte[] data1 = desEncrypt(a, plain);
		byte[] data2 = desEncrypt(c, data1);
		byte[] data3 = desEncrypt(b, data2);
		return SecurityUtil.base64Encode(data3);
	}

	/**
	 * This two-layer variant is keyed only by command: the seed
	 * "pub=Storm,cmd=<command>,name=Alpha" gives keys a and b, which are applied a first, then b.
	 */
	public static String encrypt(String plainText, String command)
			throws UnsupportedEncodingException {
		String publisher = "Storm";
		String name = "Alpha";
		String aSide64 = "pub=" + publisher + ",cmd=" + command + ",name="
				+ name;
		byte[] hex = md5(aSide64);
		byte[] a = new byte[8];
		byte[] b = new byte[8];
		System.arraycopy(hex, 0, a, 0, 8);
		System.arraycopy(hex, 8, b, 0, 8);
		byte[] plain = plainText.getBytes("utf-8");
		byte[] data1 = desEncrypt(a, plain);
		byte[] data2 = desEncrypt(b, data1);
		return SecurityUtil.base64Encode(data2);
	}

	/**
	 * Undoes the three-key encrypt by applying the same keys in reverse order: b, then c, then a.
	 * The id and remainder must match those used to encrypt. When any layer fails, its null passes
	 * through the later layers and null is returned.
	 */
	public static String decrypt(String cText, long remainder, String id)
			throws UnsupportedEncodingException {
		String publisher = "Storm";
		String name = "Alpha";
		String aSide64 = "pub=" + publisher + ",device=" + id + ",name=" + name
				+ ",key=" + remainder;
		byte[] hex = md5(aSide64);
		byte[] a = new byte[8];
		byte[] b = new byte[8];
		byte[] c = getBytes(remainder);
		System.arraycopy(hex, 0, a, 0, 8);
		System.arraycopy(hex, 8, b, 0, 8);
		byte[] cypher = SecurityUtil.base64Decode(cText);
		byte[] data1 = desDecrypt(b, cypher);
		byte[] data2 = desDecrypt(c, data1);
		byte[] data3 = desDecrypt(a, data2);
		return data3 == null ? null : new String(data3);
	}

	/**
	 * Reverses the two-key encrypt, b first and then a, and needs the same command string.
	 */
	public static String decrypt(String cText, String command)
			throws UnsupportedEncodingException {
		String publisher = "Storm";
		String name = "Alpha";
		String aSide64 = "pub=" + publisher + ",cmd=" + command + ",name="
				+ name;
		byte[] hex = md5(aSide64);
		byte[] a = new byte[8];
		byte[] b = new byte[8];
		System.arraycopy(hex, 0, a, 0, 8);
		System.arraycopy(hex, 8, b, 0, 8);
		byte[] cypher = SecurityUtil.base64Decode(cText);
		byte[] data1 = desDecrypt(b, cypher);
		byte[] data2 = desDecrypt(a, data1);
		return data2 == null ? null : new String(data2);
	}

	/**
	 * 执行md5操作.
	 * <p/>
	 * 此方法不处理异常,系统错误时,返回null.
	 *
	 * @param data
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] md5(String data) throws UnsupportedEncodingException {
		// Returns the 16-byte digest, or null if no MD5 provider exists; an encoding failure
		// propagates as UnsupportedEncodingException.
		byte[] md5Byte = null;
		try {
			// 中规定编码为8bit形式的消息缩略 使用MD5算法产生消息缩略.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// 输入消息
			md5.update(data.getBytes("utf-8"));
			// MD5加密
			md5Byte = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Byte;
	}

	/**
	 * 执行md5操作.
	 * <p/>
	 * 此方法不处理异常,系统错误时,返回null.
	 *
	 * @param data
	 */
	public static byte[] md5(byte[] data) {
		// Produces the same digest as the String overload, but over raw bytes, so there is no
		// encoding step and no checked exception.
		byte[] md5Byte = null;
		try {
			// 中规定编码为8bit形式的消息缩略 使用MD5算法产生消息缩略.
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// 输入消息
			md5.update(data);
			// MD5加密
			md5Byte = md5.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Byte;
	}

	/**
	 * DES加密.
	 * <p/>
	 * 此方法不处理异常,系统错误时,返回null.
	 *
	 * @param key
	 *            密钥.
	 * @param data
	 *            待加密的数据.
	 */
	public static byte[] desEncrypt(byte[] key, byte[] data) {
		// DESKeySpec reads the first 8 bytes of key, and the same bytes serve as the CBC IV; the
		// callers here always pass exactly 8. Any failure is printed and null is returned.
		try {
			DESKeySpec desKeySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secrectKey = keyFactory.generateSecret(desKeySpec);
			IvParameterSpec iv = new IvParameterSpec(key);
			return desEncrypt(secrectKey, iv, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * DES加密.
	 * <p/>
	 * 此方法不处理异常,系统错误时,返回null.
	 *
	 * @param key
	 *            密钥.
	 * @param data
	 *            待加密的数据.
	 */
	public static byte[] desEncrypt(Key key, IvParameterSpec iv, byte[] data) {
		// A new Cipher is created on each call, so no cipher state is shared between calls.
		try {
			// Cipher对象实际完成加密操作
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			// 正式执行加密操作
			return encrypt(cipher, key, iv, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密.
	 *
	 * @param cipher
	 *            算法. 不能为<code>null</code>.
	 * @param key
	 *            密钥. 不能为<code>null</code>.
	 * @param plaintBytes
	 *            明文. 如果为<code>null</code>将不执行加密,返回<code>null</code>.
	 * @return 密文字节数组.
	 */
	public static byte[] encrypt(Cipher cipher, Key key, IvParameterSpec iv,
			byte[] plaintBytes) {
		// A null cipher or key is treated as a caller error and throws, while null input is
		// treated as nothing to encrypt.
		if (cipher == null || key == null) {
			throw new IllegalArgumentException("cipher or key can not be null.");
		}

		if (plaintBytes == null ) {
			return null;
		}

		byte[] ciphertBytes = null;

		// If init or doFinal throws, the exception is dropped and ciphertBytes stays null, so
		// callers see null rather than an exception.
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			ciphertBytes = cipher.doFinal(plaintBytes);
		} catch (Exception e) {
		}

		return ciphertBytes;
	}

	/**
	 * 解密.
	 *
	 * @param cipher
	 *            算法. 不能为<code>null</code>.
	 * @param key
	 *            密钥. 不能为<code>null</code>.
	 * @param ciphertBytes
	 *            密文. 如果字节长度为0或<code>null</code>将不执行解密,返回<code>null</code>.
	 * @return 明文字节数组.
	 */
	public static byte[] decrypt(Cipher cipher, Key key, IvParameterSpec iv,
			byte[] ciphertBytes) {
		if (cipher == null || key == null) {
			throw new IllegalArgumentException("cipher or key can not be null.");
		}

		// Unlike encrypt, empty input also returns null, because an empty array cannot be
		// PKCS5-padded CBC ciphertext.
		if (ciphertBytes == null || ciphertBytes.length == 0) {
			return null;
		}

		byte[] plaintBytes = null;

		// If doFinal throws on a wrong key or bad padding, the exception is dropped and null is
		// returned, which ends the chained decrypts.
		try {
			cipher.init(Cipher.DECRYPT_MODE, key, iv);
			plaintBytes = cipher.doFinal(ciphertBytes);
		} catch (Exception e) {
		}

		return plaintBytes;
	}

	/**
	 * 执行DES解密操作.
	 * <p/>
	 * 此方法不处理异常,系统错误时,返回null.
	 *
	 * @param key
	 *            密钥.
	 * @param data
	 *            待解密的数据.
	 */
	public static byte[] desDecrypt(byte[] key, byte[] data) {
		// Mirrors the byte-key desEncrypt: the key bytes act as both DES key and IV, so decryption
		// needs the exact bytes used to encrypt.
		try {
			DESKeySpec desKeySpec = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			Key secrectKey = keyFactory.generateSecret(desKeySpec);
			IvParameterSpec iv = new IvParameterSpec(key);
			return desDecrypt(secrectKey, iv, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 执行DES解密操作.
	 * <p/>
	 * 此方法不处理异常,系统错误时,返回null.
	 *
	 * @param key
	 *            密钥.
	 * @param data
	 *            待解密的数据.
	 */
	public static byte[] desDecrypt(Key key, IvParameterSpec iv, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			return decrypt(cipher, key, iv, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 将long转为byte数组(低位在前).
	 *
	 * @param x
	 */
	public static final byte[] getBytes(long x) {
		// For example, 258 (0x102) gives {2, 1, 0, 0, 0, 0, 0, 0}, and -1 gives eight 0xFF bytes.
		return new byte[] { (byte) (0xFFL & x), (byte) (x >>> 8),
				(byte) (x >>> 16), (byte) (x >>> 24), (byte) (x >>> 32),
				(byte) (x >>> 40), (byte) (x >>> 48), (byte) (x >>> 56) };
	}

	/**
	 * 獲得手機的系統號 (ANDROID_ID).
	 */
	public static String getSystemDeviceID(Context context) {
		// Reads the ANDROID_ID value from Settings.Secure through the context's content resolver
		// and returns it unchanged.
		String deviceId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}
}
