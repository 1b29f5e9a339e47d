package com.appnext.ads.fullscreen;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.callbacks.OnAdLoaded;

/**
 * Stand-in for Appnext's RewardedVideo, an ad service that is not rebuilt: it logs what it is
 * asked; a load succeeds a second later on the main thread and then calls the callback, and
 * showing is only logged.
 */
public class RewardedVideo {
	private final String placementId;
	private boolean loaded;
	private OnAdLoaded callback;

	public RewardedVideo(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void loadAd() {
		Log.i("RewardedVideo", "loadAd " + placementId);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (callback != null) {
					callback.adLoaded();
				}
			}
		}, 1000);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void showAd() {
		Log.i("RewardedVideo", "showAd " + placementId);
	}

	public void setOnAdLoadedCallback(OnAdLoaded callback) {
		this.callback = callback;
	}
}
