/*
 * Checked exception for an application lookup the market service answered with HTTP 404; it
 * carries the name or package name that was looked up.
 */
package com.dormerex.services.market;

public class ApplicationNotFoundException extends Exception
{
	private static final long serialVersionUID = -1887765518952389730L;
	
	private final String appName;
	
	ApplicationNotFoundException(String appName) 
	{
		this.appName = appName;
	}

	public String getAppName()
	{
		return appName;
	}
}
