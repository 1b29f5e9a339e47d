/*
 * Backs a list of downloads in which each row shows the file's URL, progress, size and host, plus
 * resume, pause and remove buttons whose visibility depends on the download's status code. Rows
 * reuse a ViewHolder cached in the view's tag. bindView re-attaches the click listeners on every
 * bind, and updateViewHolder refreshes the text and buttons. Button actions go through the static
 * download service on BrowserActivity. List changes redraw the rows through notifyDataSetChanged,
 * called either directly by add and removeFile or through the listener field.
 */
package com.cynorel.android.app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennolix.downloaderall.R;
import com.cynorel.android.app.CynorelApp;
import com.cynorel.android.app.activity.BrowserActivity;
import com.cynorel.android.app.data.DownloadingFile;
import com.cynorel.android.app.download.DownloadService;
import com.cynorel.android.app.widget.DownloadingImageView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference, not copied, so add and removeFile change the list the caller passed in.
	 */
	private List<DownloadingFile> files;

	LayoutInflater inflater;
	private int layoutResId;

	private NumberFormat format;

	public DownloadingAdapter(Context context, int layoutResId, List<DownloadingFile> files) {
		this.context = context;
		this.layoutResId = layoutResId;
		inflater = LayoutInflater.from(context);
		format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(2);
		this.files = files;
	}

	@Override
	public Object getItem(int position) {
		return getFile(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DownloadingFile file = getFile(position);
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so layout params on the XML root are not applied.
			convertView = inflater.inflate(layoutResId, null);
			holder.thumbnail = (DownloadingImageView) convertView.findViewById(R.id.thumbnail);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.info = (TextView) convertView.findViewById(R.id.info);
			holder.playButton = (ImageView) convertView.findViewById(R.id.resume_download);
			holder.pauseButton = (ImageView) convertView.findViewById(R.id.pause_download);
			holder.removeButton = (ImageView) convertView.findViewById(R.id.remove_download);
			holder.root = convertView.findViewById(R.id.info_container);
			// Storing the holder in the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs on both paths, because a recycled view still shows the previous row's file.
		bindView(file, holder);

		return convertView;
	}

	private void bindView(final DownloadingFile file, final ViewHolder holder) {
		// Plus signs are shown as spaces, so my+video.mp4 is displayed as my video.mp4.
		holder.title.setText(file.getUrl().replace("+", " "));

		int progress = file.getProgress();
		// At 100 the thumbnail's progress is reset to 0, so a finished row shows no progress.
		if (progress < 100) {
			holder.thumbnail.setProgress(progress) ;
		} else {
			holder.thumbnail.setProgress(0);
		}


		holder.playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holder.playButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						BrowserActivity.downloadService.cancelDownload(file.getId());
					}
				}, 150);
			}
		});
		holder.pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				holder.pauseButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						BrowserActivity.downloadService.resumeDownload(file.getId());
					}
				}, 150);
			}
		});
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Files in the app's private storage can only be deleted, others may also just be removed from the list
				if (file.getFilePath().startsWith(context.getFilesDir().getAbsolutePath())) {
					builder.setMessage(R.string.remove_download_dialog_message).setTitle(R.string.remove_download_dialog_title);
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							deleteFile(file);
						}
					});
				} else {
					builder.setMessage(R.string.delete_file_dialog_message).setTitle(R.string.delete_file_dialog_title);
					// This choice drops the entry from the service and from the list but leaves
					// the file on disk. It then logs a remove event whose value is the file
					// length.
					builder.setNegativeButton(R.string.removed_from_list, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							BrowserActivity.downloadService.removeDownload(file);
							removeFile(file);
							CynorelApp.tracker.send(new HitBuilders.EventBuilder()
									.setCategory("browser")
									.setAction("action")
									.setLabel("remove")
									.setValue(file.getLength())
									.build());
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							deleteFile(file);
						}
					});
				}
				// Cancel has no action, so the dialog just closes.
				builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int which) {
					}
				});
				builder.create().show();
			}

			// Removes the service entry and the list row first, then deletes the file on disk if
			// it exists, and logs a delete event with the file length.
			private void deleteFile(DownloadingFile file) {
				BrowserActivity.downloadService.removeDownload(file);
				removeFile(file);
				File file1 = new File(file.getFilePath());
				if (file1.exists()) {
					file1.delete();
				}
				CynorelApp.tracker.send(new HitBuilders.EventBuilder()
						.setCategory("browser")
						.setAction("action")
						.setLabel("delete")
						.setValue(file.getLength())
						.build());
			}
		});

		// Public, so a single row's text and buttons can be refreshed without rebinding its
		// listeners.
		updateViewHolder(file, holder);
	}

	public void updateViewHolder(final DownloadingFile file, final ViewHolder holder) {
		// The host is parsed from the file name, not from the URL field. A name that is not an
		// absolute URL leaves Unknown host and prints a stack trace.
		String host = "Unknown host";
		try {
			host = new URL(file.getName()).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		NumberFormat percentFormat = NumberFormat.getPercentInstance();
		// A progress of 42 becomes 0.42f and is formatted as 42%. A human-readable size and the
		// host follow.
		holder.info.setText(file.getStatusText(context) + " " + percentFormat.format(file.getProgress() / 100f) + " "
				+ formatSize(file.getLength()) + " " + host);
		// Status 2 shows only the remove button and replaces the text with just size and host.
		// Statuses 0 and 5 show only play, and 1 and 4 show pause and remove. Any other status
		// keeps the recycled row's previous visibility and icon.
		if (file.getStatus() == 2) {
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.pauseButton.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.GONE);
			holder.thumbnail.setImageResource(getIcon(file));
			holder.info.setText(formatSize(file.getLength()) + " " + host);
		} else if (file.getStatus() == 0
				|| file.getStatus() == 5) {
			holder.removeButton.setVisibility(View.GONE);
			holder.pauseButton.setVisibility(View.GONE);
			holder.playButton.setVisibility(View.VISIBLE);
			holder.thumbnail.setImageResource(getIcon(file));
		} else if (file.getStatus() == 4) {
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.pauseButton.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.GONE);
			holder.thumbnail.setImageResource(getIcon(file));
		} else if (file.getStatus() == 1) {
			holder.removeButton.setVisibility(View.VISIBLE);
			holder.pauseButton.setVisibility(View.VISIBLE);
			holder.playButton.setVisibility(View.GONE);
			holder.thumbnail.setImageResource(getIcon(file));
		}
	}

	/**
	 * Status 2 uses the outline icons, with the plain file outline for other or missing types.
	 * Other statuses use the filled image or video icons, and fall back to ic_video_file_sm for
	 * other or missing types. For example, application/pdf at status 1 gives ic_video_file_sm.
	 */
	private int getIcon(DownloadingFile file) {
		int icon = R.drawable.ic_file_outline;
		if (file.getStatus() == 2) {
			if (file.getType() != null) {
				if (file.getType().startsWith("image")) {
					icon = R.drawable.ic_image_file_outline;
				} else if (file.getType().startsWith("video")) {
					icon = R.drawable.ic_video_file_outline;
				}
			}
		} else {
			if (file.getType() != null) {
				if (file.getType().startsWith("image")) {
					icon = R.drawable.ic_image_file;
				} else if (file.getType().startsWith("video")) {
					icon = R.drawable.ic_video_file;
				} else {
					icon = R.drawable.ic_video_file_sm;
				}
			} else {
				icon = R.drawable.ic_video_file_sm;
			}
		}
		return icon;
	}

	private String formatSize(int bytes) {
		// Negative lengths are shown as 0B; otherwise Formatter gives a locale-aware size string.
		return bytes < 0 ? "0B" : Formatter.formatFileSize(context, bytes);
	}

	@Override
	public boolean isEnabled(int position) {
		// Only status 2 rows respond to item clicks.
		return getFile(position).getStatus() == 2;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	public DownloadingFile getFile(int position) {
		return files.get(position);
	}

	/**
	 * Each mutation notifies at once, so these must be called on the UI thread.
	 */
	public void add(DownloadingFile file) {
		this.files.add(file);
		this.notifyDataSetChanged();
	}

	public void add(int position, DownloadingFile file) {
		this.files.add(position, file);
		this.notifyDataSetChanged();
	}

	public void removeFile(DownloadingFile file) {
		// Removes the first element equal to file; if none matches, nothing is removed but the
		// list is still redrawn.
		this.files.remove(file);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever rows are added or removed.
		return position;
	}

	/**
	 * A DownloadService holding this listener redraws all visible rows on each change it reports.
	 */
	public final DownloadService.ChangeListener listener = new DownloadService.ChangeListener() {

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

	};

	class ViewHolder {
		DownloadingImageView thumbnail;
		TextView title;
		ImageView playButton;
		ImageView pauseButton;
		TextView info;
		ImageView removeButton;
		View root;
	}

}
