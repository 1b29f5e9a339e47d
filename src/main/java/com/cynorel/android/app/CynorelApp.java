/*
 * Sets up crash reporting, analytics and tag-manager state once per process, when the Application
 * is created. The analytics objects are exposed through static fields that other classes read
 * directly, so they are usable only after onCreate has run.
 */
package com.cynorel.android.app;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.cynorel.android.app.mime.TagManagerHolder;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

public class CynorelApp extends Application {

    /**
     * Static so adapters and activities can send hits without a context; null until onCreate
     * assigns it.
     */
    public static GoogleAnalytics analytics;
    public static Tracker  tracker;
    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics(), new Answers());
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are queued on the device and dispatched every 1800 seconds (30 minutes) rather than
        // sent at once.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Replace with actual tracker id
        // Uncaught exceptions are not sent as analytics hits, while a screen view is sent
        // automatically for each activity.
        tracker.enableExceptionReporting(false);
        tracker.enableAutoActivityTracking(true);
        // The tag-manager container that activities read; its stand-in holds no values.
        TagManagerHolder.setContainerHolder(new ContainerHolder(new Container(new HashMap<String, Object>())));
    }
}
