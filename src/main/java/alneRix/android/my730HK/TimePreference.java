/*
 * Dialog preference that edits the auto-update time with a 24-hour TimePicker. onBindDialogView
 * splits the stored "HH:mm" string into the picker's hour and minute, and onDialogClosed writes it
 * back only when the user confirms.
 */
package alneRix.android.my730HK;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import alneRix.android.my730HK.object.UserPreference;

public class TimePreference extends DialogPreference {
	private TimePicker mPicker;
	private UserPreference pref = null;

	public TimePreference(Context ctxt, AttributeSet attrs) {
		super(ctxt, attrs);

		//dialog layout with optional message text view
		setDialogLayoutResource(R.layout.time_preference);
		pref = new UserPreference(ctxt);
	}

	@Override
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		mPicker = (TimePicker) v.findViewById(R.id.timePicker_preference);

		if (mPicker != null) {
			// example "17:00"
			String time = pref.getAutoUpdateTime();
			// "17:00" splits into "17" and "00", parsed as hour 17 and minute 0.
			String[] parts = time.split(":");

			mPicker.setIs24HourView(true);
			mPicker.setCurrentHour(Integer.parseInt(parts[0]));
			mPicker.setCurrentMinute(Integer.parseInt(parts[1]));
		}
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// example result: "17:00"
			String time = (mPicker.getCurrentHour() < 10 ? "0" : "") + mPicker.getCurrentHour() + ":"
					+ (mPicker.getCurrentMinute() < 10 ? "0" : "") + mPicker.getCurrentMinute();
			pref.setAutoUpdateTime(time);
		}
	}

}
