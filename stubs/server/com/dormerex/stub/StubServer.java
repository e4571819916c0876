// Stand-in for the game's web service: plain HTTP and TLS on one port of 127.0.0.1, answering from memory.
package com.dormerex.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.DetectorConnectionFactory;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public final class StubServer {

	public static final int PORT = 18765;
	public static final String URL = "http://127.0.0.1:" + PORT;

	private static StubServer sInstance;

	private final Server mServer = new Server();
	private final Store mStore = new Store();

	/** Starts the stand-in once; later calls return the running one. */
	public static synchronized StubServer start() {
		if (sInstance == null) {
			StubServer server = new StubServer();
			try {
				server.mServer.start();
			} catch (Exception e) {
				throw new IllegalStateException("The stand-in server could not start on port " + PORT, e);
			}
			sInstance = server;
		}
		return sInstance;
	}

	public static synchronized void stop() {
		if (sInstance != null) {
			try {
				sInstance.mServer.stop();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			sInstance = null;
		}
	}

	private StubServer() {
		HttpConnectionFactory http = new HttpConnectionFactory();
		SslContextFactory.Server tls = new SslContextFactory.Server();
		tls.setKeyStorePath(System.getProperty("stub.keystore"));
		tls.setKeyStorePassword("changeit");
		tls.setCertAlias("stub");
		// A connection that starts with a TLS handshake gets TLS, any other plain HTTP.
		DetectorConnectionFactory detector = new DetectorConnectionFactory(new SslConnectionFactory(tls, http.getProtocol()));
		ServerConnector connector = new ServerConnector(mServer, detector, http);
		connector.setHost("127.0.0.1");
		connector.setPort(PORT);
		mServer.addConnector(connector);
		mServer.setHandler(new Routes(mStore));
	}

	/** Sends each request to the handler registered under the longest prefix of its path. */
	private static final class Routes extends Handler.AbstractContainer {

		private final Map<String, Handler> mRoutes = new LinkedHashMap<String, Handler>();

		Routes(Store store) {
			route("/api/v1/", new GameHandler(store));
			route("/api/api.ashx", new UpdateHandler(store));
			route("/services/market/v1/", new MarketHandler(store));
			route("/services/tapler/v1/", new TaplerHandler(store));
			route("/images/", new ImageHandler(store));
			route("/services/subscription/v1/", new SubscriptionHandler(store));
			route("/twitter/", new TwitterHandler());
		}

		private void route(String prefix, Handler handler) {
			mRoutes.put(prefix, handler);
			addBean(handler);
		}

		@Override
		public List<Handler> getHandlers() {
			return new ArrayList<Handler>(mRoutes.values());
		}

		@Override
		public boolean handle(Request request, Response response, Callback callback) throws Exception {
			String path = request.getHttpURI().getPath();
			String best = null;
			for (String prefix : mRoutes.keySet()) {
				if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			return best != null && mRoutes.get(best).handle(request, response, callback);
		}
	}
}
