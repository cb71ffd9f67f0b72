/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

/** A banner that the mediation SDK creates by its class name and asks for an ad. */
public interface CustomEventBanner {
	void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra);

	void destroy();
}
