/*
 * Activity that edits one observer row through the observers content provider. onCreate restores
 * saved state, loads the row named by the id extra or prepares a new one, and attaches a change
 * watcher to both name fields. save requires a first name, clears the saver flag on rows that have
 * it when the saver box is checked, then inserts or updates the row. Missing fields feed an error
 * dialog, and its state survives pause and recreation so onResume can rebuild it.
 */
package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import fi.iki.z7.core.NameField;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;

import java.util.ArrayList;

/**
 * Edit observer data.
 *
 */
public class ObserverEditor extends FragmentActivity {

	/**
	 * Row being edited; -1 means not inserted yet, so save() inserts and stores the new id here,
	 * after which saves update.
	 */
	private long rowId;
	/**
	 * Set by the text watcher and by checked(), cleared after a successful save, and kept across
	 * recreation.
	 */
	private boolean modified = false;
	private boolean firstItem = false;
	private AlertDialog errorDialog = null;
	/**
	 * Cleared only by the dialog's dismiss listener; saved in the bundle so a recreated activity
	 * shows the dialog again from onResume().
	 */
	private boolean showingErrorDialog = false;
	/**
	 * Fields found empty by the last save(); reused and cleared on each call, and read by
	 * showErrorDialog() to build its message.
	 */
	private ArrayList<NameField> missingFields = null;

