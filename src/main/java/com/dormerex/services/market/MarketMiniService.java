/*
 * Contract for looking up one application's details from the market service by display name or by
 * package name.
 */
package com.dormerex.services.market;

import com.dormerex.model.RemoteAppInfo;

public interface MarketMiniService
{
	/**
	 * Points at the first version constant so callers use "v1" without naming a version
	 * themselves.
	 */
	String SERVICE_VERSION = MarketMiniService.SERVICE_VERSION_1;
	String SERVICE_VERSION_1 = "v1";
	String SERVICE_NAME = "market";
	
	String PATH_API_APP_DETAIL = "details";
	
	RemoteAppInfo getApplicationByName(String appName, long timeLine) throws ApplicationNotFoundException;
	
	RemoteAppInfo getApplicationByPackageName(String packageName, long timeLine) throws ApplicationNotFoundException;
}
