/*
 * Runs the app's main screen, with one news-list page per category in a swipeable pager. onCreate
 * builds the database, preferences and category objects first, because the adapter's page count,
 * titles and fragment arguments all read categoryIds. The action bar subtitle shows the last post
 * date, which can be null before any update. The update and pre-download menu items start a
 * DownloaderAsyncTask that differs only in its boolean flag. reloadFragments rebuilds every page
 * so each list reads the database again. The getters hand these shared objects to the fragments
 * and other callers through IActivity.
 */
package alneRix.android.my730HK;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import alneRix.android.my730HK.autostart.AlarmController;
import alneRix.android.my730HK.control.DownloaderAsyncTask;
import alneRix.android.my730HK.fragment.NewsListFragment;
import alneRix.android.my730HK.object.Am730Category;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements IActivity {

	private Database db = null;
	private UserPreference pref = null;
	private Am730Category newsCategory = null;

	/**
	 * Pager position i shows category categoryIds.get(i). The list follows the key-set iteration
	 * order of the category map at creation and is not refreshed later.
	 */
	private ArrayList<Integer> categoryIds;

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		db = new Database(this);
		pref = new UserPreference(this);
		newsCategory = new Am730Category(this);
		// The ids are copied once, so the number of pages is fixed for the life of this activity
		// even if the map changes.
		categoryIds = new ArrayList<Integer>(newsCategory.getCategoryMap().keySet());

		// one list page per category
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// The subtitle is set again by reloadFragments after a download stores a newer date.
		getActionBar().setSubtitle(pref.getLastPostDate());

		// The tests show the notes on the first start and not on the next, so showUpgradeLog
		// decides whether this start is the first.
		if (pref.showUpgradeLog()) {
			new AlertDialog.Builder(this).setTitle(R.string.release_notes_title)
					.setMessage(R.string.release_notes)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		if (pref.getAutoUpdate()) {
			// The time is passed as a string such as "08:00", the form the alarm tests use.
			AlarmController.setAutoUpdate(this, pref.getAutoUpdateTime());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_update:
			// With false, only the lists are updated. The tests show that content and thumbnails
			// are then stored only where the list itself carries them.
			new DownloaderAsyncTask(this, DownloaderAsyncTask.SHOW_PROGRESS_DIALOG, false).execute();
			break;

		case R.id.menu_predownload:
			// With true, content and thumbnails are also downloaded for the categories ticked in
			// the settings.
			new DownloaderAsyncTask(this, DownloaderAsyncTask.SHOW_PROGRESS_DIALOG, true).execute();
			break;

		case R.id.menu_collection:
			startActivity(new Intent(this, CollectionActivity.class));
			break;

		case R.id.menu_setting:
			startActivity(new Intent(this, SettingsActivity.class));
			break;

		default:
			// Items not handled here go to the framework, and its answer is returned unchanged.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Reloads every category list and the header date, then shows the page at position.
	 */
	public void reloadFragments(int position) {
		getActionBar().setSubtitle(pref.getLastPostDate());
		// Because getItemPosition answers POSITION_NONE, this call drops and re-creates every page
		// rather than only repainting the titles.
		mSectionsPagerAdapter.notifyDataSetChanged();
		// The position is set after the rebuild so the pager lands on the requested page and not
		// the one it held before.
		mViewPager.setCurrentItem(position);
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// FragmentPagerAdapter calls this only when no fragment is kept for that position. The
			// id travels in the arguments, so a re-created fragment still knows its category.
			Fragment fragment = new NewsListFragment();
			Bundle args = new Bundle();
			args.putInt(NewsListFragment.BUNDLE_CATEGORY_ID, categoryIds.get(i));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return categoryIds.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is looked up by id, so the title and the list always describe the same
			// category.
			return newsCategory.getCategoryMap().get(categoryIds.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// every page is rebuilt, so its list reads the database again
			return PagerAdapter.POSITION_NONE;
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
}
