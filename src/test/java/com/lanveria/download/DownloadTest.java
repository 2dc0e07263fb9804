/*
 * Drives the game's download and picture events from Java against a local com.sun HttpServer under
 * Robolectric. A request goes in by writing a LuaActivity dictionary and calling a LuaEvent
 * method. Results come back as NativeEvent calls recorded in LuaActivity.luaCalls and its
 * dictionaries, awaited through LuaCalls.await. serve returns a fixed random payload for /game
 * paths, honours an open-ended Range header and counts picture requests, so the tests can check
 * resuming and caching.
 */
package com.lanveria.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.lordland.zongcaipoker.Game;
import com.lanveria.made.LuaEvent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import engine.LuaActivity;
import engine.LuaCalls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * 300,000 bytes, refilled from a fixed seed before each test so downloaded files can be
	 * compared byte for byte.
	 */
	private static final byte[] CONTENT = new byte[300000];
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==");

	private Game game;
	private HttpServer web;
	private String base;
	/**
	 * Written by the server's threads and read by the test thread, hence volatile.
	 */
	private volatile String lastRange;
	private final AtomicInteger pictureRequests = new AtomicInteger();

	/** Serves CONTENT with Range; "/game-slow.bin" trickles it out. */
	private void serve(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		try (OutputStream out = exchange.getResponseBody()) {
			if (path.equals("/a.png") || path.equals("/text")) {
				pictureRequests.incrementAndGet();
				// /text is served as plain text so the test can check that something that is not a
				// picture is neither saved nor reported.
				byte[] body = path.equals("/a.png") ? PNG : "not a picture".getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", path.equals("/a.png") ? "image/png" : "text/plain");
				exchange.sendResponseHeaders(200, body.length);
				out.write(body);
				return;
			}
			if (!path.startsWith("/game")) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			lastRange = range;
			// Only the form bytes=N- is parsed: substring(6) skips "bytes=" and dropping the last
			// character removes the dash, so bytes=120000- resumes at 120000.
			int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
			// A range gets 206 with the remaining length; no range gets 200 with the whole length.
			exchange.sendResponseHeaders(range == null ? 200 : 206, CONTENT.length - from);
			// Only a fresh request to the slow path trickles out, 10,000 bytes every 50 ms (about
			// 1.5 s in all), which leaves time to pause midway. A resumed request is sent at once.
			if (path.equals("/game-slow.bin") && range == null) {
				for (int at = 0; at < CONTENT.length; at += 10000) {
					out.write(CONTENT, at, Math.min(10000, CONTENT.length - at));
					out.flush();
					Thread.sleep(50);
				}
			} else {
				out.write(CONTENT, from, CONTENT.length - from);
			}
		} catch (InterruptedException | java.io.IOException e) {
			// the game went away
		}
	}

	@Before
	public void startGameAndWeb() throws Exception {
		new Random(7).nextBytes(CONTENT);
		// The recorded dictionaries and calls are static, so they are cleared to keep one test's
		// events out of the next.
		LuaActivity.dicts.clear();
		LuaActivity.luaCalls.clear();
		game = Robolectric.buildActivity(Game.class).setup().get();
		// Port 0 picks a free port, which is read back into base.
		web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		web.createContext("/", this::serve);
		// A pool, so the slow download and other requests can be served at the same time.
		web.setExecutor(Executors.newCachedThreadPool());
		web.start();
		base = "http://127.0.0.1:" + web.getAddress().getPort();
	}

	@After
	public void stopWeb() {
		web.stop(0);
	}

	private static Map<String, Object> heard(String function) throws InterruptedException {
		return LuaCalls.await("NativeEvent." + function);
	}

	private static void download(String url) {
		LuaActivity.dict_set_string("startDownload", "url", url);
		LuaEvent.startDownload();
	}

	@Test
	public void aDownloadReportsItsProgressAndFile() throws Exception {
		download(base + "/game.bin");
		assertEquals(base + "/game.bin", heard("onDownloadStart").get("url"));
		Map<String, Object> finished = heard("onDownloadFinish");
		assertEquals(100, LuaActivity.dicts.get("onDownloadProgressUpdate").get("progress"));
		assertArrayEquals(CONTENT, Files.readAllBytes(new File((String) finished.get("fileName")).toPath()));
	}

	@Test
	public void aPausedDownloadGoesOnWithARange() throws Exception {
		String url = base + "/game-slow.bin";
		download(url);
		// Waits for a first progress report so the pause lands in the middle of the transfer.
		heard("onDownloadProgressUpdate");
		LuaActivity.dict_set_string("pauseDownload", "url", url);
		LuaEvent.pauseDownload();
		assertEquals(url, heard("onDownloadPause").get("url"));
		assertFalse(LuaActivity.luaCalls.contains("NativeEvent.onDownloadFinish"));

		download(url);
		Map<String, Object> finished = heard("onDownloadFinish");
		// The second request must have resumed with an open-ended range from a non-zero offset,
		// and the joined file must equal the whole payload.
		assertTrue(lastRange, lastRange.matches("bytes=[1-9][0-9]*-"));
		assertArrayEquals(CONTENT, Files.readAllBytes(new File((String) finished.get("fileName")).toPath()));
	}

	@Test
	public void aMissingFileIsAnError() throws Exception {
		download(base + "/missing.bin");
		Map<String, Object> error = heard("onDownloadError");
		// The HTTP status is passed through as the error code.
		assertEquals(404, error.get("errorCode"));
		assertEquals(base + "/missing.bin", error.get("url"));
	}

	@Test
	public void picturesAreSavedOnceAndOthersSendNothing() throws Exception {
		String json = "{\"imgName\":\"a\",\"imgUrl\":\"" + base + "/a.png\"}";
		LuaEvent.downloadImage(json);
		Map<String, Object> done = heard("onImageDownloadComplete");
		assertEquals(base + "/a.png", done.get("url"));
		assertEquals("a.png", done.get("name"));
		assertTrue(new File(game.getImagePath(), "a.png").isFile());

		// A second request for the same name completes from the saved file; the server has still
		// seen only one picture request.
		LuaEvent.downloadImage(json);
		heard("onImageDownloadComplete");
		assertEquals(1, pictureRequests.get());

		LuaEvent.downloadImage("{\"imgName\":\"b\",\"imgUrl\":\"" + base + "/text\"}");
		// Waits until the server has seen the /text request, then another 200 ms and a main-loop
		// idle, so any event it sent would already be recorded.
		for (int i = 0; i < 100 && pictureRequests.get() < 2; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(LuaActivity.luaCalls.contains("NativeEvent.onImageDownloadComplete"));
		assertFalse(new File(game.getImagePath(), "b.png").exists());

		// A picture asked for after the worker found nothing more to do, before it ended, is fetched.
		LuaEvent.downloadImage("{\"imgName\":\"c\",\"imgUrl\":\"" + base + "/a.png\"}");
		// Lets the worker finish picture c and go idle before d is asked for. The first heard
		// takes c's completion, and the second must be d's.
		for (int i = 0; i < 100 && pictureRequests.get() < 3; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		LuaEvent.downloadImage("{\"imgName\":\"d\",\"imgUrl\":\"" + base + "/a.png\"}");
		heard("onImageDownloadComplete");
		assertEquals("d.png", heard("onImageDownloadComplete").get("name"));
	}
}
