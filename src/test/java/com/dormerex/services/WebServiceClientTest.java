/*
 * Tests WebServiceClient against a JDK HttpServer or HttpsServer on a free loopback port. Its one
 * handler echoes each request as text, so assertions can see the method, path, query, the header
 * added in prepareRequest and the body. The Client subclass sends both URL-builder factories to a
 * plain builder on the server URL and records the URL given to prepareRequest. start sets the
 * server field that stop shuts down after each test, so every test must call start first.
 */
package com.dormerex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dormerex.MainLooper;
import com.dormerex.services.update.MoboHttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceClientTest {

	@Before
	public void appStarted() {
		MainLooper.appStarted();
	}

	/** Answers "METHOD path?query header body"; a POST whose body is not "ok" gets 409 and a token header. */
	private static void answer(HttpExchange exchange) throws java.io.IOException {
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The status is 409 only for a POST whose body is not "ok"; a GET always gets 200, so the
		// failure path is reached only by posting some other body.
		int status = "POST".equals(exchange.getRequestMethod()) && !"ok".equals(body) ? 409 : 200;
		if (409 == status) exchange.getResponseHeaders().add("X-Tapler-Token", "t-" + body);
		// A request with no query prints "null" after the "?", and a request without X-Prepared
		// prints "null" for the header; the HTTPS test's expected strings depend on both.
		byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
				+ exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("X-Prepared") + " " + body)
				.getBytes(StandardCharsets.UTF_8);
		// The exact byte length is sent, so the client gets a fixed-length body rather than a
		// chunked one.
		exchange.sendResponseHeaders(status, reply.length);
		exchange.getResponseBody().write(reply);
		exchange.close();
	}

	private static class Client extends WebServiceClient {
		/**
		 * Holds the last URL passed to prepareRequest; a test checks that it is the same instance
		 * it gave to getUrlAsString.
		 */
		String preparedUrl;

		Client(String serverUrl) {
			super(serverUrl);
		}

		@Override
		protected boolean isDummySSL() {
			return false;
		}

		@Override
		protected WebServiceUrlBuilder newUrlBuilder() {
			return new WebServiceUrlBuilder(getServerUrl());
		}

		@Override
		protected WebServiceUrlBuilder newUrlBuilder(boolean secure) {
			// The secure flag is ignored, so every built URL keeps whatever scheme getServerUrl
			// carries, http or https.
			return newUrlBuilder();
		}

		@Override
		protected void prepareRequest(HttpRequest request, String url, Object... arguments) {
			preparedUrl = url;
			// answer echoes this header, which is how the tests see that prepareRequest ran before
			// the request went out.
			request.addHeader("X-Prepared", "yes");
		}
	}

	private HttpServer server;

	private String start(HttpServer newServer, String scheme) {
		server = newServer;
		server.createContext("/", WebServiceClientTest::answer);
		server.start();
		return scheme + "://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// stop(0) closes the server at once without waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void getsAndPostsThroughTheBuiltUrl() throws Exception {
		Client client = new Client(start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http"));
		WebServiceUrlBuilder builder = client.newUrlBuilder();
		builder.setPath("api", "v1");
		builder.appendPath("taplers/signup", 7);
		builder.addQuery("name", "a b&c");
		// A null value drops the whole parameter, so "phone" never shows in the expected query.
		builder.addQuery("phone", null);
		builder.addQuery("n", 3);
		// The query is form-encoded: the space becomes "+" and "&" becomes "%26". The slash inside
		// "taplers/signup" stays a path separator.
		assertEquals("/api/v1/taplers/signup/7?name=a+b%26c&n=3", builder.buildPathAndQuery());
		String url = builder.build();
		assertEquals(client.getServerUrl() + builder.buildPathAndQuery(), url);

		// The trailing space comes after the echoed "yes" header and stands for the GET's empty
		// body.
		assertEquals("GET /api/v1/taplers/signup/7?name=a+b%26c&n=3 yes ", client.getUrlAsString(url));
		assertSame(url, client.preparedUrl);

		assertTrue(client.postContent(url, "ok"));
		assertEquals("POST /api/v1/taplers/signup/7?name=a+b%26c&n=3 yes ok", WebServiceClient.decodeEntityAsString(client.postContentForResult(url, "ok")));

		// A non-2xx answer is a failure, but a remembered response keeps its status and headers.
		client.rememberResponse(url);
		assertFalse(client.postContent(url, "bad"));
		HttpResponse response = client.forgetResponse(url);
		assertEquals(409, response.getStatusLine().getStatusCode());
		assertEquals("t-bad", response.getFirstHeader("X-Tapler-Token").getValue());
		// forgetResponse removes what it returns, so a second call for the same URL gives null.
		assertNull(client.forgetResponse(url));
		assertNull(client.postContentForResult(url));

		// Nothing listening: failures come back as null or false, not as exceptions.
		int closedPort;
		// The socket binds a free port and then closes it, leaving a port with no listener, so
		// connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Client offline = new Client("http://127.0.0.1:" + closedPort);
		assertNull(offline.getUrl(offline.getServerUrl() + "/x"));
		assertFalse(offline.postContent(offline.getServerUrl() + "/x", "ok"));
	}

	@Test
	public void secureRequestsTrustTheRunsCertificates() throws Exception {
		// The build's stand-in certificate, which the run trusts through javax.net.ssl.trustStore.
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("JKS");
		// The keystore path comes from the stub.keystore system property; the test throws if the
		// run does not set it.
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source take the JVM defaults; the server only
		// needs its own key to present.
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(context));
		Client client = new Client(start(https, "https"));

		// "?null" comes from the URL having no query. The MoboHttpClient request below echoes null
		// for X-Prepared because it does not go through this Client's prepareRequest.
		assertEquals("POST /signin?null yes ok", WebServiceClient.decodeEntityAsString(client.postContentForResult(client.getServerUrl() + "/signin", "ok")));
		// The update check's plain GET.
		assertEquals("GET /api?cmd=Multi null ", new MoboHttpClient().get(client.getServerUrl() + "/api?cmd=Multi").asString());
	}
}
