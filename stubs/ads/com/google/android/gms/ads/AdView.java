/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** An empty banner area: each load fails with no fill. */
public class AdView extends FrameLayout {
	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Fails at once with no fill; the SDK loads asynchronously.
	 */
	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
