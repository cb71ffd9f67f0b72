/*
 * Pages through news articles, one WebViewFragment per item, starting at the position passed by
 * the caller. onCreate reads the extras and loads either one category's items after the saved last
 * post date or only starred items when the category id is -1. It then creates a fragment per item
 * keyed by news id and feeds them to a ViewPager. The options menu is rebuilt on every page change
 * so the star icon and share intent follow the current item. Leaving by Home or Back always
 * returns ACTIVITY_REFRESH to the caller.
 */
package alneRix.android.my730HK;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import alneRix.android.my730HK.fragment.WebViewFragment;
import alneRix.android.my730HK.object.Am730Category;
import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.LinkedHashMap;

public class NewsContentActivity extends FragmentActivity implements IActivity {

	public static final String BUNDLE_POSITION = "Position";
	public static final String BUNDLE_NEWS_ID = "NewsId";
	public static final String BUNDLE_CATEGORY_ID = "CategoryId";

	private Database db = null;
	private UserPreference pref = null;
	private Am730Category newsCategory = null;

	private Am730NewsItem[] items;
	/**
	 * Keyed by news id and filled in items order; the pager adapter reaches fragments only through
	 * items[i].getId(), so items and this map must stay in step.
	 */
	private LinkedHashMap<Integer, WebViewFragment> fragmentMap = new LinkedHashMap<Integer, WebViewFragment>();

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	int position;
	int newsId;
	int categoryId;
	private ShareActionProvider mShareActionProvider;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		// Must come after setContentView, because it adds the ad to the adLayout view from that
		// layout.
		setupAdmob();

		db = new Database(this);
		pref = new UserPreference(this);
		newsCategory = new Am730Category(this);

		// Value pass from previous activity
		Bundle bundle = getIntent().getExtras();
		position = bundle.getInt(NewsContentActivity.BUNDLE_POSITION);
		newsId = bundle.getInt(NewsContentActivity.BUNDLE_NEWS_ID);
		categoryId = bundle.getInt(NewsContentActivity.BUNDLE_CATEGORY_ID);

		if (categoryId != -1) {
			// Category mode: the items for categoryId, with the user's saved last post date passed
			// along to the query.
			items = db.select(categoryId, pref.getLastPostDate());
		} else {
			// starred items only
			items = db.selectStarredOnly();
		}
		for (Am730NewsItem item : items) {
			WebViewFragment fragment = new WebViewFragment();

			Bundle args = new Bundle();
			args.putInt(BUNDLE_NEWS_ID, item.getId());
			fragment.setArguments(args);

			// A repeated news id would replace the earlier fragment, making getCount smaller than
			// items.length.
			fragmentMap.put(item.getId(), fragment);
		}

