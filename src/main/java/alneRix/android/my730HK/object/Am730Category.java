/*
 * Builds an insertion-ordered map from the fixed category ids 1 to 16 to the labels in the
 * category_label string array resource, pairing them by position.
 */
package alneRix.android.my730HK.object;

import android.content.Context;

import alneRix.android.my730HK.R;

import java.util.LinkedHashMap;

public class Am730Category {

	public final static String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final int[] CATEGORY_ID = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
			11, 12, 13, 14, 15, 16 };
	private LinkedHashMap<Integer, String> categoryMap;
	private String[] categoryLabelArray;
	public final static String[] CATEGORY_TAG = { "news", "finance", "property",
			"health", "ol", "it", "sports", "amwalker", "ambreak", "together",
			"ent", "feature", "taste", "travel", "suppl", "column" };

	public Am730Category(Context c) {
		categoryMap = new LinkedHashMap<>();
		categoryLabelArray = c.getResources().getStringArray(
				R.array.category_label);
		// If the resource array does not hold exactly sixteen labels, no pairs are added and
		// getCategoryMap returns an empty map.
		if (CATEGORY_ID.length == categoryLabelArray.length) {
			for (int i = 0; i < CATEGORY_ID.length; i++) {
				categoryMap.put(CATEGORY_ID[i], categoryLabelArray[i]);
			}
		}
	}

	public LinkedHashMap<Integer, String> getCategoryMap() {
		return categoryMap;
	}
}
