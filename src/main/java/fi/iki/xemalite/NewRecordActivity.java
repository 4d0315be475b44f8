/*
 * Edits one bird sighting record spread over three tabs (day, place and record) and writes it
 * through content providers. Values that have a database id are picked by starting a list, map or
 * location activity with the ListType ordinal as request code, and onActivityResult hands each
 * result to a setter that stores the id in a field or in the row's SightingRecord and shows its
 * looked-up label. Sighting rows are row views whose view ids run 1..rowCount and match the keys
 * of the rows SparseArray, so code that adds or drops rows has to keep both in step. Saving
 * validates the form, writes the record, its rows, row statuses and observer links, clears the
 * form and may start an export whose callbacks show an error dialog on the UI thread. Form values,
 * row data and open-dialog flags go into the saved-instance Bundle, and onCreate and onResume
 * rebuild views and dialogs from them.
 */
package fi.iki.xemalite;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fi.iki.z7.core.Accuracy;
import fi.iki.z7.core.CompassDirection;
import fi.iki.z7.core.CoordinateConverter2;
import fi.iki.z7.core.DatePickerFragment;
import fi.iki.z7.core.DialogId;
import fi.iki.z7.core.DialogListener;
import fi.iki.z7.core.ListType;
import fi.iki.z7.core.MapListener;
import fi.iki.z7.core.SightingRecord;
import fi.iki.z7.core.TiiraExporter;
import fi.iki.z7.core.TimePickerFragment;
import fi.iki.z7.core.ValidationIssue;
import fi.iki.z7.database.AtlasIndexesSchema;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.database.SexesSchema;
import fi.iki.z7.database.SpeciesSchema;
import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.util.DateUtils;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.AtlasIndexContentProvider;
import fi.iki.z7.xemalite.providers.DirectionContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the picker callbacks (onDateSelected, onTimeSet), the export callbacks
 * (onExportResult, onDeviceOffline and the empty ones) and DialogInterface.OnClickListener, whose
 * onClick is given to the common dialog's OK button and does nothing.
 */
