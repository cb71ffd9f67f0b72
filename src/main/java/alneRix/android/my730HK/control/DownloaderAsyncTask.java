/*
 * Runs a news download off the UI thread and reports the outcome through a progress dialog and
 * toast, or through a notification. The context is expected to implement IActivity, which supplies
 * the database, preferences and categories and receives reloadFragments afterwards. With an item,
 * the task refreshes that one article's details. Without one, it fetches the latest date, clears
 * older unstarred items and cached files, downloads the list and records the date. Results are
 * string resource ids shared with Downloader.
 */
package alneRix.android.my730HK.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import alneRix.android.my730HK.IActivity;
import alneRix.android.my730HK.R;
import alneRix.android.my730HK.autostart.Am730Notification;
import alneRix.android.my730HK.object.Am730NewsItem;

public class DownloaderAsyncTask extends AsyncTask<Void, Integer, Integer> {

	private Context context = null;
	private ProgressDialog progressDialog = null;
	private boolean preDownload = false;
	private int showStatus = SHOW_NONE;
	private Am730NewsItem item = null;

	public static final int SHOW_NONE = 0;
	public static final int SHOW_PROGRESS_DIALOG = 1;
	public static final int SHOW_NOTIFY = 2;

	public DownloaderAsyncTask(Context c, int showStatus, boolean preDownload, Am730NewsItem item) {
		context = c;
		// A dialog exists only for SHOW_PROGRESS_DIALOG with a non-null context; the rest of the
		// class tests progressDialog for null rather than checking showStatus.
		progressDialog = showStatus == SHOW_PROGRESS_DIALOG && context != null ? new ProgressDialog(context) : null;
		this.preDownload = preDownload;
		this.showStatus = showStatus;
		this.item = item;
	}

	/**
	 * If the context is not an IActivity, the cast throws and null is returned; doInBackground
	 * then ends with msg_error.
	 */
	private IActivity getParent() {
		IActivity activity = null;
		try {
			activity = (IActivity) context;
		} catch (Exception e) { // NO NEED TO CARE
		}
		return activity;
	}

	/**
	 * Single-article form: no dialog, no notification, and pre-download on.
	 */
	public DownloaderAsyncTask(Context c, Am730NewsItem item) {
		this(c, SHOW_NONE, true, item);
	}

	public DownloaderAsyncTask(Context c, int showStatus, boolean preDownload) {
		this(c, showStatus, preDownload, null);
	}

	/**
	 * Exposes the protected publishProgress so Downloader can report each category from the
	 * background thread.
	 */
	public void publishUpdateProgress(int i) {
		publishProgress(i);
	}

	@Override
	protected void onPreExecute() {
		// Failures while showing the dialog are swallowed so the download still runs.
		try {
			if (progressDialog != null) {
				progressDialog.setMessage(context.getString(R.string.update_prepare));
				progressDialog.setIndeterminate(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		} catch (Exception e) { // NO NEED TO CARE
		}
	}

	@Override
	protected Integer doInBackground(Void... params) {
		if (getParent() == null) {
			return R.string.msg_error;
		}
		// Checked before any server call, so an offline device gets the no-connection message at
		// once.
		int result = getConnectionStatus();
		if (Downloader.isErrorMsg(result)) {
			return result;
		}
		if (item != null) {
			result = Downloader.downloadNewsDetail(item.getCategoryId(), item.getPostDate(), item.getId(), item.getThumb(), getParent().getDatabase(), getParent().getPref().getDownloadImage(), this);
			return Downloader.isErrorMsg(result) ? result : R.string.update_finish;
		} else {
			// get latest date from server
			String latestDate = Downloader.getLatestDate();
			Log.v("latestDate", latestDate);
			if (Downloader.isErrorMsg(latestDate)) {
				return Integer.parseInt(latestDate);
			}

			// Without pre-download, an unchanged date ends the task early and skips the deletions
			// below.
			if (!preDownload && latestDate.equals(getParent().getPref().getLastPostDate())) {
				return R.string.update_finish_without_change;
			}

			// A date that is not 8 characters is rejected before it goes into the delete filter
			// and folder names; "20130102" passes.
			if (latestDate.length() != 8) {
				return R.string.msg_error;
			}

			// clear unstarred items of other dates in db
			getParent().getDatabase().delete("postdate<>\"" + latestDate + "\" and postdate is not null and starred=0");

			// clear all files & folders (except new date)
			DirectoryController.deleteFolderExcept(latestDate);

			// start downloading the news list
			result = Downloader.downloadNewsList(latestDate, getParent().getDatabase(), getParent().getPref(), this, preDownload);
			if (Downloader.isErrorMsg(result)) {
				return result;
			}
			// The date is saved only after the whole list succeeds, so a failed run is not taken
			// as up to date next time.
			getParent().getPref().setLastPostDate(latestDate);
			return R.string.update_finish;
		}

	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressDialog != null) {
			// The progress value is a category id, which the category map turns into a display
			// name.
			String msg = String.format("%s [ %s ]", preDownload ? context.getString(R.string.update_category_predownload) : context.getString(R.string.update_category_online),
					getParent().getNewsCategory().getCategoryMap().get(progress[0]));
			progressDialog.setMessage(msg);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

		// Notify mode posts a notification only on success but always calls reloadFragments, which
		// lets AutoUpdateService stop.
		if (showStatus == SHOW_NOTIFY) {
			// SHOW UPDATE STATUS
			if (result == R.string.update_finish) {
				new Am730Notification(context, result, R.string.app_name, result);
			}
			// UPDATE HEADER DATE
			if (getParent() != null) {
				getParent().reloadFragments(0);
			}
		}

		// Other modes reload on success, passing the single item's id or 0, and show a toast for
		// known errors; update_finish_without_change does neither.
		if (getParent() != null && showStatus != SHOW_NOTIFY) {
			if (result == R.string.update_finish) {
				getParent().reloadFragments(item != null ? item.getId() : 0);
			} else if (Downloader.isErrorMsg(result)) {
				Toast.makeText(context, context.getString(result), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Returns -1 when a usable network is connected, otherwise a message id; with the wifi-only
	 * preference set, mobile data does not count.
	 */
	public int getConnectionStatus() {
		int result = -1;
		// CHECK NETWORK
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (getParent().getPref().getWifiOnly()) {
			if (wifi == null || !wifi.isConnected()) {
				result = R.string.msg_no_wifi_connection;
			}
		} else {
			if (!((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected()))) {
				result = R.string.msg_no_connection;
			}
		}
		return result;
	}

}
