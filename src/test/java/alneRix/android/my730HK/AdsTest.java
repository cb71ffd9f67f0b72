package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void customBannerRelaysTheFailedLoadToTheMediationListener() {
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
		banner.requestBannerAd(listener, Robolectric.setupActivity(Activity.class), "label", "unit", null, null, null);
		banner.destroy();
		assertEquals(List.of("failed"), events);
	}

	@Test
	public void articleScreenHidesTheBannerThatGotNoAd() {
		new Database(RuntimeEnvironment.getApplication()).insert(new Am730NewsItem(1001, 1, "20130501", "T", "<p>c", 0, null, "l"));
		new UserPreference(RuntimeEnvironment.getApplication()).setLastPostDate("20130501");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class)
				.putExtra(NewsContentActivity.BUNDLE_NEWS_ID, 1001).putExtra(NewsContentActivity.BUNDLE_CATEGORY_ID, 1);
		NewsContentActivity activity = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
		assertEquals(View.GONE, adLayout.getChildAt(0).getVisibility());
	}
}
