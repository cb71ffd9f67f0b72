/*
 * Lets fragments reach their host activity's database, preferences and category data, and ask it
 * to reload content.
 */
package alneRix.android.my730HK;

import alneRix.android.my730HK.object.Am730Category;
import alneRix.android.my730HK.object.Database;
import alneRix.android.my730HK.object.UserPreference;

public interface IActivity {
	public Database getDatabase();

	public UserPreference getPref();

	public Am730Category getNewsCategory();

	public void reloadFragments(int position);
}