		if (categoryId != -1) {
			this.getActionBar().setTitle(newsCategory.getCategoryMap().get(categoryId));
		} else {
			this.getActionBar().setTitle(this.getString(R.string.menu_collection));
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Create the adapter that will return a fragment for each news item.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// Set after the adapter is attached, so the page index can be resolved against the
		// fragments.
		mViewPager.setCurrentItem(position);

		// Refresh option menu as required per selected page
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Rebuilding the menu reruns onCreateOptionsMenu, which re-reads the current page
				// for the star icon and share text.
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void setupAdmob() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(Am730Category.MY_AD_UNIT_ID);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int reason) {
				// A failed ad takes no space in the layout.
				adView.setVisibility(View.GONE);
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		// Requests from the emulator are marked as test traffic.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_news_content, menu);

		// Refresh option menu
		MenuItem starItem = menu.getItem(0);
		// The first menu entry is treated as the star action; its icon mirrors the starred flag of
		// the item on the current page.
		starItem.setIcon(items[mViewPager.getCurrentItem()].isStarred()
				? R.drawable.ic_starred
				: R.drawable.ic_non_starred);

		mShareActionProvider = (ShareActionProvider) menu.findItem(R.id.menu_action_share).getActionProvider();

		Intent shareIntent = this.getDefaultShareIntent();
		// The share provider is left unchanged when the intent could not be built.
		if (mShareActionProvider != null && shareIntent != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Set the result to previous activity, and to refresh the page
			// indicator
			Intent resultIntent = new Intent();
			// Starring may have changed here, so the caller is told to refresh its list.
			setResult(CollectionActivity.ACTIVITY_REFRESH, resultIntent);
			finish();
			result = true;
			break;

		case R.id.menu_action_star:
			// Applies setStarred to the current item and saves it, then the menu is redrawn to
			// show the new icon.
			updateStarred();
			invalidateOptionsMenu();
			result = true;
			break;

		case R.id.menu_action_email:
			Intent mailIntent = getMailShareIntent();

			if (mailIntent != null) {
				// Nothing happens when the mail intent could not be built.
				startActivity(Intent.createChooser(mailIntent, getString(R.string.menu_email)));
			}
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back behaves like Home, so the refresh result is also sent on a hardware back press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Set the result to previous activity, and to refresh the page
			// indicator
			Intent resultIntent = new Intent();
			setResult(CollectionActivity.ACTIVITY_REFRESH, resultIntent);
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * The argument is a news id used as the fragmentMap key, not a page index; an id missing from
	 * the map gives null here.
	 */
	public void reloadFragments(int newsId) {
		fragmentMap.get(newsId).loadWebView();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Page index to item to news id to fragment; for example page 2 gives the fragment
			// stored under items[2].getId().
			return fragmentMap.get(items[i].getId());
		}

		@Override
		public int getCount() {
			// The page count comes from the map, not from items.
			return fragmentMap.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A null title shows as an empty page title.
			return (items[position].getTitle() == null) ? "" : items[position].getTitle();
		}
	}

	public Database getDatabase() {
		return this.db;
	}

	public UserPreference getPref() {
		return this.pref;
	}

	public Am730Category getNewsCategory() {
		return this.newsCategory;
	}

	private void updateStarred() {
		// Any failure, such as no item at the current index, is swallowed, so the star action then
		// has no effect.
		try {
			Am730NewsItem item = items[mViewPager.getCurrentItem()];
			item.setStarred();
			db.updateItem(item);
		} catch (Exception e) {
		}
	}

	/**
	 * Get the default sharing intent for share action
	 * 
	 * @return Intent for sharing, or null on failure
	 */
	private Intent getDefaultShareIntent() {
		Intent result = null;
		try {
			Am730NewsItem item = items[mViewPager.getCurrentItem()];
			String title = item.getTitle();
			String link = item.getLink();

			String space = " ";
			String newline = "\n";

			result = new Intent(android.content.Intent.ACTION_SEND);
			result.setType("text/plain");
			// Subject is "title" + " " + the share_via string; the body puts title, link and
			// share_via on separate lines.
			result.putExtra(android.content.Intent.EXTRA_SUBJECT, title + space + getString(R.string.share_via));
			result.putExtra(android.content.Intent.EXTRA_TEXT, title + newline + link + newline
					+ getString(R.string.share_via));
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	/**
	 * Get email sharing intent for share action in activity
	 * 
	 * @return Intent for sharing by e-mail, or null on failure
	 */
	private Intent getMailShareIntent() {
		Intent result = null;
		try {
			Am730NewsItem item = items[mViewPager.getCurrentItem()];
			String title = item.getTitle();
			String link = item.getLink();

			String space = " ";
			String newline = "\n\n";
			String content = item.getContent();

			// Paragraph starts become blank lines before tags are stripped, so paragraph breaks
			// survive in the mail text.
			content = content.replaceAll("<p>", newline);
			content = removeHTML(content);

			result = new Intent(android.content.Intent.ACTION_SENDTO);
			result.setType("text/plain");
			// Builds "mailto:?subject=...&body=...", with no recipient, so the user fills it in.
			String mailTo = "mailto:?subject=" + Uri.encode(title + space + getString(R.string.share_via));

			mailTo = mailTo + "&body=" + Uri.encode(title + newline + link + content);
			// Subject and body are encoded whole, so "&", "#" or "%" in them stay text.
			Uri uri = Uri.parse(mailTo);
			result.setData(uri);
		} catch (Exception e) {
			result = null;
		}

		return result;
	}

	private String removeHTML(String htmlString) {
		// Line breaks are converted first, because the tag pattern below would otherwise delete
		// them.
		htmlString = htmlString.replace("<br />", "\n");
		// Remove HTML tag from java String
		String HTML_TAG_PATTERN = "\\<.*?\\>";
		// The lazy match removes each tag on its own, e.g. "<b>Hi</b> all" becomes "Hi all"; "."
		// does not match newlines, so a tag split across lines is not removed.
		return htmlString.replaceAll(HTML_TAG_PATTERN, "");
	}
}
