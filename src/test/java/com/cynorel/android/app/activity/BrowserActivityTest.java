package com.cynorel.android.app.activity;

import static com.cynorel.android.app.TestHost.await;
import static com.cynorel.android.app.TestHost.awaitTasks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.cynorel.android.app.TestHost;
import com.cynorel.android.app.adapter.DownloadingAdapter;
import com.cynorel.android.app.data.DownloadingFile;
import com.cynorel.android.app.data.DownloadingFileStore;
import com.cynorel.android.app.data.PageItem;
import com.cynorel.android.app.data.PageStore;
import com.rennolix.downloaderall.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private final BrowserActivity browser = TestHost.startBrowser(new Intent());
	private final WebView webView = (WebView) browser.findViewById(R.id.web_view);
	private final AutoCompleteTextView address = (AutoCompleteTextView) browser.findViewById(R.id.address);
	private final ListView downloads = (ListView) browser.findViewById(R.id.downloads);

	@Test
	public void anEnteredAddressLoads() {
		address.setText("example.com");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);

		assertEquals("http://example.com/", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void aFinishedPageLandsInHistoryAndIsOfferedAsTheAddressIsTyped() throws Exception {
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://news.test/today");

		PageStore store = new PageStore(browser);
		store.open();
		Cursor history = store.getHistoryCursor();
		assertTrue(history.moveToFirst());
		assertEquals("http://news.test/today", history.getString(1));
		history.close();
		store.close();
		address.setText("news");
		await(() -> address.getAdapter().getCount() == 1);
	}

	@Test
	public void aPageReturnedFromHistoryLoads() {
		shadowOf(browser).clickMenuItem(R.id.action_history);
		ShadowActivity.IntentForResult started = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(WebPagesActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra("position", -1));

		PageItem item = new PageItem();
		item.setUrl("http://saved.test/");
		shadowOf(browser).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("item", item));
		assertEquals("http://saved.test/", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void shareSendsTheCurrentAddress() {
		webView.loadUrl("http://page.test/");
		shadowOf(browser).clickMenuItem(R.id.action_share);

		Intent chooser = shadowOf(browser).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://page.test/", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aLinkedFileDownloadsThroughTheBoundService() throws Exception {
		try (TestHost server = new TestHost()) {
			String url = server.url("/files/clip.mp4");
			shadowOf(webView).getDownloadListener().onDownloadStart(url, "", null, "", 0);
			assertEquals(1, downloads.getAdapter().getCount());
			assertEquals(342, shadowOf(BrowserActivity.downloadService).getLastForegroundNotificationId());
			awaitTasks();

			DownloadingFile stored = new DownloadingFileStore(browser).getAll().get(0);
			assertEquals(2, stored.getStatus());
			assertEquals(url, stored.getName());
			assertEquals("-files-clip-mp4", stored.getUrl());
			assertEquals(server.body.length, stored.getLength());
			assertEquals("video/mp4", stored.getType());
			assertArrayEquals(server.body, Files.readAllBytes(new File(stored.getFilePath()).toPath()));
			NotificationManager manager = browser.getSystemService(NotificationManager.class);
			assertEquals("Download succeeded",
					shadowOf(manager).getNotification(stored.getId()).extras.getString("android.text"));
		}
	}

	@Test
	public void aTappedCompletedDownloadOpens() {
		shadowOf(browser).clickMenuItem(R.id.action_downloads);
		DownloadingAdapter adapter = (DownloadingAdapter) downloads.getAdapter();
		String privateFolder = new File(browser.getFilesDir(), "downloads").getPath();
		adapter.add(new DownloadingFile(7, "http://host.test/a.mp4", "a", "video/mp4", 3, 100, privateFolder, 2, "a.mp4"));
		adapter.add(new DownloadingFile(8, "http://host.test/b.png", "b", null, 3, 100, "/sdcard/d", 2, "b.png"));
		shadowOf(browser.getMainLooper()).idleFor(Duration.ofMillis(20));

		downloads.performItemClick(downloads.getChildAt(0), 0, 0);
		Intent view = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content://com.rennolix.downloaderall/downloads/a.mp4", view.getDataString());
		assertEquals("video/mp4", view.getType());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		downloads.performItemClick(downloads.getChildAt(1), 1, 1);
		view = shadowOf(browser).getNextStartedActivity();
		assertEquals("file:///sdcard/d/b.png", view.getDataString());
		assertEquals("image/png", view.getType());
	}
}
