/*
 * Keeps a stack of open screens and, beside it, the intents that opened every screen above the
 * first. Each step acts on the top screen and then drains background work. After that, an explicit
 * start request is opened and pushed, while an implicit one is only printed. When Back finishes a
 * screen, it is popped and its result is handed to the screen below, much as Android would do.
 */
package alneRix.android.my730HK;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start, with Robolectric as its Android: it starts the launcher activity of the manifest, takes the
 * steps of -Dsteps (a menu item's title selects it, a number taps that row of the list, Back presses back) and
 * prints what each screen shows, then saves a PNG of the last one. It asserts nothing: it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * The top of the stack is the screen that steps act on and that show prints.
	 */
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	/**
	 * Holds one intent for each screen above the launcher one, so Back can return a result against
	 * the same request that opened it.
	 */
	private final Deque<Intent> requests = new ArrayDeque<Intent>();
	/**
	 * The last dialog already printed, so a dialog still showing is not reported again on the next
	 * step.
	 */
	private AlertDialog dialog;
	/**
	 * The toast count already printed. Only a rise in the count prints the newest toast.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		screens.push(AppHost.start(launch));
		show("start");
		// Steps are separated by commas, and blanks are skipped. For example, -Dsteps="0,Back"
		// taps row 0, then goes back. With no property, only the start screen is shown.
		for (String step : System.getProperty("steps", "").split(",")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			take(step.trim());
			// Downloads and other tasks finish before the check for a started activity, so a
			// screen that a task opens is also picked up.
			AppHost.finishBackgroundWork();
			// Peeking leaves the intent recorded so that startNext can take it.
			Intent next = shadowOf(screens.peek()).peekNextStartedActivity();
			// An intent without a component, such as a chooser, names no activity class to start,
			// so it is printed and consumed.
			if (next != null && next.getComponent() == null) {
				System.out.println("asks Android for: " + shadowOf(screens.peek()).getNextStartedActivity());
			} else if (next != null) {
				requests.push(next);
				screens.push(AppHost.startNext(screens.peek()));
			}
			show(step);
		}
		// The screenshot takes the decor view's laid-out size, and Bitmap.createBitmap needs both
		// sides above zero.
		View root = screens.peek().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the file is overwritten on each run.
		File png = new File("target/screen.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}

	private void take(String step) {
		Activity screen = screens.peek();
		// Only digits count as a row, so "-1" or "2a" is matched against the menu titles instead.
		if (step.matches("\\d+")) {
			ListView list = list(screen);
			int row = Integer.parseInt(step);
			if (row < list.getCount()) {
				// The row number serves as both the position and the id, and no view is passed.
				list.performItemClick(null, row, row);
			} else {
				System.out.println("no row " + row);
			}
		} else if (step.equals("Back")) {
			// Both halves of the key press are sent, as a real key would send them.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// The launcher screen is never popped, and a Back that leaves the screen open changes
			// nothing in the stacks.
			if (screen.isFinishing() && screens.size() > 1) {
				screens.pop();
				// Passes the finished screen's result code and intent, paired with the request
				// that opened it. This lets a screen such as the collection reload its list.
				shadowOf(screens.peek()).receiveResult(requests.pop(), shadowOf(screen).getResultCode(),
						shadowOf(screen).getResultIntent());
			}
		} else {
			// The menu is built fresh for each step. Every item whose title equals the step is
			// selected, and a title that matches nothing does nothing.
			Menu menu = AppHost.optionsMenu(screen);
			for (int i = 0; i < menu.size(); i++) {
				if (step.equals(String.valueOf(menu.getItem(i).getTitle()))) {
					screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				}
			}
		}
	}

	private ListView list(Activity screen) {
		// A plain list screen has its own list. Otherwise the list is taken from the pager's
		// visible page.
		return screen instanceof ListActivity ? ((ListActivity) screen).getListView()
				: AppHost.visibleList((FragmentActivity) screen);
	}

	private void show(String step) {
		Activity screen = screens.peek();
		System.out.println("== after " + step + ": " + screen.getClass().getSimpleName() + " \""
				+ screen.getActionBar().getTitle() + "\" " + (screen.getActionBar().getSubtitle() == null ? ""
				: screen.getActionBar().getSubtitle()));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// Titles are read only when there is a page, because getPageTitle at the current item
		// needs at least one page.
		if (pager != null && pager.getAdapter().getCount() > 0) {
			System.out.println("page: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		}
		if (screen instanceof MainActivity || screen instanceof ListActivity) {
			ListView list = list(screen);
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println("  " + i + ": " + list.getItemAtPosition(i));
			}
		} else if (screen instanceof NewsContentActivity && pager.getAdapter().getCount() > 0) {
			System.out.println("  " + AppHost.visibleHtml((FragmentActivity) screen));
		} else if (screen instanceof SettingsActivity) {
			showPreferences(((PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content))
					.getPreferenceScreen());
		}
		// Prints a dialog only once, and only while it is showing.
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Walks the preference tree depth first and prints nested groups under their parent.
	 */
	private void showPreferences(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			System.out.println("  " + preference.getTitle() + (preference.getSummary() == null ? "" : ": " + preference.getSummary()));
			if (preference instanceof PreferenceGroup) {
				showPreferences((PreferenceGroup) preference);
			}
		}
	}
}
