/*
 * Reads and writes an owner's raw custom bytes at the storage endpoint. Both calls build the same
 * URL: the storage path plus the app, the owner id and the auth token. Reading returns the
 * response body as bytes, and saving posts the bytes as an entity. The singleton is created by
 * init and fetched by getInstace.
 */
package com.dormerex.services.game;

import com.dormerex.model.TaplerOwner;
import com.dormerex.services.MoboTapWebServiceClient;
import com.dormerex.services.WebServiceUrlBuilder;
import com.dormerex.services.tapler.TaplerMiniServiceClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

public class StorageServiceClient extends MoboTapWebServiceClient
		implements StorageService {


	protected static final String QUERY_TAPLER_ID = "taplerId";

	private static StorageServiceClient sIntance = null;

	/**
	 * The first call's key and secret are kept; later calls just return the instance.
	 */
	public static final synchronized StorageServiceClient init(final String appKey, final String appSecret) {
		if(sIntance == null) {
			sIntance = new StorageServiceClient(appKey, appSecret);
		}
		return sIntance;
	}

	public static final synchronized StorageServiceClient getInstace() {
		if(sIntance == null) {
			throw new IllegalArgumentException("Call StorageServiceClient.init(String, String) first.");
			
		}
		return sIntance;
	}

	private StorageServiceClient(final String appKey, final String appSecret) {
		super(appKey, appSecret, SERVICE_VERSION);
	}

	@Override
	public byte[] getCustomData(String appID, TaplerOwner owner) {
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_STORAGE);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		String url = builder.build();

		HttpEntity result = getUrl(url);
		byte[] data = null;
		// On an IOException while reading the body, the stack trace is printed and null is
		// returned.
		try {
			data = EntityUtils.toByteArray(result);
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return data;
	}

	@Override
	public boolean saveCustomData(String appID, TaplerOwner owner, byte[] data) {
		// A null array is treated as nothing to save: no request is sent and true is returned.
		if(data == null) {
			return true;
		}
		// The limit is inclusive: 4096 bytes are sent, while 4097 throw IllegalArgumentException
		// before any URL is built.
		if(data.length > MAX_CUSTOM_DATA_SIZE) {
			throw new IllegalArgumentException("data is too large, can not send data larger than 4096 bytes.");
		}
		final WebServiceUrlBuilder builder = newUrlBuilder();
		builder.appendPath(API_PATH_STORAGE);
		builder.addQuery(QUERY_PACKAGE_NAME, appID);
		builder.addQuery(QUERY_TAPLER_ID, owner.getUserId());

		TaplerMiniServiceClient.appendAuthToken(builder, owner);

		final String url = builder.build();

		final ByteArrayEntity entity = new ByteArrayEntity(data);
		return postContent(url, entity);
	}


}
