package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener, an ad service that is not rebuilt.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
