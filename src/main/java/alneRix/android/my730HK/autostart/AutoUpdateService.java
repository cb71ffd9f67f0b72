/*
 * Background service, started by the daily alarm, that runs one news download on weekdays and
 * stops itself on weekends. It implements IActivity so DownloaderAsyncTask can use it in place of
 * an activity. The task takes the database, preferences and categories from it, and calls
 * reloadFragments when it finishes, which here only stops the service. The fields are filled only
 * in handleCommand, so the getters return null until a weekday start.
 */
package alneRix.android.my730HK.autostart;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import alneRix.android.my730HK.IActivity;
import alneRix.android.my730HK.control.DownloaderAsyncTask;
import alneRix.android.my730HK.object.Am730Category;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import java.util.Calendar;

public class AutoUpdateService extends Service implements IActivity {

	private Database db = null;
	private UserPreference pref = null;
	private Am730Category newsCategory = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * onStart is the older entry point; both entry points share handleCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// Keep running until explicitly stopped, so return sticky.
		return START_STICKY;
	}

	private void handleCommand(Intent intent) {
		Log.v("AutoUpdateService", "onStart");
		int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// The weekend test uses device local time; on Saturday or Sunday nothing is created and
		// the service stops at once.
		if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY) {
			db = new Database(this);
			pref = new UserPreference(this);
			newsCategory = new Am730Category(this);
			// SHOW_NOTIFY makes the task post a notification on success and then call
			// reloadFragments; true asks it to pre-download article details.
			new DownloaderAsyncTask(this,
					DownloaderAsyncTask.SHOW_NOTIFY, true).execute();
		} else {
			Log.v("AutoUpdateService", "Today is SATURDAY / SUNDAY");
			stopSelf();
		}
	}

	@Override
	public void reloadFragments(int newsid) {
		Log.v("AutoUpdateService", "stopSelf");
		stopSelf();
	}

	@Override
	public Database getDatabase() {
		return db;
	}

	@Override
	public UserPreference getPref() {
		return pref;
	}

	@Override
	public Am730Category getNewsCategory() {
		return newsCategory;
	}

}
