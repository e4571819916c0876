package com.dormerex.sdk.game;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Android 15 asks the system context's package manager whether an activity that
 * LocalActivityManager embeds (the SDK's tabs) belongs to the SDK sandbox. Robolectric has no
 * system context and no answer for that call; no activity of this app is a sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
