/*
 * Stand-in for the ad SDK, which no registry here serves; there is no ad server, so no ad ever loads.
 */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
	public static class Builder {
		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
