/*
 * An AsyncTask base that turns published integers into listener calls: -2 means start, -1 means
 * error, -3 means cancel, and any other value is passed on as progress. A subclass does the
 * download in doInBackground, sets totalBytes, contentType and error, and publishes these codes.
 * Success is reported only when the background work returns a non-null result.
 */
package com.cynorel.android.app.download;

import android.os.AsyncTask;

public abstract class DownloadTask extends AsyncTask<String, Integer, Object> {

	protected OnProgressListener progressListener;
	protected OnCancelListener cancelListener;
	protected OnStartListener startListener;
	private OnPreExecuteListener preExecuteListener;
	protected ResultListener resultListener;
	protected Throwable error;
	protected String url;
	/**
	 * -1 stands for a size that is not known yet.
	 */
	protected long totalBytes = -1;
	protected long downloadedBytes;
	protected String contentType;

	public DownloadTask(ResultListener listener) {
		this.resultListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (preExecuteListener != null) {
			preExecuteListener.onPreExecute();
		}
	}

	protected void dispatchProgress(Integer... progress) {
		super.onProgressUpdate(progress);
		final int value = progress[0];
		// dispatch on-start event
		if (startListener != null && value == -2) {
			startListener.onStart();
		} else if (value == -1) {
			resultListener.onError(error);
		} else if (value == -3 && cancelListener != null) {
			cancelListener.onCancel();
		} else if (progressListener != null) {
			progressListener.onProgress(value);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dispatchProgress(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (cancelListener != null) {
			cancelListener.onCancel();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// A null result is how a subclass says it already reported an error.
		if (result != null) {
			resultListener.onSuccess(result);
		}
	}

	public void setProgressListener(OnProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	public void setStartListener(OnStartListener startListener) {
		this.startListener = startListener;
	}

	public void setCancelListener(OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getContentType() {
		return contentType;
	}

	public interface OnPreExecuteListener {

		void onPreExecute();
	}

	public interface OnProgressListener {

		void onProgress(int progress);
	}

	public interface OnStartListener {

		void onStart();
	}

	public interface ResultListener {

		void onSuccess(Object result);

		void onError(Throwable e);
	}

	public interface OnCancelListener {

		void onCancel();
	}
}
