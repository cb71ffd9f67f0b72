/*
 * Tests, under Robolectric, that the settings screen's auto-update checkbox arms and cancels a
 * daily alarm aimed at AutoUpdateService. It also tests that the time preference's dialog stores
 * the chosen time and moves the alarm's trigger. Each test opens the screen through openSettings
 * and checks alarms through the shadow of the alarm manager.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.TimePicker;

import alneRix.android.my730HK.autostart.AlarmController;
import alneRix.android.my730HK.autostart.AutoUpdateService;
import alneRix.android.my730HK.object.UserPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	@SuppressWarnings("deprecation")
	public void autoUpdateArmsTheAlarmAtTheChosenTimeAndTurningItOffCancelsIt() {
		// Starts with no auto-update alarm armed, so the next scheduled alarm seen below can only
		// come from the checkbox.
		AlarmController.cancelAutoUpdate(context);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		PreferenceScreen screen = openSettings();
		// Before any time is picked, the summary is expected to read 08:00 between the two
		// description strings, and the time row stays disabled while auto-update is off.
		assertEquals(context.getString(R.string.setting_auto_update_time_desc1) + "08:00"
				+ context.getString(R.string.setting_auto_update_time_desc2), screen.findPreference("auto_update_time").getSummary());
		assertFalse(screen.findPreference("auto_update_time").isEnabled());
		assertEquals("Travel", screen.findPreference(UserPreference.PREF_CATEGORY(14)).getTitle());

		((CheckBoxPreference) screen.findPreference("auto_update")).setChecked(true);
		// Checking the box must schedule a repeating alarm once a day whose pending intent starts
		// AutoUpdateService.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AutoUpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(screen.findPreference("auto_update_time").isEnabled());

		TimePreference time = (TimePreference) screen.findPreference("auto_update_time");
		// Clicking opens the dialog, which getDialog then returns for the picker and button
		// lookups.
		time.performClick(screen);
		AlertDialog dialog = (AlertDialog) time.getDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker_preference);
		picker.setCurrentHour(6);
		picker.setCurrentMinute(5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive click posted to the main thread before the saved time and the
		// alarm are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("06:05", new UserPreference(context).getAutoUpdateTime());
		assertTrue(screen.findPreference("auto_update_time").getSummary().toString().contains("06:05"));
		// The trigger time is read in the default time zone, so 06:05 local must give hour 6 and
		// minute 5.
		Calendar trigger = Calendar.getInstance();
		trigger.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(6, trigger.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, trigger.get(Calendar.MINUTE));

		((CheckBoxPreference) screen.findPreference("auto_update")).setChecked(false);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	@SuppressWarnings("deprecation")
	public void turningAutoUpdateOffCancelsTheAlarmThatAnEarlierRunOfTheAppSet() {
		AlarmController.cancelAutoUpdate(context);
		// Fakes an earlier run that left auto-update on, with an alarm whose pending intent has
		// the same request code and component, so cancelling must match it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_update", true).commit();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY,
				PendingIntent.getService(context, 0, new Intent(context, AutoUpdateService.class), 0));
		((CheckBoxPreference) openSettings().findPreference("auto_update")).setChecked(false);
		// Unchecking must cancel an alarm the activity itself never set.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
	}

	@SuppressWarnings("deprecation")
	private PreferenceScreen openSettings() {
		SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
		// SettingsActivity is expected to place its preference fragment in the content view.
		return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).getPreferenceScreen();
	}
}
