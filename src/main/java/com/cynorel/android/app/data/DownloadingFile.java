/*
 * Describes one download as a plain value object: its source URL, display name, MIME type, total
 * length, progress, target folder, on-disk file name and a numeric status. It is passed between
 * components as a Parcelable and stored through DownloadingFileStore. The on-disk name is either
 * derived from the id or given explicitly. getFilePath joins it with the parent folder, and
 * getStatusText maps the status number to a localized string.
 */
package com.cynorel.android.app.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class DownloadingFile implements Parcelable {
	private int id;
	private String url;
	private String name;
	private String fileName;
	private String type;
	private int length;
	private int progress;
	private String parentPath;

	private int status;

	public DownloadingFile() {
		super();
		// A new download starts with status 0.
		status = 0;

	}

	public DownloadingFile(int id, String name, String url, String type,
			int length, int progress, String parentPath, int status) {
		super();
		this.id = id;
		this.name = name;
		this.url = url;
		this.type = type;
		this.length = length;
		this.progress = progress;
		this.parentPath = parentPath;
		this.status = status;
		// Without an explicit name, the file name is derived from the id: id 7 gives "7_dm". If
		// the id changes later, this name does not follow it.
		fileName = id + "_dm";
	}

	public DownloadingFile(int id, String name, String url, String type,
			int length, int progress, String parentPath, int status,
			String realName) {
		super();
		this.id = id;
		this.name = name;
		this.url = url;
		this.type = type;
		this.length = length;
		this.progress = progress;
		this.parentPath = parentPath;
		this.status = status;
		// This constructor keeps the given file name as it is, which is how DownloadingFileStore
		// and the parcel reader restore a stored name.
		fileName = realName;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	/**
	 * Example: a parentPath of "/sdcard/Download" and a fileName of "7_dm" give
	 * "/sdcard/Download/7_dm" on a system that uses "/" as the separator.
	 */
	public String getFilePath() {
		return parentPath + File.separator + fileName;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Only statuses 0, 1, 2, 4 and 5 have a text; any other value returns an empty string.
	 */
	public String getStatusText(Context context) {
		String statusText = "";
		if (status == 0) {
			statusText = context.getString(2131165290);
		} else if (status == 1) {
			statusText = context.getString(2131165289);
		} else if (status == 5) {
			statusText = context.getString(2131165259);

		} else if (status == 2) {
			statusText = context.getString(2131165254);

		} else if (status == 4) {
			statusText = context.getString(2131165264);
		}
		return statusText;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The field order here must match readFromParcel.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(url);
		out.writeString(type);
		out.writeInt(length);
		out.writeInt(progress);
		out.writeString(parentPath);

		out.writeInt(status);
		out.writeString(fileName);
	}

	public static final Parcelable.Creator<DownloadingFile> CREATOR = new Parcelable.Creator<DownloadingFile>() {
		public DownloadingFile createFromParcel(Parcel in) {
			// Reads the fields back in the same order writeToParcel wrote them. It uses the
			// nine-argument constructor, so the file name is restored rather than rebuilt from the
			// id.
			return readFromParcel(in);
		}

		public DownloadingFile[] newArray(int size) {
			return createArray(size);
		}

		public DownloadingFile readFromParcel(Parcel in) {
			int id = in.readInt();
			String name = in.readString();
			String url = in.readString();
			String type = in.readString();
			int length = in.readInt();
			int progress = in.readInt();
			String parentPath = in.readString();
			int status = in.readInt();
			String fileName = in.readString();

			return new DownloadingFile(id, name, url, type, length, progress,
					parentPath, status, fileName);
		}

		public DownloadingFile[] createArray(int size) {
			return new DownloadingFile[size];
		}
	};

	@Override
	public String toString() {
		return "DownloadingFile [id=" + id + ", name=" + name + ", url=" + url
				+ ", type=" + type + ", length=" + length + ", progress="
				+ progress + ", parentPath=" + parentPath + ", status="
				+ status + "]";
	}
}
