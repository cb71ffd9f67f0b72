/*
 * Opens stored articles from the main list or the collection and checks what the article screen
 * shows and does. The tests cover the theme, text zoom, screen-on, the ad view, swiping between
 * articles, starring, share and mail text, and recreating the screen after its row is gone. Each
 * test starts with rows 1001 and 1002 in category 1 and last post date 20130501.
 */
package alneRix.android.my730HK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActivityChooserModel;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ShareActionProvider;

import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Database db = new Database(context);

	@Before
	public void storeArticles() {
		// The content holds "&" and "<br />", so the mail body shows how the text is converted.
		db.insert(new Am730NewsItem(1001, 1, "20130501", "Ferry fares to rise", "<p>Fares rise 5% & more.<br />Fuel costs.", 0,
				"file:///ferry.png", "http://news.example/1001"));
		db.insert(new Am730NewsItem(1002, 1, "20130501", "New rail line opens", "<p>First passengers.", 0, null,
				"http://news.example/1002"));
		// The main list shows only rows of this date.
		new UserPreference(context).setLastPostDate("20130501");
	}

	/**
	 * Taps a row on the first page and starts the screen it asked for, as Android would.
	 */
	private NewsContentActivity openRow(int row) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AppHost.visibleList(main).performItemClick(null, row, row);
		return (NewsContentActivity) AppHost.startNext(main);
	}

	@Test
	public void tappedRowOpensItsArticleWithTheSettingsAndSwipesToTheNext() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("dark_theme", true)
				.putBoolean("screen_on", true).putString("content_text_zoom", "125").commit();
		// Row 1 is 1002, and swiping to page 0 shows 1001.
		NewsContentActivity article = openRow(1);
		assertEquals("News", article.getActionBar().getTitle());
		String html = AppHost.visibleHtml(article);
		// With dark_theme on, the page body is black with white text.
		assertTrue(html.contains("<body bgcolor=\"#000000\" text=\"#ffffff\" >"));
		assertTrue(html.contains("<p>First passengers."));
		WebView webView = (WebView) ((ViewGroup) AppHost.visiblePage(article).getView()).getChildAt(0);
		assertEquals(125, webView.getSettings().getTextZoom());
		assertTrue(webView.getKeepScreenOn());
		// The first child of the ad layout is hidden.
		assertEquals(View.GONE, ((LinearLayout) article.findViewById(R.id.adLayout)).getChildAt(0).getVisibility());

		((ViewPager) article.findViewById(R.id.pager)).setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The thumbnail is placed as an image paragraph before the article text.
		assertTrue(AppHost.visibleHtml(article).contains("<p><img src=\"file:///ferry.png\" /><p><p>Fares rise 5% & more."));
	}

	@Test
	public void articleShownAgainAfterItsRowWasDroppedNeitherCrashesNorDownloads() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AppHost.visibleList(main).performItemClick(null, 0, 0);
		// Keeps the controller so the same activity can be recreated after its row is deleted.
		ActivityController<NewsContentActivity> article = Robolectric.buildActivity(NewsContentActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		db.delete("id=1001");
		List<Runnable> downloads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		article.recreate();
		// Recreating the screen with its row gone starts no download.
		assertTrue(downloads.isEmpty());
	}

	@Test
	public void starActionTogglesTheStoredMarkAndTheIcon() throws Exception {
		NewsContentActivity article = openRow(0);
		assertEquals(R.drawable.ic_non_starred, starIcon(article));
		// Idling lets the menu refresh after the first tap, so the icon can be checked.
		shadowOf(article).clickMenuItem(R.id.menu_action_star);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(db.select(1001)[0].isStarred());
		assertEquals(R.drawable.ic_starred, starIcon(article));
		shadowOf(article).clickMenuItem(R.id.menu_action_star);
		// A second tap clears the stored mark.
		assertFalse(db.select(1001)[0].isStarred());
	}

	private int starIcon(NewsContentActivity article) {
		// Rebuilds the menu and reads which drawable the star icon was created from.
		return shadowOf(AppHost.optionsMenu(article).findItem(R.id.menu_action_star).getIcon()).getCreatedFromResId();
	}

	@Test
	public void shareAndMailCarryTitleLinkAndText() throws Exception {
		db.insert(new Am730NewsItem(1003, 1, "20130501", "Not yet loaded", null, 0, null, "http://news.example/1003"));
		// Drops every task, so 1003 stays without content.
		ShadowPausedAsyncTask.overrideExecutor(download -> { });
		NewsContentActivity article = openRow(0);
		// Building the menu is what sets the share intent.
		AppHost.optionsMenu(article);
		Intent share = ActivityChooserModel.get(article, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals("Ferry fares to rise\nhttp://news.example/1001\n" + context.getString(R.string.share_via),
				share.getStringExtra(Intent.EXTRA_TEXT));

		shadowOf(article).clickMenuItem(R.id.menu_action_email);
		Intent chooser = shadowOf(article).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
		// mailto URIs are opaque, and Uri.getQueryParameter does not work on opaque URIs.
		// Prefixing makes a hierarchical URI, so subject and body can be read.
		Uri fields = Uri.parse("mail://to" + mail.getData().getEncodedSchemeSpecificPart());
		assertEquals("Ferry fares to rise " + context.getString(R.string.share_via), fields.getQueryParameter("subject"));
		// Tags are removed and "<br />" becomes a newline, while "&" stays as it is.
		assertEquals("Ferry fares to rise\n\nhttp://news.example/1001\n\nFares rise 5% & more.\nFuel costs.",
				fields.getQueryParameter("body"));

		((ViewPager) article.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(article).clickMenuItem(R.id.menu_action_email);
		// Page 2 is 1003, which has no content, so the mail action starts nothing.
		assertNull(shadowOf(article).getNextStartedActivity());
	}

	@Test
	public void collectionListsStarredArticlesAndReloadsAfterUnstarring() throws Exception {
		// With 1001 starred below, the collection holds two rows from different days.
		db.insert(new Am730NewsItem(2005, 2, "20130430", "Bank raises rates", "<p>Rates.", 1, null, "l"));
		Am730NewsItem ferry = db.select(1001)[0];
		ferry.setStarred();
		db.updateItem(ferry);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.menu_collection);
		CollectionActivity collection = (CollectionActivity) AppHost.startNext(main);
		ListView list = collection.getListView();
		assertEquals(2, list.getCount());
		// Collection rows show the date in brackets before the title.
		assertEquals("[20130430] Bank raises rates", list.getItemAtPosition(1));

		list.performItemClick(null, 1, 1);
		Intent request = shadowOf(collection).peekNextStartedActivity();
		NewsContentActivity article = (NewsContentActivity) AppHost.startNext(collection);
		// An article opened from the collection is titled with the collection's name, not the
		// category's.
		assertEquals(context.getString(R.string.menu_collection), article.getActionBar().getTitle());
		assertTrue(AppHost.visibleHtml(article).contains("<p>Rates."));
		// Unstars 2005 before going back, so the collection reloads without it.
		shadowOf(article).clickMenuItem(R.id.menu_action_star);
		article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(article.isFinishing());
		// Delivers the result by hand so the collection can reload as it would on return.
		shadowOf(collection).receiveResult(request, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		assertEquals(1, collection.getListView().getCount());
		assertEquals("[20130501] Ferry fares to rise", collection.getListView().getItemAtPosition(0));
	}
}
