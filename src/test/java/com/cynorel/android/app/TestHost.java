package com.cynorel.android.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.cynorel.android.app.activity.BrowserActivity;
import com.cynorel.android.app.download.DownloadService;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Host for the download tests: an HTTP server on 127.0.0.1 at a free port that serves its body as
 * video/mp4 under /file paths, from a Range header's offset with a Content-Range when one is sent
 * (unless ignoreRange is set), without a length when chunked is set, and 404 elsewhere (with a
 * stall latch set, a whole-file response stops after half of the body until the latch opens, then
 * ends short); and the waits for downloads and the start of the browser.
 */
public class TestHost implements AutoCloseable {
	public final byte[] body = new byte[64 * 1024];
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	public volatile CountDownLatch stall;
	public volatile boolean ignoreRange, chunked;
	private final HttpServer server;
	private static final AtomicInteger runningTasks = new AtomicInteger();

	public TestHost() throws IOException {
		// AsyncTasks still run on the app's pool, counted so that a test can wait for them.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			runningTasks.incrementAndGet();
			AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					runningTasks.decrementAndGet();
				}
			});
		});
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().startsWith("/file")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			if (ignoreRange) {
				range = null;
			}
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.getResponseHeaders().add("Content-Type", "video/mp4");
			if (range != null) {
				exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : body.length - from);
			OutputStream out = exchange.getResponseBody();
			CountDownLatch latch = stall;
			try {
				if (range == null && latch != null) {
					out.write(body, 0, body.length / 2);
					out.flush();
					latch.await();
				} else {
					out.write(body, from, body.length - from);
				}
				exchange.close();
			} catch (InterruptedException | IOException e) {
				// A stalled response ends short, and its connection closes.
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** Starts BrowserActivity with a new DownloadService to bind, as the system hands it over. */
	public static BrowserActivity startBrowser(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), service.onBind(null));
		return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until every AsyncTask has ended and its results have run on the main thread. */
	public static void awaitTasks() throws InterruptedException {
		await(() -> runningTasks.get() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
