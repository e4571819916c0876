/*
 * No-op SocialNetworkServiceListener, so callers can override only the callbacks they need.
 */
package com.dormerex.services.sns;

public class SimpleSocialNetworkServiceListener implements SocialNetworkServiceListener {

	@Override
	public void onAuthorizationBegin() {
	}

	@Override
	public void onAuthorized() {
	}

	@Override
	public void onAuthorizationFailed() {
	}

	@Override
	public void onPostCompleted(boolean succeed) {
	}

}
