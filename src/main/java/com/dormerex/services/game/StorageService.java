/*
 * Defines per-owner custom data storage for an app: fetching and saving a byte array, with saves
 * capped at MAX_CUSTOM_DATA_SIZE bytes.
 */
package com.dormerex.services.game;

import com.dormerex.model.TaplerOwner;

public interface StorageService {

	public static final String SERVICE_VERSION = "v1";

	public static final String SERVICE_VERSION_1 = "v1";
	
	public static final String API_PATH_STORAGE = "storage";

	public static final long MAX_CUSTOM_DATA_SIZE = 4096;

	byte[] getCustomData(String appID, TaplerOwner owner);

	boolean saveCustomData(String appID, TaplerOwner owner, byte[] data);
}
