package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: a sent hit is logged with its fields, not sent.
 */
public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
		Log.i("Tracker", "exception reporting " + enable);
	}

	public void enableAutoActivityTracking(boolean enable) {
		Log.i("Tracker", "activity tracking " + enable);
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", trackingId + " " + hit);
	}
}
