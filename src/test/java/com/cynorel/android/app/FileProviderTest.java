package com.cynorel.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	@Test
	public void servesAFileInsideTheFilesFolderAndTypesIt() throws Exception {
		File folder = new File(app.getFilesDir(), "downloads");
		folder.mkdirs();
		Files.write(new File(folder, "note.txt").toPath(), "hello".getBytes());
		Uri uri = Uri.withAppendedPath(FileProvider.contentUri, "note.txt");

		try (InputStream in = resolver.openInputStream(uri)) {
			assertEquals("hello", new String(in.readAllBytes()));
		}
		assertEquals("text/plain", resolver.getType(uri));
		assertEquals("video/mp4", resolver.getType(Uri.parse(FileProvider.contentUri + "clip?type=video/mp4")));
	}

	@Test
	public void refusesAPathThatLeavesTheFilesFolder() throws Exception {
		Files.write(new File(app.getFilesDir().getParentFile(), "secret.txt").toPath(), "x".getBytes());

		assertThrows(FileNotFoundException.class,
				() -> resolver.openInputStream(Uri.parse(FileProvider.contentUri + "../../secret.txt")));
	}
}
