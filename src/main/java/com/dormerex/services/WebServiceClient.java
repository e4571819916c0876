package com.dormerex.services;

import com.dormerex.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Base of the web service clients: GET and POST over HTTP(S), with the body of each response kept in
 * memory so that it can be read after the connection is given back.
 */
public abstract class WebServiceClient {

	private final static String TAG = WebServiceClient.class.getSimpleName();

	private final static int TIMEOUT = 30000;

	public static final String decodeEntityAsString(HttpEntity entity) {
		String result = null;
		if (null != entity) {
			try {
				result = EntityUtils.toString(entity, "UTF-8");
			} catch (IOException ioException) {
				Log.e(TAG, "Failed to read the response body: %s", ioException);
			}
		}
		return result;
	}

	public static final boolean decodeEntityAsBoolean(HttpEntity entity) {
		String body = decodeEntityAsString(entity);
		return null != body && Boolean.parseBoolean(body.trim());
	}

	private final String mServerUrl;

	private final CloseableHttpClient mHttpClient = HttpClients.custom()
			.setSSLSocketFactory(new SecureSocketFactory())
			.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build())
			.build();

	// Urls whose next response is kept; the value is null until that response comes.
	private final HashMap<String, HttpResponse> mResponses = new HashMap<String, HttpResponse>();

	public WebServiceClient(String serverUrl) {
		mServerUrl = serverUrl;
	}

	public final String getServerUrl() {
		return mServerUrl;
	}

	/**
	 * Whether secure requests would skip certificate checks. The base always checks them.
	 */
	protected abstract boolean isDummySSL();

	protected abstract WebServiceUrlBuilder newUrlBuilder();

	protected abstract WebServiceUrlBuilder newUrlBuilder(boolean secure);

	/**
	 * Called before every request with the url exactly as the caller gave it.
	 */
	protected void prepareRequest(HttpRequest request, String url, Object... arguments) {
	}

	protected final void rememberResponse(String url) {
		synchronized (mResponses) {
			mResponses.put(url, null);
		}
	}

	protected final HttpResponse forgetResponse(String url) {
		synchronized (mResponses) {
			return mResponses.remove(url);
		}
	}

	protected final HttpEntity getUrl(String url) {
		return entityOf(execute(url, null, false));
	}

	protected final String getUrlAsString(String url) {
		return decodeEntityAsString(getUrl(url));
	}

	protected final boolean postContent(String url) {
		return postContent(url, (HttpEntity) null);
	}

	protected final boolean postContent(String url, String content) {
		return postContent(url, toEntity(content));
	}

	protected final boolean postContent(String url, HttpEntity content) {
		return isSuccess(execute(url, content, true));
	}

	protected final HttpEntity postContentForResult(String url) {
		return postContentForResult(url, (HttpEntity) null);
	}

	protected final HttpEntity postContentForResult(String url, String content) {
		return postContentForResult(url, toEntity(content));
	}

	protected final HttpEntity postContentForResult(String url, HttpEntity content) {
		return entityOf(execute(url, content, true));
	}

	private static HttpEntity toEntity(String content) {
		return null == content ? null : new StringEntity(content, ContentType.APPLICATION_JSON);
	}

	private static boolean isSuccess(HttpResponse response) {
		return null != response && response.getStatusLine().getStatusCode() / 100 == 2;
	}

	private static HttpEntity entityOf(HttpResponse response) {
		return isSuccess(response) ? response.getEntity() : null;
	}

	/**
	 * GETs the url, or POSTs the content (which may be null) when post is true. Returns the response
	 * with its body read, or null when no response came.
	 */
	private HttpResponse execute(String url, HttpEntity content, boolean post) {
		HttpResponse result = null;
		try {
			HttpRequestBase request = post ? new HttpPost(url) : new HttpGet(url);
			if (null != content) ((HttpEntityEnclosingRequestBase) request).setEntity(content);
			prepareRequest(request, url);
			CloseableHttpResponse response = mHttpClient.execute(request);
			try {
				HttpEntity entity = response.getEntity();
				if (null != entity) response.setEntity(new BufferedHttpEntity(entity));
			} finally {
				response.close();
			}
			result = response;
		} catch (IOException | IllegalArgumentException exception) {
			Log.e(TAG, "Request to %s failed: %s", url, exception);
		}
		synchronized (mResponses) {
			if (null != result && mResponses.containsKey(url)) mResponses.put(url, result);
		}
		return result;
	}

	/**
	 * TLS with the default trust (javax.net.ssl.trustStore on a JVM) and the host name checked. It
	 * stands for HttpClient's SSLConnectionSocketFactory, which fails to load where Android's old
	 * org.apache.http.conn.ssl classes come first.
	 */
	private static final class SecureSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			if (null != localAddress) socket.bind(localAddress);
			socket.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
			SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
			SSLParameters parameters = sslSocket.getSSLParameters();
			parameters.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(parameters);
			sslSocket.startHandshake();
			return sslSocket;
		}
	}
}
