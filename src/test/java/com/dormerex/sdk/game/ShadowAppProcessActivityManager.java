package com.dormerex.sdk.game;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Collections;
import java.util.List;

/**
 * The host's part: Robolectric lists the app's process only after the test's application has built
 * an ActivityManager, and answers null before that, which the sign-in that the application starts
 * in onCreate can meet. On a device the app's own process is always running.
 */
@Implements(ActivityManager.class)
public class ShadowAppProcessActivityManager extends ShadowActivityManager {

	@Implementation
	@Override
	protected List<RunningAppProcessInfo> getRunningAppProcesses() {
		List<RunningAppProcessInfo> processes = super.getRunningAppProcesses();
		if (processes == null) {
			RunningAppProcessInfo own = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(),
					Process.myPid(), null);
			processes = Collections.singletonList(own);
		}
		return processes;
	}
}
