/*
 * Hosts SettingsFragment and keeps the auto-update alarm in step with the user's preferences.
 * While the activity is resumed it listens for preference changes; a change to the auto-update
 * switch or time refreshes the time entry's enabled state and summary and reschedules or cancels
 * the alarm through AlarmController. onResume also refreshes that entry, so it is correct when the
 * screen first shows.
 */
package alneRix.android.my730HK;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import alneRix.android.my730HK.autostart.AlarmController;
import alneRix.android.my730HK.fragment.SettingsFragment;
import alneRix.android.my730HK.object.UserPreference;

@SuppressWarnings("deprecation")
public class SettingsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private UserPreference pref = null;
	private SettingsFragment fragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read later for current values; the fragment writes the same preferences through its own
		// screen.
		pref = new UserPreference(this);
		fragment = new SettingsFragment();

		this.getActionBar().setTitle(R.string.menu_setting);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, fragment)
				.commit();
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
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so changes are handled only while the
		// screen is in front.
		fragment.getPreferenceScreen()
				.getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		updateTimerEnableStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		fragment.getPreferenceScreen()
				.getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (pref != null) {
			if (key.equals(UserPreference.PREF_AUTO_UPDATE) || key.equals(UserPreference.PREF_AUTO_UPDATE_TIME)) {
				updateTimerEnableStatus();
				if (pref.getAutoUpdate()) {
					// Cancelled before each new schedule, so a change of either key leads to one
					// call to setAutoUpdate with the current time.
					AlarmController.cancelAutoUpdate(this);
					AlarmController.setAutoUpdate(this, pref.getAutoUpdateTime());
				} else {
					AlarmController.cancelAutoUpdate(this);
				}
			}
		}
	}

	private void updateTimerEnableStatus() {
		// auto update time enabled state must follow auto update enabled state
		fragment.getPreferenceScreen()
				.findPreference(UserPreference.PREF_AUTO_UPDATE_TIME)
				.setEnabled(pref.getAutoUpdate());
		// The summary wraps the stored time, e.g. desc1 + "17:00" + desc2.
		fragment.getPreferenceScreen()
				.findPreference(UserPreference.PREF_AUTO_UPDATE_TIME)
				.setSummary(getString(R.string.setting_auto_update_time_desc1) + pref.getAutoUpdateTime() +
						getString(R.string.setting_auto_update_time_desc2));
	}
}
