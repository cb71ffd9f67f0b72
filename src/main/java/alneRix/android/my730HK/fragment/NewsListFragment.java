/*
 * Lists the stored news titles of one category for the saved last post date, and opens the content
 * screen for a tapped row. When the activity is created it reads the category id from the fragment
 * arguments. It then queries the host activity's database with that id and the preferred last post
 * date. The resulting items are kept so the click handler can map a list position back to the
 * item's id and category.
 */
package alneRix.android.my730HK.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import alneRix.android.my730HK.IActivity;
import alneRix.android.my730HK.NewsContentActivity;
import alneRix.android.my730HK.object.Am730NewsItem;

public class NewsListFragment extends ListFragment {

	private Am730NewsItem[] items;

	public static final String BUNDLE_CATEGORY_ID = "CategoryId";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		int categoryId = getArguments().getInt(BUNDLE_CATEGORY_ID);

		IActivity act = (IActivity) getActivity();
		items = act.getDatabase().select(categoryId,
				act.getPref().getLastPostDate());

		// Titles are built index for index from items, so a list position equals an index into
		// items; a null title becomes an empty row instead of being dropped, which keeps that
		// mapping.
		String[] titleList = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			titleList[i] = (items[i].getTitle() == null) ? "" : items[i]
					.getTitle();

		}

		setListAdapter(new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_list_item_1, titleList));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent myIntent = new Intent(getActivity(), NewsContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(NewsContentActivity.BUNDLE_POSITION, position);
		// position indexes items directly because the adapter rows were built in the same order.
		bundle.putInt(NewsContentActivity.BUNDLE_NEWS_ID, items[position].getId());
		bundle.putInt(BUNDLE_CATEGORY_ID, items[position].getCategoryId());
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}
}
