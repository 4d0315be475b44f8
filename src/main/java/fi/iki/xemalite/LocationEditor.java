package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import fi.iki.z7.core.CoordinateConverter2;
import fi.iki.z7.core.LocationKind;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;

import java.util.ArrayList;

/**
 * Edit location data. Opened with "id" from the location list (-1 for a new location), or with
 * "wgsCoords" ("lat:lon") for a new location at a point picked on the map. A successful save
 * returns RESULT_OK with the location's _id as "selectedId".
 */
public class LocationEditor extends FragmentActivity {

	/**
	 * -1 marks a location that is not yet stored. The first save inserts a row and keeps the id
	 * from the returned URI.
	 */
	private long rowId = -1;
	private AlertDialog errorDialog = null;
	private boolean showingErrorDialog = false;
	private ArrayList<LocationKind> missingFields = null;

	/**
	 * The localized value, or the _fi one when it is null or empty.
	 */
	private static String localized(Cursor cursor, int index, int fiIndex) {
		String value = cursor.getString(index);
		if (value == null || value.length() < 1) {
			value = cursor.getString(fiIndex);
		}
		return value;
	}

	/**
	 * The coordinate cut to one decimal, as the imports store coordinate_filter: "60.1697" gives
	 * "60.1", "60" gives "60.0".
	 */
	private static String oneDecimal(String coord) {
		String[] parts = coord.split("\\.", -1);
		return parts[0] + "." + (parts.length > 1 ? parts[1].substring(0, 1) : "0");
	}

	/**
	 * Fills the form from the row with this _id. The getString indexes follow the projection
	 * order.
	 */
	private void loadLocation(long id) {

		String[] projection = { "_id",
				LocationsSchema.placePrefix,
				LocationsSchema.townPrefix,
				LocationsSchema.countryPrefix,
				"place_fi",
				"town_fi",
				"country_fi",
				"coordinate_wgs_lat",
				"coordinate_ykj_lon" };

		String selection = "_id = ?";

		String[] selectionArgs = { Long.toString(id) };

		Cursor cursor = getContentResolver().query(
				LocationsContentProvider.contentUri, projection, selection,
				selectionArgs, null);

		// An empty result leaves the form and rowId untouched.
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			rowId = cursor.getLong(0);

			((EditText) findViewById(R.id.editText_place)).setText(localized(cursor, 1, 4));
			((EditText) findViewById(R.id.editText_town)).setText(localized(cursor, 2, 5));
			((EditText) findViewById(R.id.editText_country)).setText(localized(cursor, 3, 6));

			String wgs = "";
			if (cursor.getString(7) != null && cursor.getString(8) != null) {
				wgs = cursor.getString(7) + ":" + cursor.getString(8);
			}
			((EditText) findViewById(R.id.editText_wgs)).setText(wgs);
		}

