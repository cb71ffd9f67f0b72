package alneRix.android.my730HK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What Android does around the app, for the tests and the start: background work and the stand-in news server. */
public class AppHost {

	/** Waits for the AsyncTasks and runs what they post to the main thread, until nothing is left. */
	public static void finishBackgroundWork() throws InterruptedException {
		// Background results are posted to the main thread, and those posts can start new tasks,
		// so this repeats until a drained executor leaves the main looper idle.
		while (true) {
			CountDownLatch done = new CountDownLatch(1);
			// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after
			// every task queued before it.
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// The await result is ignored, so after 60 seconds the loop carries on anyway.
			done.await(60, TimeUnit.SECONDS);
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			// Running the posted messages may queue more tasks, which is why the loop goes round
			// again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Starts the activity that the given one asked for, from the recorded intent, as Android would. */
	public static Activity startNext(Activity from) throws ClassNotFoundException {
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Starts the activity that the intent names and brings it to resumed. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// getComponent is null for an implicit intent, so such intents must be handled before this
		// call.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives the activity through create, start, resume and visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The fragment of the page that the pager shows. */
	public static Fragment visiblePage(FragmentActivity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// This returns null while the pager has not yet created the page at its current position.
		String tag = "android:switcher:" + R.id.pager + ":" + pager.getCurrentItem();
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	public static ListView visibleList(FragmentActivity activity) {
		return ((ListFragment) visiblePage(activity)).getListView();
	}

	/** The HTML that the article page shows. */
	public static String visibleHtml(FragmentActivity activity) {
		// This assumes the WebView is the first child of the page's root view.
		WebView webView = (WebView) ((ViewGroup) visiblePage(activity).getView()).getChildAt(0);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** The options menu, built as the window builds it for the screen. */
	public static Menu optionsMenu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		// onCreatePanelMenu calls onCreateOptionsMenu, so the menu holds the activity's own items
		// and icons.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	/** Starts stubs/news-server on a free port and points the app's HTTP proxy at it; returns the server. */
	public static HttpServer startNewsServer() throws Exception {
		// NewsServer is in the default package, so it is loaded by name. Port 0 lets the system
		// pick a free port.
		Method start = Class.forName("NewsServer").getMethod("start", int.class, Path.class);
		HttpServer server = (HttpServer) start.invoke(null, 0, Paths.get("stubs/news-server"));
		// HttpURLConnection follows these JVM-wide properties for plain HTTP, so requests to any
		// host reach this server. The properties stay set after the server stops.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
