/*
 * Takes the intent that the auto-update alarm would deliver and runs AutoUpdateService with it
 * against the news server. After draining background work, it checks the notification, the stored
 * rows and that the service stopped itself. The expected counts depend on the day the test runs:
 * on Saturday and Sunday nothing is downloaded or notified. A final DownloaderAsyncTask runs with
 * SHOW_NOTIFY from the application context.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import alneRix.android.my730HK.autostart.AlarmController;
import alneRix.android.my730HK.autostart.AutoUpdateService;
import alneRix.android.my730HK.control.DownloaderAsyncTask;
import alneRix.android.my730HK.object.Database;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateServiceTest {

	@Test
	public void alarmPreDownloadsOnWeekdaysAndNotifies() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		HttpServer server = AppHost.startNewsServer();
		// Clears any alarm left by earlier work, so the next scheduled alarm is the one set below.
		AlarmController.cancelAutoUpdate(context);
		AlarmController.setAutoUpdate(context, "08:00");
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Unwraps the alarm's PendingIntent to get the intent it would deliver.
		Intent intent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		// Cancelled again so the test leaves no armed alarm behind.
		AlarmController.cancelAutoUpdate(context);

		// Starts the command with flags 0 and start id 1.
		AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class, intent).create().startCommand(0, 1).get();
		AppHost.finishBackgroundWork();
		server.stop(0);

		// The day is read when the test runs, so the same test expects different results on
		// weekends.
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
		List<Notification> notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(weekday ? 1 : 0, notifications.size());
		// On a weekday, four rows dated 20130501 are expected across categories 1 to 3 together.
		assertEquals(weekday ? 4 : 0, new Database(context).select(1, "20130501").length
				+ new Database(context).select(2, "20130501").length + new Database(context).select(3, "20130501").length);
		assertTrue(shadowOf(service).isStoppedBySelf());
		if (weekday) {
			assertTrue(new Database(context).select(2003)[0].getContent().startsWith("<p>Shares rose"));
			Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		}

		// started from a context that is not one of the app's screens or its service
		new DownloaderAsyncTask(context, DownloaderAsyncTask.SHOW_NOTIFY, true).execute();
		// No assertion follows, so this part passes when the task and the work it posts finish
		// without throwing.
		AppHost.finishBackgroundWork();
	}
}
