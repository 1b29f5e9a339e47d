package com.cynorel.android.app.adapter;

import static com.cynorel.android.app.TestHost.await;
import static com.cynorel.android.app.TestHost.awaitTasks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorel.android.app.TestHost;
import com.cynorel.android.app.activity.BrowserActivity;
import com.cynorel.android.app.data.DownloadingFile;
import com.cynorel.android.app.data.DownloadingFileStore;
import com.cynorel.android.app.download.DownloadService;
import com.rennolix.downloaderall.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadingAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private View row(DownloadingAdapter adapter, int position) {
		return adapter.getView(position, null, new FrameLayout(activity));
	}

	/** The first row, once the list has been laid out. */
	private View firstRow(ListView list) {
		shadowOf(list.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
		return list.getChildAt(0);
	}

	@Test
	public void rowsShowTheirStateAndTheButtonsForTheirStatus() {
		// status, then the visibility of resume_download (stops), pause_download (restarts), remove
		int[][] rows = { { 0, View.VISIBLE, View.GONE, View.GONE }, { 1, View.GONE, View.VISIBLE, View.VISIBLE },
				{ 2, View.GONE, View.GONE, View.VISIBLE }, { 4, View.GONE, View.VISIBLE, View.VISIBLE },
				{ 5, View.VISIBLE, View.GONE, View.GONE } };
		List<DownloadingFile> files = new ArrayList<DownloadingFile>();
		for (int[] row : rows) {
			files.add(new DownloadingFile(row[0], "http://host.test/a.mp4", "clip", "video/mp4", 2000, 45, "/x", row[0]));
		}
		DownloadingAdapter adapter = new DownloadingAdapter(activity, R.layout.downloading_item, files);

		for (int i = 0; i < rows.length; i++) {
			View row = row(adapter, i);
			assertEquals(rows[i][1], row.findViewById(R.id.resume_download).getVisibility());
			assertEquals(rows[i][2], row.findViewById(R.id.pause_download).getVisibility());
			assertEquals(rows[i][3], row.findViewById(R.id.remove_download).getVisibility());
			assertEquals(rows[i][0] == 2, adapter.isEnabled(i));
		}
		View running = row(adapter, 4);
		assertEquals("clip", ((TextView) running.findViewById(R.id.title)).getText().toString());
		assertEquals("Downloading 45% 2.00 kB host.test", ((TextView) running.findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void rowButtonsStopADownloadAndResumeItFromTheBytesOnDisk() throws Exception {
		try (TestHost server = new TestHost()) {
			server.stall = new CountDownLatch(1);
			BrowserActivity browser = TestHost.startBrowser(new Intent().putExtra("notification", true));
			WebView webView = (WebView) browser.findViewById(R.id.web_view);
			ListView list = (ListView) browser.findViewById(R.id.downloads);
			shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/file.mp4"), "", null, "video/mp4", 0);
			DownloadingFile file = BrowserActivity.downloadService.getDownloadingFiles().get(0);
			await(() -> new File(file.getFilePath()).length() == server.body.length / 2);

			firstRow(list).findViewById(R.id.resume_download).performClick();
			shadowOf(browser.getMainLooper()).idleFor(Duration.ofMillis(150));
			assertEquals(1, file.getStatus());
			server.stall.countDown();
			awaitTasks();

			firstRow(list).findViewById(R.id.pause_download).performClick();
			shadowOf(browser.getMainLooper()).idleFor(Duration.ofMillis(150));
			awaitTasks();
			assertEquals(2, file.getStatus());
			assertEquals(List.of("null", "bytes=" + server.body.length / 2 + "-"), server.ranges);
			assertArrayEquals(server.body, Files.readAllBytes(new File(file.getFilePath()).toPath()));
		}
	}

	@Test
	public void removeAsksThenRemovesFromTheListOrDeletesTheFile() throws Exception {
		DownloadingFileStore store = new DownloadingFileStore(activity);
		File folder = DownloadService.getDownloadDirectory(activity);
		for (String name : new String[] { "deleted.mp4", "kept.mp4" }) {
			Files.write(new File(folder, name).toPath(), new byte[3]);
			store.insertFile(new DownloadingFile(0, "http://host.test/" + name, name, "video/mp4", 3, 100,
					folder.getPath(), 2, name));
		}
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		BrowserActivity.downloadService = service;
		DownloadingAdapter adapter = new DownloadingAdapter(activity, R.layout.downloading_item, service.getDownloadingFiles());

		row(adapter, 0).findViewById(R.id.remove_download).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();
		row(adapter, 0).findViewById(R.id.remove_download).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(activity.getMainLooper()).idle();

		assertEquals(0, adapter.getCount());
		assertTrue(store.getAll().isEmpty());
		assertTrue(new File(folder, "kept.mp4").exists());
		assertFalse(new File(folder, "deleted.mp4").exists());

		// A file in the app's own folder can only be deleted.
		adapter.add(new DownloadingFile(9, "http://host.test/p", "p", null, 3, 100, activity.getFilesDir().getPath(), 2));
		row(adapter, 0).findViewById(R.id.remove_download).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}
}
