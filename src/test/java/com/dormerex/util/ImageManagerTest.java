/*
 * Tests ImageManager under Robolectric. One test serves a bundled PNG from a local HTTP server,
 * downloads it asynchronously, and checks the listener's thread, the cache and the failure path.
 * The other lists the bundled avatars and decodes one by its id.
 */
package com.dormerex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dormerex.MainLooper;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	@Before
	public void appStarted() {
		MainLooper.appStarted();
	}

	@Test
	public void remoteImageIsCachedAndReportedOnUiThread() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		byte[] png;
		// The served bytes are the bundled avatar_2.png, so the downloaded bitmap's width can be
		// checked against 48 below.
		try (InputStream in = context.getAssets().open("avatars/avatar_2.png")) {
			png = in.readAllBytes();
		}
		// Port 0 lets the system pick a free port, which is read back when building the base URL.
		// A backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Only /icon.png gets 200 with the PNG. Any other path gets 404 with length -1, which
			// in HttpServer means no body, so /missing.png drives the failure path.
			boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
			exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(png);
				}
			}
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			ImageManager manager = ImageManager.init(context);
			List<String> calls = new ArrayList<>();
			// Each call is recorded as one string of url, success and whether it ran on the main
			// looper, so a single assertEquals checks all three.
			ImageManager.ImageDownloadListener listener = (url, success) -> calls.add(url + " " + success
					+ " " + (Looper.myLooper() == Looper.getMainLooper()));

			// Before any download the URL is not yet cached.
			assertFalse(manager.isImageCacheValid(base + "/icon.png"));
			manager.addListener(listener);
			manager.downloadBitmapAsync(base + "/icon.png");
			// The result is expected on the main looper, which Robolectric runs only when idled,
			// so awaitCalls idles it while it waits.
			awaitCalls(calls, 1);
			assertEquals(base + "/icon.png true true", calls.get(0));
			assertTrue(manager.isImageCacheValid(base + "/icon.png"));
			// 48 is the pixel width of the bundled avatar served above.
			assertEquals(48, manager.loadBitmapFromUrl(base + "/icon.png").getWidth());

			// The listener was dropped after its call: the failed download reaches only the new one.
			List<String> failures = new ArrayList<>();
			manager.addListener((url, success) -> failures.add(url + " " + success));
			manager.downloadBitmapAsync(base + "/missing.png");
			awaitCalls(failures, 1);
			assertEquals(base + "/missing.png false", failures.get(0));
			assertEquals(1, calls.size());
			// A failed download leaves nothing cached, and loading that URL then gives null.
			assertFalse(manager.isImageCached(base + "/missing.png"));
			assertNull(manager.loadBitmapFromUrl(base + "/missing.png"));
		} finally {
			// This runs in finally so a failed assertion still frees the port; stop(0) does not
			// wait for open exchanges.
			server.stop(0);
		}
	}

	@Test
	public void builtInAvatarsAreListedAndParsedById() {
		ImageManager manager = ImageManager.init(RuntimeEnvironment.getApplication());
		List<String> files = manager.getIconFileList();
		// Index 2 holds avatar_3.png, and its id is the digit part "3".
		assertEquals(8, files.size());
		assertEquals("avatar_3.png", files.get(2));
		assertEquals("3", manager.extraIconIdFromRes(files.get(2)));

		// avatar_3.png is a blue disc.
		Bitmap byId = manager.parseUserIconById("3");
		assertEquals(48, byId.getWidth());
		// The pixel at (24, 24) is the centre of the 48-pixel-wide bitmap.
		assertEquals(Color.rgb(40, 90, 220), byId.getPixel(24, 24));
		// An id without a built-in avatar (0 marks a custom one) gives null, so callers show the default.
		assertNull(manager.parseUserIconById("0"));
	}

	/**
	 * Polls every 20 ms for up to 10 seconds, idling the main looper each time so posted callbacks
	 * run. The final assertEquals fails the test on a timeout, and also if more calls than count
	 * arrived.
	 */
	private static void awaitCalls(List<String> calls, int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (calls.size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, calls.size());
	}
}
