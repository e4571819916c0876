/*
 * Contract for a social network service: its name, authorization flow, token state, posting flag,
 * posting and one listener for asynchronous results.
 */
package com.dormerex.services.sns;

import android.app.Activity;
import android.os.Bundle;

public interface SocialNetworkService {
	public int getLayoutResourceId();
	public String getServiceName();
	public void setPostingAllowed(boolean allowPost);
	public Bundle obtainAuthorizationParameters(Activity activity);
	public boolean isAuthorized();
	public boolean isTokenExpired();
	public boolean isPostingAllowed();
	public void setListener(SocialNetworkServiceListener listener);
	public void clearListener();
	public void authorize(Activity activity);
	/**
	 * Returns whether a post was started; completion is reported to the listener.
	 */
	public boolean post(String message);
	public void populateAuthorizationParameters(Activity activity);
}
