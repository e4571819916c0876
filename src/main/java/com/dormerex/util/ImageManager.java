package com.dormerex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Image cache keyed by URL or package name: bitmaps in memory, downloaded images as files under
 * the cache dir. The built-in avatars are the assets "avatars/avatar_&lt;id&gt;.png".
 */
public class ImageManager {

	/**
	 * Called on the UI thread when a download started by downloadBitmapAsync ends.
	 */
	public interface ImageDownloadListener {
		void onDownloadCompleted(String url, boolean success);
	}

	private static final String ICON_FOLDER = "avatars";
	private static final String ICON_PREFIX = "avatar_";
	private static final String ICON_SUFFIX = ".png";
	/** A downloaded image older than this is still cached, but no longer valid. */
	private static final long CACHE_MAX_AGE = 3 * 24 * 60 * 60 * 1000L;
	private static final int TIMEOUT = 15000;

	private static ImageManager sInstance;

	private final Context mContext;
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(64);
	/** Listeners for the next downloadBitmapAsync; each is called once, then dropped. */
	private final Set<ImageDownloadListener> mListeners = new LinkedHashSet<ImageDownloadListener>();

	private ImageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ImageManager init(Context context) {
		if (sInstance == null) {
			sInstance = new ImageManager(context);
		}
		return sInstance;
	}

	public static ImageManager getInstance() {
		return sInstance;
	}

	private File getCacheFile(String key) {
		return new File(new File(mContext.getCacheDir(), "images"), Uri.encode(key));
	}

	public boolean isImageCached(String key) {
		return !TextUtils.isEmpty(key) && (mMemoryCache.get(key) != null || getCacheFile(key).exists());
	}

	/**
	 * True when the image of the URL was downloaded within CACHE_MAX_AGE.
	 */
	public boolean isImageCacheValid(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		File file = getCacheFile(url);
		return file.exists() && System.currentTimeMillis() - file.lastModified() < CACHE_MAX_AGE;
	}

	/**
	 * Reads the cache only: memory first, then the cached file. Null when neither holds the key.
	 */
	public Bitmap loadBitmapFromUrl(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		Bitmap bitmap = mMemoryCache.get(key);
		File file = getCacheFile(key);
		if (bitmap == null && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				mMemoryCache.put(key, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * Downloads the image into the cache; blocking, so it must not run on the UI thread. False when
	 * the request fails or the answer is no image.
	 */
	public boolean downloadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				byte[] data = out.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return false;
				}
				File file = getCacheFile(url);
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				mMemoryCache.put(url, bitmap);
				return true;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return false;
		}
	}

	public void addListener(ImageDownloadListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	/**
	 * Downloads in the background, then calls on the UI thread the listeners added before this
	 * call.
	 */
	public void downloadBitmapAsync(final String url) {
		final List<ImageDownloadListener> listeners;
		synchronized (mListeners) {
			listeners = new ArrayList<ImageDownloadListener>(mListeners);
			mListeners.clear();
		}
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return downloadBitmap(url);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				for (ImageDownloadListener listener : listeners) {
					listener.onDownloadCompleted(url, success);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows the cached image; without one, shows defaultResId until a background download brings
	 * the image.
	 */
	public void loadRemoteImageForImageView(final String url, final ImageView imageView, int defaultResId) {
		Bitmap bitmap = loadBitmapFromUrl(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultResId);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return downloadBitmap(url);
			}

			@Override
			protected void onPostExecute(Boolean success) {
				if (success) {
					imageView.setImageBitmap(loadBitmapFromUrl(url));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The icon of an installed package; a bitmap icon is kept in memory under the package name.
	 */
	public Drawable loadInstallAppIcon(Context context, String pkg) throws PackageManager.NameNotFoundException {
		Drawable icon = context.getPackageManager().getApplicationIcon(pkg);
		if (icon instanceof BitmapDrawable) {
			mMemoryCache.put(pkg, ((BitmapDrawable) icon).getBitmap());
		}
		return icon;
	}

	/**
	 * The built-in avatar file names, e.g. "avatar_3.png".
	 */
	public List<String> getIconFileList() {
		try {
			return new ArrayList<String>(Arrays.asList(mContext.getAssets().list(ICON_FOLDER)));
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * The built-in avatar of the given id, or null when there is none.
	 */
	public Bitmap parseUserIconById(String id) {
		return parseUserIconByFileName(ICON_PREFIX + id + ICON_SUFFIX);
	}

	public Bitmap parseUserIconByFileName(String fileName) {
		try {
			InputStream in = mContext.getAssets().open(ICON_FOLDER + "/" + fileName);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The avatar id in a file name: "avatar_3.png" gives "3".
	 */
	public String extraIconIdFromRes(String fileName) {
		String name = fileName.substring(0, fileName.lastIndexOf('.'));
		return name.substring(name.lastIndexOf('_') + 1);
	}
}
