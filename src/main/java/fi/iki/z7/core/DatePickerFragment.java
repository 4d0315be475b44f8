/*
 * Dialog fragment that opens a date picker on a supplied date or on today. It hands the chosen
 * date to its host activity. That activity must implement DateSelectedListener, or the cast in
 * onDateSet throws ClassCastException.
 */
package fi.iki.z7.core;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	/**
	 * -1 marks a field as unset; the no-argument constructor leaves all three unset.
	 */
	private int year = -1;
	private int month = -1;
	private int day = -1;

	public static interface DateSelectedListener {
		public void onDateSelected(final int year, final int month, final int day);
	}

	public DatePickerFragment() {
	}

	public DatePickerFragment(final int year, final int month, final int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the current date as the default date in the picker
		final Calendar c = Calendar.getInstance();

		int year, month, day;
		// The supplied values are used only if all three are non-negative. If any one is -1, the
		// whole date falls back to the current date from the Calendar above.
		if ((this.year >= 0) && (this.month >= 0) && (this.day >= 0)) {
			Log.v("DatePickerFragment", "Using given values");
			year = this.year;
			month = this.month;
			day = this.day;
		} else {
			Log.v("DatePickerFragment", "Using date now");
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}
		// month = 0 -11, 0 = january

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	/**
	 * The dialog calls this when the user confirms a date; year, zero-based month and day are
	 * forwarded unchanged.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		((DateSelectedListener) getActivity()).onDateSelected(year, month, day);
	}

}
