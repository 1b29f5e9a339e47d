package com.appnext.core.callbacks;

/**
 * Stand-in for Appnext's load callback, an ad service that is not rebuilt.
 */
public interface OnAdLoaded {

	void adLoaded();
}
