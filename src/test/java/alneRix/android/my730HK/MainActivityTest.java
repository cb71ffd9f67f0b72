/*
 * Checks the main screen's pages, titles and lists and how reloadFragments updates them. It also
 * checks the first-start release notes and the arming of the alarm. Each list shows only rows
 * whose date equals the stored last post date.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import alneRix.android.my730HK.autostart.AlarmController;
import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheRowsOfTheLastDateByCategoryAndReloadsThem() {
		Database db = new Database(context);
		UserPreference pref = new UserPreference(context);
		// The first page (category 1) should list only 1001.
		db.insert(new Am730NewsItem(1001, 1, "20130501", "Ferry fares", "<p>a", 0, null, "l1"));
		db.insert(new Am730NewsItem(2001, 2, "20130501", "Stocks", "<p>b", 0, null, "l2"));
		// Dated before the last post date, so page 1 shows only 2001.
		db.insert(new Am730NewsItem(2002, 2, "20130430", "Old rates", "<p>c", 0, null, "l3"));
		pref.setLastPostDate("20130501");

		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Sixteen categories give sixteen pages, one per category.
		assertEquals(16, pager.getAdapter().getCount());
		assertEquals("News", pager.getAdapter().getPageTitle(0));
		assertEquals("Column", pager.getAdapter().getPageTitle(15));
		assertEquals("20130501", activity.getActionBar().getSubtitle());
		assertEquals(1, AppHost.visibleList(activity).getCount());
		pager.setCurrentItem(1);
		// Idling lets the pager create the newly selected page before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView finance = AppHost.visibleList(activity);
		assertEquals(1, finance.getCount());
		assertEquals("Stocks", finance.getItemAtPosition(0));

		db.insert(new Am730NewsItem(2003, 2, "20130502", "Stocks fall", "<p>d", 0, null, "l4"));
		// After the date moves forward, the same page must show 2003 alone, because 2001 now has
		// an older date.
		pref.setLastPostDate("20130502");
		// Reloads and stays on page 1, which is what the next assertions read.
		activity.reloadFragments(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20130502", activity.getActionBar().getSubtitle());
		assertEquals("Stocks fall", AppHost.visibleList(activity).getItemAtPosition(0));
		assertEquals(1, AppHost.visibleList(activity).getCount());
	}

	@Test
	public void firstStartShowsTheReleaseNotesOnceAndArmsTheAlarmWhenAutoUpdateIsOn() {
		// Clears any earlier alarm, so the null check below sees only what this start does.
		AlarmController.cancelAutoUpdate(context);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(context.getString(R.string.release_notes), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// auto_update is off by default, so the first start arms no alarm.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());

		// Forgets the first dialog, so the next null check proves that the second start showed
		// none.
		ShadowAlertDialog.reset();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_update", true).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
		// Leaves no armed alarm for later tests.
		AlarmController.cancelAutoUpdate(context);
	}
}
