/*
 * Schedules and cancels one daily wake-up alarm that starts AutoUpdateService at a time given as
 * "HH:mm". Both methods build the same PendingIntent, with request code 0 and the same service
 * intent, so cancelAutoUpdate matches and removes the alarm that setAutoUpdate registered. A
 * static flag stops repeated scheduling within one process.
 */
package alneRix.android.my730HK.autostart;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

public class AlarmController {

	/**
	 * Set only after a successful schedule and cleared on cancel, so later setAutoUpdate calls are
	 * ignored until cancel runs.
	 */
	private static boolean alarmSet = false;

	public static void setAutoUpdate(Context context, String autoUpdateTime) {
		if (!alarmSet) {
			try {
				Calendar c = Calendar.getInstance();
				// A value with no colon or a non-numeric part throws here; the catch logs it and
				// alarmSet stays false.
				String[] time = autoUpdateTime.split(":");
				c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
				c.set(Calendar.MINUTE, Integer.parseInt(time[1]));
				c.set(Calendar.SECOND, 0);
				// Example: "07:30" requested at 09:00 gives today at 07:30, which has passed, so
				// the first trigger moves to tomorrow at 07:30 and then repeats daily.
				if (c.before(Calendar.getInstance())) {
					c.add(Calendar.DATE, 1);
				}
				getAlarmManager(context).setRepeating(AlarmManager.RTC_WAKEUP,
						c.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
						getPendingIntent(context));
				alarmSet = true;
				Log.v("set alarm", "set");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void cancelAutoUpdate(Context context) {
		// The flag is lost with the process while the alarm stays, so cancel whatever it says.
		AlarmManager alarmManager = getAlarmManager(context);
		alarmManager.cancel(getPendingIntent(context));
		alarmSet = false;
		Log.v("set alarm", "cancel");
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent(context, AutoUpdateService.class);
		return PendingIntent.getService(context, 0, intent, 0);
	}

}