		cursor.close();
	}

	/**
	 * Used for a location that is not yet stored: empty names, the default country and the
	 * coordinates the editor was opened with.
	 */
	private void clearForm() {

		String wgs = getIntent().getStringExtra("wgsCoords");

		((EditText) findViewById(R.id.editText_place)).setText("");
		((EditText) findViewById(R.id.editText_town)).setText("");
		((EditText) findViewById(R.id.editText_country)).setText(getSharedPreferences(
				"appSettings", Context.MODE_PRIVATE).getString("defaultCountry",
				(XemaUtils.getUiLanguage().equalsIgnoreCase("fi") ? "Suomi" : "Finland")));
		((EditText) findViewById(R.id.editText_wgs)).setText(wgs == null ? "" : wgs);
	}

	/**
	 * Only the place is required. The names go to the UI-language columns; the latitude goes to
	 * coordinate_wgs_lat and the longitude to coordinate_ykj_lon, as everywhere in the app. Every
	 * write sets modified. It returns false and shows the dialog when data is missing.
	 */
	private boolean save() {

		EditText placeField = (EditText) findViewById(R.id.editText_place);
		EditText townField = (EditText) findViewById(R.id.editText_town);
		EditText countryField = (EditText) findViewById(R.id.editText_country);
		EditText wgsField = (EditText) findViewById(R.id.editText_wgs);

		if (missingFields == null) {
			missingFields = new ArrayList<LocationKind>();
		} else {
			missingFields.clear();
		}

		if (placeField.getText().toString().equals("")) {
			missingFields.add(LocationKind.PLACE);
			showErrorDialog();
			return false;
		}

		ContentValues values = new ContentValues();

		values.put(LocationsSchema.placePrefix, placeField.getText().toString());
		values.put(LocationsSchema.townPrefix, townField.getText().toString());
		values.put(LocationsSchema.countryPrefix, countryField.getText().toString());

		// Without a "lat:lon" value the coordinates are cleared.
		String wgs = wgsField.getText().toString();
		String lat = null;
		String lon = null;
		String ykj = null;
		String coordinateFilter = "";
		if (wgs.length() > 2 && wgs.contains(":")) {
			String[] latlon = wgs.split(":", -1);
			lat = latlon[0];
			lon = latlon[1];
			ykj = new CoordinateConverter2().wgsToYkj(wgs);
			coordinateFilter = oneDecimal(lat) + ":" + oneDecimal(lon);
		}
		values.put("coordinate_wgs_lat", lat);
		values.put("coordinate_ykj_lon", lon);
		values.put("coordinate_ykj", ykj);
		values.put("coordinate_filter", coordinateFilter);
		values.put("modified", true);

		if (rowId == -1) {
			Uri uri = getContentResolver().insert(LocationsContentProvider.contentUri, values);
			rowId = Long.parseLong(uri.getLastPathSegment());
		} else {
			Uri uri = Uri.parse(LocationsContentProvider.contentUri + "/" + rowId);
			getContentResolver().update(uri, values, null, null);
		}

		return true;
	}

	private void showErrorDialog() {

		Log.d("LocationEditor", "showErrorDialog");
		String msg = getString(R.string.text_saving_missing_data) + "\n\n";

		for (LocationKind missingField : missingFields) {

			switch (missingField) {

			case PLACE:
				msg = msg + getString(R.string.text_location);
				msg = msg + "\n";
				break;

			default:
				break;
			}
		}

		errorDialog = new AlertDialog.Builder(LocationEditor.this)
				.setPositiveButton(android.R.string.ok, null)
				.setMessage(msg)
				.setTitle(R.string.title_save).create();

		showingErrorDialog = true;

		errorDialog.show();

		// Clears the flag so onResume() does not bring a closed dialog back.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				showingErrorDialog = false;
				Log.v("LocationEditor", "dialog dismissed");
			}
		});

	}

	/**
	 * Finishes with the saved location's _id only after a successful save. On failure the
	 * activity stays open with the error dialog.
	 */
	public void done(View view) {

		if (save() == true) {
			Intent result = new Intent();
			result.putExtra("selectedId", rowId);
			setResult(RESULT_OK, result);
			finish();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_location_editor);

		if (XemaUtils.isSdk11OrLater()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		if (savedInstanceState != null) {
			// The fields keep their own text over recreation.
			rowId = savedInstanceState.getLong("mId");
			showingErrorDialog = savedInstanceState
					.getBoolean("mShowingErrorDialog");
			missingFields = (ArrayList<LocationKind>) savedInstanceState
					.getSerializable("mMissingFields");
		} else {
			rowId = getIntent().getLongExtra("id", -1);
			if (rowId != -1) {
				loadLocation(rowId);
			} else {
				clearForm();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_location_editor, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (XemaUtils.isSdk11OrLater()) {
			if (item.getItemId() == android.R.id.home) {
				finish();
				return true;
			}
		}

		switch (item.getItemId()) {

		case R.id.menu_save:
			done(null);
			break;

		case R.id.menu_revert:
			revert(null);
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the dialog again with the missingFields restored in onCreate().
		if (showingErrorDialog) {
			showErrorDialog();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putLong("mId", rowId);
		savedInstanceState.putBoolean("mShowingErrorDialog", showingErrorDialog);
		savedInstanceState.putSerializable("mMissingFields", missingFields);
	}

	/**
	 * Reloads the stored row, or resets the form for a location not yet saved.
	 */
	public void revert(View view) {

		if (rowId != -1) {
			loadLocation(rowId);
		} else {
			clearForm();
		}
	}

}
