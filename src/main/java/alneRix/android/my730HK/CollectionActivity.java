/*
 * Shows the user's starred news items as a plain list of titles and opens the tapped one in
 * NewsContentActivity. loadView reads the starred items from Database into items and builds
 * titleList in the same order, so a list position is also an index into items. When
 * NewsContentActivity returns ACTIVITY_REFRESH for this request, the list is rebuilt so that
 * changed star states show up.
 */
package alneRix.android.my730HK;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import alneRix.android.my730HK.object.Am730NewsItem;
import alneRix.android.my730HK.object.Database;

public class CollectionActivity extends ListActivity {

	/**
	 * Request code for the content screen; onActivityResult only reacts to results coming back
	 * under this code.
	 */
	public static final int CAPTURE_ACTIVITY_RETURN = 101;
	/**
	 * Result code NewsContentActivity sets on leaving, meaning the starred list should be
	 * reloaded.
	 */
	public static final int ACTIVITY_REFRESH = 102;

	private Database db = null;

	private Am730NewsItem[] items;
	private String[] titleList = new String[0];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);

		db = new Database(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		loadView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_collection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent myIntent = new Intent(CollectionActivity.this, NewsContentActivity.class);

		// Bundle to pass value to the next Activity
		Bundle bundle = new Bundle();
		bundle.putInt(NewsContentActivity.BUNDLE_POSITION, position);
		bundle.putInt(NewsContentActivity.BUNDLE_NEWS_ID, items[position].getId());
		// A category id of -1 tells NewsContentActivity to page through starred items instead of a
		// category.
		bundle.putInt(NewsContentActivity.BUNDLE_CATEGORY_ID, -1);

		myIntent.putExtras(bundle);
		startActivityForResult(myIntent, CAPTURE_ACTIVITY_RETURN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CAPTURE_ACTIVITY_RETURN:
			if (resultCode == ACTIVITY_REFRESH) {
				loadView();
			}
			break;

		default:
			break;
		}
	}

	public void loadView() {
		items = db.selectStarredOnly();
		titleList = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// A missing title gives an empty row, so rows still line up with items; otherwise the
			// row reads like "[postDate] title".
			titleList[i] = (items[i].getTitle() == null)
					? ""
					: String.format("[%s] %s", items[i].getPostDate(), items[i].getTitle());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titleList));
	}
}
