/*
 * Keeps a stored list of download records and runs one FileDownloadTask for each record that is
 * downloading. On creation it reloads the records, restarts in-progress ones before queued ones,
 * and registers the rest without a task so cancel and resume can find them by id. Task callbacks
 * update the record's status, progress, length and type, save it through the store and notify the
 * change listener. activeCount counts running tasks: each start raises the shared foreground
 * notification, and the service leaves the foreground when the count falls to zero. Clients bind
 * through LocalBinder to call the public methods directly.
 */
package com.cynorel.android.app.download;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.cynorel.android.app.CynorelApp;
import com.cynorel.android.app.R;
import com.cynorel.android.app.activity.BrowserActivity;
import com.cynorel.android.app.data.DownloadingFile;
import com.cynorel.android.app.data.DownloadingFileStore;
import com.cynorel.android.app.download.DownloadTask.OnCancelListener;
import com.cynorel.android.app.download.DownloadTask.OnProgressListener;
import com.cynorel.android.app.download.DownloadTask.OnStartListener;
import com.cynorel.android.app.download.DownloadTask.ResultListener;
import com.cynorel.android.app.mime.MimeUtils;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadService extends Service {

	private final IBinder binder = new LocalBinder();
	private ChangeListener changeListener;
	private DownloadingFileStore downloadStore;
	/**
	 * Keyed by record id; the entry's task is null when the record is not downloading.
	 */
	private SparseArray<ActiveDownload> tasks;
	/**
	 * Raised once per started task and lowered on completion, failure or cancel; the foreground
	 * notification is dropped once it reaches zero or below.
	 */
	private int activeCount;
	private List<DownloadingFile> downloads;
	private CompletionListener completionListener;

	/**
	 * Prefers a "Video Downloader" folder on external storage and falls back to a "downloads"
	 * folder in app-private storage when there is no external path.
	 */
	public static File getDownloadDirectory(Context context) {
		File dir = null;
		File path = Environment.getExternalStorageDirectory();
		if (path != null) {
			dir = new File(path, "Video Downloader");
			if (!dir.exists()) {
				dir.mkdir();
			}

			// prevent Android from indexing this folder in the gallery
			File nomediaFile = new File(dir, ".nomedia");
			if (!nomediaFile.exists()) {
				try {
					nomediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			dir = new File(context.getFilesDir(), "downloads");
			if (!dir.exists()) {
				dir.mkdir();
			}
		}
		return dir;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed, and onCreate then
		// reloads and restarts the stored downloads.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		downloadStore = new DownloadingFileStore(getApplicationContext());
		tasks = new SparseArray<DownloadService.ActiveDownload>();

		downloads = downloadStore.getAll();
		// first restart downloads that were in progress (status 5)
		for (final DownloadingFile file : downloads) {
			if (file.getStatus() == 5) {
				final File destFile = new File(file.getFilePath());
				startDownload(file, destFile);
			}
		}
		// then start downloads that are in queue (status 0)
		for (final DownloadingFile file : downloads) {
			if (file.getStatus() == 0) {
				final File destFile = new File(file.getFilePath());
				startDownload(file, destFile);
			}
		}
		// Cancelled, completed and failed records get a task-less entry so cancelDownload and
		// resumeDownload can look them up by id.
		for (final DownloadingFile file : downloads) {
			if ((file.getStatus() != 0)
					&& (file.getStatus() != 5)) {
				tasks.put(file.getId(), new ActiveDownload(file, null));
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@SuppressLint("NewApi")
	private DownloadingFile startDownload(final DownloadingFile file,
			final File destFile) {
		// Every listener closes over this record and destFile, and the success and error listeners
		// also look the record up in tasks by id.
		final FileDownloadTask downloadTask = new FileDownloadTask(destFile,
				new ResultListener() {
					@Override
					public void onSuccess(Object result) {
						showCompletionNotification(file.getId(),
								destFile.getName(),
								getString(R.string.notif_download_succeeded));
						final ActiveDownload download = tasks
								.get(file.getId());
						// 2 = completed
						download.file.setStatus(2);
						// The result is the File that FileDownloadTask returns, so its length on
						// disk becomes the stored length.
						download.file.setLength((int) ((File) result).length());
						if (changeListener != null)
							changeListener.onChanged();
						downloadStore.updateFile(download.file);
						if (completionListener != null) {
							completionListener.onCompleted();
						}
						CynorelApp.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("donloads")
								.setAction("type")
								.setLabel(file.getType())
								.setValue(file.getLength()).build());

					}

					@Override
					public void onError(Throwable e) {
						showCompletionNotification(file.getId(),
								destFile.getName(),
								getString(R.string.notif_download_failed));
						final ActiveDownload download = tasks
								.get(file.getId());
						// 4 = failed
						download.file.setStatus(4);
						if (changeListener != null)
							changeListener.onChanged();
						downloadStore.updateFile(download.file);

						CynorelApp.tracker.send(new HitBuilders.EventBuilder()
								.setCategory("donloads")
								.setAction("failure")
								.setLabel(download.file.getName())
								.setValue(file.getLength()).build());
					}
				});
		downloadTask.setStartListener(new OnStartListener() {
			@Override
			public void onStart() {
				// 5 = in progress
				file.setStatus(5);
				if (changeListener != null)
					changeListener.onChanged();
				// totalBytes is -1 when the server gives no length, and that -1 is stored as the
				// length.
				final int totalBytes = (int) downloadTask.getTotalBytes();
				file.setLength(totalBytes);
				if (file.getType() == null) {
					file.setType(downloadTask.getContentType());
				}
				downloadStore.updateFile(file);
			}
		});
		downloadTask.setProgressListener(new OnProgressListener() {
			@Override
			public void onProgress(int newProgress) {
				final int oldProgress = file.getProgress();

				// Progress is stored only when it rose by more than 3 points, reached 100 or went
				// down, so with old 10 the value 13 is skipped and 14 is kept; negative values are
				// never stored.
				if ((newProgress >= 0)
						&& ((newProgress - oldProgress > 3)
						|| (newProgress == 100) || (newProgress < oldProgress))) {
					file.setProgress(newProgress);

					if (changeListener != null) {
						changeListener.onChanged();
					}

				}
			}
		});
		downloadTask.setCancelListener(new OnCancelListener() {
			@Override
			public void onCancel() {
				activeCount--;
				if (activeCount <= 0) {
					stopForeground(true);
				}
			}
		});

		final String url = file.getName();
		// From Honeycomb on, a plain execute runs tasks one after another, so the thread pool is
		// used to run downloads side by side.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.execute(url);
		} else {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		activeCount++;
		// Replaces any earlier entry for this id, so a resumed record gets its new task.
		tasks.put(file.getId(), new ActiveDownload(file, downloadTask));

		showForegroundNotification();
		return file;
	}

	private void showCompletionNotification(int id, String fileName, String text) {
		activeCount--;
		if (activeCount <= 0) {
			stopForeground(true);
		}

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
		// The notification id is the record id, so a later notification for the same download
		// replaces the earlier one.
		builder.setContentTitle(fileName.replace("+", " "));
		builder.setContentText(text);
		builder.setContentIntent(createContentIntent());
		builder.setAutoCancel(true);
		final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}

	private void showForegroundNotification() {
		final PendingIntent intent = createContentIntent();

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setContentTitle(getString(R.string.app_name));
		builder.setContentText(getString(R.string.downloading) + "...");
		builder.setContentIntent(intent);

		// The fixed id 342 makes every start reuse one foreground notification.
		startForeground(342, builder.build());
	}

	private PendingIntent createContentIntent() {
		final Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("notification", true);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras.
		return PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public DownloadingFile createDownloadingFile(String fileName, String url,
			String type) {
		// generate filename
		String dlPath = getDownloadDirectory(getApplicationContext())
				.getAbsolutePath();

		String name = null;
		try {
			if (fileName == null) {
				fileName = new URL(url).getPath();
			}
			// Each run of characters other than letters and digits becomes one dash, so the path
			// "/a/b c" turns into "-a-b-c".
			name = fileName.replaceAll("[^A-Za-z0-9]+", "-");
			name += "." + MimeUtils.getFileExtension(url);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// The download then fails in the task, under this name.
			name = "download." + MimeUtils.getFileExtension(url);
		}

		String tmpFileName = name;
		String fullPath = dlPath + File.separator + tmpFileName;
		File file = new File(fullPath);
		// On a clash a counter goes before the extension, so "clip.mp4" becomes "clip-1.mp4", then
		// "clip-2.mp4", until a free name is found.
		if (file.exists()) {
			int i = 1;
			do {
				tmpFileName = name.substring(0, name.lastIndexOf('.')) + "-"
						+ i + name.substring(name.lastIndexOf('.'));
				fullPath = dlPath + File.separator + tmpFileName;
				file = new File(fullPath);
				i++;
			} while (file.exists());
		}

		DownloadingFile dlFile = new DownloadingFile();
		// The URL goes into name and the base file name goes into url; startDownload reads getName
		// as the address to fetch.
		dlFile.setName(url);
		dlFile.setFileName(tmpFileName);
		dlFile.setParentPath(dlPath);
		dlFile.setUrl(tmpFileName.substring(0, tmpFileName.lastIndexOf('.')));
		dlFile.setType(type);

		// The id comes from the store insert, and the record is then saved again with that id set.
		dlFile.setId((int) downloadStore.insertFile(dlFile));
		downloadStore.updateFile(dlFile);
		try {
			// The file is created before the task starts, so the task measures its length as 0 and
			// starts from the beginning; if creation fails, no download starts but the record is
			// still returned.
			file.createNewFile();

			startDownload(dlFile, file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dlFile;
	}

	/**
	 * Expects id to be in tasks; the status is saved before the task, if any, is told to stop.
	 */
	public void cancelDownload(int id) {
		final ActiveDownload active = tasks.get(id);
		// 1 = cancelled
		active.file.setStatus(1);
		if (changeListener != null)
			changeListener.onChanged();
		if (active.task != null) {
			// Passing true interrupts the worker, and isCancelled then ends the task's read loop.
			active.task.cancel(true);
		}
		downloadStore.updateFile(active.file);
	}

	public void resumeDownload(int id) {
		final ActiveDownload active = tasks.get(id);
		// 0 = queued
		active.file.setStatus(0);
		if (changeListener != null)
			changeListener.onChanged();
		downloadStore.updateFile(active.file);
		// The task resumes from the current length of the file on disk by sending a Range request.
		final File destFile = new File(active.file.getFilePath());
		startDownload(active.file, destFile);
	}

	public void removeDownload(DownloadingFile file) {
		downloadStore.deleteById(file.getId());
	}

	public List<DownloadingFile> getDownloadingFiles() {
		// This is the list read from the store in onCreate.
		return downloads;
	}

	private class ActiveDownload {

		FileDownloadTask task;
		DownloadingFile file;

		public ActiveDownload(DownloadingFile file, FileDownloadTask downloader) {
			this.file = file;
			this.task = downloader;
		}
	}

	public class LocalBinder extends Binder {
		/**
		 * Works only for clients in the same process, which get the service object itself.
		 */
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	public void setChangeListener(ChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	public interface ChangeListener {

		void onChanged();
	}

	public interface CompletionListener {

		void onCompleted();
	}
}
