/*
 * Runs the app's downloads against the news server, which starts before each test and stops after
 * it. runFromMenu opens a fresh main screen, clicks one menu item and waits for all background
 * work. The tests cover a list update, its error toasts, pre-download with thumbnails, loading an
 * article's text when it is opened, and a thumbnail that fails to download.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import alneRix.android.my730HK.control.DirectoryController;
import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Database db = new Database(context);
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// startNewsServer also points the http.proxyHost and http.proxyPort properties at the
		// server, so the app's requests reach it.
		server = AppHost.startNewsServer();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Drains background work before returning, so the caller sees the stored rows and the reloaded
	 * screen.
	 */
	private MainActivity runFromMenu(int itemId) throws InterruptedException {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		shadowOf(activity).clickMenuItem(itemId);
		AppHost.finishBackgroundWork();
		return activity;
	}

	@Test
	public void updateShowsTheNewestDayAndDropsOtherUnstarredDays() throws Exception {
		// An unstarred row from an older day, which the update is expected to remove.
		db.insert(new Am730NewsItem(1003, 1, "20130430", "old", "<p>old", 0, null, "l"));
		// The 1 marks this row starred, so it survives although its day is not the newest.
		db.insert(new Am730NewsItem(2002, 2, "20130430", "kept", "<p>kept", 1, null, "l"));

		MainActivity activity = runFromMenu(R.id.menu_update);
		assertEquals("20130501", activity.getActionBar().getSubtitle());
		ListView news = AppHost.visibleList(activity);
		assertEquals(2, news.getCount());
		assertEquals("Ferry fares to rise", news.getItemAtPosition(0));
		assertEquals("New rail line opens", news.getItemAtPosition(1));
		assertEquals(0, db.select(1003).length);
		assertEquals(1, db.select(2002).length);
		// the list alone: the content only where the list carries it
		assertNull(db.select(1002)[0].getContent());
	}

	@Test
	public void updateErrorsShowTheirToastAndStoreNothing() throws Exception {
		// With wifi_only on, the test's default network produces the no-Wi-Fi toast before any
		// request is made.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi_only", true).commit();
		runFromMenu(R.id.menu_update);
		assertEquals(context.getString(R.string.msg_no_wifi_connection), ShadowToast.getTextOfLatestToast());

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi_only", false).commit();
		// Opens a socket only to learn a free port, then closes it. The proxy then points where
		// nothing listens, so the request fails with an I/O error.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		runFromMenu(R.id.menu_update);
		assertEquals(context.getString(R.string.msg_io_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(0, db.select(1001).length);
		// A failed update stores no rows and no last post date.
		assertNull(new UserPreference(context).getLastPostDate());

		// no mobile radio, Wi-Fi off
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		runFromMenu(R.id.menu_update);
		// The proxy still points at the closed port, but the missing network is reported first.
		assertEquals(context.getString(R.string.msg_no_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void preDownloadStoresTickedCategoriesWithContentAndThumbnails() throws Exception {
		// Clears the box for category 2, so its rows are stored without content.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(UserPreference.PREF_CATEGORY(2), false).commit();
		File files = new File(DirectoryController.getSDCardRoot(), "Android/data/alneRix.android.my730HK/files");
		// An older day's folder, which pre-download is expected to remove (checked at the end).
		new File(files, ".20130430/uploads").mkdirs();

		runFromMenu(R.id.menu_predownload);
		Am730NewsItem fromList = db.select(1001)[0];
		assertEquals("<p>Ferry fares rise by five per cent next month.<p>Operators cite fuel costs.", fromList.getContent());
		// The thumbnail URL is rewritten to a local file under the new day's uploads folder, and
		// the file must exist.
		assertTrue(fromList.getThumb().startsWith("file://" + files.getPath() + "/.20130501/uploads/"));
		assertTrue(new File(fromList.getThumb().substring("file://".length())).isFile());
		// 1002 gets its title and text from the article details, not from the list.
		Am730NewsItem fromDetails = db.select(1002)[0];
		assertEquals("New rail line opens", fromDetails.getTitle());
		assertEquals("<p>The new line carried its first passengers at dawn.", fromDetails.getContent());
		Am730NewsItem unticked = db.select(2003)[0];
		assertNull(unticked.getContent());
		// An unticked category keeps its remote thumbnail URL.
		assertTrue(unticked.getThumb().startsWith("http://"));
		assertFalse(new File(files, ".20130430").exists());
	}

	@Test
	public void articleWithoutContentShowsLoadingThenTheDownloadedText() throws Exception {
		// A stored row with no content makes opening it start a download.
		db.insert(new Am730NewsItem(3012, 3, "20130501", "Flat prices steady", null, 0,
				"http://paper.example/uploads/flats.png", "l"));
		new UserPreference(context).setLastPostDate("20130501");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
		// Idling lets the pager create the page's fragment before its list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView property = AppHost.visibleList(main);
		property.performItemClick(null, 0, 0);

		List<Runnable> held = new ArrayList<Runnable>();
		// Holds the tasks instead of running them, so the article can be checked in its loading
		// state.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		NewsContentActivity article = (NewsContentActivity) AppHost.startNext(main);
		assertTrue(AppHost.visibleHtml(article).contains("Loading..."));

		// Restores the real executor and then runs the held tasks, so the download completes.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		held.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
		AppHost.finishBackgroundWork();
		assertTrue(AppHost.visibleHtml(article).contains("<p>Prices of small flats held steady in April."));
		// The downloaded text shows with a local image.
		assertTrue(AppHost.visibleHtml(article).contains("<img src=\"file://"));
	}

	@Test
	public void thumbnailThatFailsToDownloadLeavesNoFileToBeTakenForIt() throws Exception {
		db.insert(new Am730NewsItem(3012, 3, "20130501", "Flat prices steady", null, 0,
				"http://paper.example/uploads/gone.png", "l"));
		new UserPreference(context).setLastPostDate("20130501");
		// Opens the article screen directly for category 3, without going through the list.
		AppHost.start(new Intent(context, NewsContentActivity.class).putExtra(NewsContentActivity.BUNDLE_CATEGORY_ID, 3));
		AppHost.finishBackgroundWork();
		assertEquals(context.getString(R.string.msg_download_image_failure), ShadowToast.getTextOfLatestToast());
		// A failed image leaves no file in its place, so a later view does not treat a partial
		// file as the thumbnail.
		assertFalse(new File(DirectoryController.getSDCardRoot(),
				"Android/data/alneRix.android.my730HK/files/.20130501/uploads/gone.png").exists());
	}
}
