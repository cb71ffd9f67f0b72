/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Carries no dimensions, unlike the SDK's 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
}
