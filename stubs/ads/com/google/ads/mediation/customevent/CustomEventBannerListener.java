/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.ads.mediation.customevent;

import android.view.View;

/** What a custom banner tells the mediation SDK. */
public interface CustomEventBannerListener {
	void onReceivedAd(View view);

	void onFailedToReceiveAd();

	void onPresentScreen();

	void onDismissScreen();

	void onLeaveApplication();

	void onClick();
}