	private TextWatcher textWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit to either name field counts as a change, including text set by code after
			// the watcher is attached.
			modified = true;
		}

	};

	/**
	 * Fills the form from the row with the given _id; the projection order fixes the column
	 * indexes 0 to 5 read below.
	 */
	private void loadObserver(long id) {

		String[] projection = {
				"_id",
				"firstName",
				"lastName",
				"registered",
				"defaultName",
				"saver"
				};

		String selection = "_id = ?";

		String[] selectionArgs = { Long.toString(id) };

		Cursor cursor = getContentResolver().query(
				ObserversContentProvider.CONTENT_URI, projection, selection,
				selectionArgs, null);

		// An empty result skips the block, leaving the form and rowId unchanged.
		if (!cursor.isAfterLast()) {
			cursor.moveToFirst();
			rowId = cursor.getLong(0);

			EditText firstNameField = (EditText) findViewById(R.id.editText_firstName);
			EditText lastNameField = (EditText) findViewById(R.id.editText_lastName);
			CheckBox registeredBox = (CheckBox) findViewById(R.id.checkBox_registered);
			CheckBox defaultBox = (CheckBox) findViewById(R.id.checkBox_default);
			CheckBox saverBox = (CheckBox) findViewById(R.id.checkBox_saver);

			firstNameField.setText(cursor.getString(1));
			lastNameField.setText(cursor.getString(2));
			// The three flags are stored as integers; only the value 1 checks a box, any other
			// value unchecks it.
			if (cursor.getInt(3) == 1) {
				registeredBox.setChecked(true);
			} else {
				registeredBox.setChecked(false);
			}
			if (cursor.getInt(4) == 1) {
				defaultBox.setChecked(true);
			} else {
				defaultBox.setChecked(false);
			}
			if (cursor.getInt(5) == 1) {
				saverBox.setChecked(true);
			} else {
				saverBox.setChecked(false);
			}

		}

		cursor.close();
	}

	private void clearForm() {

		EditText firstNameField = (EditText) findViewById(R.id.editText_firstName);
		EditText lastNameField = (EditText) findViewById(R.id.editText_lastName);
		CheckBox registeredBox = (CheckBox) findViewById(R.id.checkBox_registered);
		CheckBox defaultBox = (CheckBox) findViewById(R.id.checkBox_default);
		CheckBox saverBox = (CheckBox) findViewById(R.id.checkBox_saver);

		firstNameField.setText("");
		lastNameField.setText("");
		registeredBox.setChecked(false);

		defaultBox.setChecked(false);
		saverBox.setChecked(false);

		// Mirrors the onCreate setup for the first observer, so reverting keeps it as default and
		// saver.
		if (firstItem == true) {
			defaultBox.setChecked(true);
			saverBox.setChecked(true);
		}	
	}	
		
		
	/**
	 * Returns true after writing the row, or false after showing the error dialog; only the first
	 * name is required, so an empty last name still saves.
	 */
	private boolean save() {
		
		EditText firstNameField = (EditText) findViewById(R.id.editText_firstName);
		EditText lastNameField = (EditText) findViewById(R.id.editText_lastName);
		CheckBox registeredBox = (CheckBox) findViewById(R.id.checkBox_registered);
		CheckBox defaultBox = (CheckBox) findViewById(R.id.checkBox_default);
		CheckBox saverBox = (CheckBox) findViewById(R.id.checkBox_saver);

		boolean missingData = false;

		if (missingFields == null) {
			missingFields = new ArrayList<NameField>();
		} else {
			missingFields.clear();
		}

		if (firstNameField.getText().toString().equals("")) {
			missingData = true;
			missingFields.add(NameField.FIRSTNAME);
		}

		if (missingData == false) {

			ContentValues values = new ContentValues();

			values.put("firstName", firstNameField
					.getText().toString());
			values.put("lastName", lastNameField
					.getText().toString());
			values.put("registered", registeredBox
					.isChecked());
			values.put("defaultName", defaultBox
					.isChecked());
			values.put("saver", saverBox.isChecked());
			

			// Only one observer can be the saver, so clear the flag from the others
			if (saverBox.isChecked()) {

				// Finds every row currently flagged as saver, which may include the row being
				// edited.
				String[] projection = {
						"_id",
						"saver"
						};

				String selection = "saver = 1";

				Cursor cursor = getContentResolver().query(
						ObserversContentProvider.CONTENT_URI, projection,
						selection, null, null);
				
				Log.v("observereditor", "loytyi saver: " + cursor.getCount());
				if (cursor.getCount() > 0) {
					
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						do {
							Long saverId = cursor.getLong(0);
							
							ContentValues saverValues = new ContentValues();
							saverValues.put("saver", 0);
							Uri uri = Uri.parse(ObserversContentProvider.CONTENT_URI + "/" + saverId);
							getContentResolver().update(uri, saverValues, null, null);
							
						} while (cursor.moveToNext());
					}
				}
				cursor.close();
			}

			// The clearing above runs before this write, so the edited row ends with saver set
			// even if it was among the rows just cleared.
			if (rowId == -1) {
				Uri uri = getContentResolver().insert(ObserversContentProvider.CONTENT_URI, values);
				String lastPathSegment = uri.getLastPathSegment();
				// The returned URI ends with the new _id; for .../42 rowId becomes 42, so the next
				// save updates that row.
				rowId = Long.parseLong(lastPathSegment);
			} else {
				Uri uri = Uri.parse(ObserversContentProvider.CONTENT_URI + "/" + rowId);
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
	 * Builds the message from missingFields, one label per line after the general text; with
	 * FIRSTNAME missing it is the missing-data text, a blank line, then the first-name label.
	 */
	private void showErrorDialog() {

		Log.d("ObserverEditor", "showErrorDialog");
		
		String msg = getString(R.string.text_saving_missing_data) + "\n\n";

		for (NameField missingField : missingFields) {

			switch (missingField) {

			case FIRSTNAME:
				msg = msg + getString(R.string.text_firstname);
				msg = msg + "\n";
				break;
			
			default:
				break;
			}
		}

		errorDialog = new AlertDialog.Builder(ObserverEditor.this)
				.setPositiveButton(android.R.string.ok, null)
				.setMessage(msg)
				.setTitle(R.string.title_save).create();

		showingErrorDialog = true;

		errorDialog.show();

		// Added after show(); onPause() removes it before dismissing, so only a user dismissal
		// clears showingErrorDialog.
		errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				showingErrorDialog = false;
				Log.v("ObserverEditor", "dialog dismissed");
			}
		});

	}
	
	/**
	 * Takes a View so it can act as a click handler; it only marks the form changed.
	 */
	public void checked(View view) {
		modified = true;
	}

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
			firstItem = savedInstanceState.getBoolean("mFirstItem");
			showingErrorDialog = savedInstanceState
					.getBoolean("mShowingErrorDialog");
			missingFields = (ArrayList<NameField>) savedInstanceState
					.getSerializable("mMissingFields");
		}

		setContentView(R.layout.activity_observer_editor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle extras = getIntent().getExtras();

		if (extras != null) {

			if (extras.containsKey("id")) {
				// An id of -1 requests a new observer, so rowId is set to -1 before the lookup;
				// only a matching row would replace it.
				if (extras.getLong("id") == -1) {
					rowId = -1;
				}
				loadObserver(extras.getLong("id"));
			}
			
			if(extras.containsKey("firstItem") && extras.getBoolean("firstItem") == true){
				
				CheckBox defaultBox = (CheckBox) findViewById(R.id.checkBox_default);
				CheckBox saverBox = (CheckBox) findViewById(R.id.checkBox_saver);
				
				firstItem = true;
				defaultBox.setChecked(true);
				saverBox.setChecked(true);
				// Disabled so the first observer cannot be saved without the saver flag.
				saverBox.setEnabled(false);
			}
				
		}

		EditText firstNameField = (EditText) findViewById(R.id.editText_firstName);
		EditText lastNameField = (EditText) findViewById(R.id.editText_lastName);
		
		// Watchers are attached after loading, so filling the form from the database does not set
		// modified.
		firstNameField.addTextChangedListener(textWatcher);
		lastNameField.addTextChangedListener(textWatcher);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_observer_editor, menu);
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
		savedInstanceState.putBoolean("mFirstItem", firstItem);
		savedInstanceState.putLong("mId", rowId);
		savedInstanceState.putBoolean("mShowingErrorDialog", showingErrorDialog);
		savedInstanceState.putSerializable("mMissingFields", missingFields);
	}

	/**
	 * Discards edits by reloading the stored row, or by clearing the form when nothing has been
	 * inserted yet.
	 */
	public void revert(View view) {

		if (rowId != -1) {
			loadObserver(rowId);
		} else {
			clearForm();
		}
	}

}
