/*
 * Bridges an ad mediation custom-event banner request to a Google Mobile Ads PublisherAdView.
 * requestBannerAd builds the view, wires its AdListener callbacks to the mediation listener, then
 * starts the load. The loaded view itself is handed back through onReceivedAd. destroy releases
 * the view that the last request created.
 */
package alneRix.android.my730HK;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class MobMax_Std implements CustomEventBanner {
	private static final String LOG_TAG = "BannerAdListener";

	private PublisherAdView mAdView;

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, String label,
			String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Object customEventExtra) {

		// The server parameter from mediation is used as the ad unit id, and the size is the
		// standard banner whatever adSize is passed.
		mAdView = new PublisherAdView(activity);
		mAdView.setAdUnitId(serverParameter);
		mAdView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);

		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				listener.onDismissScreen();
				Log.d(LOG_TAG, "onAdClosed_CustomAd");
			}

			@Override
			public void onAdFailedToLoad(int error) {
				listener.onFailedToReceiveAd();
				String reason = getErrorReason(error);
				String errorMessage = "onAdFailedToLoad_CustomAd: " + reason;
				Log.d(LOG_TAG, errorMessage);
			}

			@Override
			public void onAdLeftApplication() {
				listener.onLeaveApplication();
				Log.d(LOG_TAG, "onAdLeftApplication_CustomAd");
			}

			@Override
			public void onAdOpened() {
				// An opened ad is reported to mediation as both a click and a full-screen
				// presentation, in that order.
				listener.onClick();
				listener.onPresentScreen();
				Log.d(LOG_TAG, "onAdOpened_CustomAd");
			}

			@Override
			public void onAdLoaded() {
				Log.d(LOG_TAG, "onAdLoaded_CustomAd");
				// The mediation layer receives this same view to display.
				listener.onReceivedAd(mAdView);
			}
		});

		PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
		mAdView.loadAd(publisherAdRequest);

	}

	@Override
	public void destroy() {
		// Valid only after requestBannerAd, since mAdView is assigned only there.
		mAdView.destroy();
	}

	/**
	 * Get the AdMob error reason based on the error code
	 * 
	 * @param errorCode AdMob error code
	 * @return String of error reason
	 */
	private String getErrorReason(int errorCode) {
		// Codes not matched below give an empty reason, so the log line then ends after the colon.
		String errorReason = "";
		switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
		}
		return errorReason;
	}

}
