/*
 * Callbacks for authorization progress and post results.
 */
package com.dormerex.services.sns;

public interface SocialNetworkServiceListener {
	public void onAuthorizationBegin();
	public void onAuthorizationFailed();
	public void onAuthorized(); 
	public void onPostCompleted(boolean succeed);
}
