/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

/** An empty DoubleClick banner area: each load fails with no fill. */
public class PublisherAdView extends FrameLayout {
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSizes(AdSize... adSizes) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Fails at once with no fill; the SDK loads asynchronously.
	 */
	public void loadAd(PublisherAdRequest publisherAdRequest) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public void destroy() {
	}
}
