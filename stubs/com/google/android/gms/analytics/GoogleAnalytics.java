package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Analytics, a service that is not rebuilt: its trackers log their hits
 * instead of sending them.
 */
public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public void setLocalDispatchPeriod(int seconds) {
		Log.i("GoogleAnalytics", "dispatch period " + seconds + " s");
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
