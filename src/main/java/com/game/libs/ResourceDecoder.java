/*
 * Loads app resources into memory for other code to use: decodeImage turns a drawable into packed
 * ARGB pixels plus its size, and the two decodeRaw overloads read a raw resource or an asset file
 * whole into a byte array. Each method throws on a null context but returns null when the source
 * cannot be opened or decoded, so callers must check for null. The logging goes through the local
 * Log wrapper, so it prints only when that wrapper is enabled.
 */
package com.game.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ResourceDecoder {
	private static final int BUFFER_SIZE = 8192;
	
	public static class ImageInfo{
		public int[] data;
		public int width;
		public int height;
	}
	
	static public ImageInfo decodeImage(Context context, int resid) {
		if(null == context) {
			throw new IllegalArgumentException("context can not be null");
		}
		Log.e("JANEDOE", "decode image");
		ImageInfo info = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Requests 32-bit ARGB so each pixel fits one int of the output buffer.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resid, options);
			if(null != bitmap) {
				info = new ImageInfo();
				// One int per pixel, for example 256 by 128 gives 32768 ints; outWidth and
				// outHeight are filled in by the decode call above.
				int[] buf = new int[options.outWidth * options.outHeight];
				// Stride equals the width, so rows are packed with no padding: pixel (x, y) sits
				// at y * width + x.
				bitmap.getPixels(buf, 0, options.outWidth, 0, 0, options.outWidth, options.outHeight);
				info.width = options.outWidth;
				info.height = options.outHeight;
				info.data = buf;
				Log.i("JANEDOE","info.width="+info.width
										+",info.height"+info.height);
			}
		} catch (Exception e) {
			Log.e("JANEDOE", "no memory");
		}
		return info;
	}
	
	static public class RawInfo {
		public byte[] data;
		public int length;
	}
	
	static public RawInfo decodeRaw(Context context, int resid) {
		if(null == context) {
			throw new IllegalArgumentException("context can not be null");
		}
		
		RawInfo info = null;
		InputStream is = null;
		
		try {
			is = context.getResources().openRawResource(resid);
		} catch (Exception e) {
			// A missing or unreadable resource yields null instead of an exception.
			return info;
		}
		
		try {
			info = new RawInfo();
			
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				int bytesRead = 0;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while (-1 != (bytesRead = is.read(buffer))) {
					baos.write(buffer, 0, bytesRead);
				}
			} catch (Exception e) {
				// A read error is only printed; whatever bytes arrived so far are still returned,
				// so the result may be partial.
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			
			info.data = baos.toByteArray();
			// Always equal to data.length; kept as a separate field for callers.
			info.length = baos.size();
		} catch (Exception e) {
			Log.e("JANEDOE", "no memory!");
		}
		
		return info;
	}
	
	static public RawInfo decodeRaw(Context context, String filename) {
		if(null == context) {
			throw new IllegalArgumentException("context can not be null");
		}
		
		RawInfo info = null;
		InputStream is = null;
		
		try {
			is = context.getAssets().open(filename);
		} catch (Exception e) {
			return info;
		}
		
		try {
			info = new RawInfo();
			
			byte[] buffer = new byte[BUFFER_SIZE];
			// Presizes the buffer with available() to cut regrowth; the loop still reads to end of
			// stream, so a low estimate only costs extra copying.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(is.available());
			try {
				int bytesRead = 0;
				while (-1 != (bytesRead = is.read(buffer))) {
					baos.write(buffer, 0, bytesRead);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			
			info.data = baos.toByteArray();
			info.length = baos.size();
		} catch (Exception e) {
			Log.e("JANEDOE", "no memory!");
		}
		
		return info;
	}
}
