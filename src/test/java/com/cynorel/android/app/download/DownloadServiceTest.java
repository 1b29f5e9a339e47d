/*
 * Tests DownloadService under Robolectric against a local TestHost server: downloads that fail end
 * failed in memory, in the store and in a notification; cancelling a stored failed entry stores it
 * cancelled; a freshly created service resumes stored entries and finishes them; progress reports
 * are thinned before reaching the change listener. Each test gets a new service from the field
 * initializer and a server that stopServer closes after it. awaitTasks must run before any
 * assertion on a result, since the downloads finish on background work.
 */
package com.cynorel.android.app.download;

import static com.cynorel.android.app.TestHost.awaitTasks;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.util.SparseArray;

import com.cynorel.android.app.TestHost;
import com.cynorel.android.app.data.DownloadingFile;
import com.cynorel.android.app.data.DownloadingFileStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TestHost server = new TestHost();
	private final DownloadService service = Robolectric.buildService(DownloadService.class).create().get();

	/**
	 * The empty constructor exists to declare throws Exception, which Java requires of every
	 * constructor when a field initializer, such as new TestHost(), throws a checked exception.
	 */
	public DownloadServiceTest() throws Exception {
	}

	@After
	public void stopServer() {
		server.close();
	}

	/**
	 * Reads through a new store, so it checks what was persisted rather than the in-memory object;
	 * each test that calls it leaves exactly one entry, at index 0.
	 */
	private DownloadingFile stored() {
		return new DownloadingFileStore(app).getAll().get(0);
	}

	@Test
	public void notFoundEndsFailedAndStaysFailed() throws Exception {
		DownloadingFile file = service.createDownloadingFile(null, server.url("/missing.mp4"), null);
		awaitTasks();

		assertEquals(4, file.getStatus());
		assertEquals(4, stored().getStatus());
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The notification is looked up by the download's id, and "android.text" is the key of its
		// content text.
		assertEquals("Download failed", shadowOf(manager).getNotification(file.getId()).extras.getString("android.text"));
	}

	@Test
	public void unparseableUrlEndsFailed() throws Exception {
		// The "blob:" prefix turns the server's address into a URL the download cannot parse.
		DownloadingFile file = service.createDownloadingFile(null, "blob:" + server.url("/file.mp4"), "video/mp4");
		awaitTasks();

		assertEquals(4, file.getStatus());
	}

	@Test
	public void cancelOfAStoredFailedDownloadStoresItCancelled() throws Exception {
		new DownloadingFileStore(app).insertFile(new DownloadingFile(0, server.url("/file"), "file", null, 0, 50,
				DownloadService.getDownloadDirectory(app).getPath(), 4, "failed.bin"));
		// The new service picks up the inserted entry from the store, so the cancel acts on a
		// download that only the store knew of.
		DownloadService restarted = Robolectric.buildService(DownloadService.class).create().get();

		restarted.cancelDownload(stored().getId());

		assertEquals(1, stored().getStatus());
	}

	@Test
	public void resumeRewritesTheFileWhenTheRangeIsIgnoredAndKeepsProgressWithinAHundredWithoutALength() throws Exception {
		File folder = DownloadService.getDownloadDirectory(app);
		// A download in progress with half of the body on disk, resumed by a new service: first from
		// a server that ignores the Range, then from one that keeps it but sends no length.
		for (String name : new String[] { "ignored.bin", "chunked.bin" }) {
			// The first pass gets the whole body back despite the Range, and the second gets only
			// the rest, chunked, with no Content-Length.
			server.ignoreRange = name.equals("ignored.bin");
			server.chunked = !server.ignoreRange;
			Files.write(new File(folder, name).toPath(), Arrays.copyOf(server.body, server.body.length / 2));
			new DownloadingFileStore(app).insertFile(new DownloadingFile(0, server.url("/file"), "file", null, 0, 50,
					folder.getPath(), 5, name));
			DownloadService resumed = Robolectric.buildService(DownloadService.class).create().get();
			awaitTasks();
			DownloadingFile file = resumed.getDownloadingFiles().get(0);

			assertEquals(name, file.getFileName());
			assertEquals(2, file.getStatus());
			// In the first pass this only holds if the half already on disk is overwritten, since
			// appending would leave one and a half bodies.
			assertArrayEquals(server.body, Files.readAllBytes(new File(file.getFilePath()).toPath()));
			// With no length in the second pass, the progress cannot be derived from a total, yet
			// it must still not pass 100.
			assertTrue(file.getProgress() <= 100);
		}
	}

	@Test
	public void newServiceRestartsAStoredDownloadInProgress() throws Exception {
		DownloadingFileStore store = new DownloadingFileStore(app);
		File folder = DownloadService.getDownloadDirectory(app);
		store.insertFile(new DownloadingFile(0, server.url("/file"), "file", null, 0, 40,
				folder.getPath(), 5, "file.bin"));

		Robolectric.buildService(DownloadService.class).create();
		awaitTasks();

		assertEquals(2, stored().getStatus());
		assertArrayEquals(server.body, Files.readAllBytes(new File(folder, "file.bin").toPath()));
	}

	@Test
	public void progressIsPassedOnInStepsAboveThreeAt100AndOnADrop() throws Exception {
		DownloadingFile file = service.createDownloadingFile(null, server.url("/file.mp4"), null);
		awaitTasks();
		// Reflection reaches the private SparseArray of active tasks, keyed by file id, and the
		// DownloadTask inside its entry, so dispatchProgress can be called directly.
		Field tasks = DownloadService.class.getDeclaredField("tasks");
		tasks.setAccessible(true);
		Object active = ((SparseArray<?>) tasks.get(service)).get(file.getId());
		Field taskField = active.getClass().getDeclaredField("task");
		taskField.setAccessible(true);
		DownloadTask task = (DownloadTask) taskField.get(active);
		int[] changes = { 0 };
		// Set after awaitTasks, so the listener counts only the calls made by the loop below.
		service.setChangeListener(() -> changes[0]++);

		file.setProgress(10);
		// Each row gives the reported value, the progress expected after it and the listener calls
		// so far. From 10, 13 is only 3 up and is dropped; 14 and 98 are passed on; 100 is passed
		// on though only 2 up; 50 is a drop and passed on; 51 is 1 up and dropped.
		int[][] steps = { { 13, 10, 0 }, { 14, 14, 1 }, { 98, 98, 2 }, { 100, 100, 3 }, { 50, 50, 4 }, { 51, 50, 4 } };
		for (int[] step : steps) {
			task.dispatchProgress(step[0]);
			assertEquals(step[1], file.getProgress());
			assertEquals(step[2], changes[0]);
		}
	}
}
