/*
 * Requests a banner from MobMax_Std with a listener that records each callback, destroys the
 * banner, and expects exactly one failure report.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void customBannerRelaysTheFailedLoadToTheMediationListener() {
		// The list keeps callbacks in the order they arrive, so the final comparison also catches
		// extra or repeated events.
		final List<String> events = new ArrayList<String>();
		CustomEventBannerListener listener = new CustomEventBannerListener() {
			public void onReceivedAd(View view) { events.add("received"); }
			public void onFailedToReceiveAd() { events.add("failed"); }
			public void onPresentScreen() { events.add("present"); }
			public void onDismissScreen() { events.add("dismiss"); }
			public void onLeaveApplication() { events.add("leave"); }
			public void onClick() { events.add("click"); }
		};
		MobMax_Std banner = new MobMax_Std();
		// Passes a real Robolectric activity, with the last three arguments as null.
		banner.requestBannerAd(listener, Robolectric.setupActivity(Activity.class), "label", "unit", null, null, null);
		banner.destroy();
		// Exact equality means no success, click or screen callback fired, and the failure was
		// reported only once.
		assertEquals(List.of("failed"), events);
	}
}
