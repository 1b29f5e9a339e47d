package com.cynorel.android.app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloadTask extends DownloadTask {

	protected File file;

	@Override
	protected Object doInBackground(String... params) {
		return downloadFile(params);
	}

	public FileDownloadTask(File file, ResultListener listener) {
		super(listener);

		this.file = file;
	}

	protected File downloadFile(String... params) {
		InputStream input = null;
		FileOutputStream output = null;
		url = params[0];
		try {
			final URL fileUrl = new URL(url);

			// The existing file length is the resume offset; 0 means a fresh download.
			downloadedBytes = file.length();

			final URLConnection connection = fileUrl.openConnection();

			// support resume download
			if (downloadedBytes > 0) {
				// Asks the server to send only the part after the bytes already saved, e.g.
				// "bytes=4096-".
				connection.setRequestProperty("Range", "bytes="
						+ downloadedBytes + "-");
			}
			connection
					.setRequestProperty(
							"User-Agent",
							"Mozilla/5.0 (Linux; Android 4.2; Nexus 4 Build/JVP15Q) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");

			final String acceptRanges = connection
					.getHeaderField("Accept-Ranges");
			// A server that states it does not accept byte ranges, or answers without a
			// Content-Range, sends the whole file, so the offset is dropped and the file is
			// overwritten.
			if (acceptRanges != null && !acceptRanges.equals("bytes")
					|| connection.getHeaderField("Content-Range") == null) {
				downloadedBytes = 0;
			}
			input = connection.getInputStream();

			final int contentLength = connection.getContentLength();
			contentType = connection.getContentType();

			// contentLength covers only the bytes still to come, so the offset is added to get the
			// full size; an unknown length (-1) leaves totalBytes at -1.
			if (contentLength >= 0) {
				totalBytes = contentLength + downloadedBytes;
			}

			// Sent before writing starts so the listener can read totalBytes and contentType.
			publishProgress(-2);

			if (downloadedBytes == 0) {
				output = new FileOutputStream(file);
			} else {
				// Appends to the partial file when resuming.
				output = new FileOutputStream(file, true);
			}

			final byte data[] = new byte[1024];

			int count;
			while ((count = input.read(data, 0, data.length)) >= 0
					&& !isCancelled()) {
				output.write(data, 0, count);
				downloadedBytes += count;
				// Percentage of the full file, e.g. 512 of 2048 bytes gives 25; none while the size is
				// unknown.
				if (totalBytes > 0) {
					publishProgress((int) (downloadedBytes * 100 / totalBytes));
				}
			}

			if (isCancelled()) {
				publishProgress(-3);
			}

		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			// The error is stored first because dispatchProgress reads it when -1 arrives.
			publishProgress(-1);
			// No result, so no success is reported after the error.
			return null;
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}
}