public class NewRecordActivity extends FragmentActivity implements DialogInterface.OnClickListener, DialogListener,
		TimePickerFragment.TimeSetListener, MapListener, DatePickerFragment.DateSelectedListener {

	/**
	 * Number of sighting rows shown. Row views get view ids 1..rowCount in the order they are
	 * added and rows uses the same numbers as keys, so the last row is the one with id rowCount.
	 */
	private int rowCount = 0;
	/**
	 * Database id of the record being edited, or -1 before its first insert; writeRecord inserts
	 * when it is -1 and updates otherwise, and clearForm sets it back to -1 so the next save makes
	 * a new record.
	 */
	private long recordId = -1;
	/**
	 * Ids picked for species, place and atlas index, -1 while none has been picked; writeRecord
	 * stores them as they are.
	 */
	private long speciesId = -1;
	private long locationId = -1;
	/**
	 * Place coordinates as "lat:lon" text built by setPlace, "" when the place has none and null
	 * when no place is set. buildBirdPlace starts from this point and openMap and openPlaceMap
	 * parse it for the map.
	 */
	private String locationWgs = null;
	private long atlasIndexId = -1;

	/**
	 * Row data keyed by row number from 1. In this class the SightingRecord slots hold: startTime
	 * the sex id, endTime the age id, extraTime the dress id, speciesCount the individuals,
	 * dressCode the flock size, info and place the bird start and stop times, atlas the row note,
	 * hidden the twitched box, noExport the nesting box, ids the status ids and rowId the database
	 * row id or -1.
	 */
	private SparseArray<SightingRecord> rows;

	/**
	 * Selected observer ids in display order; openList passes them as the current selection and
	 * saveObservers writes one link per id.
	 */
	private ArrayList<Long> observerIds;

	/**
	 * Database ids of rows taken off by removeRow; writeRecord deletes each of them from the row
	 * table before writing the record.
	 */
	private ArrayList<Long> removedRowIds;

	/**
	 * Detail level 0, 1 or 2 read by updateFieldVisibility and updateRowVisibility; a fresh form
	 * starts from the detailLevel preference and cycleFieldLevel steps it.
	 */
	private int fieldLevel = 0;

	/**
	 * 0 is the day tab, 1 the place tab and 2 the record tab; set by showDay, showPlace and
	 * showRecord, reopened by onCreate after recreation and used by clearActiveTab to choose what
	 * to clear.
	 */
	private int activeTab = 0;

	/**
	 * Each showing flag records that its dialog should be on screen; the flags go into the
	 * instance Bundle and onResume rebuilds every dialog whose flag is set, because the
	 * AlertDialog objects belong to the activity instance and are not kept across recreation.
	 */
	private boolean showingErrorDialog = false;
	private AlertDialog errorDialog = null;
	private boolean showingExportDialog = false;
	private AlertDialog exportErrorDialog = null;
	/**
	 * Issues found by the last validateFields call, listed by showErrorDialog and kept in the
	 * Bundle so the error dialog can be rebuilt after recreation.
	 */
	private ArrayList<ValidationIssue> missingFields = null;

	/**
	 * Row number (view id) whose status, sex, age or dress field opened a list; onActivityResult
	 * applies the result to that row and then resets it to -1.
	 */
	private int selectedRow = -1;

	/**
	 * Export failure code and the service's description text, set by the export callbacks or by
	 * saveRecord and read by showExportErrorDialog.
	 */
	private SubmitResult failCode = null;
	/**
	 * Upload id of the record from the tiira_uploadid column, shown in the status text and cleared
	 * by clearTiiraStatus.
	 */
	private String csvId = null;
	private String errorText = null;

	/**
	 * General message dialog; dialogType says which message it shows so onResume can rebuild the
	 * same one.
	 */
	private AlertDialog commonDialog = null;
	private boolean showingDialog = false;
	private DialogId dialogType = null;

	/**
	 * Recomputes the bird position whenever the distance or direction text changes and writes it
	 * into the bird place field; setupListeners attaches it to both fields, so setting either
	 * field from code also triggers it.
	 */
	private TextWatcher coordWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			Log.v("NewRecordActivity", "birdplacechanged");
			// buildBirdPlace returns null while either input is not usable, and that null is
			// passed on to the field as well.
			setPlaceBird(buildBirdPlace());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing.
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Do nothing.
		}
	};

	@Override
	public void onReset() {
	}

	@Override
	public void onMove(int fromPosition, int toPosition) {
	}

	/**
	 * Collects every missing or inconsistent value into missingFields and returns false if there
	 * is any; checking does not stop at the first problem, so the dialog can list them all.
	 * Presence is tested by text length only.
	 */
	private boolean validateFields() {
		// Check that required fields are filled
		boolean ok = true;
		// The same list object is reused; it is emptied on each call before the checks below
		// append to it, so no issue from an earlier call remains.
		if (missingFields == null)
			missingFields = new ArrayList<ValidationIssue>();
		else
			missingFields.clear();

		EditText observers = (EditText) findViewById(R.id.editText_observers);
		EditText date = (EditText) findViewById(R.id.editText_date1);
		EditText place = (EditText) findViewById(R.id.editText_place);

		EditText species = (EditText) findViewById(R.id.editText_species);
		if (observers.getText().toString().length() < 1) {
			ok = false;
			Log.v("NewRecordActivity", "observers missing");
			missingFields.add(ValidationIssue.OBSERVERS);
		}
		if (date.getText().toString().length() < 1) {
			ok = false;
			Log.v("NewRecordActivity", "start date missing");
			missingFields.add(ValidationIssue.START_DATE);
		}
		if (place.getText().toString().length() < 1) {
			ok = false;
			Log.v("NewRecordActivity", "location missing");
			missingFields.add(ValidationIssue.LOCATION);
		}
		if (species.getText().toString().length() < 1) {
			ok = false;
			Log.v("NewRecordActivity", "species missing");
			missingFields.add(ValidationIssue.SPECIES);
		}
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout_record_row);
		boolean individualsOk = true;
		boolean notEvenInPairOk = true;
		Log.v("NewRecordActivity", "layout loyty");
		// Row checks run only if the row container exists; each row feeds two flags rather than
		// missingFields directly, so several bad rows still give one INDIVIDUALS and one
		// NOTEVENINPAIR issue.
		if (layout != null) {
			for (int i = 0; i < rowCount; i++) {
				// Row views and row data are numbered from 1
				ViewGroup rowView = (ViewGroup) layout.findViewById(i + 1);
				EditText individuals = (EditText) rowView.findViewById(R.id.editText_individuals);
				// The sex id is read from the startTime slot, which is where setSexView stores it.
				long sexId = rows.get(i + 1).getStartTime();
				Log.v("NewRecordActivity", "sex is" + sexId);
				if (individuals.getText().toString().length() < 1) {
					ok = false;
					individualsOk = false;
					Log.v("NewRecordActivity", "individuals missing on row " + i);
				} else if ((Integer.parseInt(individuals.getText().toString()) % 2) != 0 || Integer.parseInt(individuals.getText().toString()) == 0) {
					// A pair needs an even, non-zero amount of individuals
					String sexValue = "";
					// An odd or zero count does not fail the row by itself: the sex value is
					// looked up, and only a value equal to pariutuneet (ignoring case) makes it an
					// error. For example 3 or 0 individuals fail with that sex and pass with any
					// other, while 4 passes either way.
					String[] projection = {
						"value"
					};
					String[] selectionArgs = {
						Long.toString(sexId)
					};
					Cursor cursor = getContentResolver().query(SexContentProvider.sexContentUri, projection, "_id = ?",
							selectionArgs, null);
					// A newly opened cursor reports isAfterLast when it holds no rows, so this
					// test reads as "the query found a row"; the same idiom is used for every
					// lookup in this class.
					if (!cursor.isAfterLast()) {
						cursor.moveToFirst();
						sexValue = cursor.getString(0);
					}
					cursor.close();
					if (sexValue.equalsIgnoreCase("pariutuneet")) {
						ok = false;
						notEvenInPairOk = false;
						Log.v("NewRecordActivity", "not even for pair on row " + i);
					}
				}
			}
		}
		if (!individualsOk) {
			missingFields.add(ValidationIssue.INDIVIDUALS);
		}
		if (!notEvenInPairOk) {
			missingFields.add(ValidationIssue.NOTEVENINPAIR);
		}
		return ok;
	}

	/**
	 * Derives the bird position from the place coordinates, the distance field and the direction
	 * field. Distance must parse as an int and direction must equal one of the sixteen compass
	 * labels ignoring case, or null is returned; for example "nne" with "300" becomes
	 * CompassDirection.NNE and 300, passed with locationWgs to moveCoordinate.
	 */
	private String buildBirdPlace() {
		EditText direction = (EditText) findViewById(R.id.editText_direction);
		EditText distance = (EditText) findViewById(R.id.editText_distance);

		int distanceValue;
		try {
			distanceValue = Integer.parseInt(distance.getText().toString());
		} catch (NumberFormatException nfe) {
			return null;
		}
		CompassDirection directionValue = null;
		String dirStr = direction.getText().toString();
		// These are separate ifs rather than else-ifs, but each compares the whole string, so at
		// most one of them can match.
		if (dirStr.equalsIgnoreCase("N"))
			directionValue = CompassDirection.N;
		if (dirStr.equalsIgnoreCase("NNE"))
			directionValue = CompassDirection.NNE;
		if (dirStr.equalsIgnoreCase("NE"))
			directionValue = CompassDirection.NE;
		if (dirStr.equalsIgnoreCase("ENE"))
			directionValue = CompassDirection.ENE;
		if (dirStr.equalsIgnoreCase("E"))
			directionValue = CompassDirection.E;
		if (dirStr.equalsIgnoreCase("ESE"))
			directionValue = CompassDirection.ESE;
		if (dirStr.equalsIgnoreCase("SE"))
			directionValue = CompassDirection.SE;
		if (dirStr.equalsIgnoreCase("SSE"))
			directionValue = CompassDirection.SSE;
		if (dirStr.equalsIgnoreCase("S"))
			directionValue = CompassDirection.S;
		if (dirStr.equalsIgnoreCase("SSW"))
			directionValue = CompassDirection.SSW;
		if (dirStr.equalsIgnoreCase("SW"))
			directionValue = CompassDirection.SW;
		if (dirStr.equalsIgnoreCase("WSW"))
			directionValue = CompassDirection.WSW;
		if (dirStr.equalsIgnoreCase("W"))
			directionValue = CompassDirection.W;
		if (dirStr.equalsIgnoreCase("WNW"))
			directionValue = CompassDirection.WNW;
		if (dirStr.equalsIgnoreCase("NW"))
			directionValue = CompassDirection.NW;
		if (dirStr.equalsIgnoreCase("NNW"))
			directionValue = CompassDirection.NNW;
		if (directionValue == null)
			return null;

		return CoordinateConverter2.moveCoordinate(locationWgs, distanceValue, directionValue);
	}

	/**
	 * Builds the error message from missingFields in the order the issues were added, one label
	 * per line under a heading, and shows it. saveRecord calls it after failed validation and
	 * onResume calls it when the flag survived a pause or recreation.
	 */
	private void showErrorDialog() {
		Log.d("NewRecordActivity", "showErrorDialog");
		String errorFields = getString(R.string.text_saving_missing_data) + "\n\n";
		for (ValidationIssue vi : missingFields) {
			switch (vi) {
			case OBSERVERS:
				errorFields += getString(R.string.text_observers) + "\n";
				break;
			case INDIVIDUALS:
				errorFields += getString(R.string.text_individuals) + "\n";
				break;
			case LOCATION:
				errorFields += getString(R.string.text_location) + "\n";
				break;
			case SPECIES:
				errorFields += getString(R.string.text_species) + "\n";
				break;
			case START_DATE:
				errorFields += getString(R.string.text_start_date) + "\n";
				break;
			case NOTEVENINPAIR:
				errorFields += getString(R.string.text_odd_amount_for_pair) + "\n";
				break;
			case TIMEERROR:
				errorFields += getString(R.string.text_endtime_before_start) + "\n";
				break;
			default:
				break;
			}
		}
		// The OK button has no listener, so pressing it only dismisses the dialog; the dismiss
		// listener below then clears the flag.
		errorDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, null).setMessage(errorFields)
				.setTitle(R.string.title_save).create();
		showingErrorDialog = true;
		errorDialog.show();
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				showingErrorDialog = false;
				Log.v("NewRecordActivity", "dialog dismissed");
			}
		});
	}

	private void showExportErrorDialog() {
		Log.d("NewRecordActivity", "showExportErrorDialog");

		// Returns without building a second dialog while this activity's dialog is still showing.
		// After recreation the restored flag alone shows it again.
		if (exportErrorDialog != null && exportErrorDialog.isShowing())
			return;

		String errorDescription = getString(R.string.text_tiira_save_failed) + "\n\n";
		// failCode picks the text; ERRORTEXT shows the service's own description when one was
		// given, and codes without their own case share the unknown-error text.
		switch (failCode) {
		case DATA_FAIL:
			errorDescription += getString(R.string.text_tiira_save_datafail) + "\n";
			break;
		case ERRORTEXT:
			if (errorText == null) {
				errorDescription += getString(R.string.text_tiira_save_unknown_error) + "\n";
			} else {
				errorDescription += errorText + "\n";
			}
			break;
		case NO_CONNECTION:
			errorDescription += getString(R.string.text_tiira_save_no_connection) + "\n";
			break;
		case NO_UPLOAD:
			errorDescription += getString(R.string.text_tiira_save_no_rights) + "\n";
			break;
		case WRONG_CREDIENTALS:
			errorDescription += getString(R.string.text_tiira_save_auth_fail) + "\n";
			break;
		case WRONG_SERVERCREDIENTALS:
			errorDescription += getString(R.string.text_tiira_save_server_auth_fail) + "\n";
			break;
		default:
			errorDescription += getString(R.string.text_tiira_save_unknown_error) + "\n";
			break;
		}

		exportErrorDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, null).setMessage(errorDescription)
				.setTitle(R.string.title_export_tiira).create();
		showingExportDialog = true;
		exportErrorDialog.show();
		exportErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				showingExportDialog = false;
				Log.v("NewRecordActivity", "export error dismissed");
			}
		});
	}

	/**
	 * Brings the number of row views to showRows by appending or dropping at the end. It uses
	 * appendRow and dropLastRow, which neither create row data nor mark rows for deletion, because
	 * onCreate calls it after rebuilding rows from the Bundle. A value of 0 or less changes
	 * nothing; with rowCount 0 and showRows 3, rows 1, 2 and 3 are appended.
	 */
	private void showRows(int showRows) {
		Log.v("NewRecordActivity", "showRows, rowCount: " + showRows);
		if (showRows > 0) {
			if (rowCount < showRows)
				while (showRows > rowCount) {
					Log.v("NewRecordActivity", "showRows, lisataan rivi");
					appendRow();
				}
			Log.v("NewRecordActivity", "showRows, riveja lisayksien jalkeen: " + showRows);

			if (rowCount > showRows)
				while (showRows < rowCount) {
					Log.v("NewRecordActivity", "showRows, poistetaan rivi");
					dropLastRow();
				}
			Log.v("NewRecordActivity", "showRows, riveja poiston jalkeen: " + showRows);
		}
	}

	/**
	 * Looks up one observer and appends "firstName lastName" to the observers field, preceded by
	 * ", " when the field already has text, so "A B" plus observer C D gives "A B, C D". The id is
	 * added to observerIds only if absent, and an id that finds nothing leaves both the list and
	 * the text unchanged.
	 */
	private void addObserver(long id) {
		Log.v("NewRecordActivity", "setObserver, id: " + id);
		EditText et = (EditText) findViewById(R.id.editText_observers);
		String oldText = et.getText().toString();
		String newText = oldText;
		String projection[] = {
			"_id", "firstName", "lastName"};
		String selectionArgs[] = {
			Long.toString(id)
		};

		Cursor cursor = getContentResolver().query(ObserversContentProvider.CONTENT_URI, projection, "_id = ?",
				selectionArgs, null);
		Log.v("NewRecordActivity", "setObserver, observer count: " + cursor.getCount());
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();

			long keyValue = cursor.getLong(0);
			if (!observerIds.contains(keyValue))
				observerIds.add(keyValue);
			if (oldText.length() > 0) {
				Log.v("NewRecordActivity", "lisataan pilkku");
				newText += ", ";
			}
			newText += cursor.getString(1) + " " + cursor.getString(2);

			Log.v("NewRecordActivity", "setObserver, observer asetettu");
		}

		et.setText(newText);
		Log.v("NewRecordActivity", "setObserver, done");
		cursor.close();
	}

	/**
	 * Appends one status abbreviation to a row's status field, comma separated, without touching
	 * the row's status ids; setRowStatusIds empties the field first and calls this once per picked
	 * id.
	 */
	private void setRowStatusText(long id, int rowId) {
		Log.v("NewRecordActivity", "setStatus");
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		EditText statuses = null;
		if (rlt != null) {
			Log.v("NewRecordActivity", "layout loyty");
			ViewGroup row = (ViewGroup) rlt.findViewById(rowId);
			if (row == null)
				return;
			else
				Log.v("NewRecordActivity", "rivi loyty " + rowId);
			statuses = (EditText) row.findViewById(R.id.editText_status);
		}
		String projection[] = {
			"_id", "abbrev"};
		String selectionArgs[] = {
			Long.toString(id)
		};

		Cursor cursor = getContentResolver().query(StatusContentProvider.statusContentUri, projection, "_id = ?",
				selectionArgs, null);

		String newText = statuses.getText().toString();
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();

			cursor.getLong(0);
			if (newText.length() > 0) {
				Log.v("NewRecordActivity", "lisataan pilkku");
				newText += ", ";
			}
			newText += cursor.getString(1);

			Log.v("NewRecordActivity", "setStatus, status asetettu");
		}

		statuses.setText(newText);
		cursor.close();
	}

	/**
	 * Stores the sex id in the row's startTime slot before the lookup, so the id is kept even when
	 * no label is found, then shows the name from the localized SexesSchema.namePrefix column.
	 * rowId must be a key of rows.
	 */
	private void setSexView(long id, View view, int rowId) {
		Log.v("NewRecordActivity", "setSex with view. Id: " + id + ", rowId: " + rowId);
		EditText et = (EditText) view;
		if (et == null)
			Log.v("NewRecordActivity", "et_sex ei loytyny");
		else {
			SightingRecord row = rows.get(rowId);
			row.setStartTime(id);
			String projection[] = {
				"_id", SexesSchema.namePrefix};
			String selectionArgs[] = {
				Long.toString(id)
			};
			Cursor cursor = getContentResolver().query(SexContentProvider.sexContentUri, projection, "_id = ?",
					selectionArgs, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				cursor.getLong(0);
				Log.v("NewRecordActivity", "et_sex asetetaan: " + cursor.getString(1));
				et.setText(cursor.getString(1));
			}
			cursor.close();
		}
	}

	/**
	 * Opens the time picker for a field and tags the field "time" so onTimeSet can find it with
	 * findViewWithTag. An empty field opens the picker without a preset; otherwise the text is
	 * read as hours before the colon and the two characters after it as minutes, so "7:05" presets
	 * 7 and 5.
	 */
	private void openTimePicker(View view) {
		EditText et = (EditText) view;
		if (et.getText().toString().length() < 1) {
			DialogFragment newFragment = new TimePickerFragment();
			et.setTag("time");
			newFragment.show(getSupportFragmentManager(), "timePicker");
		} else {

			String value = et.getText().toString();
			int colon = value.indexOf(":");
			int hours = Integer.parseInt(value.substring(0, colon));
			int minutes = Integer.parseInt(value.substring(colon + 1, colon + 3));
			DialogFragment newFragment = new TimePickerFragment(hours, minutes);
			et.setTag("time");
			newFragment.show(getSupportFragmentManager(), "timePicker");
		}
	}

	/**
	 * Shows the app-titled message for the given id and keeps the id in dialogType for rebuilding
	 * after recreation. For DIALOG_TIIRA_EDIT it also sets firstTiiraEdit to false, which is what
	 * keeps saveRecord from showing that notice again; commit writes the preference synchronously.
	 */
	private void showCommonDialog(DialogId id) {
		String text = "";
		SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		dialogType = id;
		switch (id) {
		case DIALOG_TIIRA_EDIT:
			text = getString(R.string.text_tiira_edit);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firstTiiraEdit", false);
			editor.commit();
			break;
		default:
			break;
		}
		commonDialog = new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, this).setIcon(R.drawable.ic_launcher)
				.setMessage(text).setTitle(R.string.app_name).create();
		showingDialog = true;
		commonDialog.show();
		commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.v("NewRecordActivity", "Common dialog dismiss");
				showingDialog = false;
				dialogType = null;
			}
		});
	}

	/**
	 * Replaces the status links of one saved row: every link for its rowId is deleted, then one is
	 * inserted per status id. The row needs a real rowId, which saveRows sets before calling this;
	 * an empty list leaves the row with no links.
	 */
	private void saveRowStatuses(SightingRecord row) {
		ArrayList<Long> statusIds = row.getIds();
		String selection = "record_id = ?";
		String[] selectionArgs = {
			Long.toString(row.getRowId())
		};

		int r = getContentResolver().delete(RecordContentProvider.status2RecordRowUri, selection, selectionArgs);
		Log.v("NewRecordActivity", "deleted rows: " + r);
		Log.v("NewRecordActivity", "statuses size: " + statusIds.size());
		if (statusIds.size() > 0)
			for (Long id : statusIds) {
				ContentValues newStatus = new ContentValues();
				newStatus.put("record_id", row.getRowId());
				newStatus.put("status_id", id);

				Log.v("NewRecordActivity", "lisataan uusi statustaulukko");

				getContentResolver().insert(RecordContentProvider.status2RecordRowUri, newStatus);
			}
	}

	/**
	 * Appends each listed observer to the field through addObserver and ignores a null list; the
	 * caller decides whether the field is emptied first.
	 */
	private void addObservers(ArrayList<Long> observers) {
		Log.v("NewRecordActivity", "ids: " + observers);

		if (observers == null)
			return;
		if (observers.size() > 0) {
			Log.v("NewRecordActivity", "ids.size: " + observers.size());
			for (long id : observers) {
				Log.v("NewRecordActivity", "id: " + id);
				addObserver(id);
			}
		}
	}

	/**
	 * Rebuilds a row's status text from a list of status ids, joining the abbreviations with ", "
	 * in list order; used when statuses come from the database or from restored row data rather
	 * than from a picker. Returns early when the row view does not exist.
	 */
	private void setRowStatuses(ArrayList<Long> ids, int rowId) {
		Log.v("NewRecordActivity", "setStatuses with rowId. Id: " + ids + ", rowId: " + rowId);
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		EditText statuses = null;
		if (rlt != null) {
			Log.v("NewRecordActivity", "layout loyty");
			ViewGroup row = (ViewGroup) rlt.findViewById(rowId);
			if (row == null)
				return;
			else
				Log.v("NewRecordActivity", "rivi loyty " + rowId);
			statuses = (EditText) row.findViewById(R.id.editText_status);
		}
		String newText = "";
		Log.v("NewRecordActivity", "rowText len: " + newText.length());
		for (long id : ids) {
			Log.v("NewRecordActivity", "status id: " + id);
			String projection[] = {
				"_id", "abbrev"};
			String selectionArgs[] = {
				Long.toString(id)
			};
			Cursor cursor = getContentResolver().query(StatusContentProvider.statusContentUri, projection, "_id = ?",
					selectionArgs, null);
			Log.v("NewRecordActivity", "setStatuses, status id loyty (kpl)" + cursor.getCount());
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				do {

					Log.v("NewRecordActivity", "setStatuses, rowText len: " + newText.length());

					if (newText.length() > 0) {
						Log.v("NewRecordActivity", "setStatuses, lisataan pilkku");
						newText += ", ";
					}
					Log.v("NewRecordActivity", "setStatuses, lisataan teksti");
					newText += cursor.getString(1);
				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		Log.v("NewRecordActivity", "setStatuses, asetetaan teksti");
		statuses.setText(newText);
	}

	/**
	 * Applies the observer picker result: the list and the text are both emptied, then each
	 * returned id is added back in order. A null array leaves no observers.
	 */
	private void setObservers(long[] ids) {
		Log.v("NewRecordActivity", "ids: " + ids);

		observerIds.clear();
		EditText et = (EditText) findViewById(R.id.editText_observers);
		et.setText("");
		if (ids == null)
			return;
		if (ids.length > 0) {
			Log.v("NewRecordActivity", "ids.size: " + ids.length);
			for (long id : ids) {
				Log.v("NewRecordActivity", "id: " + id);
				addObserver(id);
			}
		}
	}

	/**
	 * Applies the status picker result to one row: the returned ids replace the row's whole status
	 * list, with no merging with earlier picks, and the text is rebuilt one abbreviation at a
	 * time. Returns without change if the row view or its status field is missing.
	 */
	private void setRowStatusIds(long[] ids, int rowId) {
		Log.v("NewRecordActivity", "ids: " + ids + ", row:" + rowId);
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		EditText statuses = null;
		if (rlt != null) {
			Log.v("NewRecordActivity", "layout loyty");
			ViewGroup row = (ViewGroup) rlt.findViewById(rowId);
			if (row == null)
				return;
			else
				Log.v("NewRecordActivity", "rivi loyty " + rowId);
			statuses = (EditText) row.findViewById(R.id.editText_status);
		}

		if (statuses == null) {
			Log.v("NewRecordActivity", "statusta ei loydy");
			return;
		}
		statuses.setText("");

		SightingRecord row = rows.get(rowId);

		ArrayList<Long> newStatusIds = new ArrayList<Long>();

		if (ids != null && ids.length > 0) {
			Log.v("NewRecordActivity", "ids.size: " + ids.length);
			for (long id : ids) {
				Log.v("NewRecordActivity", "id: " + id);
				newStatusIds.add(id);
				setRowStatusText(id, rowId);
			}
		}
		row.setIds(newStatusIds);
		rows.put(rowId, row);
	}

	/**
	 * Appends a new row view with empty row data and adds listeners to its views
	 */
	private void addRow() {
		// rowCount is raised first because the new view's id and its rows key are the new count;
		// with two rows, the added row gets view id 3 and rows key 3.
		rowCount++;
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		View row = getLayoutInflater().inflate(R.layout.record_row, null);
		row.setId(rowCount);
		rlt.addView(row);
		if (!XemaUtils.isSdk11OrLater()) {
			findViewById(R.id.layout_new_record).requestFocus();
		}
		updateRowVisibility();
		SightingRecord rowData = new SightingRecord();
		rows.put(rowCount, rowData);

		// setRowListeners targets view id rowCount, so it has to run after the new view has been
		// added under that id.
		setRowListeners();

		Button removeRow = (Button) findViewById(R.id.button_removerow);
		// The remove button appears from the second row on; removeRow and dropLastRow hide it
		// again below two rows.
		if (rowCount > 1 && !removeRow.isShown())
			removeRow.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads a location, shows its name and stores its id and coordinates. The name is shown as
	 * "place, town", or just the place when the town is empty; each part comes from the localized
	 * column and falls back to the _fi column when that is null or empty. An id that finds nothing
	 * changes neither the field nor the stored values.
	 */
	private void setPlace(long id) {
		EditText et = (EditText) findViewById(R.id.editText_place);
		Log.v("NewRecordActivity", "setPlace, id: " + id);
		String projection[] = {
			"_id", "coordinate_wgs", "coordinate_wgs_lat", "coordinate_ykj_lon", LocationsSchema.townPrefix,
			LocationsSchema.placePrefix, "town_fi", "place_fi"};
		String selectionArgs[] = {
			Long.toString(id)
		};

		Cursor cursor = getContentResolver().query(LocationsContentProvider.contentUri, projection, "_id = ?",
				selectionArgs, null);
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();

			long keyValue = cursor.getLong(cursor.getColumnIndex("_id"));

			if (et != null) {
				String placeName = "";
				String place = "";
				if (cursor.getString(cursor.getColumnIndex(LocationsSchema.placePrefix)) != null
						&& cursor.getString(cursor.getColumnIndex(LocationsSchema.placePrefix)).length() > 0) {
					placeName = cursor.getString(cursor.getColumnIndex(LocationsSchema.placePrefix));
				} else if (cursor.getString(cursor.getColumnIndex("place_fi")) != null
						&& cursor.getString(cursor.getColumnIndex("place_fi")).length() > 0) {
					placeName = cursor.getString(cursor.getColumnIndex("place_fi"));
				}
				if (cursor.getString(cursor.getColumnIndex(LocationsSchema.townPrefix)) != null
						&& cursor.getString(cursor.getColumnIndex(LocationsSchema.townPrefix)).length() > 0) {
					place = cursor.getString(cursor.getColumnIndex(LocationsSchema.townPrefix));
				} else if (cursor.getString(cursor.getColumnIndex("town_fi")) != null
						&& cursor.getString(cursor.getColumnIndex("town_fi")).length() > 0) {
					place = cursor.getString(cursor.getColumnIndex("town_fi"));
				}
				if (place.length() > 0)
					place = placeName + ", " + place;
				else
					place = placeName;
				et.setText(place);
			}
			locationId = keyValue;
			String coord = cursor.getString(cursor.getColumnIndex("coordinate_wgs_lat"));
			String coord2 = cursor.getString(cursor.getColumnIndex("coordinate_ykj_lon"));

			// When both latitude and longitude columns are non-null they are reformatted to four
			// decimals with Locale.US, so the separator is a dot on any device locale; 60.123456
			// and 24.9 become "60.1235" and "24.9000", joined as "60.1235:24.9000".
			if (coord != null && coord2 != null) {
				Float lat = cursor.getFloat(cursor.getColumnIndex("coordinate_wgs_lat"));
				Float lon = cursor.getFloat(cursor.getColumnIndex("coordinate_ykj_lon"));
				coord = String.format(Locale.US, "%.4f", lat);
				coord2 = String.format(Locale.US, "%.4f", lon);
			}

			if (coord != null && coord2 != null)
				coord = coord + ":" + coord2;
			else {
				coord = cursor.getString(cursor.getColumnIndex("coordinate_wgs"));
				if (coord == null || !coord.contains(":") || coord.length() <= 2)
					coord = "";
			}
			locationWgs = coord;
		}
		cursor.close();
	}

	/**
	 * Finds the row view for rowId and passes its sex field to setSexView; returns quietly when
	 * the container or the row view is missing.
	 */
	private void setRowSex(long id, int rowId) {
		Log.v("NewRecordActivity", "setSex");
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		EditText et = null;
		if (rlt == null)
			return;
		Log.v("NewRecordActivity", "layout loyty");

		ViewGroup row = (ViewGroup) rlt.findViewById(rowId);
		if (row == null)
			return;
		Log.v("NewRecordActivity", "rivi loyty " + rowId);
		et = (EditText) row.findViewById(R.id.editText_sex);
		if (et == null)
			Log.v("NewRecordActivity", "et_sex ei loytyny");
		else {
			setSexView(id, et, rowId);
		}
	}

	/**
	 * Works like setSexView but for age: the id goes to the row's endTime slot and the label comes
	 * from the value column.
	 */
	private void setAgeView(long id, View view, int rowId) {
		Log.v("NewRecordActivity", "setAge with view. Id: " + id + ", rowId: " + rowId);
		EditText et = (EditText) view;
		if (et == null)
			Log.v("NewRecordActivity", "et_age ei loytyny");
		else {
			SightingRecord row = rows.get(rowId);
			row.setEndTime(id);
			String projection[] = {
				"_id", "value"};
			String selectionArgs[] = {
				Long.toString(id)
			};
			Cursor cursor = getContentResolver().query(AgeContentProvider.ageContentUri, projection, "_id = ?", selectionArgs,
					null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				cursor.getLong(0);
				et.setText(cursor.getString(1));
			}
			cursor.close();
		}
	}

	/**
	 * Opens the date picker for a field tagged "date". Non-empty text is parsed as day, month and
	 * year separated by dots, with the year taken as the four characters after the second dot; the
	 * month is passed one lower because the picker counts months from 0, so month 03 is preset as
	 * 2.
	 */
	private void openDatePicker(View view) {

		EditText et = (EditText) view;
		if (et.getText().toString().length() < 1) {
			DialogFragment newFragment = new DatePickerFragment();
			et.setTag("date");
			newFragment.show(getSupportFragmentManager(), "datePicker");
		} else {
			int first = 0;
			int second = 0;
			String value = et.getText().toString();
			first = value.indexOf(".");
			second = value.indexOf(".", first + 1);
			int day = Integer.parseInt(value.substring(0, first));
			int month = Integer.parseInt(value.substring(first + 1, second));
			int year = Integer.parseInt(value.substring(second + 1, second + 5));
			Log.v("setDatePicker", "day: " + day + ", month: " + (month - 1) + ",year: " + year);
			DialogFragment newFragment = new DatePickerFragment(year, month - 1, day);
			et.setTag("date");
			newFragment.show(getSupportFragmentManager(), "datePicker");
		}
	}

	/**
	 * Both the direction and distance watcher and the map result write the bird position through
	 * here.
	 */
	private void setPlaceBird(String name) {
		EditText et = (EditText) findViewById(R.id.editText_place_bird);
		et.setText(name);
	}

	/**
	 * Loads a species and shows "name, latin name", or only the name when name_la is null;
	 * speciesId changes only when the id is found.
	 */
	private void setSpecies(long id) {
		EditText et = (EditText) findViewById(R.id.editText_species);
		Log.v("NewRecordActivity", "setSpecies");
		String projection[] = {
			"_id", SpeciesSchema.namePrefix, "name_la"};
		String selectionArgs[] = {
			Long.toString(id)
		};
		Cursor cursor = getContentResolver().query(SpeciesContentProvider.speciesContentUri, projection, "_id = ?",
				selectionArgs, null);

		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();

			long keyValue = cursor.getLong(0);
			if (cursor.getString(2) != null && et != null) {
				et.setText(cursor.getString(1) + ", " + cursor.getString(2));
			} else if (et != null) {
				et.setText(cursor.getString(1));

			}
			speciesId = keyValue;
		}
		cursor.close();

	}

	private void setRowAge(long id, int rowId) {
		Log.v("NewRecordActivity", "setAge");
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		EditText et = null;
		if (rlt == null)
			return;
		Log.v("NewRecordActivity", "layout loyty");

		ViewGroup row = (ViewGroup) rlt.findViewById(rowId);
		if (row == null)
			return;
		Log.v("NewRecordActivity", "rivi loyty " + rowId);
		et = (EditText) row.findViewById(R.id.editText_age);
		if (et == null)
			Log.v("NewRecordActivity", "et_age ei loytyny");
		else {
			setAgeView(id, et, rowId);
		}
	}

	/**
	 * Works like setSexView but for dress: the id goes to the row's extraTime slot and the label
	 * comes from the value column.
	 */
	private void setDressView(long id, View view, int rowId) {
		Log.v("NewRecordActivity", "setDress with view. Id: " + id + ", rowId: " + rowId);
		EditText et = (EditText) view;
		if (et == null)
			Log.v("NewRecordActivity", "et_dress ei loytyny");
		else {
			SightingRecord row = rows.get(rowId);
			row.setExtraTime(id);
			String projection[] = {
				"_id", "value"};
			String selectionArgs[] = {
				Long.toString(id)
			};
			Cursor cursor = getContentResolver().query(DressContentProvider.contentUri, projection, "_id = ?",
					selectionArgs, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				cursor.getLong(0);
				et.setText(cursor.getString(1));
			}
			cursor.close();
		}
	}

	/**
	 * Selects the spinner entry whose label equals value ignoring case; with no match the current
	 * selection stays. The labels come from setupAccuracySpinners, and the bird spinner has its
	 * own copy of this method.
	 */
	private void selectPlaceAccuracy(String value) {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_place_acc);
		for (int i = 0; i < spinner.getCount(); i++) {
			String accuracy = spinner.getItemAtPosition(i).toString();
			if (accuracy.equalsIgnoreCase(value)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Loads an atlas index, shows its name and stores its id; an id that finds nothing changes
	 * neither.
	 */
	private void setAtlasIndex(long id) {
		EditText et = (EditText) findViewById(R.id.editText_atlasindex);
		Log.v("NewRecordActivity", "setAtlasIndex");
		String projection[] = {
			"_id", AtlasIndexesSchema.namePrefix};
		String selectionArgs[] = {
			Long.toString(id)
		};
		Cursor cursor = getContentResolver().query(AtlasIndexContentProvider.contentUri, projection, "_id = ?",
				selectionArgs, null);

		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();

			long keyValue = cursor.getLong(0);
			if (et != null)
				et.setText(cursor.getString(1));
			atlasIndexId = keyValue;
		}
		cursor.close();

	}

	private void setRowDress(long id, int rowId) {
		Log.v("NewRecordActivity", "setDress");
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		EditText et = null;
		if (rlt == null)
			return;
		Log.v("NewRecordActivity", "layout loyty");

		ViewGroup row = (ViewGroup) rlt.findViewById(rowId);
		if (row == null)
			return;
		Log.v("NewRecordActivity", "rivi loyty " + rowId);
		et = (EditText) row.findViewById(R.id.editText_dress);
		if (et == null)
			Log.v("NewRecordActivity", "et_dress ei loytyny");
		else {
			setDressView(id, et, rowId);
		}
	}

	private void selectBirdAccuracy(String value) {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_bird_acc);
		for (int i = 0; i < spinner.getCount(); i++) {
			String accuracy = spinner.getItemAtPosition(i).toString();
			if (accuracy.equalsIgnoreCase(value)) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Shows the direction label for a picked id. Setting the text fires coordWatcher, so the bird
	 * place is recomputed right away from the new direction.
	 */
	private void setDirection(long id) {
		EditText et = (EditText) findViewById(R.id.editText_direction);
		Log.v("NewRecordActivity", "setDirection");
		String projection[] = {
			"_id", "value"};
		String selectionArgs[] = {
			Long.toString(id)
		};
		Cursor cursor = getContentResolver().query(DirectionContentProvider.CONTENT_URI, projection, "_id = ?",
				selectionArgs, null);

		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			cursor.getLong(0);
			et.setText(cursor.getString(1));
		}
		cursor.close();

	}

	/**
	 * Opens the location editor with the map coordinates. Its request code is the LOCATIONS
	 * ordinal, so onActivityResult handles its result like a location picked from the list,
	 * through setPlace.
	 */
	private void openLocationEditor(String wgs) {
		Intent locationIntent = new Intent(this, LocationEditor.class);
		locationIntent.putExtra("wgsCoords", wgs);
		startActivityForResult(locationIntent, ListType.LOCATIONS.ordinal());
	}

	/**
	 * Fills the whole form from one stored record, overwriting what is shown. The place, species
	 * and atlas index go through their setters so that ids and labels stay paired.
	 */
	private void loadRecord(long id) {
		String projection[] = {
			"_id", "location_id", "species_id", "atlasindex_id", "date_start", "date_stop", "time_start", "time_stop",
			"bird_coords", "moreinfo", "hidden", "weather", "tiira_uploadid", "exported_to_tiira", "notiiraexp",
			"location_acc", "bird_acc"};

		String selectionArgs[] = {
			Long.toString(id)
		};

		Cursor cursor = getContentResolver().query(RecordContentProvider.recordsUri, projection, "_id = ?",
				selectionArgs, null);

		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();

			recordId = cursor.getLong(0);
			Log.v("NewRecordActivity", "Loaded id: " + recordId);
			setPlace(cursor.getLong(1));
			setSpecies(cursor.getLong(2));
			setAtlasIndex(cursor.getLong(3));
			EditText dateStart = (EditText) findViewById(R.id.editText_date1);

			EditText dateStop = (EditText) findViewById(R.id.editText_date2);

			EditText timeStart = (EditText) findViewById(R.id.editText_time1);
			EditText timeStop = (EditText) findViewById(R.id.editText_time2);

			EditText place = (EditText) findViewById(R.id.editText_place_bird);

			EditText moreInfo = (EditText) findViewById(R.id.editText_more_information);

			CheckBox hide = (CheckBox) findViewById(R.id.checkBox_hide_record);

			EditText weather = (EditText) findViewById(R.id.editText_weather);

			TextView tiira = (TextView) findViewById(R.id.textView_tiira_status);

			CheckBox tiiraExported = (CheckBox) findViewById(R.id.checkBox_tiira_exported);
			CheckBox tiiraNotExport = (CheckBox) findViewById(R.id.checkBox_tiira_noexport);
			if (cursor.getInt(cursor.getColumnIndex("notiiraexp")) == 0)
				tiiraNotExport.setChecked(false);
			else
				tiiraNotExport.setChecked(true);

			csvId = cursor.getString(cursor.getColumnIndex("tiira_uploadid"));
			if (cursor.getInt(cursor.getColumnIndex("exported_to_tiira")) == 0)
				tiiraExported.setChecked(false);
			else
				tiiraExported.setChecked(true);

			tiira.setText(getString(R.string.text_tiira_info, csvId));
			dateStart.setText(DateUtils.toDisplayDate(cursor.getString(4)));
			dateStop.setText(DateUtils.toDisplayDate(cursor.getString(5)));
			timeStart.setText(cursor.getString(6));
			timeStop.setText(cursor.getString(7));
			// Bird coordinates of one character or less are skipped, so the field keeps whatever
			// text it already had.
			if (cursor.getString(8) != null && cursor.getString(8).length() > 1)
				place.setText(cursor.getString(8));
			moreInfo.setText(cursor.getString(9));
			weather.setText(cursor.getString(11));
			if (cursor.getInt(10) == 1)
				hide.setChecked(true);
			else
				hide.setChecked(false);

			// The stored accuracy numbers are turned into labels and matched against the spinner
			// entries, the reverse of what writeRecord does.
			String locationAcc = XemaUtils.getAccuracyLabel(cursor.getInt(cursor.getColumnIndex("location_acc")));

			String birdAcc = XemaUtils.getPrecisionLabel(cursor.getInt(cursor.getColumnIndex("bird_acc")));

			selectPlaceAccuracy(locationAcc);
			selectBirdAccuracy(birdAcc);
		}
		cursor.close();
		// Rows first, then observers, then statuses: loadStatuses queries by each row's rowId,
		// which loadRows has just set. This runs whenever recordId is not -1, including when the
		// caller set it and the query above found nothing.
		if (recordId != -1) {
			loadRows(recordId);
			loadObservers(recordId);
			loadStatuses(recordId);
		}

	}

	/**
	 * Makes the number of row views equal the number of stored rows, then fills each row's data
	 * and views in cursor order. Extra rows are taken off with removeRow, which puts any database
	 * id they had on the deletion list.
	 */
	private void loadRows(long id) {
		String projection[] = {
			"_id", "record_id", "individuals", "time_bird_start", "time_bird_stop", "sex_id", "dress_id", "age_id",
			"moreinfo_row", "flock", "twitched", "nesting",};

		String selectionArgs[] = {
			Long.toString(id)
		};

		Cursor cursor = getContentResolver().query(RecordContentProvider.recordRowsUri, projection, "record_id = ?",
				selectionArgs, null);
		Log.v("NewRecordActivity", "riveja loyty: " + cursor.getCount());
		Log.v("NewRecordActivity", "riveja nyt: " + rowCount);

		if (cursor.getCount() > 0) {
			if (cursor.getCount() > rowCount) {
				while (rowCount < cursor.getCount()) {
					Log.v("NewRecordActivity", "lisataan rivi");
					addRow();
				}
			}
			Log.v("NewRecordActivity", "riveja lisayksen jalkeen: " + rowCount);
			if (cursor.getCount() < rowCount) {
				while (rowCount > cursor.getCount()) {
					Log.v("NewRecordActivity", "poistetaan rivi");
					removeRow();
				}
			}
			Log.v("NewRecordActivity", "riveja poiston jalkeen: " + rowCount);
		}
		// Rivit kuntoon
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
			if (rlt != null) {
				// i is the row number the current cursor row goes into; it moves on only when that
				// row view was found, so stored rows fill row views 1, 2, 3 in order.
				int i = 1;
				do {
					long rowId = cursor.getLong(0);
					Log.v("NewRecordActivity", "Loaded row id: " + rowId);
					SightingRecord row = rows.get(i);
					if (row != null) {
						row.setRowId(rowId);
						row.setSpeciesCount(cursor.getInt(2));
						// The columns go into the SightingRecord slots described at the rows
						// field; the sex, dress and age ids are set again by the set*View calls
						// below.
						row.setInfo(cursor.getString(3));
						row.setPlace(cursor.getString(4));
						row.setStartTime(cursor.getLong(5));
						row.setExtraTime(cursor.getLong(6));
						row.setEndTime(cursor.getLong(7));
						row.setAtlas(cursor.getString(8));
						row.setDressCode(cursor.getInt(9));
						if (cursor.getInt(10) == 1)
							row.setHidden(true);
						else
							row.setHidden(false);

						if (cursor.getInt(11) == 1)
							row.setNoExport(true);
						else
							row.setNoExport(false);

						rows.put(i, row);
					}

					ViewGroup rowLayout = (ViewGroup) rlt.findViewById(i);
					if (rowLayout != null) {
						Log.v("NewRecordActivity", "rivi loyty " + i);

						EditText et_individuals = (EditText) rowLayout.findViewById(R.id.editText_individuals);
						EditText et_birdtime1 = (EditText) rowLayout.findViewById(R.id.editText_birdtime1);
						EditText et_birdtime2 = (EditText) rowLayout.findViewById(R.id.editText_birdtime2);
						EditText et_flock = (EditText) rowLayout.findViewById(R.id.editText_flock);

						CheckBox cb_twitched = (CheckBox) rowLayout.findViewById(R.id.checkBox_twitched);
						CheckBox cb_nesting = (CheckBox) rowLayout.findViewById(R.id.checkBox_nesting);

						EditText et_sex = (EditText) rowLayout.findViewById(R.id.editText_sex);
						EditText et_dress = (EditText) rowLayout.findViewById(R.id.editText_dress);
						EditText et_age = (EditText) rowLayout.findViewById(R.id.editText_age);
						EditText et_moreinfo_row = (EditText) rowLayout.findViewById(R.id.editText_moreinfo_row);

						et_individuals.setText(Integer.toString(cursor.getInt(2)));
						et_birdtime1.setText(cursor.getString(3));
						et_birdtime2.setText(cursor.getString(4));
						// A flock of 0 or less shows as an empty field; saveRows stores -1 for an
						// empty one, so a reload shows it empty again.
						et_flock.setText((cursor.getInt(9) > 0 ? Integer.toString(cursor.getInt(9)) : ""));
						et_moreinfo_row.setText(cursor.getString(8));

						boolean twitched = false;
						if (cursor.getInt(10) == 1) {
							twitched = true;
							Log.v("NewRecordActivity", "rivi " + i + "twich on ");
						} else
							Log.v("NewRecordActivity", "rivi " + i + "twich off ");
						cb_twitched.setChecked(twitched);

						if (cursor.getInt(11) == 1) {
							Log.v("NewRecordActivity", "rivi " + i + "nest on ");
							cb_nesting.setChecked(true);
						} else {
							Log.v("NewRecordActivity", "rivi " + i + "nest off ");
							cb_nesting.setChecked(false);
						}
						setSexView(cursor.getLong(5), et_sex, i);
						setDressView(cursor.getLong(6), et_dress, i);
						setAgeView(cursor.getLong(7), et_age, i);
						i++;
					}

				} while (cursor.moveToNext());
			}
		}
		cursor.close();
	}

	/**
	 * Fills the two accuracy spinners with an empty first entry followed by Accuracy labels in a
	 * fixed order. Position 0 means no accuracy chosen and is what the clear methods select;
	 * loadRecord and writeRecord convert between stored numbers and these labels.
	 */
	private void setupAccuracySpinners() {
		Spinner spinner = (Spinner) findViewById(R.id.spinner_place_acc);
		List<String> list = new ArrayList<String>();
		list.add("");
		list.add(Accuracy.U50M.getLabel());
		list.add(Accuracy.U200M.getLabel());
		list.add(Accuracy.U1KM.getLabel());
		list.add(Accuracy.U5KM.getLabel());
		list.add(Accuracy.O5KM.getLabel());
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		spinner = (Spinner) findViewById(R.id.spinner_bird_acc);
		list = new ArrayList<String>();
		list.add("");
		list.add(Accuracy.U10M.getLabel());
		list.add(Accuracy.U50M.getLabel());
		list.add(Accuracy.U250M.getLabel());
		list.add(Accuracy.U500M.getLabel());
		list.add(Accuracy.O500M.getLabel());
		dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	/**
	 * observerIds is replaced only when links are found. The ids are then written into the
	 * emptied observers field.
	 */
	private void loadObservers(long id) {
		String projection[] = {
			"_id", "observer_id", "record_id"};
		String selectionArgs[] = {
			Long.toString(id)
		};

		Cursor cursor = getContentResolver().query(RecordContentProvider.observer2RecordUri, projection,
				"record_id = ?", selectionArgs, null);
		Log.v("NewRecordActivity", "observers loyty: " + cursor.getCount());

		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			observerIds.clear();
			do {
				observerIds.add(cursor.getLong(1));
			} while (cursor.moveToNext());

		}
		((EditText) findViewById(R.id.editText_observers)).setText("");
		addObservers(observerIds);
		cursor.close();
	}

	/**
	 * Preselects the observers whose defaultName column equals "1" for a brand-new record;
	 * onCreate calls it only when the intent has no extras. If none match, observerIds is not
	 * cleared and its ids are still written into the field.
	 */
	private void loadDefaultObserver() {
		String projection[] = {
			"_id", "defaultName"};
		String selectionArgs[] = {
			"1"
		};

		Cursor cursor = getContentResolver().query(ObserversContentProvider.CONTENT_URI, projection,
				"defaultName = ?", selectionArgs, null);

		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			observerIds.clear();
			do {
				observerIds.add(cursor.getLong(0));
			} while (cursor.moveToNext());

		}
		addObservers(observerIds);
		cursor.close();
	}

	/**
	 * For each row 1..rowCount, reads the row's status links by its rowId, replaces the row's
	 * status list in place and rebuilds the status text. It needs the rowId values set by
	 * loadRows; a row with rowId -1 gets no links.
	 */
	private void loadStatuses(long id) {
		if (rows != null && rows.size() > 0) {
			for (int i = 1; i <= rowCount; i++) {
				SightingRecord row = rows.get(i);

				String projection[] = {
					"_id", "status_id", "record_id"};
				String selectionArgs[] = {
					Long.toString(row.getRowId())
				};

				Cursor cursor = getContentResolver().query(RecordContentProvider.status2RecordRowUri, projection,
						"record_id = ?", selectionArgs, null);
				Log.v("NewRecordActivity", "statukset loyty riville: " + i + " maara: " + cursor.getCount());

				ArrayList<Long> statusIds = row.getIds();
				statusIds.clear();
				if (!cursor.isAfterLast()) {
					cursor.moveToFirst();
					do {
						statusIds.add(cursor.getLong(1));
					} while (cursor.moveToNext());
				}
				row.setIds(statusIds);
				rows.put(i, row);
				setRowStatuses(statusIds, i);
				cursor.close();
			}
		}
	}

	/**
	 * Forgets the upload id and unchecks the exported box; because the box is then unchecked, the
	 * next writeRecord sets exported_to_tiira to false and tiira_uploadid to "" in the database.
	 */
	private void clearTiiraStatus() {
		csvId = null;
		CheckBox tiiraExported = (CheckBox) findViewById(R.id.checkBox_tiira_exported);
		tiiraExported.setChecked(false);
		TextView tiiraId = (TextView) findViewById(R.id.textView_tiira_status);
		tiiraId.setText("");
	}

	/**
	 * Steps the level 0 → 1 → 2 → 0, sends any other value to 0, and applies the new level to the
	 * form and every row.
	 */
	private void cycleFieldLevel() {
		Log.v("newRecordActivity", "old level: " + fieldLevel);
		switch (fieldLevel) {
		case 0:
			fieldLevel = 1;
			break;
		case 1:
			fieldLevel = 2;
			break;
		case 2:
		default:
			fieldLevel = 0;
			break;
		}
		Log.v("newRecordActivity", "new level: " + fieldLevel);
		updateFieldVisibility();
	}

	/**
	 * Level 0 hides every optional field. Level 1 shows times, weather and the bird map field, but
	 * keeps the stop date, relative bird inputs, notes, atlas index and hide box hidden.
	 */
	private void updateFieldVisibility() {

		TextView dateHyphen = (TextView) findViewById(R.id.textView_hyphen);
		EditText stopDate = (EditText) findViewById(R.id.editText_date2);
		TextView weatherText = (TextView) findViewById(R.id.textView_weather);
		EditText weather = (EditText) findViewById(R.id.editText_weather);
		TextView birdText = (TextView) findViewById(R.id.textView_place_bird);
		TextView birdAccText = (TextView) findViewById(R.id.textView_bird_acc);
		Spinner birdSpinner = (Spinner) findViewById(R.id.spinner_bird_acc);
		TextView birdHintText = (TextView) findViewById(R.id.textView_relative_place_bird);
		LinearLayout birdRowLayout = (LinearLayout) findViewById(R.id.layout_bird_position);
		EditText birdPlace = (EditText) findViewById(R.id.editText_place_bird);
		Button birdMap = (Button) findViewById(R.id.button_map);
		EditText birdDir = (EditText) findViewById(R.id.editText_direction);
		EditText birdDist = (EditText) findViewById(R.id.editText_distance);
		TextView timeText = (TextView) findViewById(R.id.textView_time);
		TextView timeText2 = (TextView) findViewById(R.id.textView_hyphen2);
		EditText startTime = (EditText) findViewById(R.id.editText_time1);
		EditText endTime = (EditText) findViewById(R.id.editText_time2);
		TextView infoText = (TextView) findViewById(R.id.textView_more_information);
		EditText info = (EditText) findViewById(R.id.editText_more_information);
		EditText atlasindex = (EditText) findViewById(R.id.editText_atlasindex);
		CheckBox hide = (CheckBox) findViewById(R.id.checkBox_hide_record);

		switch (fieldLevel) {
		case 1: // Normaali
			dateHyphen.setVisibility(View.GONE);
			stopDate.setVisibility(View.GONE);
			weatherText.setVisibility(View.VISIBLE);
			weather.setVisibility(View.VISIBLE);
			birdText.setVisibility(View.VISIBLE);
			birdRowLayout.setVisibility(View.VISIBLE);
			birdAccText.setVisibility(View.VISIBLE);
			birdSpinner.setVisibility(View.VISIBLE);
			birdPlace.setVisibility(View.VISIBLE);
			birdMap.setVisibility(View.VISIBLE);
			birdHintText.setVisibility(View.GONE);
			birdDir.setVisibility(View.GONE);
			birdDist.setVisibility(View.GONE);
			timeText.setVisibility(View.VISIBLE);
			timeText2.setVisibility(View.VISIBLE);
			startTime.setVisibility(View.VISIBLE);
			endTime.setVisibility(View.VISIBLE);
			infoText.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			atlasindex.setVisibility(View.GONE);
			hide.setVisibility(View.GONE);
			break;
		case 2:
			dateHyphen.setVisibility(View.VISIBLE);
			stopDate.setVisibility(View.VISIBLE);
			weatherText.setVisibility(View.VISIBLE);
			weather.setVisibility(View.VISIBLE);
			birdText.setVisibility(View.VISIBLE);
			birdHintText.setVisibility(View.VISIBLE);
			birdAccText.setVisibility(View.VISIBLE);
			birdSpinner.setVisibility(View.VISIBLE);
			birdRowLayout.setVisibility(View.VISIBLE);
			birdPlace.setVisibility(View.VISIBLE);
			birdMap.setVisibility(View.VISIBLE);
			birdDir.setVisibility(View.VISIBLE);
			birdDist.setVisibility(View.VISIBLE);
			timeText.setVisibility(View.VISIBLE);
			timeText2.setVisibility(View.VISIBLE);
			startTime.setVisibility(View.VISIBLE);
			endTime.setVisibility(View.VISIBLE);
			infoText.setVisibility(View.VISIBLE);
			info.setVisibility(View.VISIBLE);
			atlasindex.setVisibility(View.VISIBLE);
			hide.setVisibility(View.VISIBLE);
			break;
		case 0:
			dateHyphen.setVisibility(View.GONE);
			stopDate.setVisibility(View.GONE);
			weatherText.setVisibility(View.GONE);
			weather.setVisibility(View.GONE);
			birdText.setVisibility(View.GONE);
			birdAccText.setVisibility(View.GONE);
			birdSpinner.setVisibility(View.GONE);
			birdRowLayout.setVisibility(View.GONE);
			birdPlace.setVisibility(View.GONE);
			birdMap.setVisibility(View.GONE);
			birdHintText.setVisibility(View.GONE);
			birdDir.setVisibility(View.GONE);
			birdDist.setVisibility(View.GONE);
			timeText.setVisibility(View.GONE);
			timeText2.setVisibility(View.GONE);
			startTime.setVisibility(View.GONE);
			endTime.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			info.setVisibility(View.GONE);
			atlasindex.setVisibility(View.GONE);
			hide.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Rows have their own sections to show or hide, so each level change is passed on to them.
		updateRowVisibility();
	}

	/**
	 * Applies fieldLevel to each row's extra sections: level 0 hides all of them, level 1 shows
	 * only the second section, and level 2 or any other value shows everything.
	 */
	private void updateRowVisibility() {

		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		if (rlt != null) {
			Log.v("NewRecordActivity", "layout loyty");

			for (int i = 1; i < rowCount + 1; i++) {
				ViewGroup row = (ViewGroup) rlt.findViewById(i);
				// Returns at the first row number without a view, leaving any later rows as they
				// are.
				if (row == null)
					return;

				LinearLayout second = (LinearLayout) row.findViewById(R.id.layout_secondrow);

				LinearLayout third = (LinearLayout) row.findViewById(R.id.layout_thirdrow);
				LinearLayout fourth = (LinearLayout) row.findViewById(R.id.layout_fourthrow);

				EditText moreinfo = (EditText) row.findViewById(R.id.editText_moreinfo_row);

				switch (fieldLevel) {
				case 1: // Normal
					second.setVisibility(View.VISIBLE);
					third.setVisibility(View.GONE);
					fourth.setVisibility(View.GONE);
					moreinfo.setVisibility(View.GONE);
					break;
				case 2:
				default:
					second.setVisibility(View.VISIBLE);
					third.setVisibility(View.VISIBLE);
					fourth.setVisibility(View.VISIBLE);
					moreinfo.setVisibility(View.VISIBLE);
					break;
				case 0:
					second.setVisibility(View.GONE);
					third.setVisibility(View.GONE);
					fourth.setVisibility(View.GONE);
					moreinfo.setVisibility(View.GONE);
					break;
				}
			}
		}
	}

	private void clearActiveTab() {
		// Clearing a tab also clears the tabs after it
		switch (activeTab) {
		// With activeTab 1, for example, the place fields and the record form are cleared while
		// the day fields stay.
		case 0:
			clearDateFields();
		case 1:
			clearPlaceFields();
		case 2:
			clearForm();
			break;
		}
	}

	/**
	 * Clears the day tab: both dates, the weather and the observers, including the ids in
	 * observerIds.
	 */
	private void clearDateFields() {
		observerIds.clear();
		EditText start = (EditText) findViewById(R.id.editText_date1);
		EditText stop = (EditText) findViewById(R.id.editText_date2);
		EditText weather = (EditText) findViewById(R.id.editText_weather);
		EditText observers = (EditText) findViewById(R.id.editText_observers);

		start.setText("");
		stop.setText("");
		weather.setText("");
		observers.setText("");
	}

	/**
	 * Clears the place tab and forgets the place id and coordinates. Emptying direction and
	 * distance fires coordWatcher, which blanks the bird place as well.
	 */
	private void clearPlaceFields() {

		locationId = -1;
		locationWgs = null;
		EditText place = (EditText) findViewById(R.id.editText_place);
		EditText time1 = (EditText) findViewById(R.id.editText_time1);
		EditText time2 = (EditText) findViewById(R.id.editText_time2);
		EditText bird = (EditText) findViewById(R.id.editText_place_bird);
		EditText direction = (EditText) findViewById(R.id.editText_direction);
		EditText distance = (EditText) findViewById(R.id.editText_distance);
		Spinner placeAcc = (Spinner) findViewById(R.id.spinner_place_acc);

		place.setText("");
		time1.setText("");
		time2.setText("");
		bird.setText("");
		direction.setText("");
		distance.setText("");
		placeAcc.setSelection(0);
	}

	/**
	 * Clears the record tab and resets the form to one empty, unsaved row. recordId goes to -1 so
	 * the next save inserts a new record, and rows are dropped with dropLastRow, so stored rows
	 * are not put on the deletion list.
	 */
	private void clearForm() {
		recordId = -1;
		while (rowCount > 1) {
			dropLastRow();
		}
		speciesId = -1;
		atlasIndexId = -1;
		EditText direction = (EditText) findViewById(R.id.editText_distance);
		EditText distance = (EditText) findViewById(R.id.editText_direction);

		// Emptying the distance and direction fields fires coordWatcher, which blanks the bird
		// place too.
		direction.setText("");
		distance.setText("");
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);

		if (rlt != null) {
			// rowCount is at most 1 after the loop above, so rows ends up holding one fresh
			// SightingRecord under key 1 and that row's views are emptied.
			for (int i = 1; i <= rowCount; i++) {
				rows.clear();
				SightingRecord row = new SightingRecord();
				rows.put(i, row);
				ViewGroup cr = (ViewGroup) rlt.findViewById(i);
				if (cr != null) {
					EditText statuses = (EditText) cr.findViewById(R.id.editText_status);

					EditText individuals = (EditText) cr.findViewById(R.id.editText_individuals);
					EditText time1 = (EditText) cr.findViewById(R.id.editText_birdtime1);
					EditText time2 = (EditText) cr.findViewById(R.id.editText_birdtime2);

					EditText flock = (EditText) cr.findViewById(R.id.editText_flock);

					CheckBox twitched = (CheckBox) cr.findViewById(R.id.checkBox_twitched);
					CheckBox nesting = (CheckBox) cr.findViewById(R.id.checkBox_nesting);

					EditText sex = (EditText) cr.findViewById(R.id.editText_sex);
					EditText dress = (EditText) cr.findViewById(R.id.editText_dress);
					EditText age = (EditText) cr.findViewById(R.id.editText_age);
					EditText moreinfo_row = (EditText) cr.findViewById(R.id.editText_moreinfo_row);

					individuals.setText("");
					statuses.setText("");
					sex.setText("");
					age.setText("");
					dress.setText("");
					time1.setText("");
					time2.setText("");
					flock.setText("");
					moreinfo_row.setText("");

					twitched.setChecked(false);
					nesting.setChecked(false);
				}
			}
		}
		EditText species = (EditText) findViewById(R.id.editText_species);

		EditText moreinfo = (EditText) findViewById(R.id.editText_more_information);
		EditText atlas = (EditText) findViewById(R.id.editText_atlasindex);
		CheckBox hide = (CheckBox) findViewById(R.id.checkBox_hide_record);

		CheckBox tiiraNotExport = (CheckBox) findViewById(R.id.checkBox_tiira_noexport);
		CheckBox tiiraExported = (CheckBox) findViewById(R.id.checkBox_tiira_exported);
		Spinner birdAcc = (Spinner) findViewById(R.id.spinner_bird_acc);
		birdAcc.setSelection(0);
		species.setText("");
		moreinfo.setText("");
		atlas.setText("");
		hide.setChecked(false);
		tiiraNotExport.setChecked(false);
		tiiraExported.setChecked(false);
		TextView tiira = (TextView) findViewById(R.id.textView_tiira_status);
		tiira.setText("");
	}

	/**
	 * Writes row data back into the row views, called from onResume; after recreation the views
	 * are new and empty while the restored values exist only in rows. The sex, dress, age and
	 * status labels are looked up again from their ids.
	 */
	private void refreshRows() {
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		if (rlt != null) {
			for (int i = 1; i <= rowCount; i++) {
				ViewGroup cr = (ViewGroup) rlt.findViewById(i);
				if (cr != null) {
					SightingRecord row = rows.get(i);
					Log.v("NewRecordActivity", "setRowData rivi loyty " + i);

					EditText et_individuals = (EditText) cr.findViewById(R.id.editText_individuals);
					EditText et_birdtime1 = (EditText) cr.findViewById(R.id.editText_birdtime1);
					EditText et_birdtime2 = (EditText) cr.findViewById(R.id.editText_birdtime2);
					EditText et_flock = (EditText) cr.findViewById(R.id.editText_flock);

					CheckBox cb_twitched = (CheckBox) cr.findViewById(R.id.checkBox_twitched);
					CheckBox cb_nesting = (CheckBox) cr.findViewById(R.id.checkBox_nesting);

					EditText et_moreinfo_row = (EditText) cr.findViewById(R.id.editText_moreinfo_row);

					EditText et_sex = (EditText) cr.findViewById(R.id.editText_sex);
					EditText et_dress = (EditText) cr.findViewById(R.id.editText_dress);
					EditText et_age = (EditText) cr.findViewById(R.id.editText_age);

					Log.v("NewRecordActivity", "setRowData, rivi " + i + ", individuals: " + row.getSpeciesCount());
					// Counts and flock sizes of 0 or less are not written, so an unfilled or -1
					// value leaves the field as it is instead of showing a number.
					if (row.getSpeciesCount() > 0)
						et_individuals.setText(Integer.toString(row.getSpeciesCount()));
					et_birdtime1.setText(row.getInfo());
					et_birdtime2.setText(row.getPlace());
					if (row.getDressCode() > 0)
						et_flock.setText(Integer.toString(row.getDressCode()));
					cb_twitched.setChecked(row.isHidden());
					cb_nesting.setChecked(row.isNoExport());
					et_moreinfo_row.setText(row.getAtlas());
					setSexView(row.getStartTime().longValue(), et_sex, i);
					setDressView(row.getExtraTime().longValue(), et_dress, i);
					setAgeView(row.getEndTime().longValue(), et_age, i);
					setRowStatuses(row.getIds(), i);
				}
			}
		}
	}

	/**
	 * Removes the last row; a row already in the database is marked for deletion on save
	 */
	private void removeRow() {
		// With fewer than two rows nothing is removed, so the form keeps at least one row.
		if (rowCount < 2)
			return;
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		rlt.removeView(rlt.findViewById(rowCount));
		SightingRecord row = rows.get(rowCount);
		long removedId;
		if (row != null)
			removedId = row.getRowId();
		else
			removedId = -1;
		rows.remove(rowCount);
		// A row with rowId -1 was never saved and needs no deletion; other ids are deleted from
		// the database at the next writeRecord.
		if (removedId != -1)
			removedRowIds.add(removedId);
		rowCount--;
		Button removeButton = (Button) findViewById(R.id.button_removerow);
		if (rowCount < 2)
			removeButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Appends a row view with listeners but creates no row data
	 */
	private void appendRow() {
		// The caller has to put the row data into rows itself; showRows is the only caller here
		// and onCreate rebuilds rows before calling it.
		rowCount++;
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		View row = getLayoutInflater().inflate(R.layout.record_row, null);
		if (rlt != null && row != null) {
			row.setId(rowCount);
			rlt.addView(row);
			updateRowVisibility();
			setRowListeners();
			Button removeButton = (Button) findViewById(R.id.button_removerow);
			if (rowCount > 1 && !removeButton.isShown())
				removeButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the last row and its data without marking it for deletion
	 */
	private void dropLastRow() {
		// Used when the row's data is simply thrown away, as in clearForm and showRows.
		if (rowCount < 2)
			return;
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		rlt.removeView(rlt.findViewById(rowCount));
		rows.remove(rowCount);
		rowCount--;
		Button removeButton = (Button) findViewById(R.id.button_removerow);
		if (rowCount < 2)
			removeButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * Builds the form either from a saved Bundle after recreation or fresh, then applies the Tiira
	 * section, action bar, field levels and listeners, and on a fresh start handles the intent
	 * extras.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean loaded = false;
		// Restoration path: every key read here has to match the one written in
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			missingFields = (ArrayList<ValidationIssue>) savedInstanceState.getSerializable("mMissingFields");
			failCode = (SubmitResult) savedInstanceState.getSerializable("mFailCode");
			errorText = savedInstanceState.getString("mErrorText");
			showingErrorDialog = savedInstanceState.getBoolean("mShowingErrorDialog");
			showingExportDialog = savedInstanceState.getBoolean("mShowingExportErrorDialog");
			recordId = savedInstanceState.getLong("mRecordId");
			speciesId = savedInstanceState.getLong("mSpeciesId");
			locationId = savedInstanceState.getLong("mLocationId");
			atlasIndexId = savedInstanceState.getLong("mAtlasIndexId");
			csvId = savedInstanceState.getString("mCsvId");
			int newRowCount = savedInstanceState.getInt("mRowCount");
			fieldLevel = savedInstanceState.getInt("mFieldLevel");
			activeTab = savedInstanceState.getInt("mActiveTab");
			selectedRow = savedInstanceState.getInt("mSelectedRow");
			locationWgs = savedInstanceState.getString("mLocationWgs");

			long[] observers = savedInstanceState.getLongArray("observers");
			showingDialog = savedInstanceState.getBoolean("mShowingDialog");
			dialogType = (DialogId) savedInstanceState.getSerializable("mDialogType");
			observerIds = new ArrayList<Long>();

			for (int i = 0; i < observers.length; i++) {
				observerIds.add(observers[i]);
			}

			long[] removed = savedInstanceState.getLongArray("removedRows");
			removedRowIds = new ArrayList<Long>();

			for (int i = 0; i < removed.length; i++) {
				removedRowIds.add(removed[i]);
			}

			Bundle rowBundle = savedInstanceState.getBundle("rowData");
			// Row data is rebuilt for keys 1..newRowCount from the "<n>_field" entries of the row
			// Bundle before any row view exists.
			rows = new SparseArray<SightingRecord>();
			for (int i = 1; i <= newRowCount; i++) {
				SightingRecord row = new SightingRecord();
				row.setRowId(rowBundle.getLong(i + "_id"));
				row.setEndTime(rowBundle.getLong(i + "_age"));
				row.setExtraTime(rowBundle.getLong(i + "_dress"));
				row.setStartTime(rowBundle.getLong(i + "_sex"));
				row.setSpeciesCount(rowBundle.getInt(i + "_individuals"));
				row.setDressCode(rowBundle.getInt(i + "_flock"));
				row.setInfo(rowBundle.getString(i + "_time1"));
				row.setPlace(rowBundle.getString(i + "_time2"));
				row.setAtlas(rowBundle.getString(i + "_info"));
				row.setHidden(rowBundle.getBoolean(i + "_twitched"));
				row.setNoExport(rowBundle.getBoolean(i + "_nesting"));
				long statusIds[] = rowBundle.getLongArray(i + "_statuses");
				ArrayList<Long> rowStatusIds = new ArrayList<Long>();
				for (int j = 0; j < statusIds.length; j++) {
					rowStatusIds.add(statusIds[j]);
				}
				row.setIds(rowStatusIds);
				rows.put(i, row);
			}
			Log.d("NewRecordActivity", "ladattiin rivit, koko: " + rows.size());
			Log.d("NewRecordActivity", "ladattiin rivit, rowCount: " + newRowCount);
			// rowCount is reset because the new content view has no row views yet; showRows then
			// appends newRowCount views with ids 1..newRowCount, matching the rebuilt keys. Their
			// contents are filled later by refreshRows in onResume.
			rowCount = 0;
			setContentView(R.layout.activity_new_record);
			setupAccuracySpinners();
			showRows(newRowCount);
			loaded = true;
		} else {
			SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
			// A fresh form starts at the stored detailLevel preference, with 1 when none is
			// stored.
			fieldLevel = prefs.getInt("detailLevel", 1);
			rows = new SparseArray<SightingRecord>();
			observerIds = new ArrayList<Long>();
			removedRowIds = new ArrayList<Long>();
		}
		// A fresh form gets its first row through addRow, which also creates its data; a restored
		// form only reopens the tab that was active.
		if (!loaded) {
			setContentView(R.layout.activity_new_record);
			addRow(null);
			setupAccuracySpinners();
		} else {
			if (activeTab == 1) {
				showPlace(null);
			} else if (activeTab == 2) {
				showRecord(null);
			} else {
				showDay(null);
			}
		}
		SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		boolean tiira_on = prefs.getBoolean("useTiira", false);
		boolean valid_login = prefs.getBoolean("tiiraValidLogin", false);
		// The Tiira section appears only when the service is enabled and the login was marked
		// valid; csvId is null on a fresh form, so an empty string is shown in its place.
		if (tiira_on && valid_login) {
			RelativeLayout tiiraLayout = (RelativeLayout) findViewById(R.id.layout_tiira);
			TextView tiira = (TextView) findViewById(R.id.textView_tiira_status);
			tiira.setText(getString(R.string.text_tiira_info, csvId == null ? "" : csvId));
			tiiraLayout.setVisibility(View.VISIBLE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		updateFieldVisibility();
		setupListeners();
		Bundle extras = getIntent().getExtras();
		// Extras are applied only on a fresh start, because after recreation the Bundle already
		// holds the edited state. The continue flag is only logged.
		if (extras != null && !loaded) {
			Log.v("NewRecordActivity", "extras not null");
			if (extras.containsKey("continue")) {
				if (extras.getBoolean("continue")) {
					Log.v("NewRecordActivity", "continue true");
				}
			}

			// Editing an existing record: the id is stored before loading, so a later save updates
			// this record.
			if (extras.containsKey("id")) {
				recordId = extras.getLong("id");
				Log.v("NewRecordActivity", "continue id: " + recordId);
				loadRecord(recordId);
			}

			if (extras.containsKey("date")) {
				Log.v("NewRecordActivity", "New, with date: " + extras.getString("date"));
				EditText et = (EditText) findViewById(R.id.editText_date1);
				et.setText(DateUtils.toDisplayDate(extras.getString("date")));
			}

			if (extras.containsKey("place_id")) {
				Log.v("NewRecordActivity", "New, with place: " + extras.getLong("place_id"));
				setPlace(extras.getLong("place_id"));
			}

			// Copying from another record: loadRecord fills everything, then clearForm wipes the
			// record tab and resets recordId, so the day and place data remain for a new record.
			// species_id is handled after this step so a given species is not wiped.
			if (extras.containsKey("from_id")) {
				Log.v("NewRecordActivity", "New, from id: " + extras.getLong("from_id"));
				loadRecord(extras.getLong("from_id"));
				clearForm();
			}

			if (extras.containsKey("species_id")) {
				Log.v("NewRecordActivity", "New, with species: " + extras.getLong("species_id"));
				setSpecies(extras.getLong("species_id"));
			}

		} else if (!loaded) {
			// Without any extras the form starts with the default observers.
			loadDefaultObserver();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_new_record, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// On SDK 11 and later the action bar's home button navigates up to the parent activity.
		if (XemaUtils.isSdk11OrLater()) {
			if (item.getItemId() == android.R.id.home) {
				NavUtils.navigateUpFromSameTask(this);
				return true;
			}
		}
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_clear:
			clearActiveTab();
			break;
		case R.id.menu_filter:
			cycleFieldLevel();
			break;
		// Revert reloads the stored record when one is being edited and otherwise clears all three
		// tabs.
		case R.id.menu_revert:
			if (recordId != -1) {
				loadRecord(recordId);
			} else {
				clearDateFields();
				clearPlaceFields();
				clearForm();
			}
			break;
		case R.id.menu_save:
			saveRecord();
			break;
		case R.id.menu_settings:
			// Settings returns true directly; the other items end with the superclass call.
			openSettings(null);
			return true;
		case R.id.menu_removetiirastatus:
			clearTiiraStatus();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Dismisses the error and common dialogs if they are showing and then sets their flags to
	 * true; the saved state and onResume read those flags when deciding whether to rebuild the
	 * dialogs.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
			showingErrorDialog = true;
		}
		if (commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
			Log.v("NewRecordActivity", "Common dialog showing in pause");
			showingDialog = true;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		boolean tiira_on = prefs.getBoolean("useTiira", false);
		boolean valid_login = prefs.getBoolean("tiiraValidLogin", false);
		CheckBox tiiraExported = (CheckBox) findViewById(R.id.checkBox_tiira_exported);
		boolean isExported = tiiraExported.isChecked();
		// The remove-status item is shown only when Tiira use is on, the login is valid and the
		// record is marked exported.
		if (tiira_on && valid_login && isExported) {
			menu.findItem(R.id.menu_removetiirastatus).setVisible(true);
		} else {
			menu.findItem(R.id.menu_removetiirastatus).setVisible(false);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Moves focus to the root layout, fills the row views from rows, then rebuilds any dialog
		// whose flag is set.
		findViewById(R.id.layout_new_record).requestFocus();
		refreshRows();
		if (showingErrorDialog) {
			showErrorDialog();
		}
		if (showingExportDialog) {
			showExportErrorDialog();
		}
		if (showingDialog) {
			Log.v("NewRecordActivity", "Common dialog showing in resume");
			showCommonDialog(dialogType);
		}

	}

	/**
	 * Copies the editable row fields into rows first, because rows otherwise holds only what
	 * pickers and loads put there; then writes every field, the id lists and one Bundle of row
	 * data under "<n>_field" keys that onCreate reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		if (rlt != null) {
			for (int i = 1; i < rowCount + 1; i++) {
				ViewGroup row = (ViewGroup) rlt.findViewById(i);
				if (row == null) {
					break;
				}

				EditText et_individuals = (EditText) row.findViewById(R.id.editText_individuals);
				EditText et_birdtime1 = (EditText) row.findViewById(R.id.editText_birdtime1);
				EditText et_birdtime2 = (EditText) row.findViewById(R.id.editText_birdtime2);
				EditText et_flock = (EditText) row.findViewById(R.id.editText_flock);

				CheckBox cb_twitched = (CheckBox) row.findViewById(R.id.checkBox_twitched);
				CheckBox cb_nesting = (CheckBox) row.findViewById(R.id.checkBox_nesting);

				EditText et_moreinfo_row = (EditText) row.findViewById(R.id.editText_moreinfo_row);

				SightingRecord currentRow = rows.get(i);

				// A count that does not parse keeps the row's previous value, while a flock that
				// does not parse becomes -1, the same value saveRows stores for an empty flock.
				try {
					currentRow.setSpeciesCount(Integer.parseInt(et_individuals.getText().toString()));
				} catch (NumberFormatException nfe) {
				}
				try {
					currentRow.setDressCode(Integer.parseInt(et_flock.getText().toString()));
				} catch (NumberFormatException nfe) {
					currentRow.setDressCode(-1);
				}
				currentRow.setHidden(cb_twitched.isChecked());
				currentRow.setNoExport(cb_nesting.isChecked());
				currentRow.setInfo(et_birdtime1.getText().toString());
				currentRow.setPlace(et_birdtime2.getText().toString());
				currentRow.setAtlas(et_moreinfo_row.getText().toString());
			}
		}
		savedInstanceState.putString("mCsvId", csvId);
		savedInstanceState.putLong("mRecordId", recordId);
		savedInstanceState.putLong("mSpeciesId", speciesId);
		savedInstanceState.putLong("mLocationId", locationId);
		savedInstanceState.putLong("mAtlasIndexId", atlasIndexId);
		savedInstanceState.putInt("mRowCount", rowCount);
		savedInstanceState.putInt("mFieldLevel", fieldLevel);
		savedInstanceState.putInt("mActiveTab", activeTab);
		savedInstanceState.putInt("mSelectedRow", selectedRow);
		savedInstanceState.putString("mLocationWgs", locationWgs);
		savedInstanceState.putSerializable("mFailCode", failCode);
		savedInstanceState.putString("mErrorText", errorText);
		long[] observers = new long[observerIds.size()];
		for (int i = 0; i < observerIds.size(); i++) {
			observers[i] = observerIds.get(i);
		}
		savedInstanceState.putLongArray("observers", observers);

		long[] removed = new long[removedRowIds.size()];

		for (int i = 0; i < removedRowIds.size(); i++) {
			removed[i] = removedRowIds.get(i);
		}

		savedInstanceState.putLongArray("removedRows", removed);

		savedInstanceState.putSerializable("mMissingFields", missingFields);
		savedInstanceState.putBoolean("mShowingErrorDialog", showingErrorDialog);
		savedInstanceState.putBoolean("mShowingExportErrorDialog", showingExportDialog);
		Bundle rowBundle = new Bundle();
		Log.d("NewRecordActivity", "kaydaan lapi rivit, koko: " + rows.size());
		// Walks keys 1..rows.size(), which depends on the keys running from 1 without gaps.
		for (int i = 1; i <= rows.size(); i++) {
			Log.d("NewRecordActivity", "kaydaan lapi rivi: " + i);
			SightingRecord row = rows.get(i);
			rowBundle.putLong(Integer.toString(i) + "_id", row.getRowId());
			rowBundle.putLong(Integer.toString(i) + "_age", row.getEndTime());
			rowBundle.putLong(Integer.toString(i) + "_dress", row.getExtraTime());
			rowBundle.putLong(Integer.toString(i) + "_sex", row.getStartTime());
			rowBundle.putInt(Integer.toString(i) + "_individuals", row.getSpeciesCount());
			rowBundle.putInt(Integer.toString(i) + "_flock", row.getDressCode());
			rowBundle.putString(Integer.toString(i) + "_time1", row.getInfo());
			rowBundle.putString(Integer.toString(i) + "_time2", row.getPlace());
			rowBundle.putString(Integer.toString(i) + "_info", row.getAtlas());
			rowBundle.putBoolean(Integer.toString(i) + "_twitched", row.isHidden());
			rowBundle.putBoolean(Integer.toString(i) + "_nesting", row.isNoExport());
			long[] statusIds = new long[row.getIds().size()];
			Log.d("NewRecordActivity", "kaydaan lapi rivin " + i + " statukset, koko: " + row.getIds().size());
			for (int j = 0, l = row.getIds().size(); j < l; j++) {
				statusIds[j] = row.getIds().get(j);
			}
			Log.d("NewRecordActivity", "laitetaan statukset bundleen");
			rowBundle.putLongArray(Integer.toString(i) + "_statuses", statusIds);
		}
		savedInstanceState.putBundle("rowData", rowBundle);
		savedInstanceState.putSerializable("mDialogType", dialogType);
		savedInstanceState.putBoolean("mShowingDialog", showingDialog);
		Log.d("NewRecordActivity", "savedInstanceState valmis");
	}

	/**
	 * Wires the top-level fields: dates and times open pickers, the id fields open lists, and
	 * distance and direction get coordWatcher. The direction field both opens the directions list
	 * on click and recomputes the bird place whenever its text changes.
	 */
	private void setupListeners() {
		EditText observers = (EditText) findViewById(R.id.editText_observers);
		EditText place = (EditText) findViewById(R.id.editText_place);

		EditText species = (EditText) findViewById(R.id.editText_species);
		EditText atlas = (EditText) findViewById(R.id.editText_atlasindex);
		EditText bDist = (EditText) findViewById(R.id.editText_distance);
		EditText bDir = (EditText) findViewById(R.id.editText_direction);
		EditText startDate = (EditText) findViewById(R.id.editText_date1);
		EditText stopDate = (EditText) findViewById(R.id.editText_date2);
		EditText startTime = (EditText) findViewById(R.id.editText_time1);
		EditText stopTime = (EditText) findViewById(R.id.editText_time2);

		bDist.addTextChangedListener(coordWatcher);
		bDir.addTextChangedListener(coordWatcher);

		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDatePicker(v);
			}
		});
		// An empty stop date is first set to the start date so the picker opens at the start date;
		// the stop time below does the same with the start time.
		stopDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parent = (View) v.getParent();
				EditText start = (EditText) parent.findViewById(R.id.editText_date1);
				EditText stop = (EditText) v;
				if (stop.getText().toString().length() < 1 && start.getText().toString().length() > 0) {
					stop.setText(start.getText());
				}
				openDatePicker(v);
			}
		});
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTimePicker(v);
			}
		});
		stopTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parent = (View) v.getParent();
				EditText start = (EditText) parent.findViewById(R.id.editText_time1);
				EditText stop = (EditText) v;
				if (stop.getText().toString().length() < 1 && start.getText().toString().length() > 0) {
					stop.setText(start.getText());
				}
				openTimePicker(v);
			}
		});
		observers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(ListType.OBSERVERS);
			}
		});
		place.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(ListType.LOCATIONS);
			}
		});
		species.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(ListType.SPECIES);
			}
		});
		atlas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(ListType.ATLASINDEXES);
			}
		});
		bDir.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openList(ListType.DIRECTIONS);
			}
		});

	}

	/**
	 * Attaches listeners to the row whose view id is rowCount, so it has to be called right after
	 * that row view has been added.
	 */
	private void setRowListeners() {
		Log.v("NewRecordActivity", "setRowListeners to row: " + rowCount);
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		ViewGroup row = (ViewGroup) rlt.findViewById(rowCount);
		EditText statuses = (EditText) row.findViewById(R.id.editText_status);
		if (statuses != null) {
			Log.v("NewRecordActivity", "status ei null");
			statuses.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.v("NewRecordActivity", "click, set selected row");
					// The clicked field's grandparent is the row view, whose id is the row number;
					// it is kept in selectedRow for onActivityResult.
					View row = (View) v.getParent().getParent();
					selectedRow = row.getId();
					Log.v("NewRecordActivity", "click, set selected row = " + selectedRow);
					openList(ListType.STATUSES);
				}
			});
		}
		EditText timeStart = (EditText) row.findViewById(R.id.editText_birdtime1);
		EditText timeStop = (EditText) row.findViewById(R.id.editText_birdtime2);
		timeStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTimePicker(v);
			}
		});
		timeStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View parent = (View) v.getParent();
				EditText start = (EditText) parent.findViewById(R.id.editText_birdtime1);
				EditText stop = (EditText) v;
				if (stop.getText().toString().length() < 1 && start.getText().toString().length() > 0) {
					stop.setText(start.getText());
				}
				openTimePicker(v);
			}
		});

		EditText dress = (EditText) row.findViewById(R.id.editText_dress);
		if (dress != null) {
			Log.v("NewRecordActivity", "dress ei null");
			dress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View row = (View) v.getParent().getParent();
					selectedRow = row.getId();
					openList(ListType.DRESSES);
				}
			});
		}
		EditText age = (EditText) row.findViewById(R.id.editText_age);
		if (age != null) {
			Log.v("NewRecordActivity", "ages ei null");
			age.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View row = (View) v.getParent().getParent();
					selectedRow = row.getId();
					openList(ListType.AGES);
				}
			});
		}
		EditText sex = (EditText) row.findViewById(R.id.editText_sex);
		if (sex != null) {
			Log.v("NewRecordActivity", "sex ei null");
			sex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View row = (View) v.getParent().getParent();
					selectedRow = row.getId();
					openList(ListType.SEXES);
				}
			});
		}
	}

	/**
	 * Saves the form and returns true when validation passes; otherwise shows the error dialog and
	 * returns false.
	 */
	private boolean saveRecord() {
		if (validateFields()) {
			CheckBox tiiraNotExport = (CheckBox) findViewById(R.id.checkBox_tiira_noexport);
			CheckBox tiiraExported = (CheckBox) findViewById(R.id.checkBox_tiira_exported);
			// Both checkbox states are read before anything is written, because clearForm below
			// unchecks both boxes.
			boolean notExport = tiiraNotExport.isChecked();
			boolean isExported = tiiraExported.isChecked();

			// rId keeps the record id because clearForm sets recordId back to -1; saveRows and
			// saveObservers run before that and read recordId.
			long rId = writeRecord();
			saveRows();
			saveObservers();
			clearForm();
			Toast.makeText(getApplicationContext(), getString(R.string.text_record_saved), Toast.LENGTH_SHORT).show();
			// Automatic export runs only for records marked neither as exported nor as excluded,
			// and only with Tiira use, automatic saving and a valid login all on.
			if (!notExport && !isExported) {
				SharedPreferences prefs = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
				Boolean autoTiira = prefs.getBoolean("autoSaveToTiira", false);
				Boolean tiira_on = prefs.getBoolean("useTiira", false);
				boolean valid_login = prefs.getBoolean("tiiraValidLogin", false);
				if (tiira_on && autoTiira && valid_login) {
					String username = prefs.getString("tiiraUsername", null);
					String password = prefs.getString("tiiraPassword", null);
					// A missing or empty username or password is reported as WRONG_CREDIENTALS
					// without starting an export; otherwise the exporter is started with the saved
					// id.
					if (username == null || username.length() < 1 || password == null || password.length() < 1) {
						failCode = SubmitResult.WRONG_CREDIENTALS;
						showExportErrorDialog();
					} else {
						TiiraExporter exporter = new TiiraExporter(this);
						exporter.exportRecord(Long.valueOf(rId));
					}
				}
			}
			// Saving a record already marked as exported shows the Tiira edit notice once, as the delete notice.
			if (isExported && getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE).getBoolean("firstTiiraEdit", true)) {
				showCommonDialog(DialogId.DIALOG_TIIRA_EDIT);
			}
			return true;
		} else {
			showErrorDialog();
			return false;
		}
	}

	/**
	 * Writes the record and returns its id. Rows listed in removedRowIds are deleted first, then
	 * the record's values are collected from the views and inserted when recordId is -1 or updated
	 * otherwise.
	 */
	private long writeRecord() {

		for (int i = 0; i < removedRowIds.size(); i++) {
			Log.v("NewRecordActivity", "poistetaan recordrow id: " + removedRowIds.get(i));

			String selection = "_id = ?";
			String[] selectionArgs = {
				Long.toString(removedRowIds.get(i))
			};

			getContentResolver().delete(RecordContentProvider.recordRowsUri, selection, selectionArgs);
		}

		boolean hidden;
		boolean tiiraNotExported;
		boolean tiiraExported;

		EditText startDate = (EditText) findViewById(R.id.editText_date1);
		EditText stopDate = (EditText) findViewById(R.id.editText_date2);
		EditText startTime = (EditText) findViewById(R.id.editText_time1);
		EditText stopTime = (EditText) findViewById(R.id.editText_time2);
		EditText birdPlace = (EditText) findViewById(R.id.editText_place_bird);
		EditText moreInfo = (EditText) findViewById(R.id.editText_more_information);
		CheckBox hide = (CheckBox) findViewById(R.id.checkBox_hide_record);
		CheckBox tiira_not_export = (CheckBox) findViewById(R.id.checkBox_tiira_noexport);
		CheckBox tiira_exported = (CheckBox) findViewById(R.id.checkBox_tiira_exported);
		Spinner placeAccSpinner = (Spinner) findViewById(R.id.spinner_place_acc);
		Spinner birdAccSpinner = (Spinner) findViewById(R.id.spinner_bird_acc);

		// The selected spinner labels are turned back into numbers, the reverse of loadRecord.
		int placeAccuracy = XemaUtils.parseAccuracyLabel(String.valueOf(placeAccSpinner.getSelectedItem()));
		int birdAccuracy = XemaUtils.parsePrecisionLabel(String.valueOf(birdAccSpinner.getSelectedItem()));
		if (hide.isChecked())
			hidden = true;
		else
			hidden = false;

		if (tiira_not_export.isChecked())
			tiiraNotExported = true;
		else
			tiiraNotExported = false;

		if (tiira_exported.isChecked())
			tiiraExported = true;
		else
			tiiraExported = false;

		EditText weather = (EditText) findViewById(R.id.editText_weather);

		ContentValues newRecord = new ContentValues();
		newRecord.put("species_id", speciesId);
		String startDate_parsed = DateUtils.toStorageDate(startDate.getText().toString());
		String stopDate_parsed = DateUtils.toStorageDate(stopDate.getText().toString());

		newRecord.put("date_start", startDate_parsed);

		// A stop date equal to the start date is stored as "", so a one-day record has no stop
		// date.
		if (stopDate_parsed != null && !startDate_parsed.equalsIgnoreCase(stopDate_parsed))
			newRecord.put("date_stop", stopDate_parsed);
		else
			newRecord.put("date_stop", "");

		String startTime_parsed = DateUtils.toStorageTime(startTime.getText().toString());
		String stopTime_parsed = DateUtils.toStorageTime(stopTime.getText().toString());
		newRecord.put("time_start", startTime_parsed);

		// The stop time is stored as "" when it equals the start time on a single day: start and
		// stop 10:00 with the same or no stop date gives "". When the dates differ, even an equal
		// time is kept.
		if (stopTime_parsed != null && !(stopTime_parsed.equalsIgnoreCase(startTime_parsed) && startDate_parsed.equalsIgnoreCase(stopDate_parsed)))
			newRecord.put("time_stop", stopTime_parsed);
		else
			newRecord.put("time_stop", "");

		newRecord.put("location_id", locationId);
		newRecord.put("location_acc", placeAccuracy);

		newRecord.put("bird_coords", birdPlace.getText().toString());
		newRecord.put("bird_acc", birdAccuracy);
		newRecord.put("located", true);
		newRecord.put("moreinfo", moreInfo.getText().toString());
		newRecord.put("atlasindex_id", atlasIndexId);
		Date date = new Date();
		// The saving time is formatted with the device's default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		newRecord.put("savingtime", sdf.format(date));
		newRecord.put("hidden", hidden ? 1 : 0);
		newRecord.put("cumulative", 0);
		newRecord.put("belongsto", -1);
		newRecord.put("indirect", 0);
		newRecord.put("weather", weather.getText().toString());
		newRecord.put("exported", false);

		// When the exported box is checked the export columns are left out of the values, so an
		// update keeps what is stored in them.
		if (!tiiraExported) {
			newRecord.put("exported_to_tiira", false);
			newRecord.put("tiira_uploadid", "");
		}

		newRecord.put("notiiraexp", tiiraNotExported ? 1 : 0);

		Log.v("NewRecordActivity", "tallennetaan record: " + recordId);
		// The new record's id is the last path segment of the uri returned by insert.
		if (recordId == -1) {

			Uri uri = getContentResolver().insert(RecordContentProvider.recordsUri, newRecord);
			recordId = Long.parseLong(uri.getLastPathSegment());
		} else {
			Uri uri = Uri.parse(RecordContentProvider.recordsUri + "/" + recordId);

			getContentResolver().update(uri, newRecord, null, null);
		}
		Log.v("NewRecordActivity", "id nyt: " + recordId);
		return recordId;
	}

	/**
	 * Writes each row view 1..rowCount together with its data: new rows (rowId -1) are inserted
	 * and their new id stored in the row data, saved ones are updated, and their statuses are
	 * rewritten after that. It returns at the first missing row view, and a row without data is
	 * skipped.
	 */
	private void saveRows() {
		ViewGroup rlt = (ViewGroup) findViewById(R.id.layout_record_row);
		if (rlt != null) {
			Log.v("NewRecordActivity", "layout loyty");
			for (int i = 1; i < rowCount + 1; i++) {
				ViewGroup row = (ViewGroup) rlt.findViewById(i);
				if (row == null) {
					return;
				} else {
					Log.v("NewRecordActivity", "rivi loyty " + i);
				}
				EditText et_individuals = (EditText) row.findViewById(R.id.editText_individuals);
				EditText et_birdtime1 = (EditText) row.findViewById(R.id.editText_birdtime1);
				EditText et_birdtime2 = (EditText) row.findViewById(R.id.editText_birdtime2);
				EditText et_flock = (EditText) row.findViewById(R.id.editText_flock);

				CheckBox cb_twitched = (CheckBox) row.findViewById(R.id.checkBox_twitched);
				CheckBox cb_nesting = (CheckBox) row.findViewById(R.id.checkBox_nesting);
				int isTwitched = 0;
				int isNesting = 0;
				if (cb_twitched.isChecked()) {
					Log.v("NewRecordActivity", "rivi " + i + "twich on ");
					isTwitched = 1;
				}

				if (cb_nesting.isChecked()) {
					Log.v("NewRecordActivity", "rivi " + i + "nest on ");
					isNesting = 1;
				}
				EditText et_moreinfo_row = (EditText) row.findViewById(R.id.editText_moreinfo_row);

				ContentValues newRowInfo = new ContentValues();
				newRowInfo.put("record_id", recordId);

				newRowInfo.put("individuals", et_individuals.getText().toString());
				String time_start_parsed = DateUtils.toStorageTime(et_birdtime1.getText().toString());

				if (time_start_parsed != null)
					newRowInfo.put("time_bird_start", time_start_parsed);
				else
					newRowInfo.put("time_bird_start", "");

				String time_stop_parsed = DateUtils.toStorageTime(et_birdtime2.getText().toString());
				// A stop time that does not parse, or one equal to the start time, is stored as
				// "".
				if (time_stop_parsed != null) {
					if (time_stop_parsed.equalsIgnoreCase(time_start_parsed)) {
						time_stop_parsed = "";
					}
				} else {
					time_stop_parsed = "";
				}
				newRowInfo.put("time_bird_stop", time_stop_parsed);

				// The flock stays -1 when the field is empty or not a number.
				int flock_value = -1;
				String strFlock = et_flock.getText().toString();
				if (strFlock != null) {
					try {
						flock_value = Integer.parseInt(strFlock);
					} catch (NumberFormatException nfe) {

					}
				}
				newRowInfo.put("exported_to_tiira", false);
				newRowInfo.put("flock", flock_value);
				newRowInfo.put("nesting", isNesting);
				newRowInfo.put("twitched", isTwitched);

				newRowInfo.put("moreinfo_row", et_moreinfo_row.getText().toString());
				SightingRecord rowData = rows.get(i);
				if (rowData != null) {
					newRowInfo.put("sex_id", rowData.getStartTime());
					newRowInfo.put("age_id", rowData.getEndTime());
					newRowInfo.put("dress_id", rowData.getExtraTime());
					Log.v("NewRecordActivity", "rivin " + i + " statukset: " + rowData.getIds());
					Log.v("NewRecordActivity", "rivin " + i + " sex: " + rowData.getStartTime());
					Log.v("NewRecordActivity", "rivin " + i + " age: " + rowData.getEndTime());
					Log.v("NewRecordActivity", "rivin " + i + " dress: " + rowData.getExtraTime());
					Log.v("NewRecordActivity", "valmiina tallentaan, rowId: " + rowData.getRowId());
					if (rowData.getRowId() == -1) {
						Log.v("NewRecordActivity", "lisataan uusi");
						Uri newUri = getContentResolver().insert(RecordContentProvider.recordRowsUri, newRowInfo);
						rowData.setRowId(Long.parseLong(newUri.getLastPathSegment()));
					} else {
						Log.v("NewRecordActivity", "paivitaan");
						Uri uri = Uri.parse(RecordContentProvider.recordRowsUri + "/" + rowData.getRowId());
						getContentResolver().update(uri, newRowInfo, null, null);
					}
					Log.v("NewRecordActivity", "tallennettu, rowId: " + rowData.getRowId());
					saveRowStatuses(rowData);
				} else
					Log.v("NewRecordActivity", "rivi " + i + " row on null");
			}
		}
	}

	/**
	 * Replaces the record's observer links: deletes all links of recordId, then inserts one per id
	 * in observerIds. With an empty list nothing is deleted, so any stored links remain.
	 */
	private void saveObservers() {
		if (observerIds != null) {
			if (observerIds.size() > 0) {
				String selection = "record_id = ?";
				String[] selectionArgs = {
					Long.toString(recordId)
				};

				getContentResolver().delete(RecordContentProvider.observer2RecordUri, selection, selectionArgs);

				for (Long id : observerIds) {
					ContentValues newEntry = new ContentValues();
					newEntry.put("record_id", recordId);
					newEntry.put("observer_id", id);
					Log.v("NewRecordActivity", "lisataan uusi observertaulukko");
					getContentResolver().insert(RecordContentProvider.observer2RecordUri, newEntry);
				}
			}
		}
	}

	/**
	 * Writes the picked date into the field tagged "date"
	 */
	@Override
	public void onDateSelected(int year, int month, int day) {
		Log.v("NewRecordActivity", "onFinishDateDialog: " + year + "-" + month + "-" + day);
		RelativeLayout rlt = (RelativeLayout) findViewById(R.id.layout_new_record);
		EditText et = (EditText) rlt.findViewWithTag("date");
		if (et != null) {
			String strYear = Integer.toString(year);
			// The picker month is 0-based, so 1 is added, and month and day are zero-padded: month
			// 2 and day 5 give "05.03." followed by the year. Removing the tag afterwards lets the
			// next picker find only its own field.
			String strMonth = Integer.toString(month + 1);
			String strDay = Integer.toString(day);

			if (strMonth.length() < 2)
				strMonth = "0" + strMonth;
			if (strDay.length() < 2)
				strDay = "0" + strDay;
			et.setText(strDay + "." + strMonth + "." + strYear);
			et.setTag(null);
		}
		findViewById(R.id.layout_new_record).requestFocus();
	}

	/**
	 * Writes the picked time into the field tagged "time"
	 */
	@Override
	public void onTimeSet(int hour, int minute) {
		// Hour and minute are zero-padded, so 9 and 5 give "09:05", the form openTimePicker parses
		// back.
		Log.v("NewRecordActivity", "onFinishTimeDialog: " + hour + ":" + minute);
		RelativeLayout rlt = (RelativeLayout) findViewById(R.id.layout_new_record);
		EditText et = (EditText) rlt.findViewWithTag("time");
		if (et != null) {
			String strHour = Integer.toString(hour);
			String strMinute = Integer.toString(minute);

			if (strHour.length() < 2)
				strHour = "0" + strHour;
			if (strMinute.length() < 2)
				strMinute = "0" + strMinute;
			et.setText(strHour + ":" + strMinute);
			et.setTag(null);
		}
		findViewById(R.id.layout_new_record).requestFocus();
	}

	@Override
	public void onSaveCancelled() {

	}

	@Override
	public void onUploadCancelled() {
	}

	/**
	 * Export callback: failCode is set first, then the dialog is posted to the UI thread, where
	 * dialogs have to be built.
	 */
	@Override
	public void onDeviceOffline() {
		failCode = SubmitResult.NO_CONNECTION;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showExportErrorDialog();
			}
		});
	}

	@Override
	public void onUploadWarning(SubmitResult uploadResult, String message, String description) {

	}

	/**
	 * Stores the result and description and shows the export dialog for whatever result arrives;
	 * results without their own case in showExportErrorDialog get the unknown-error text.
	 */
	@Override
	public void onExportResult(SubmitResult uploadResult, String description) {
		failCode = uploadResult;
		errorText = description;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showExportErrorDialog();
			}
		});
	}

	/**
	 * Starts the list activity for the given type with the ListType ordinal as request code.
	 * Observers and statuses pass the current selection as selectedItems; statuses use the list of
	 * selectedRow, which the row's click listener has just set.
	 */
	public void openList(ListType list) {
		Intent intent = new Intent(this, XemaListActivity.class);
		if (list == ListType.OBSERVERS) {
			long[] selectedItems = new long[observerIds.size()];
			for (int i = 0; i < observerIds.size(); i++)
				selectedItems[i] = observerIds.get(i);
			intent.putExtra("selectedItems", selectedItems);
		}
		if (list == ListType.STATUSES) {
			Log.v("NewRecordActivity", "layout loyty, rivi: " + selectedRow);
			ArrayList<Long> statuses = rows.get(selectedRow).getIds();
			long[] selected = new long[statuses.size()];
			for (int i = 0; i < statuses.size(); i++)
				selected[i] = statuses.get(i);

			intent.putExtra("selectedItems", selected);
		}

		intent.putExtra("listType", list);
		intent.putExtra("edit", false);
		startActivityForResult(intent, list.ordinal());

	}

	public void addRow(View view) {
		addRow();
	}

	public void done(View view) {
		saveRecord();
	}

	/**
	 * Routes each result by request code: single picks arrive as selectedId (-1 when absent),
	 * multi-picks as selectedIds and map results as coords. selectedRow is reset at the end for
	 * every result, including cancelled ones.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("NewRecordActivity", "tultiin takas");
		Log.v("NewRecordActivity", "requestCode " + requestCode);
		Log.v("NewRecordActivity", "resultCode " + resultCode);
		if (resultCode == RESULT_OK && data != null) {

			if (requestCode == ListType.OBSERVERS.ordinal()) {
				long[] ids = data.getLongArrayExtra("selectedIds");
				setObservers(ids);
			}
			if (requestCode == ListType.SPECIES.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setSpecies(id);
			}
			if (requestCode == ListType.LOCATIONS.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setPlace(id);
			}
			if (requestCode == ListType.STATUSES.ordinal()) {
				long[] ids = data.getLongArrayExtra("selectedIds");
				setRowStatusIds(ids, selectedRow);
			}
			if (requestCode == ListType.SEXES.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setRowSex(id, selectedRow);
			}
			if (requestCode == ListType.DRESSES.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setRowDress(id, selectedRow);
			}
			if (requestCode == ListType.AGES.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setRowAge(id, selectedRow);
			}
			if (requestCode == ListType.ATLASINDEXES.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setAtlasIndex(id);
			}
			if (requestCode == ListType.DIRECTIONS.ordinal()) {
				long id = data.getLongExtra("selectedId", -1);
				Log.v("NewRecordActivity", "selectedId: " + id);
				setDirection(id);
			}
			if (requestCode == ListType.MAP.ordinal()) {
				String coords = data.getStringExtra("coords");
				Log.v("NewRecordActivity", "coords: " + coords);
				setPlaceBird(coords);
			}
			// A place chosen on the map is used directly when it is an existing location; bare
			// coordinates open the location editor to create one, and its result comes back
			// through the LOCATIONS branch.
			if (requestCode == ListType.PLACEFROMMAP.ordinal()) {
				String coords = data.getStringExtra("coords");
				long location_id = data.getLongExtra("locationId", -1);

				Log.v("NewRecordActivity", "coords: " + coords);
				Log.v("NewRecordActivity", "locationId: " + location_id);
				if (location_id != -1) {
					setPlace(location_id);
				} else if (coords != null)
					openLocationEditor(coords);
			}
		}
		selectedRow = -1;
		findViewById(R.id.layout_new_record).requestFocus();
	}

	/**
	 * Opens the map for placing the bird. The place coordinates go as place_lat and place_lon and
	 * the current bird coordinates as lat and lon, each parsed from "lat:lon" text, so "60.1:24.9"
	 * gives 60.1 and 24.9.
	 */
	public void openMap(View view) {
		Intent mapIntent = new Intent(this, MapActivity.class);
		mapIntent.putExtra("setBird", true);
		double lat = 0.0;
		double lon = 0.0;
		if (locationWgs != null && locationWgs.length() > 0) {
			Log.v("NewRecordActivity", "on paikka koordinaatit");
			String[] values = locationWgs.split(":", -1);
			if (values.length >= 2) {
				try {
					lat = Double.parseDouble(values[0]);
					lon = Double.parseDouble(values[1]);
				} catch (NumberFormatException e) {
				}
			}
			// 0.0 also stands for no value here, so text that does not parse, or a coordinate that
			// really is 0, is not sent.
			if (lat != 0.0 && lon != 0.0) {
				mapIntent.putExtra("place_lat", lat);
				mapIntent.putExtra("place_lon", lon);
			}
		}

		EditText place = (EditText) findViewById(R.id.editText_place_bird);
		String placeText = place.getText().toString();
		if (placeText != null) {
			lat = 0.0;
			lon = 0.0;

			String[] values = placeText.split(":", -1);
			if (values.length >= 2) {
				try {
					lat = Double.parseDouble(values[0]);
					lon = Double.parseDouble(values[1]);
				} catch (NumberFormatException e) {
				}
			}
			if (lat != 0.0 && lon != 0.0) {
				mapIntent.putExtra("lat", lat);
				mapIntent.putExtra("lon", lon);

			}
		}
		startActivityForResult(mapIntent, ListType.MAP.ordinal());
	}

	/**
	 * Works like openMap, but the map is asked for the record place and its result goes to the
	 * PLACEFROMMAP branch.
	 */
	public void openPlaceMap(View view) {
		Intent mapIntent = new Intent(this, MapActivity.class);
		mapIntent.putExtra("setRecordPlace", true);
		double lat = 0.0;
		double lon = 0.0;
		if (locationWgs != null && locationWgs.length() > 0) {
			Log.v("NewRecordActivity", "on paikka koordinaatit");
			String[] values = locationWgs.split(":", -1);
			if (values.length >= 2) {
				try {
					lat = Double.parseDouble(values[0]);
					lon = Double.parseDouble(values[1]);
				} catch (NumberFormatException e) {
				}
			}
			if (lat != 0.0 && lon != 0.0) {
				mapIntent.putExtra("place_lat", lat);
				mapIntent.putExtra("place_lon", lon);
			}
		}

		EditText place = (EditText) findViewById(R.id.editText_place_bird);
		String placeText = place.getText().toString();
		if (placeText != null) {
			lat = 0.0;
			lon = 0.0;

			String[] values = placeText.split(":", -1);
			if (values.length >= 2) {
				try {
					lat = Double.parseDouble(values[0]);
					lon = Double.parseDouble(values[1]);
				} catch (NumberFormatException e) {
				}
			}
			if (lat != 0.0 && lon != 0.0) {
				mapIntent.putExtra("lat", lat);
				mapIntent.putExtra("lon", lon);
			}
		}
		startActivityForResult(mapIntent, ListType.PLACEFROMMAP.ordinal());
	}

	public void openSettings(View view) {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
	}

	public void removeRow(View view) {
		removeRow();
	}

	/**
	 * Button version of the revert menu item, with the same behaviour.
	 */
	public void revert(View view) {
		if (recordId != -1) {
			loadRecord(recordId);
		} else {
			clearDateFields();
			clearPlaceFields();
			clearForm();
		}
	}

	/**
	 * Shows the day tab and hides the other tabs
	 */
	public void showDay(View view) {
		ScrollView dateLayout = (ScrollView) findViewById(R.id.layout_day);
		ScrollView placeLayout = (ScrollView) findViewById(R.id.layout_place);
		ScrollView recordLayout = (ScrollView) findViewById(R.id.layout_record);

		dateLayout.setVisibility(View.VISIBLE);
		placeLayout.setVisibility(View.INVISIBLE);
		recordLayout.setVisibility(View.INVISIBLE);
		// INVISIBLE keeps the hidden tabs laid out; activeTab is saved so that recreation reopens
		// this tab.
		activeTab = 0;

	}

	/**
	 * Shows the place tab and hides the other tabs
	 */
	public void showPlace(View view) {
		ScrollView dateLayout = (ScrollView) findViewById(R.id.layout_day);
		ScrollView placeLayout = (ScrollView) findViewById(R.id.layout_place);
		ScrollView recordLayout = (ScrollView) findViewById(R.id.layout_record);

		dateLayout.setVisibility(View.INVISIBLE);
		placeLayout.setVisibility(View.VISIBLE);
		recordLayout.setVisibility(View.INVISIBLE);
		activeTab = 1;
	}

	/**
	 * Shows the record tab and hides the other tabs
	 */
	public void showRecord(View view) {
		ScrollView dateLayout = (ScrollView) findViewById(R.id.layout_day);
		ScrollView placeLayout = (ScrollView) findViewById(R.id.layout_place);
		ScrollView recordLayout = (ScrollView) findViewById(R.id.layout_record);

		dateLayout.setVisibility(View.INVISIBLE);
		placeLayout.setVisibility(View.INVISIBLE);
		recordLayout.setVisibility(View.VISIBLE);
		activeTab = 2;
	}

}
