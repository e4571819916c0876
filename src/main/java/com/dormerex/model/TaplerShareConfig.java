/*
 * Serializable holder for one share setting: a service name, an integer flag set, and a user name
 * and password, each read and written through plain accessors.
 */
package com.dormerex.model;

import java.io.Serializable;

public class TaplerShareConfig implements Serializable {

	private static final long serialVersionUID = 2687869948320596339L;
	private String mServiceName;
	private int mFlags;
	private String mUserName;
	private String mPassword;

	public final String getServiceName() {
		return mServiceName;
	}

	public final int getFlags() {
		return mFlags;
	}

	public final void setServiceName(String serviceName) {
		this.mServiceName = serviceName;
	}

	public final void setFlags(int flags) {
		this.mFlags = flags;
	}

	public final String getUserName() {
		return mUserName;
	}

	public final void setUserName(String userName) {
		this.mUserName = userName;
	}

	public final void setPassword(String password) {
		this.mPassword = password;
	}

	public final String getPassword() {
		return mPassword;
	}

	/**
	 * Prints only the service name and flags, so user name and password are left out. For example,
	 * name "mail" with flags 3 gives "mail : 3".
	 */
	public String toString() {
		return String.format("%s : %d", mServiceName, mFlags);
	}
}
