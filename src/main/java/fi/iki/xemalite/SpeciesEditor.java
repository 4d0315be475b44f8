/*
 * Activity that edits one species row, with names and groups in Finnish, Swedish, English and
 * Latin plus category and abbreviation, through the species content provider. onCreate restores
 * saved state, loads the row named by the id extra, attaches one change watcher to all ten fields
 * and shows the name and group fields for the UI language. save skips writing when nothing
 * changed, otherwise requires the UI language's name and the abbreviation, then inserts or updates
 * the row with a modified flag set. Missing fields feed an error dialog that is rebuilt after
 * pause or recreation.
 */
package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import fi.iki.z7.core.SpeciesField;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;

import java.util.ArrayList;

/**
 * Edit species data.
 *
 */
public class SpeciesEditor extends FragmentActivity {

	/**
	 * Row being edited; -1 means not inserted yet, and save() replaces it with the id from the
	 * insert so later saves update.
	 */
	private long rowId;
	/**
	 * True once any of the ten fields changes; save() writes nothing while it is false, so it
	 * gates the database write.
	 */
	private boolean modified = false;
	private AlertDialog errorDialog = null;
	/**
	 * Cleared only by the dialog's dismiss listener; kept in the bundle so onResume() can rebuild
	 * the dialog after recreation.
	 */
	private boolean showingErrorDialog = false;
	/**
	 * Fields reported empty by the last validating save(), in check order; showErrorDialog() turns
	 * them into its message.
	 */
	private ArrayList<SpeciesField> missingFields = null;

	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires for text set by code too, so any setText on a watched field after onCreate,
			// such as a revert, counts as a change.
			modified = true;
		}

	};

	/**
	 * Loads the row with the given _id; the projection fixes indexes 0 to 10, which the setText
	 * calls below rely on.
	 */
	private void loadSpecies(long id) {

		String[] projection = { "_id",
				"name_fi",
				"name_sv",
				"name_en",
				"name_la",
				"group_fi",
				"group_sv",
				"group_en",
				"group_la",
				"category",
				"abbrev", };

		String selection = "_id = ?";

		String[] selectionArgs = { Long.toString(id) };

		Cursor cursor = getContentResolver().query(
				SpeciesContentProvider.speciesContentUri, projection,
				selection, selectionArgs, null);

		// With no matching row the block is skipped and the form and rowId keep their values.
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			rowId = cursor.getLong(0);

			EditText finNameField = (EditText) findViewById(R.id.editText_finName);
			EditText sweNameField = (EditText) findViewById(R.id.editText_sweName);
			EditText engNameField = (EditText) findViewById(R.id.editText_engName);
			EditText latNameField = (EditText) findViewById(R.id.editText_latName);
			EditText groupFinField = (EditText) findViewById(R.id.editText_finGroup);
			EditText groupSweField = (EditText) findViewById(R.id.editText_sweGroup);
			EditText groupEngField = (EditText) findViewById(R.id.editText_engGroup);
			EditText groupLatField = (EditText) findViewById(R.id.editText_latGroup);
			EditText categoryField = (EditText) findViewById(R.id.editText_category);
			EditText abbrevField = (EditText) findViewById(R.id.editText_abbrev);

			finNameField.setText(cursor.getString(1));
			sweNameField.setText(cursor.getString(2));
			engNameField.setText(cursor.getString(3));
			latNameField.setText(cursor.getString(4));
			groupFinField.setText(cursor.getString(5));
			groupSweField.setText(cursor.getString(6));
			groupEngField.setText(cursor.getString(7));
			groupLatField.setText(cursor.getString(8));
			categoryField.setText(cursor.getString(9));
			abbrevField.setText(cursor.getString(10));

		}

		cursor.close();
	}

	/**
	 * Makes one language's name and group fields visible; Latin, category and abbreviation fields
	 * are not touched here.
	 */
	private void showLanguageFields() {

		EditText finNameField = (EditText) findViewById(R.id.editText_finName);
		EditText sweNameField = (EditText) findViewById(R.id.editText_sweName);
		EditText engNameField = (EditText) findViewById(R.id.editText_engName);
		EditText groupFinField = (EditText) findViewById(R.id.editText_finGroup);
		EditText groupSweField = (EditText) findViewById(R.id.editText_sweGroup);
		EditText groupEngField = (EditText) findViewById(R.id.editText_engGroup);

		// The UI language is compared case-insensitively: fi and sv pick their own fields, any
		// other value shows the English ones.
		if (XemaUtils.getUiLanguage().equalsIgnoreCase("fi")) {
			finNameField.setVisibility(View.VISIBLE);
			groupFinField.setVisibility(View.VISIBLE);
		} else if (XemaUtils.getUiLanguage().equalsIgnoreCase("sv")) {
			sweNameField.setVisibility(View.VISIBLE);
			groupSweField.setVisibility(View.VISIBLE);
		} else {
			engNameField.setVisibility(View.VISIBLE);
			groupEngField.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empties all ten fields; revert() uses it when no row has been inserted.
	 */
	private void clearForm() {

		EditText finNameField = (EditText) findViewById(R.id.editText_finName);
		EditText sweNameField = (EditText) findViewById(R.id.editText_sweName);
		EditText engNameField = (EditText) findViewById(R.id.editText_engName);
		EditText latNameField = (EditText) findViewById(R.id.editText_latName);
		EditText groupFinField = (EditText) findViewById(R.id.editText_finGroup);
		EditText groupSweField = (EditText) findViewById(R.id.editText_sweGroup);
		EditText groupEngField = (EditText) findViewById(R.id.editText_engGroup);
		EditText groupLatField = (EditText) findViewById(R.id.editText_latGroup);
		EditText categoryField = (EditText) findViewById(R.id.editText_category);
		EditText abbrevField = (EditText) findViewById(R.id.editText_abbrev);

		finNameField.setText("");
		sweNameField.setText("");
		engNameField.setText("");
		latNameField.setText("");
		groupFinField.setText("");
		groupSweField.setText("");
		groupEngField.setText("");
		groupLatField.setText("");
		categoryField.setText("");
		abbrevField.setText("");
	}

	/**
	 * Returns true when there is nothing to write or the write succeeds, false after showing the
	 * error dialog.
	 */
	private boolean save() {

		// An unchanged form counts as saved, so done() simply finishes without touching the
		// provider.
		if (modified == false) {
			return true;
		}

		EditText finNameField = (EditText) findViewById(R.id.editText_finName);
		EditText sweNameField = (EditText) findViewById(R.id.editText_sweName);
		EditText engNameField = (EditText) findViewById(R.id.editText_engName);
		EditText latNameField = (EditText) findViewById(R.id.editText_latName);
		EditText groupFinField = (EditText) findViewById(R.id.editText_finGroup);
		EditText groupSweField = (EditText) findViewById(R.id.editText_sweGroup);
		EditText groupEngField = (EditText) findViewById(R.id.editText_engGroup);
		EditText groupLatField = (EditText) findViewById(R.id.editText_latGroup);
		EditText categoryField = (EditText) findViewById(R.id.editText_category);
		EditText abbrevField = (EditText) findViewById(R.id.editText_abbrev);

		boolean missingData = false;

		if (missingFields == null) {
			missingFields = new ArrayList<SpeciesField>();
		} else {
			missingFields.clear();
		}

		// Required fields follow the UI language: en checks the English name, sv the Swedish name,
		// and any other value the Finnish name; the abbreviation is required in every branch.
		if (XemaUtils.getUiLanguage().equalsIgnoreCase("en")) {
			if (engNameField.getText().toString().equals("")) {
				missingData = true;
				missingFields.add(SpeciesField.NAME);
			}

			// Both checks run, so with name and abbreviation empty missingFields is [NAME, ABBREV]
			// and the dialog lists both.
			if (abbrevField.getText().toString().equals("")) {
				missingData = true;
				missingFields.add(SpeciesField.ABBREV);
			}

		} else if (XemaUtils.getUiLanguage().equalsIgnoreCase("sv")) {
			if (sweNameField.getText().toString().equals("")) {
				missingData = true;
				missingFields.add(SpeciesField.NAME);
			}

			if (abbrevField.getText().toString().equals("")) {
				missingData = true;
				missingFields.add(SpeciesField.ABBREV);
			}

		} else {
			if (finNameField.getText().toString().equals("")) {
				missingData = true;
				missingFields.add(SpeciesField.NAME);
			}

			if (abbrevField.getText().toString().equals("")) {
				missingData = true;
				missingFields.add(SpeciesField.ABBREV);
			}

		}

		// All ten fields are written, not only the ones shown for the UI language, so values
		// loaded into the others are written back as they were.
		if (missingData == false) {

			ContentValues values = new ContentValues();

			values.put("name_fi", finNameField
					.getText().toString());
			values.put("name_sv", sweNameField
					.getText().toString());
			values.put("name_en", engNameField
					.getText().toString());
			values.put("name_la", latNameField
					.getText().toString());
			values.put("group_fi", groupFinField
					.getText().toString());
			values.put("group_sv", groupSweField
					.getText().toString());
			values.put("group_en", groupEngField
					.getText().toString());
			values.put("group_la", groupLatField
					.getText().toString());
			values.put("category", categoryField
					.getText().toString());
			values.put("abbrev", abbrevField.getText()
					.toString());
			values.put("modified", true);

			if (rowId == -1) {
				Uri uri = getContentResolver().insert(
						SpeciesContentProvider.speciesContentUri, values);
				String lastPathSegment = uri.getLastPathSegment();
				// The insert URI ends with the new _id; for .../17 rowId becomes 17 and the next
				// save updates that row.
				rowId = Long.parseLong(lastPathSegment);
			} else {
				Uri uri = Uri.parse(SpeciesContentProvider.speciesContentUri
						+ "/" + rowId);
				getContentResolver().update(uri, values, null, null);
			}

			modified = false;
			return true;

		} else {
			showErrorDialog();
			return false;
		}

	}

	/**
	 * Builds one label line per missing field after the general text and a blank line; [NAME,
	 * ABBREV] gives the text, a blank line, the name label, then the abbreviation label.
	 */
	private void showErrorDialog() {

		Log.d("SpeciesEditor", "showErrorDialog");
		String msg = getString(R.string.text_saving_missing_data) + "\n\n";

		for (SpeciesField missingField : missingFields) {

			switch (missingField) {
			

			case NAME:
				msg = msg + getString(R.string.text_name);
				msg = msg + "\n";
				break;

			case ABBREV:
				msg = msg + getString(R.string.text_abbrev);
				msg = msg + "\n";
				break;

			default:
				break;
			}
		}

		errorDialog = new AlertDialog.Builder(SpeciesEditor.this)
				.setPositiveButton(android.R.string.ok, null)
				.setMessage(msg)
				.setTitle(R.string.title_save).create();

		// Only the user's dismissal, through the listener below, clears this again.
		showingErrorDialog = true;

		errorDialog.show();

		// Added after show(); onPause() removes it before dismissing, so a lifecycle dismissal
		// leaves showingErrorDialog true.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				showingErrorDialog = false;
				Log.v("SpeciesEditor", "dialog dismissed");
			}
		});

	}

	/**
	 * Finishes only when save() returns true, so an invalid form stays open with its error dialog.
	 */
	public void done(View view) {

		if (save() == true) {
			finish();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			modified = savedInstanceState.getBoolean("mModified");
			rowId = savedInstanceState.getLong("mId");
			showingErrorDialog = savedInstanceState
					.getBoolean("mShowingErrorDialog");
			missingFields = (ArrayList<SpeciesField>) savedInstanceState
					.getSerializable("mMissingFields");
		}

		setContentView(R.layout.activity_species_editor);

		if (XemaUtils.isSdk11OrLater()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.containsKey("id")) {
				// -1 requests a new species: rowId is set to -1, and only a row matching the id
				// would replace it in loadSpecies.
				if (extras.getLong("id") == -1) {
					rowId = -1;
				}
				loadSpecies(extras.getLong("id"));
			}

		}

		EditText finNameField = (EditText) findViewById(R.id.editText_finName);
		EditText sweNameField = (EditText) findViewById(R.id.editText_sweName);
		EditText engNameField = (EditText) findViewById(R.id.editText_engName);
		EditText latNameField = (EditText) findViewById(R.id.editText_latName);
		EditText groupFinField = (EditText) findViewById(R.id.editText_finGroup);
		EditText groupSweField = (EditText) findViewById(R.id.editText_sweGroup);
		EditText groupEngField = (EditText) findViewById(R.id.editText_engGroup);
		EditText groupLatField = (EditText) findViewById(R.id.editText_latGroup);
		EditText categoryField = (EditText) findViewById(R.id.editText_category);
		EditText abbrevField = (EditText) findViewById(R.id.editText_abbrev);

		// Watchers are added after loadSpecies, so the initial fill leaves modified false and an
		// untouched form saves nothing.
		finNameField.addTextChangedListener(textWatcher);
		sweNameField.addTextChangedListener(textWatcher);
		engNameField.addTextChangedListener(textWatcher);
		latNameField.addTextChangedListener(textWatcher);
		groupFinField.addTextChangedListener(textWatcher);
		groupSweField.addTextChangedListener(textWatcher);
		groupEngField.addTextChangedListener(textWatcher);
		groupLatField.addTextChangedListener(textWatcher);
		categoryField.addTextChangedListener(textWatcher);
		abbrevField.addTextChangedListener(textWatcher);

		// Runs after setContentView and the load, once per creation, to reveal the UI language's
		// fields.
		showLanguageFields();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_species_editor, menu);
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

		// After handling save or revert, the superclass handler still runs and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog's window; onResume() shows it again, so the flag is kept set.
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.setOnDismissListener(null);
			errorDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (showingErrorDialog) {
			showErrorDialog();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean("mModified", modified);
		savedInstanceState.putLong("mId", rowId);
		savedInstanceState.putBoolean("mShowingErrorDialog", showingErrorDialog);
		// missingFields goes into the bundle as a Serializable, so onCreate can cast it back and
		// showErrorDialog can rebuild the message.
		savedInstanceState.putSerializable("mMissingFields", missingFields);

	}

	/**
	 * Reloads the stored row, or clears the form when no row exists yet; both refill fields with
	 * the watcher attached, so the form is marked modified.
	 */
	public void revert(View view) {

		if (rowId != -1) {
			loadSpecies(rowId);
		} else {
			clearForm();
		}
	}

}
