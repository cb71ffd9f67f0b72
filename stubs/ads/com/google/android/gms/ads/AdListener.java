/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads;

/** Told of an ad view's events; each does nothing unless overridden. */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdOpened() {
	}

	public void onAdLoaded() {
	}
}
