// Stand-in for Facebook's client: tells the registered listeners how a login ended.
package com.facebook.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SessionEvents {

	private static final List<AuthListener> sAuthListeners = new CopyOnWriteArrayList<AuthListener>();

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener) {
		sAuthListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		sAuthListeners.remove(listener);
	}

	/** Nothing here logs out, so a logout listener is never told. */
	public static void addLogoutListener(LogoutListener listener) {
	}

	public static void removeLogoutListener(LogoutListener listener) {
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : sAuthListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : sAuthListeners) {
			listener.onAuthFail(error);
		}
	}
}
