package fi.iki.z7.core;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	/**
	 * -1 means not given. Both must be >= 0, otherwise the current time is used.
	 */
	private int hour = -1;
	private int minute = -1;

	public static interface TimeSetListener {
		public void onTimeSet(final int hour, final int minute);
	}

	public TimePickerFragment() {
	}

	/**
	 * These values live only in fields. If the fragment is recreated through the empty
	 * constructor, the picker shows the current time.
	 */
	public TimePickerFragment(final int hour, final int minute) {
		this.hour = hour;
		this.minute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current time as the default time in the picker
		final Calendar c = Calendar.getInstance();

		int hour, minute;
		// If either value is negative, both come from the current time.
		if ((this.hour >= 0) && (this.minute >= 0)) {
			Log.v("TimePickerFragment", "Using given values");
			hour = this.hour;
			minute = this.minute;
		} else {
			Log.v("TimePickerFragment", "Using time now");
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}

		// Create a new 24-hour TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, hour, minute, true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		((TimeSetListener) getActivity()).onTimeSet(hour, minute);
	}

}
