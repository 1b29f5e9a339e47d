package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for StartApp's ads, an ad service that is not rebuilt: what it is asked is logged.
 */
public class StartAppAd {

	public static void enableAutoInterstitial() {
		Log.i("StartAppAd", "enableAutoInterstitial");
	}

	public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
		Log.i("StartAppAd", "auto interstitial every " + preferences.secondsBetweenAds + " s");
	}

	public static void showAd(Context context) {
		Log.i("StartAppAd", "showAd");
	}
}
