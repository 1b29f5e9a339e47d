package com.crashlytics.android.answers;

/**
 * Stand-in for the Answers kit, an analytics service that is not rebuilt; Fabric's stand-in only
 * logs that it started.
 */
public class Answers {
}
