/*
 * Wraps the app's default shared preferences in typed getters, each with its own default for an
 * unset key, plus a few setters. The setters write with commit, which saves the value before
 * returning. The last post date defaults to null until it is set, and category listings use it as
 * their date filter. showUpgradeLog compares the stored level with VERSION_CODE and then raises
 * it.
 */
package alneRix.android.my730HK.object;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class UserPreference {

	public static final int VERSION_CODE = 30;

	public static final String PREF = "my730HK_pref";
	public static final String PREF_AUTO_UPDATE = "auto_update";
	public static final String PREF_AUTO_UPDATE_TIME = "auto_update_time";
	public static final String PREF_WIFI_ONLY = "wifi_only";
	public static final String PREF_DOWNLOAD_IMAGE = "download_image";
	public static final String PREF_DARK_THEME = "dark_theme";
	public static final String PREF_SCREEN_ON = "screen_on";
	public static final String PREF_TEXT_ZOOM = "content_text_zoom";
	public static final String PREF_UPGRADE_LOG_LEVEL = "upgrade_log_level";
	public static final String PREF_CURRENT_DATE = "current_date";
	public static final String PREF_LAST_POST_DATE = "last_post_date";

	/**
	 * Builds one key per category; for example, id 7 gives "category_7".
	 */
	public static final String PREF_CATEGORY(int id) {
		return "category_" + id;
	}

	private SharedPreferences sharedPref;

	public UserPreference(Context context) {
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getAutoUpdate() {
		return sharedPref.getBoolean(PREF_AUTO_UPDATE, false);
	}

	public String getAutoUpdateTime() {
		return sharedPref.getString(PREF_AUTO_UPDATE_TIME, "08:00");
	}

	public void setAutoUpdateTime(String time) {
		Editor editor = sharedPref.edit();
		editor.putString(PREF_AUTO_UPDATE_TIME, time);
		editor.commit();
	}

	public boolean getWifiOnly() {
		return sharedPref.getBoolean(PREF_WIFI_ONLY, false);
	}

	public boolean getDownloadImage() {
		return sharedPref.getBoolean(PREF_DOWNLOAD_IMAGE, true);
	}

	/**
	 * The zoom is stored as a string and parsed here; the default "100" yields 100, and a
	 * non-numeric stored value would throw NumberFormatException.
	 */
	public int getTextZoom() {
		return Integer.parseInt(sharedPref.getString(PREF_TEXT_ZOOM, "100"));
	}

	public boolean getDarkTheme() {
		return sharedPref.getBoolean(PREF_DARK_THEME, false);
	}

	public boolean getScreenOn() {
		return sharedPref.getBoolean(PREF_SCREEN_ON, false);
	}

	public boolean getCategoryIncludedForDownload(int catId) {
		// An unset key includes the category, so every category is downloaded until it is switched
		// off.
		return sharedPref.getBoolean(PREF_CATEGORY(catId), true);
	}

	public String getLastPostDate() {
		return sharedPref.getString(PREF_LAST_POST_DATE, null);
	}

	public void setLastPostDate(String setDate) {
		Editor editor = sharedPref.edit();
		editor.putString(PREF_LAST_POST_DATE, setDate);
		editor.commit();
	}

	// true only the first time this version runs
	public boolean showUpgradeLog() {
		// An unset level reads as -1, which is below 30, so the first call stores 30 and returns
		// true; later calls return false until VERSION_CODE is raised.
		int logLevel = sharedPref.getInt(PREF_UPGRADE_LOG_LEVEL, -1);

		if (logLevel < VERSION_CODE) {
			Editor editor = sharedPref.edit();
			editor.putInt(PREF_UPGRADE_LOG_LEVEL, UserPreference.VERSION_CODE);
			editor.commit();
			return true;
		}
		return false;
	}
}
