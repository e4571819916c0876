package com.dormerex.model;

import android.text.TextUtils;

import java.io.Serializable;

public final class TaplerCredential implements Serializable {

	private static final long serialVersionUID = -1496742692670752777L;
	private String mDeviceId;
	private String mUserId;
	private String mEmail;
	private String mPassword;
	private String mAuthToken;

	public TaplerCredential() {
	}

	/**
	 * @return the deviceId
	 */
	public final String getDeviceId() {
		return mDeviceId;
	}

	/**
	 * @param deviceId
	 *            the deviceId to set
	 */
	public final void setDeviceId(String deviceId) {
		this.mDeviceId = deviceId;
	}

	/**
	 * @return the userId
	 */
	public final String getUserId() {
		return mUserId;
	}

	/**
	 * @param userId
	 *            the userId to set
	 */
	public final void setUserId(String userId) {
		this.mUserId = userId;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.mEmail = email;
	}

	/**
	 * @return the password
	 */
	public final String getPassword() {
		return mPassword;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public final void setPassword(String password) {
		this.mPassword = password;
	}

	/**
	 * @return the authToken
	 */
	public final String getAuthToken() {
		return mAuthToken;
	}

	/**
	 * @param authToken
	 *            the authToken to set
	 */
	public final void setAuthToken(String authToken) {
		this.mAuthToken = authToken;
	}

	@Override
	public String toString() {
		return mAuthToken;
	}

	/**
	 * The argument must be non-null. Only its non-empty fields overwrite this credential, and its
	 * null or empty fields never clear a value already held here. Example: an argument carrying
	 * only a new token replaces the token and keeps this user id, email and password.
	 */
	public void mergeFrom(TaplerCredential that) {
		if (!TextUtils.isEmpty(that.mAuthToken)) {
			this.mAuthToken = that.mAuthToken;
		}
		if (!TextUtils.isEmpty(that.mDeviceId)) {
			this.mDeviceId = that.mDeviceId;
		}
		if (!TextUtils.isEmpty(that.mEmail)) {
			this.mEmail = that.mEmail;
		}
		if (!TextUtils.isEmpty(that.mUserId)) {
			this.mUserId = that.mUserId;
		}
		if (!TextUtils.isEmpty(that.mPassword)) {
			this.mPassword = that.mPassword;
		}
	}
}
