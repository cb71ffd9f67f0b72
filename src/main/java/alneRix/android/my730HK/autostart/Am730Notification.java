/*
 * Posts one auto-cancelling notification that opens MainActivity when tapped, with ticker, title
 * and text taken from string resource ids. All the work happens in the constructor, so creating
 * the object is the call that shows it.
 */
package alneRix.android.my730HK.autostart;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import alneRix.android.my730HK.MainActivity;
import alneRix.android.my730HK.R;

public class Am730Notification {

	/**
	 * A fixed id means each new notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFI_ID = 0;

	@SuppressWarnings("deprecation")
	public Am730Notification(Context context, int ticker, int title, int text) {
		Intent notificationIntent = new Intent(context, MainActivity.class);
		// NEW_TASK is needed because the context can be a service, such as AutoUpdateService,
		// which has no activity task to start into.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		Resources res = context.getResources();

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setContentIntent(pi)
				.setSmallIcon(R.drawable.ic_launcher)
				.setLargeIcon(
						BitmapFactory.decodeResource(res,
								R.drawable.ic_launcher))
				.setTicker(context.getString(ticker)).setWhen(
						System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(context.getString(title)).setContentText(
						context.getString(text));

		// getNotification is the older builder call, which is why the constructor suppresses
		// deprecation warnings.
		Notification noti = builder.getNotification();

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFI_ID, noti);
	}
}
