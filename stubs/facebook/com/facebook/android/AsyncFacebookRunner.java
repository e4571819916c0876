// Stand-in for Facebook's client: runs a request on its own thread and hands the answer to a listener.
package com.facebook.android;

import android.os.Bundle;

public class AsyncFacebookRunner {

	private final Facebook mFacebook;

	public interface RequestListener {
		void onComplete(String response);
	}

	public AsyncFacebookRunner(Facebook facebook) {
		mFacebook = facebook;
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				listener.onComplete(mFacebook.request(graphPath, parameters, httpMethod));
			}
		}.start();
	}
}
