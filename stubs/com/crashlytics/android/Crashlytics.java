package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, a crash-report service that is not rebuilt; Fabric's stand-in
 * only logs that it started.
 */
public class Crashlytics {
}
