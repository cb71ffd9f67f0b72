/*
 * Builds the settings screen from the preferences XML, then fills its "categories" group with one
 * checkbox per entry of the category map. Each box is keyed by UserPreference.PREF_CATEGORY(id)
 * and starts ticked. The tests show that clearing a box keeps pre-download from fetching content
 * for that category.
 */
package alneRix.android.my730HK.fragment;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import alneRix.android.my730HK.R;
import alneRix.android.my730HK.object.Am730Category;
import alneRix.android.my730HK.object.UserPreference;

import java.util.Map;

@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// one box per category: is it pre-downloaded?
		PreferenceCategory categories = (PreferenceCategory) findPreference("categories");
		for (Map.Entry<Integer, String> category : new Am730Category(getActivity()).getCategoryMap().entrySet()) {
			CheckBoxPreference box = new CheckBoxPreference(getActivity());
			box.setKey(UserPreference.PREF_CATEGORY(category.getKey()));
			box.setTitle(category.getValue());
			// A key that has never been saved reads as ticked, so every category is pre-downloaded
			// until the user clears its box.
			box.setDefaultValue(true);
			categories.addPreference(box);
		}
	}
}
