package com.dormerex.database;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The base of the data managers: keeps the application context their queries run on.
 */
public abstract class AbstractDataManager {
	private final Context mContext;

	protected AbstractDataManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * The authority that the manifest declares for the provider; the first one when it lists
	 * several.
	 */
	protected static String getAuthority(Context context, Class<? extends ContentProvider> provider) {
		try {
			String authority = context.getPackageManager().getProviderInfo(
					new ComponentName(context, provider), 0).authority;
			return authority.split(";")[0];
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(provider.getName() + " is not declared in the manifest.", e);
		}
	}
}
