package com.dormerex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormerex.managers.TaplerCredentialManager;
import com.dormerex.model.TaplerOwner;

import java.util.function.BooleanSupplier;

/** The host's part shared by the start and the tests: the main thread's loop and the sign-ins. */
public final class MainLooper {

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the sign-in that the app starts with, so that no task of one test's app ends in the next test. */
	public static void appStarted() {
		waitFor(() -> !TaplerCredentialManager.getInstance().isSigning());
	}

	/** Signs a new guest in, so that a test starts with an account of its own. */
	public static TaplerOwner newGuest() {
		TaplerCredentialManager credentials = TaplerCredentialManager.getInstance();
		waitFor(() -> !credentials.isSigning());
		TaplerOwner before = credentials.getCurrenUser();
		credentials.generateNewAccount();
		waitFor(() -> !credentials.isSigning() && credentials.getCurrenUser() != before);
		return credentials.getCurrenUser();
	}
}
