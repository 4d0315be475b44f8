/*
 * This activity lists stored records as a three-level drill-down: dates first, then the places on
 * one date, then the species and summed individual counts at one place. Every level loads through
 * loader id 0, and buildListCursorLoader rebuilds the query from listLevel, date, placeId and the
 * filter field's text. On a fresh start it queues eight list updates and runs them one at a time,
 * starting the next from onRecordChanged as each one reports. Menu actions start a record import,
 * a delimited export reached through a chain of option dialogs, or an upload of unexported records
 * to Tiira. Dialog visibility lives in the showing* flags and dialogType, which onPause, onResume
 * and onSaveInstanceState/onCreate use to rebuild open dialogs.
 */
package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fi.iki.z7.core.DialogListener;
import fi.iki.z7.core.ImportResult;
import fi.iki.z7.core.RecordListener;
import fi.iki.z7.core.DialogId;
import fi.iki.z7.core.RecordHolder;
import fi.iki.z7.core.ListType;
import fi.iki.z7.core.MapListener;
import fi.iki.z7.core.DataUpdater;
import fi.iki.z7.core.DataExporter;
import fi.iki.z7.core.DataImporter;
import fi.iki.z7.core.TiiraExporter;
import fi.iki.z7.core.ExportOption;
import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.tiira.TiiraService;
import fi.iki.z7.tiira.UploadListener;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.database.SpeciesSchema;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main activity of the application. This activity contains the main listview of the records (import, export, edit),
 * which also offers menu items like Add new record, Export and Settings.
 */

public class RecordsActivity extends FragmentActivity implements DialogInterface.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        DialogListener,
        UploadListener,
        MapListener,
        RecordListener,
        SimpleDialogFragment.DialogResultListener {

	/**
	 * Set by the export-select dialog; true exports with prepareRecordExport, false with
	 * prepareFilteredRecordExport when the delimiter is finally chosen.
	 */
	private boolean exportAll = false;
	/**
	 * Set by the country dialog; true when the user picked all countries rather than the default
	 * country read from settings.
	 */
	private boolean exportAllCountries = false;
	/**
	 * Current drill-down depth: 1 lists dates, 2 lists places for date, 3 lists species for date
	 * and placeId. buildListCursorLoader returns null for anything outside 1..3.
	 */
	private int listLevel = 1;
	/**
	 * The date_start text of the tapped level-1 row; bound as the first selection argument at
	 * levels 2 and 3 and used to narrow exports. Cleared when returning to level 1.
	 */
	private String date = null;
	/**
	 * The location id text of the tapped level-2 row, compared with location_id at level 3 and
	 * passed to exports; cleared when leaving level 3.
	 */
	private String placeId = null;
	/**
	 * Latest text typed in the filter field; buildListCursorLoader wraps it in % wildcards for
	 * LIKE, and an empty or null value means no filtering.
	 */
	private String filter = null;
	/**
	 * Total number of tasks in the current run: 8 for the startup updates, 1 for an import or
	 * export. onRecordChanged compares it with currentTask to detect the last task.
	 */
	private int taskCount = 0;
	/**
	 * Starts at 1 for each run and is post-incremented in onRecordChanged, so it equals taskCount
	 * when the final callback arrives.
	 */
	private int currentTask = 0;
    /**
     * Set when the device check fails; onDestroy then ends the whole process.
     */
    private boolean killOnExit = false;
    private boolean showingSummary = false;
    private AlertDialog exportDialog;
    private AlertDialog summaryDialog = null;
    private ProgressDialogFragment progressDialog;
    private ArrayList<ImportResult> importResults = null;
    /**
     * Identifies the dialog whose buttons onClick is handling and the dialog onResume rebuilds for
     * the select and common flags. Several dialogs share it, so only the most recently shown one
     * is remembered.
     */
    private DialogId dialogType = null;
    private boolean showingSelectDialog = false;
    private boolean showingAbout = false;
    private boolean showingWelcome = false;
    private boolean showingTiiraClosed = false;
    private AlertDialog aboutDialog = null;
    private AlertDialog welcomeDialog = null;
    private AlertDialog tiiraClosedDialog = null;
    private ListView listView;
    private android.support.v4.widget.SimpleCursorAdapter adapter;
    /**
     * Queue of list types still to update; startNextImport removes from the front and starts one
     * at a time.
     */
    private ArrayList<ListType> pendingImports = null; 
    /**
     * True during the startup update run; while set, onRecordChanged skips the import summary when
     * the run completes.
     */
    private boolean initialImports = false;
    private boolean showingExportError = false;
    private AlertDialog exportErrorDialog = null;
    /**
     * Result code and optional message text read by showExportErrorDialog to pick the error
     * message.
     */
    private SubmitResult failCode = null;
    /**
     * Repeating timer started in onAdLoaded; its first tick cancels it and hides the banner.
     */
    private Timer adTimer = null;
    private String errorText = null;
    private AlertDialog commonDialog = null;
    private boolean showingCommonDialog = false;
    /**
     * Set once the banner has been hidden, so a recreated activity does not load the ad again.
     */
    private boolean adShown = false;

    // IMEI or serial numbers of the devices that can use the application. Null lets any device use it.
    private static final String allowedImeis[] = null;
    
	/**
	 * A watcher used to implement live-filtering
	 */
	
	private TextWatcher filterWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text is stored in the field rather than in the loader bundle, because
			// buildListCursorLoader reads only this field.
			filter = s.toString();
			// The empty-list text depends on the filter: with filter text it reports that no
			// record matched, and without it it shows a hint that differs between SDK versions
			// below 11 and 11 or later.
			if(filter.length() > 0) {
				((TextView)findViewById(R.id.empty)).setText(R.string.text_no_records_found);
			} else {
				if(!XemaUtils.isSdk11OrLater()) {
					((TextView)findViewById(R.id.empty)).setText(R.string.text_no_records_menu);
				} else {
					((TextView)findViewById(R.id.empty)).setText(R.string.text_no_records_action);
				}
			}
			// Restarting loader 0 drops the old query, so onCreateLoader builds a new one at the
			// current level with the new filter text.
			getSupportLoaderManager().restartLoader(0, null, RecordsActivity.this);
		}
	};
	
	/**
	 * Method to delete a single record from the database by given id
	 * @param recordId of the record that needs to be deleted
	 */
	
	private void deleteRecord(long recordId) {
		
		// The upload flag is read before anything is deleted, because the record row is gone
		// afterwards and the flag could no longer be queried.
		boolean exportedToTiira = false;

		// check if exported to Tiira, if yes, show dialog

		String projection[] = {BaseColumns._ID, "exported_to_tiira" };
		String cmp[] = {Long.toString(recordId)};

		// On a freshly returned cursor isAfterLast is true only when there are no rows, so the
		// flag is read only when the record was found.
		Cursor cur = getContentResolver().query(RecordContentProvider.recordsUri, projection, BaseColumns._ID + " = ?", cmp, null);
		if(!cur.isAfterLast()) {
			cur.moveToFirst();
			// Any stored value of 1 or more counts as uploaded; 0 or a negative value counts as
			// not uploaded.
			exportedToTiira = !(cur.getInt(cur.getColumnIndex("exported_to_tiira")) < 1);
		}
		cur.close();
		
		//first delete the record itself from records list
		int amount = getContentResolver().delete(RecordContentProvider.recordsUri, BaseColumns._ID + " = ?", cmp);
		Log.v("RecordsActivity", "poistettiin recordeja: " + amount);

		//then delete the single records as well
		String projection2[] = {BaseColumns._ID, "record_id" };
		String cmp2[] = {Long.toString(recordId)};
		
		// The record's rows are fetched first because each row id is needed to remove the status
		// link rows before the rows themselves are deleted.
		Cursor cur2 = getContentResolver().query(RecordContentProvider.recordRowsUri, projection2, "record_id = ?", cmp2, null);
		Log.v("RecordsActivity", "riveja loyty: " + cur2.getCount());
		if(!cur2.isAfterLast()) {
			cur2.moveToFirst();
			do {
				// Column 0 is _ID according to projection2.
				long id = cur2.getLong(0);
				String cmpX[] = {Long.toString(id)};
				// Each row id is matched against the record_id column of the status link table.
				amount = getContentResolver().delete(RecordContentProvider.status2RecordRowUri, "record_id = ?", cmpX);
				Log.v("RecordsActivity", "poistettiin status2roweja: " + amount);
			} while (cur2.moveToNext());
		} 
		cur2.close();
		
		// Only after their status links are gone are the record's rows removed; cmp2 holds the
		// same id as cmp.
		amount = getContentResolver().delete(RecordContentProvider.recordRowsUri, "record_id = ?", cmp2);
		Log.v("RecordsActivity", "poistettiin recordroweja: " + amount);
		
		//delete the observer2record row, too
		amount = getContentResolver().delete(RecordContentProvider.observer2RecordUri, "record_id = ?", cmp2);
		Log.v("RecordsActivity", "poistettiin observer2recordeja: " + amount);

		// The notice about deleting an uploaded record appears only while firstTiiraDelete is
		// still true, and showCommonDialog sets it to false, so it is shown once.
		if(exportedToTiira) {
			SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
			if (settings.getBoolean("firstTiiraDelete", true)) {
				showCommonDialog(DialogId.DIALOG_TIIRA_DELETE);
			}
		}
	}

	/**
	 * Show common informational dialog that this application uses
	 * @param dialogId of the dialog that shall be shown
	 */

	private void showCommonDialog(DialogId dialogId) {
		// Settings are opened up front because the delete notice branch writes to them.
		SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        String xemaDialogMessage = "";

        // Set so onClick and onResume know which dialog is open; the dismiss listener resets it to
        // null.
        dialogType = dialogId;
		
		// Only DIALOG_TIIRA_DELETE gets message text; any other id produces a dialog with an empty
		// message.
		switch(dialogId) {
		
			case DIALOG_TIIRA_DELETE:
                xemaDialogMessage = getString(R.string.text_tiira_delete);

                SharedPreferences.Editor editor = settings.edit();
                // Writing false here is what makes deleteRecord skip this notice on later
                // deletions; commit writes synchronously.
                editor.putBoolean("firstTiiraDelete", false);
                editor.commit();
				break;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, this)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(xemaDialogMessage)
		.setTitle(R.string.app_name);
		
		commonDialog = builder.create();
		
		// The flag is raised before showing, so onPause can tell the dialog is open and onResume
		// can rebuild it.
		showingCommonDialog = true;
		
		commonDialog.show();

		// The listener is attached after show(); on dismiss it clears both the flag and
		// dialogType.
		commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.v("RecordsActivity", "Common dialog dismiss");
				showingCommonDialog = false;
				dialogType = null;
			}
		});
	}
	
	/**
	 * Build a cursor loader for the given list level using the text of the filter field.
	 * 
	 * @param level list level that needs to be built
	 * @param filter not used, the filter field text is used instead
	 * @return the cursor loader to be used
	 */
	@SuppressLint("NewApi")
    private CursorLoader buildListCursorLoader(int level, Bundle filter) {
		
		Log.v("RecordsActivity", "loadListLevel, listlevel:" + listLevel + this.date);
		
		// The level always comes from listLevel through onCreateLoader; any value outside 1..3
		// yields no loader.
		if(level < 1 || level > 3) {
			return null;
		}
		
		// For example, typing "gull" gives "%gull%", which LIKE matches anywhere inside a column
		// value. A null or empty filter leaves this null and selects the unfiltered queries.
		String wildcardFilter = null;
		if(this.filter != null && this.filter.length() > 0) {
			wildcardFilter = "%" + this.filter + "%";
		}
		
		Log.v("RecordsActivity", "loadListLevel, listlevel:" +
				listLevel + ", constraint: " + wildcardFilter);
		
		CursorLoader loader = null;

		
		switch(level) {
			// the first list, the dates

			case 1:
				// Level 1 rows are aggregates: COUNT gives the number of records, and GROUP_CONCAT
				// joins species names with ", ", which SUBSTR cuts to the first 100 characters.
				if(wildcardFilter != null) {
					String []projectionConstraints = {
							"records._id",
							"date_start",
							"COUNT(records._id) AS RECORDCOUNT",
							"SUBSTR(GROUP_CONCAT(species." + SpeciesSchema.namePrefix + ", \", \"),1,100) AS SPECIESLIST"
					};
					
					// The same wildcard is bound to all seven placeholders, so a row matches when
					// the date, species name, either abbreviation, place, town or upload id
					// contains the text. Results are sorted newest date first.
					loader = new CursorLoader(this, RecordContentProvider.recordsDatesUri, 
							projectionConstraints, 
							"date_start like ?" + 
									" OR " + SpeciesSchema.namePrefix + " like ?" +
									" OR abbrev like ?" +
									" OR old_abbrev like ?" +
									" OR " + LocationsSchema.placePrefix + " like ?" + 
									" OR " + LocationsSchema.townPrefix + " like ?" +
									" OR tiira_uploadid like ?",
									new String[] { wildcardFilter, wildcardFilter, wildcardFilter, wildcardFilter,
														wildcardFilter, wildcardFilter, wildcardFilter }, "date_start DESC");
					
				} else {
					
					String []projectionNoConstraints = {
							"records._id",
							"date_start",
							"COUNT(records._id) AS RECORDCOUNT",
							"SUBSTR(GROUP_CONCAT(species." + SpeciesSchema.namePrefix + ", \", \"),1,100) AS SPECIESLIST"
					};

					loader = new CursorLoader(this, RecordContentProvider.recordsDatesUri, 
							projectionNoConstraints, 
							null, null, "date_start DESC");

				}
				
				// Level 1 has nothing above it, so the action-bar up arrow is hidden on SDK 11 or
				// later.
				if(XemaUtils.isSdk11OrLater()) {
					getActionBar().setDisplayHomeAsUpEnabled(false);
				}
				
				break;
			
			// second listview that shows the locations for the given date

			case 2:
				
				// The filter alternatives are parenthesised so the date condition applies to every
				// OR branch, not only to the first.
				if(wildcardFilter != null) {
					String []projectionConstraints = {
							"records._id", 
							"locations." + LocationsSchema.townPrefix,
							"COUNT(records._id) AS RECORDCOUNT",
							"locations.town_fi",
							"locations." + LocationsSchema.placePrefix,
							"locations.place_fi",
							"date_start",
							"SUBSTR(GROUP_CONCAT(species." + SpeciesSchema.namePrefix + ", \", \"),1,100) AS SPECIESLIST",
							"location_id"
					};
					// The argument order must match the placeholder order: the chosen date first,
					// then the same wildcard for each of the six LIKE tests.
					String []args = {	this.date, wildcardFilter, wildcardFilter, wildcardFilter,
							wildcardFilter, wildcardFilter, wildcardFilter };
					
					loader = new CursorLoader(this, RecordContentProvider.recordsPlacesUri, 
							projectionConstraints, 
							"date_start = ?" +
									" AND (" + SpeciesSchema.namePrefix + " like ?" +
									" OR abbrev like ?" +
									" OR old_abbrev like ?" +
									" OR " + LocationsSchema.placePrefix + " like ?" + 
									" OR " + LocationsSchema.townPrefix + " like ?" +
									" OR tiira_uploadid like ?" + ")",
									args, "date_start DESC");

				} else {
					
					String []projectionNoConstraints = {
							"records._id", 
							"locations." + LocationsSchema.townPrefix,
							"COUNT(records._id) AS RECORDCOUNT",
							"locations.town_fi",
							"locations." + LocationsSchema.placePrefix,
							"locations.place_fi",
							"date_start",
							"SUBSTR(GROUP_CONCAT(species." + SpeciesSchema.namePrefix + ", \", \"),1,100) AS SPECIESLIST",
							"location_id"
					};
					String []args = {	this.date };
					loader = new CursorLoader(this, RecordContentProvider.recordsPlacesUri, 
							projectionNoConstraints, 
							"date_start = ?",
							args, "date_start DESC");
				}
			
				// The up arrow is shown below level 1; tapping it reaches the android.R.id.home
				// branch of onOptionsItemSelected, which jumps back to level 1.
				if(XemaUtils.isSdk11OrLater()) {
					if(this.listLevel > 1) {
						getActionBar().setDisplayHomeAsUpEnabled(true);
					} else {
						getActionBar().setDisplayHomeAsUpEnabled(false);
					}
				}
				
				break;
				
			// the lowest level listview that shows the species and the counts for the date/location
				
			case 3:
				
				// Level 3 sums recordrows.individuals per row, and its filter tests species name,
				// both abbreviations and upload id but not place or town, because the place is
				// already fixed.
				if(wildcardFilter != null) {
					String []projectionConstraints = {
							"records._id", 
							"species." + SpeciesSchema.namePrefix,
							"SUM(recordrows.individuals) AS RECORDCOUNT",
							"species.name_fi",
							"date_start",
							"location_id",
							"species_id",
							"records.exported_to_tiira"
					};
					// Order: date, placeId, then one wildcard for each of the four LIKE tests.
					String[] placeArguments = {this.date, this.placeId, wildcardFilter, wildcardFilter, wildcardFilter,
												wildcardFilter };
					
					loader = new CursorLoader(this, RecordContentProvider.recordsSpeciesUri, 
							projectionConstraints, 
							"date_start = ?" +
									" AND location_id = ?" +
									" AND (" + SpeciesSchema.namePrefix + " like ?" +
									" OR abbrev like ?" +
									" OR old_abbrev like ?" + 
									" OR tiira_uploadid like ?" + ")",
									placeArguments,
									"date_start DESC");
					
				} else {
					
					String []projectionNoConstraints = {
							"records._id", 
							"species." + SpeciesSchema.namePrefix,
							"SUM(recordrows.individuals) AS RECORDCOUNT",
							"species.name_fi",
							"date_start",
							"location_id",
							"species_id",
							"records.exported_to_tiira"
					};
					// Without a filter, only the chosen date and place narrow the species list.
					loader = new CursorLoader(this, RecordContentProvider.recordsSpeciesUri, 
							projectionNoConstraints, 
							"date_start = ?" +
									" AND location_id = ?",
									new String[] {this.date, this.placeId},
									"date_start DESC");
				}
			
				if(XemaUtils.isSdk11OrLater()) {
					if(this.listLevel > 1) {
						getActionBar().setDisplayHomeAsUpEnabled(true);
					} else {
						getActionBar().setDisplayHomeAsUpEnabled(false);
					}
				}
				
				break;
			default:
				break;
		}
		// Within the checked range of levels every branch assigns a loader.
		return loader;
	}

	/**
	 * Shows the progress dialog used by the update, import and export tasks.
	 */
	
	private void showProgressDialog(DialogId dialogId) {
		
		// A new fragment is created on every call and replaces the field; the fragment tag is the
		// dialog id's name.
		FragmentManager fm = getSupportFragmentManager();
		
		progressDialog = new ProgressDialogFragment(dialogId);
		progressDialog.show(fm, dialogId.toString());
		// Not cancelable, so the user cannot close it while tasks run; onRecordChanged or onReset
		// dismisses it.
		progressDialog.setCancelable(false);
		
		// The counters are whatever the fields hold at call time; callers that change taskCount
		// afterwards update the dialog later or through callbacks.
		progressDialog.setTotal(this.taskCount);
		progressDialog.setProgress(this.currentTask);
	}
	
	/**
	 * Export related dialogs are created here.
	 * @param dialogId of the dialog to show
	 */
	
	private void showExportDialog(DialogId dialogId) {
		
		// Recorded so onClick can map the buttons; for example, on DIALOG_EXPORTSELECT the
		// positive button becomes EXPORTALL.
		dialogType = dialogId;
		
		AlertDialog.Builder mXemaExport = new AlertDialog.Builder(this);
		
		// onClick has no branch for DIALOG_ONLY_IN_FULL, so pressing OK here only dismisses the
		// dialog.
		if(dialogId == DialogId.DIALOG_ONLY_IN_FULL) {
			
			mXemaExport.setPositiveButton(android.R.string.ok, this)
			.setMessage(getString(R.string.text_notavailable))
			.setTitle(R.string.title_notavailable);
			
		} else if (dialogId == DialogId.DIALOG_TIIRAEXPORT) {

			// On OK, onClick checks the stored credentials before starting the upload; Cancel only
			// dismisses.
			mXemaExport.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setMessage(getString(R.string.text_export_to_tiira))
			.setTitle(R.string.title_export_tiira);


		} else if (dialogId == DialogId.DIALOG_TIIRAEXPORTDATE) {
			mXemaExport.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setMessage(getString(R.string.text_export_to_tiira_withdate, date))
			.setTitle(R.string.title_export_tiira);


		} else if (dialogId == DialogId.DIALOG_TIIRAEXPORTPLACE) {
			
			// The place name is looked up so the message can name the place rather than show its
			// id; it stays null when no location has that id.
			String placeName = null;

			// find out the exact description for this place

			String projection[] = { LocationsSchema.placePrefix };
			String cmp[] = {placeId};

			Cursor cur = getContentResolver().query(LocationsContentProvider.contentUri, projection, BaseColumns._ID + " = ?", cmp, null);
			if(!cur.isAfterLast()) {
				cur.moveToFirst();
				placeName = cur.getString(0);
			}
			cur.close();


			mXemaExport.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this)
			.setMessage(getString(R.string.text_export_to_tiira_withplace, date, placeName))
			.setTitle(R.string.title_export_tiira);


		} else if (dialogId == DialogId.DIALOG_EXPORTSELECT) {
			
			// Positive means all records and neutral means only new ones; onClick translates them
			// into EXPORTALL and EXPORTNEW.
			mXemaExport.setPositiveButton(R.string.button_all, this)
			.setNeutralButton(R.string.button_onlynew, this)
			.setMessage(R.string.text_exportall)
			.setTitle(R.string.title_export);
			
		} else if (dialogId == DialogId.DIALOG_EXPORTSELECTDATE) {
			
			mXemaExport.setPositiveButton(R.string.button_all, this)
			.setNeutralButton(R.string.button_onlynew, this)
			.setMessage(getString(R.string.text_exportall_withdate, date))
			.setTitle(R.string.title_export);
			
		} else if (dialogId == DialogId.DIALOG_EXPORTSELECTPLACE) {
			
			// find out the exact description for this place
			
			String placeName = null;
			
			String projection[] = { LocationsSchema.placePrefix };
			String cmp[] = {placeId};

			Cursor cur = getContentResolver().query(LocationsContentProvider.contentUri, projection, BaseColumns._ID + " = ?", cmp, null);
			if(!cur.isAfterLast()) {
				cur.moveToFirst();
				placeName = cur.getString(0);
			}
			cur.close();
			
			mXemaExport.setPositiveButton(R.string.button_all, this)
			.setNeutralButton(R.string.button_onlynew, this)
			.setMessage(getString(R.string.text_exportall_withplace, date, placeName))
			.setTitle(R.string.title_export);

		} else if (dialogId == DialogId.DIALOG_EXPORTDELIMITER) {
			
			// Positive selects ";" and neutral selects "#" as the field delimiter for the export.
			mXemaExport.setPositiveButton(R.string.button_semicolon, this)
			.setNeutralButton(R.string.button_hash, this)
			.setMessage(R.string.text_exportdelim)
			.setTitle(R.string.title_export);
			
		} else if (dialogId == DialogId.DIALOG_EXPORTCOUNTRY) {
			
			// The message names the stored default country; when none is stored, the fallback name
			// follows the UI language.
			mXemaExport.setPositiveButton(R.string.button_all, this)
			.setNeutralButton(R.string.button_country, this)
			.setMessage(getString(R.string.text_exportcountry, 
					getBaseContext()
					.getSharedPreferences("appSettings", Context.MODE_PRIVATE)
					.getString("defaultCountry", 
							(XemaUtils.getUiLanguage().equalsIgnoreCase("fi")) ? "Suomi" : "Finland")))
							.setTitle(R.string.title_export);
		}
		
		// Every button except those of DIALOG_ONLY_IN_FULL and the cancel buttons leads into
		// onDialogResult through onClick.
		exportDialog = mXemaExport.create();
		
		// Raised so onPause and onResume can rebuild the dialog from dialogType; the dismiss
		// listener clears it.
		showingSelectDialog = true;
		
		
		exportDialog.show();
		
		exportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingSelectDialog = false;
				Log.v("RecordsActivity", "about dismissed");
			}
		});
	}
	
	/**
	 * Start the next update task from the queue.
	 */

	private void startNextImport() {
		Log.v("RecordsActivity", "nextInitialImportTask");
		
		// Only the head of the queue is started; the next one is started by onRecordChanged when
		// this one reports, so the updates run one after another. A null or empty queue does
		// nothing.
		if(pendingImports != null && pendingImports.size() > 0) {
			 DataUpdater updater = new DataUpdater(this);
			 ListType type = pendingImports.get(0);
			 pendingImports.remove(0);
			 updater.checkUpdate(type);
		}
	}
	
	@SuppressLint("NewApi")
    private boolean checkImei() {
		// Returns true at the first entry equal to the IMEI, the serial or the Android id string,
		// in that order, ignoring case.
		class ImeiChecker {
			public boolean matches(String imei, String serial, String android_id) {
				for(int i = 0; i < allowedImeis.length; i++) {
					Log.v("RecordsActivity", "Wanted IMEI " + allowedImeis[i]);
					// IMEI and serial are null-checked because either may be unavailable on a
					// device.
					if(imei != null && imei.equalsIgnoreCase(allowedImeis[i])) {
						Log.v("RecordsActivity", "IMEI Matches, go on");
						return true;
					} else if(serial != null && serial.equalsIgnoreCase(allowedImeis[i])) {
						Log.v("RecordsActivity", "SERIAL Matches, go on");
						return true;
					} else if(android_id.equalsIgnoreCase(allowedImeis[i])) {
						Log.v("RecordsActivity", "Android ID Matches, go on");
						return true;
					}
				}
				return false;
			}
		}
		
		ImeiChecker imeiCheck = new ImeiChecker();
		
		if(allowedImeis != null) { // null means anyone can use the application

			// Placeholder values stay in place when no telephony service or serial is available,
			// and they match no real entry.
			String imei = "NOIMEI";
			String serial = "NOSERIAL";

			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			if(telephonyManager != null) {
				// getDeviceId may return null, which matches() tolerates.
				imei = telephonyManager.getDeviceId();
			}
			Log.v("RecordsActivity", "Real IMEI " + imei);

			boolean useSerial = false;
			// Build.SERIAL is read only on GINGERBREAD (SDK 9) or later.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				useSerial = true;
			}

			if(useSerial) {
				serial = android.os.Build.SERIAL;
			}
			
			String androidId = android.provider.Settings.Secure.ANDROID_ID;

			// On a mismatch a dialog is shown with the device ids in its fragment tag, and
			// killOnExit is set. Returning false makes onCreate skip the layout and list setup.
			if(!imeiCheck.matches(imei, serial, androidId)) {
				Log.v("RecordsActivity", "IMEI/SERIAL MISMATCH, exit");
				FragmentManager fm = getSupportFragmentManager();
				SimpleDialogFragment mXemaImei = new SimpleDialogFragment(DialogId.DIALOG_IMEICHECK);
				mXemaImei.show(fm, "IMEI: " + imei + "\nSN: " + serial + "\nAndroid_ID: " + androidId);
				killOnExit = true;
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Check if we can write in files.
	 * @return if we can write anything in files
	 */
	
	private boolean isSdCardMounted () {
		
		boolean writeable = false;
		String state = Environment.getExternalStorageState();
		
		// Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			writeable = true;
		}
		return writeable;
	}
	
	/**
	 * Create the export folders.
	 */
	
	private void createExportFolders() {
		
		// no sd cards, no exports
		
		if (isSdCardMounted() == false) {
			return;
		}
		
		// Folders go under the app-specific external files directory.
		File parentFolder = getExternalFilesDir(null);

		File exportedFolder = new File(parentFolder,"exported");
		// mkdir returns false when the folder already exists; the result is ignored, so calling
		// this at every start is harmless.
		exportedFolder.mkdir();
		
		File importedFolder = new File(parentFolder,"imported");
		importedFolder.mkdir();
		
		File importFolder = new File(parentFolder,"import");
		importFolder.mkdir();
	}

	/**
	 * Open a new record dialog.
	 */
	
	private void openNewRecord() {
		Intent intent = new Intent(this, NewRecordActivity.class);
		startActivity(intent);		
	}
	
	/**
	 * Init the list view and its filter.
	 */
	
	private void setupListView() {
		String[] from = new String[] { BaseColumns._ID };
		int[] to = new int[] { 
				R.id.toptext,  // kerrostason mukainen pohjan id tai teksti
				R.id.record_startdate,  // päivä, jolle raportti koskee
				R.id.record_id  // id of the record
		};
		
		
		// The cursor starts as null and is supplied later by onLoadFinished. Flags 0 register no
		// content observer, so refreshes come only from loader restarts.
		adapter = new RecordListCursorAdapter(this,
				R.layout.recordlist_row,
				null,
				from,
				to,
				0);
		
		final LoaderManager.LoaderCallbacks<Cursor> me = this;
		
		// A filter request restarts loader 0 with the constraint in a bundle, which
		// buildListCursorLoader does not read. The plain records query returned here is the cursor
		// handed back to the filter.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				
				Bundle b = null;
				if(constraint != null) {
					b = new Bundle();
					b.putCharSequence("constraint", constraint);
				}
				
				getSupportLoaderManager().restartLoader(0, b, me);
								
				return getContentResolver().query(RecordContentProvider.recordsUri, null, null, null, null);
			}
		});
		
		// initLoader reuses an existing loader 0 across recreation and otherwise calls
		// onCreateLoader.
		getSupportLoaderManager().initLoader(0, null, this);
		
		TextView empty = (TextView)findViewById(R.id.empty);
		// The empty view appears whenever the adapter has no rows, showing the text chosen by
		// filterWatcher.
		listView.setEmptyView(empty);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// listLevel is incremented before the restart because onCreateLoader reads it to
				// choose the next query.
				if(listLevel == 1) {

					Log.v("RecordsActivity", "loadRecordsList, listlevel:" + listLevel);
					Log.v("RecordsActivity", "view:" + view);
					
					listLevel++;
					TextView dateView = (TextView)view.findViewById(R.id.record_startdate);
					// get the date for this list item to be used in the query
					date = dateView.getText().toString();
					
					// reload the list for the next level

					getSupportLoaderManager().restartLoader(0, null, RecordsActivity.this);
				
				} else if(listLevel == 2) {

					Log.v("RecordsActivity", "loadRecordsList, listlevel:" + listLevel);
					
					listLevel++;
					// The place id comes from the row's record_place view and is bound to
					// location_id at level 3.
					TextView placeIdView = (TextView)view.findViewById(R.id.record_place);
					// get the place id for this list item to be used in the query
					placeId = placeIdView.getText().toString();
					
					// reload the list for the next level

					getSupportLoaderManager().restartLoader(0, null, RecordsActivity.this);
				
				} else {
					
					// At level 3 a tap opens the record editor; parseLong throws
					// NumberFormatException if the row's id text is not a number.
					TextView recordIdView = (TextView)view.findViewById(R.id.record_id);

					Intent intent = new Intent(RecordsActivity.this, NewRecordActivity.class);
					intent.putExtra("id", Long.parseLong(recordIdView.getText().toString()));
					RecordsActivity.this.startActivity(intent);
				}
			}
		});

	}
	
	/**
	 * Show the about dialog.
	 */
	
	private void showAboutDialog() {
		// If the package lookup fails, the version stays 0 and its name null, and both still go
		// into the text.
		int versionCode = 0;
		String versionName = null;
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		String appName = getString(R.string.app_name);
		String versionStr = getString(R.string.text_version, versionName, versionCode);
		String email = getString(R.string.text_email);
		String homepage = getString(R.string.text_homepage_url);
		String author = getString(R.string.text_author);
		// Lines are joined in this order: app name, version, author, email, a blank line, then the
		// home page.
		String about = appName + "\n" + versionStr + "\n" + author + "\n" + email + "\n\n" + homepage;

		SpannableString aboutText = new SpannableString(about);
		// Linkify turns the email address and URL text into clickable spans.
		Linkify.addLinks(aboutText, Linkify.ALL);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, null)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(aboutText)
		.setTitle(R.string.title_about);
		
		// The OK button has a null listener, so it only dismisses and never reaches onClick.
		aboutDialog = builder.create();

		showingAbout = true;
		
		Log.v("RecordsActivity", "about showing");
		
		aboutDialog.show();

		aboutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingAbout = false;
				Log.v("RecordsActivity", "about dismissed");
			}
		});
		
		// Make the textview clickable. Must be called after aboutDialog.show()
		((TextView)aboutDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Show the welcome dialog.
	 */
	
	private void showWelcomeDialog() {
		
		// Set so onClick's welcome branch stores the current version when OK is pressed.
		dialogType = DialogId.DIALOG_WELCOME;

		String about = getString(R.string.text_welcome_tiira);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, this)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(about)
		.setTitle(R.string.app_name);
		
		welcomeDialog = builder.create();
		
		showingWelcome = true;
		
		Log.v("RecordsActivity", "welcome showing");
		
		welcomeDialog.show();

		welcomeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingWelcome = false;
				Log.v("RecordsActivity", "welcome dismissed");
			}
		});
	}

	/**
	 * Shows a summary of record import errors.
	 */
	
	private void showImportSummary() {
		
		// With no results at all, a short toast is shown instead of a dialog.
		if(importResults == null || importResults.size() < 1) {
			Log.d("RecordsActivity", "showSummaryDialog, xports empty");
			
			//no summary to show if we have no errors. starting normal use
			Toast.makeText(this, R.string.text_import_done_no_files, Toast.LENGTH_SHORT).show();
			return;
		}
		
		Log.d("RecordsActivity", "showSummaryDialog");
		
		String xemaDialogMessage = getString(R.string.text_import_results) + "\n\n";
		
		boolean importsDone = false;
		
		// Only the three RECORD_FILE_* values add a line; other values, such as those from list
		// updates, are skipped. For [RECORD_FILE_OK, RECORD_FILE_ERROR] the dialog shows the
		// header and two lines.
		Iterator<ImportResult> it = importResults.iterator();
		
		while (it.hasNext()) {
			ImportResult importError = it.next();
			
			switch(importError) {
			
			case RECORD_FILE_ERROR:
				Log.d("RecordsActivity", "showSummaryDialog, record error");
				xemaDialogMessage += getString(R.string.text_records_file_error);
				xemaDialogMessage += "\n";
				importsDone = true;
				break;	
			case RECORD_FILE_OK:
				xemaDialogMessage += getString(R.string.text_records_file_ok);
				xemaDialogMessage += "\n";
				importsDone = true;
				break;
			case RECORD_FILE_OK_WITH_ERRORLINES:
				xemaDialogMessage += getString(R.string.text_records_file_ok_with_errors);
				xemaDialogMessage += "\n";
				importsDone = true;
				break;
			}
		}
		
		// If none of the results came from a record file, the same toast is shown instead of an
		// empty dialog.
		if(!importsDone) { // no files were present for import
			
			Log.d("RecordsActivity", "showSummaryDialog, no files");
			
			//no summary to show if we have no errors. starting normal use
			Toast.makeText(this, R.string.text_import_done_no_files, Toast.LENGTH_SHORT).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, null)
		.setMessage(xemaDialogMessage)
		.setTitle(R.string.title_import);
		
		summaryDialog = builder.create();

		// Raised so onPause and onResume can rebuild the summary; the dismiss listener clears it.
		showingSummary = true;
		
		summaryDialog.show();		
		
		summaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingSummary = false;
				Log.v("RecordsActivity", "about dismissed");
			}
		});
	}
	
	/**
	 * Shows summary after error in exporting to Tiira
	 */
	
	private void showExportErrorDialog() {
		
		Log.d("RecordsActivity", "showExportErrorDialog");
		
		// The flag keeps a second error from stacking another dialog; it is cleared only when the
		// dialog is dismissed.
		if(showingExportError) {
			return;
		}
		
		String message = getString(R.string.text_tiira_save_failed) + "\n\n";
		// One reason line is chosen from failCode and appended under the common failure header.
		if(failCode != null) {
			switch(failCode) {
			
				case NO_UPLOAD:
					message += getString(R.string.text_tiira_save_no_rights);
					message += "\n";
					break;
					
				case WRONG_CREDIENTALS:
					message += getString(R.string.text_tiira_save_auth_fail);
					message += "\n";
					break;
				
				case WRONG_SERVERCREDIENTALS :
					message += getString(R.string.text_tiira_save_server_auth_fail);
					message += "\n";
					break;
				
				case NO_CONNECTION:
					message += getString(R.string.text_tiira_save_no_connection);
					message += "\n";
					break;
				
				case DATA_FAIL:
					message += getString(R.string.text_tiira_save_datafail);
					message += "\n";
					break;
				
				// ERRORTEXT shows the text passed with the result, and uses the generic message
				// when there is none.
				case ERRORTEXT:
					if(errorText != null) {
						message += errorText;
						message += "\n";
					} else {
						message += getString(R.string.text_tiira_save_unknown_error);
						message += "\n";
					}
					break;
				
				default:
					message += getString(R.string.text_tiira_save_unknown_error);
					message += "\n";
					break;
			}
		} else {
			// A null failCode gets the generic unknown-error line.
			message += getString(R.string.text_tiira_save_unknown_error);
			message += "\n";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, null)
		.setMessage(message)
		.setTitle(R.string.title_export_tiira);
		
		exportErrorDialog = builder.create();

		showingExportError = true;
		
		exportErrorDialog.show();		
		
		exportErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingExportError = false;
				Log.v("RecordsActivity", "export error dismissed");
			}
		});
	}
	
	/**
	 * Show summary of closed service
	 */
	
	@SuppressLint("NewApi")
	private void showTiiraClosedDialog() {
		
		// Set so onClick receives the OK press for this dialog; onClick has no branch for it, so
		// OK only dismisses.
		dialogType = DialogId.DIALOG_TIIRACLOSED;

		String message = getString(R.string.text_tiira_closed);

		tiiraClosedDialog = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, this)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(message)
		.setTitle(R.string.app_name)
		.create();

		showingTiiraClosed = true;
		
		tiiraClosedDialog.show();		
		
		tiiraClosedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				showingTiiraClosed = false;
				
			}
		});
		
		// Clearing tiiraValidLogin makes onPrepareOptionsMenu hide item 2 and the context menu
		// drop the upload item until a later successful login.
		Context context = this.getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("tiiraValidLogin", false);
		editor.commit();
		
		// On SDK 11 or later the action bar menu is rebuilt at once so the hidden item disappears.
		if(XemaUtils.isSdk11OrLater()) {
			// recreate the options menu to show correct item
	        invalidateOptionsMenu();
		}
	}
	
	/**
     * Invoked by the ad Timer when the ad banner is to be hidden.
     */
    private void onAdTimerTick() {
    	// The TimerTask runs on the Timer's own thread, and views may only be changed on the UI
    	// thread.
    	runOnUiThread(adTimerTask);
    }
	
	//
	// Listeners overrides and handlers
	//

    private Runnable adTimerTask = new Runnable() {
        public void run() {
			Log.v("RecordsActivity", "Ad timer tick");
			// Cancelling on the first tick turns the repeating schedule into a single 7-second
			// display; purge drops the cancelled task.
			adTimer.cancel();
			adTimer.purge();
			
			ImageView tiiraAd = (ImageView) findViewById(R.id.tiira_ad_view);
			
			tiiraAd.setVisibility(View.GONE);
			// Prevents onCreate from loading the ad again after recreation.
			adShown = true;
        }	
    };

    //
	// The ActivityCursors to fill the listviews.
	//

	/**
	 * Handling the initialization of the cursor loading.
	 */
	
	@Override
	public Loader<Cursor> onCreateLoader(int level, Bundle filter) {	
		Log.v("RecordsActivity", "onCreateLoader, listlevel:" + listLevel);
				
		// The loader id and bundle are ignored; the query comes from listLevel and the filter
		// field alone.
		return buildListCursorLoader(listLevel, filter);
	}

	@Override
	public void onReset() {
		Log.v("RecordsActivity", "export done");
		// Called when an export finishes; taskCount is decremented, and the toast appears only
		// when a progress dialog was actually closed.
		taskCount--;
		
		// A single-record export shows no progress dialog, and the field may still hold one already
		// dismissed, which has no fragment manager left to dismiss it again.
		if(progressDialog != null && progressDialog.isAdded()) {
			try {
				progressDialog.dismiss();
			} catch(java.lang.IllegalStateException ise) {}
			Toast.makeText(this, R.string.text_export_done, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onMove(int pos, int size) {
		// IllegalStateException from the dialog is ignored, so a progress update cannot crash the
		// activity.
		if(progressDialog != null) {
			try {
				
				progressDialog.updateProgressBar(pos);
				progressDialog.setMax(size);
			
			} catch(java.lang.IllegalStateException ise) {}
		}
	}
	
	/**
	 * Per-record upload progress needs no action in this list.
	 */
	@Override
	public void onProgress(long recordId, int progress) {
	}

	@Override
	public void onFinished(long recordId, SubmitResult result, String errorMsg) {
	}

	@Override
	public void onMessage(long recordId, String uploadId) {
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The adapter drops its reference to the cursor the loader is about to release.
		adapter.swapCursor(null);
	}

	// Handler after loading
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// swapCursor does not close the old cursor; the loader owns and closes it.
		this.adapter.swapCursor(cursor);
	}

	//
	// Listener overrides and handlers.
	//
	
	/* 
	 * the export failed due to some reason
	 */
	
	@Override
	public void onExportResult(SubmitResult result, String errorMsg) {
		
		// Both values are stored for showExportErrorDialog before it runs.
		Log.v("RecordsActivity", "upload failed " + result);
		this.failCode = result;
		this.errorText = errorMsg;
		
		// runOnUiThread runs at once on the UI thread or posts there from any other thread, so
		// this callback can arrive from either.
		runOnUiThread(new Runnable() {
				
			public void run() {
				showExportErrorDialog();
			}
		});
	}	

	/* 
	 * login result from Tiira, on success the name of the saver is stored
	 */
	
	@Override
	@SuppressLint("NewApi")
	public void onLoginResult(SubmitResult result, String saver, String faultText) {

		Context context = this.getBaseContext();

		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);

		
		// Only an OK result stores the saver name and marks the login valid; any other result
		// leaves the stored values unchanged.
		if(result == SubmitResult.OK) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("tiiraSaverName", saver);
			editor.putBoolean("tiiraValidLogin", true);
			editor.commit();

			if(XemaUtils.isSdk11OrLater()) {
				// recreate the options menu to show correct item
		        invalidateOptionsMenu();
			}
		}	
	}		

	/* 
	 * Listener for the export options
	 */
	
	@Override
	public void onDialogResult(DialogId dialog, ExportOption option) {
		
		// The dialog that produced this result is dismissed before the next step opens a new one.
		if(exportDialog != null) {
			try {
				exportDialog.dismiss();
			} catch(java.lang.IllegalStateException ise) {}
		}

		// The export runs as a chain: select, then country, then delimiter. Each step stores its
		// choice in a field and shows the next dialog, so three answers are collected before the
		// export starts.
		if(dialog == DialogId.DIALOG_EXPORTSELECT || dialog == DialogId.DIALOG_EXPORTSELECTDATE ||
				dialog == DialogId.DIALOG_EXPORTSELECTPLACE) {
			switch(option) {
				case EXPORTALL:
					this.exportAll = true; break;
				case EXPORTNEW:
					this.exportAll = false; break;
			}
			showExportDialog(DialogId.DIALOG_EXPORTCOUNTRY);
		}
		
		if(dialog == DialogId.DIALOG_EXPORTCOUNTRY) {
			switch(option) {
				case EXPORTALLCOUNTRIES:
					this.exportAllCountries = true; break;
				case EXPORTDEFAULTCOUNTRY:
					this.exportAllCountries = false; break;
			}
			showExportDialog(DialogId.DIALOG_EXPORTDELIMITER);
		}
		
		if(dialog == DialogId.DIALOG_EXPORTDELIMITER) {
			
			// The scope narrows with the level: level 1 exports all dates, level 2 only this.date,
			// and level 3 this.date and placeId. At level 2 with a date set, place stays null.
			DataExporter exporter = new DataExporter(this);

			showProgressDialog(DialogId.DIALOG_EXPORTING);
			// Set after the progress dialog opens; onReset decrements it when the export is done.
			this.taskCount = 1;

			String date = null;
			if(listLevel > 1 && this.date != null) {
				date = this.date;
			}

			String place = null;
			if(listLevel > 2 && placeId != null) {
				place = placeId;
			}

			switch(option) {
			
			case DELIMITERSEMICOLON : 
				if(exportAll) {
					exporter.prepareRecordExport(";", this.exportAllCountries, date, place); 
				} else {
					exporter.prepareFilteredRecordExport(";", this.exportAllCountries, date, place); 
				}
				break;
			case DELIMITERHASH :
				if(exportAll) {
					exporter.prepareRecordExport("#", this.exportAllCountries, date, place);
				} else {
					exporter.prepareFilteredRecordExport("#", this.exportAllCountries, date, place);
				}
				break;
			}
		}
		
		// Closing the device-check dialog finishes the activity, and onDestroy then ends the
		// process because killOnExit is set.
		if(dialog == DialogId.DIALOG_IMEICHECK) {
			Log.v("RecordsActivity", "SERIAL Wrong, exit");
			this.finish();
			return;
		}

		if(dialog == DialogId.DIALOG_ONLY_IN_FULL) {
			this.finish();
		}
	}
	
	/* 
	 * Handle the situation that we have import/export task ready here
	 */
	
	@Override
	public void onRecordChanged(RecordHolder rh) {
		Log.v("RecordsActivity", "yksi import on done, error: " + rh.getRecord());
		
		// The comparison uses currentTask before it is incremented. At startup (currentTask 1,
		// taskCount 8), callbacks one to seven see 1..7 and start the next update; the eighth sees
		// 8 and finishes the run. An import starts at 1/1, so its first callback finishes.
		if(currentTask++ == this.taskCount) {

			Log.v("RecordsActivity", "kaikki importit on done");

			if(progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch(java.lang.IllegalStateException ise) {}
			}
			// The result is collected in both branches, so the summary covers every task of the
			// run.
			if (importResults == null) {
				importResults = new ArrayList<ImportResult>();
			}
			importResults.add(rh.getRecord());
			// gets called when all import/export tasks are done
			if(!initialImports) {
				// The summary is shown only for a user-started import, not for the startup update
				// run.
				showImportSummary();
				initialImports = false;
			}
			
		} else {
			// still other tasks pending, start the next one
			if (importResults == null) {
				importResults = new ArrayList<ImportResult>();
			}
			importResults.add(rh.getRecord());
			
			// The progress dialog's task counters advance before the next queued update starts.
			if(progressDialog != null) {
				try {
					progressDialog.setTotal(this.taskCount);
					progressDialog.setProgress(currentTask);
				} catch(java.lang.IllegalStateException ise) {}
			}
			
			// For an import there is no queue, so nothing further starts here.
			startNextImport();
			
		}
		// refresh after update
		getSupportLoaderManager().restartLoader(0, null, this);

	}
	
	//
	// Methods
	//
	
	/**
	 * Opens a new record view filled with the given values.
	 * 
	 * @param date of the record
	 * @param place id of the place
	 * @param species id
	 * @param id of the record the new one is made from, if any
	 */
	
	protected void addNewRecord(String date, String place, String species, String id) {
		Log.v("RecordsActivity", "addNewRecord, date: " + date + ", place_id: " + place +
				", species_id: " + species + ", record_id: " + id);

		Intent intent = new Intent(this, NewRecordActivity.class);
		
		// Both a null reference and the text "null" in any case count as absent, so no extra is
		// added for them.
		if(date != null && !date.equalsIgnoreCase("null")) {
			intent.putExtra("date", date);
		}
		
		if(place != null && !place.equalsIgnoreCase("null")) {
			Log.v("RecordsActivity", "place ei null: " + place);
			// parseLong throws NumberFormatException when the place text is not a number.
			intent.putExtra("place_id", Long.parseLong(place));
		}
		
		if(species != null && !species.equalsIgnoreCase("null")) {
			
			// from_id is attached only together with a species, so the editor receives it only
			// when species_id is set as well.
			if(id != null && !id.equalsIgnoreCase("null")) {
				intent.putExtra("from_id", Long.parseLong(id));
			}
			
			intent.putExtra("species_id", Long.parseLong(species));
		}
		
		startActivity(intent);
	}

	@Override
	public void onTiiraClosed() {
		Log.v("RecordsActivity", "onTiiraClosed");
		// Shows the closed-service notice, which also clears the stored valid-login flag.
		showTiiraClosedDialog();
	}

	public void adClicked(View ad) {
		ImageView iv = (ImageView) ad;
		// The target URL is read from the banner's content description and opened with an
		// ACTION_VIEW intent.
		String url = iv.getContentDescription().toString();
		Log.v("RecordsActivity", "Ad clicked: " + url);
		Intent openTiiraAd = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
		startActivity(openTiiraAd);
	}

	@Override
    public void onPositionChanged(int newPosition, int totalDownloadSize) {
		if(progressDialog != null) {
			try {
				
				// The maximum is set before the position, and the overall task counters are
				// refreshed with every step.
				progressDialog.setMax(totalDownloadSize);
				progressDialog.updateProgressBar(newPosition);
				progressDialog.setTotal(taskCount);
				progressDialog.setProgress(currentTask);

			} catch(java.lang.IllegalStateException ise) {}
		}
    }

	@Override
	public void onResult(long recordId, SubmitResult result, String message) {
	}

	/**
	 * Shows the loaded ad for a while and logs in to Tiira with the stored credentials.
	 */

	@Override
	public void onAdLoaded() {
		// The banner is shown right away; the timer below hides it after 7000 ms, as its first
		// tick cancels the repeat.
		ImageView tiiraAd = (ImageView) findViewById(R.id.tiira_ad_view);
		tiiraAd.setVisibility(View.VISIBLE);

		adTimer = new Timer();
		adTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				onAdTimerTick();
			}
		}, 7000L, 7000L);

		SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		// Either credential is null when it was never stored.
		String username = settings.getString("tiiraUsername", null);
		String password = settings.getString("tiiraPassword", null);
		new TiiraService(this, username, password).login();
	}

	@Override
	public void onDeviceOffline() {
		// NO_CONNECTION selects the no-connection line in the error dialog.
		this.failCode = SubmitResult.NO_CONNECTION;
		this.failCode = SubmitResult.NO_CONNECTION;

		runOnUiThread(new Runnable() {

			public void run() {
				showExportErrorDialog();
			}
		});
	}
	
	/* Tästä käynnistyy sovellus */
	
	@SuppressLint("NewApi")
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		boolean restored = false;
		boolean deviceRejected = false;
		
		// The keys read here must match those written in onSaveInstanceState; a missing key reads
		// as false, 0 or null.
		if (savedInstanceState != null) {
			this.exportAll = savedInstanceState.getBoolean("mExportAll");
			this.exportAllCountries = savedInstanceState.getBoolean("mExportAllCountries");
			this.listLevel = savedInstanceState.getInt("mListLevel");
			this.date = savedInstanceState.getString("mDate");
			this.placeId = savedInstanceState.getString("mPlace");
			this.filter = savedInstanceState.getString("mFilter");
			// The list is stored as a Serializable and cast back to its element type.
			importResults = (ArrayList<ImportResult>)savedInstanceState.getSerializable("xportErrors");
			this.taskCount = savedInstanceState.getInt("mTaskCount");
			this.showingSummary = savedInstanceState.getBoolean("mShowingSummary");
			this.showingSelectDialog = savedInstanceState.getBoolean("mShowingSelectDialog");
			this.showingCommonDialog = savedInstanceState.getBoolean("mShowingDialog");
			this.dialogType = (DialogId)savedInstanceState.getSerializable("mDialogType");
			this.killOnExit = savedInstanceState.getBoolean("KillOnExit");
			this.currentTask = savedInstanceState.getInt("CurrentTask");
			this.showingAbout = savedInstanceState.getBoolean("mShowingAbout");
			this.showingWelcome = savedInstanceState.getBoolean("mShowingWelcome");
			this.initialImports = savedInstanceState.getBoolean("mInitialImports");
			this.showingExportError = savedInstanceState.getBoolean("mShowingExportErrorDialog");
			this.failCode = (SubmitResult)savedInstanceState.getSerializable("mFailCode");
			this.errorText = savedInstanceState.getString("mErrorText");
			this.showingTiiraClosed = savedInstanceState.getBoolean("mShowingTiiraClosed");
			this.adShown = savedInstanceState.getBoolean("mAdShown");
			
			restored = true;
		}

		// do the checks at the first time the application is used
		
		 SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", 0);

		// The device check, folders and list updates run only on a fresh start, not when the
		// activity is recreated.
		if(!restored) {
			if(!checkImei()) {
				deviceRejected = true;
			} else {

				setContentView(R.layout.activity_records);
				Log.v("RecordsActivity", "onCreate showWelcome");
				Log.v("RecordsActivity", "current lang: " + XemaUtils.getUiLanguage());
				// The progress dialog is shown before the counters are set, so its total is
				// updated again below.
				showProgressDialog(DialogId.DIALOG_UPDATING);
				createExportFolders();
				// taskCount equals the eight queued list types, and currentTask 1 lets
				// onRecordChanged's post-increment detect the eighth callback as the last.
				this.taskCount = 8;
				this.currentTask = 1;
				this.initialImports = true;

				if(progressDialog != null) {
					Log.v("RecordsActivity", "asetetaan task count: " + this.taskCount);
					progressDialog.setTotal(this.taskCount);
				}
				this.pendingImports = new ArrayList<ListType>();
				this.pendingImports.add(ListType.SEXES);
				this.pendingImports.add(ListType.DRESSES);
				this.pendingImports.add(ListType.AGES);
				this.pendingImports.add(ListType.ATLASINDEXES);
				this.pendingImports.add(ListType.STATUSES);
				this.pendingImports.add(ListType.DIRECTIONS);
				this.pendingImports.add(ListType.LOCATIONS);
				this.pendingImports.add(ListType.SPECIES);
				
				// Only the first update starts here; onRecordChanged chains the remaining seven.
				startNextImport();

				Log.v("RecordsActivity", "kaikki importit on kaynnissa");

				// These values are read here only for logging.
				int showWelcomeVer = settings.getInt("welcomeShownForVer", 31);

				int versionCode = 0;
				try {
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {}    				

				Log.v("RecordsActivity", "versio: " + versionCode);
				Log.v("RecordsActivity", "welcomeShownForVer: " + showWelcomeVer);
			}
		} else {
			// A recreated activity sets only the layout; loaders and dialogs are restored below
			// and in onResume.
			setContentView(R.layout.activity_records);
		}

		// The ad is loaded only when Tiira use is enabled and no banner has already been shown and
		// hidden.
		if(settings.getBoolean("useTiira", false) && !adShown) {
			
			// load the ad
			
			ImageView ad = (ImageView) findViewById(R.id.tiira_ad_view);
						
			TiiraService tiira = new TiiraService(this, null, null);
			tiira.setListener(this);
			tiira.loadAd(ad);			
		}
		
		// support for upper left corner up-navigation on android 3.x+ systems
		
		if(XemaUtils.isSdk11OrLater()) {
			// The up arrow matches the restored level: shown below level 1, hidden at level 1.
			if(this.listLevel > 1) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			} else {
				getActionBar().setDisplayHomeAsUpEnabled(false);
			}
		}
		
		// A rejected device gets no list or filter setup.
		if(!deviceRejected) {
			listView = (ListView) findViewById(R.id.list);
		
			EditText filterText = (EditText)findViewById(R.id.editText_filter);
			filterText.addTextChangedListener(filterWatcher);
		
			registerForContextMenu(listView);
		
			setupListView();
		}
	}
	
	/**
	 * Setup the context menu when long holding any item.
	 */
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only species rows at level 3 get a context menu. Item ids are 1 delete, 2 upload and 3
		// share, matching onContextItemSelected.
		if(listLevel == 3) {
			menu.add(0, 1, 0, R.string.menu_delete);
			
			SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", 0);
			boolean shouldUseTiira = settings.getBoolean("useTiira", false);
			boolean validLogin = settings.getBoolean("tiiraValidLogin", false);
			
			// The upload item is offered only when Tiira is enabled, the login is valid and the
			// row's exported check box is unchecked.
			if(shouldUseTiira && validLogin) {
		 		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				CheckBox exported = (CheckBox)info.targetView.findViewById(R.id.record_tiiraexported);
				
				if(!exported.isChecked()) {
					menu.add(1, 2, 1, R.string.menu_export_tiira);
				}
			}
			menu.add(0, 3, 2, R.string.menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		switch (item.getItemId()) {
		case 1:
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// info.id is the adapter's row id, taken from the cursor's _id column, which is the
			// records id at level 3.
			deleteRecord(info.id);
			return true;
		case 2:
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			TiiraExporter exporter = new TiiraExporter(this);
			exporter.exportRecord(Long.valueOf(info.id));
			return true;
		case 3:
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            XemaUtils.shareRecord(this, info.id);
            // Share leaves the switch and returns the superclass result instead of returning true.
            break;
        }
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Setup the application to display the correct menu options
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_records, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		
		// When the device check failed, the whole process is ended here, before the rest of
		// teardown runs.
		if(killOnExit) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		super.onDestroy();
		// The watcher is detached from the filter field.
		EditText filterText = (EditText)findViewById(R.id.editText_filter);
		filterText.removeTextChangedListener(filterWatcher);
	}

	/**
	 * Handle the item selection on the options menu
	 */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

	    if(XemaUtils.isSdk11OrLater()) {		
			// The home arrow returns straight to level 1 from any deeper level and clears both the
			// date and the place.
			switch (item.getItemId()) {
	        case android.R.id.home:
	        	if (this.listLevel > 1) {
		        	this.listLevel = 1;
		        	this.date = null;
		        	this.placeId = null;
		    		getSupportLoaderManager().restartLoader(0, null, this);
	        	}
	            break;
			}
	    }
	    
		DialogId exportDialogType = null;
		
		switch (item.getItemId()) {
		case R.id.menu_about:
			showAboutDialog();
			return true;
		case R.id.menu_settings:
			openSettings(null);
			return true;
		// At every list level the export item shows the not-available dialog.
		case R.id.menu_export:
			switch(listLevel) {

			case 1:
			case 2:
			case 3:
				exportDialogType = DialogId.DIALOG_ONLY_IN_FULL;
				break;

			default:
				break;
			}
			break;
		// The upload dialog differs by level so its message can name the chosen date or place.
		case R.id.menu_export_all_tiira:
			if(listLevel == 1) {
				exportDialogType = DialogId.DIALOG_TIIRAEXPORT;
			} else if (listLevel == 2) {
				exportDialogType = DialogId.DIALOG_TIIRAEXPORTDATE;
			} else if (listLevel == 3) {
				exportDialogType = DialogId.DIALOG_TIIRAEXPORTPLACE;
			}
			break;
		case R.id.menu_import:
			// Counters 1 and 1 make the first onRecordChanged finish the run; initialImports false
			// lets the import summary appear.
			showProgressDialog(DialogId.DIALOG_IMPORTING);
			
			// start the importing process
			
			DataImporter importer = new DataImporter(this);

			if(importResults != null) {
				importResults.clear();
			}
			this.currentTask = 1;
			this.taskCount = 1;
			this.initialImports = false;
			
			importer.importRecords();
			
			break;
		case R.id.menu_addnew:
			openNewRecord();
			break;
		default:
			break;
		}
		
		// At most one dialog is chosen by the switch above, and it is shown here.
		if(exportDialogType != null) {
			showExportDialog(exportDialogType);
		}	
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		Log.d("RecordsActivity", "pauselle");
		// Each open dialog is dismissed when the activity pauses, and its flag is raised again
		// afterwards so onResume rebuilds it.
		if(summaryDialog != null && summaryDialog.isShowing()) {
			summaryDialog.dismiss();
			showingSummary = true;
		}
		
		if(exportDialog != null && exportDialog.isShowing()) {
			exportDialog.dismiss();
			showingSelectDialog = true;
		}

		if(aboutDialog != null && aboutDialog.isShowing()) {
			aboutDialog.dismiss();
			showingAbout = true;
		}

		if(welcomeDialog != null && welcomeDialog.isShowing()) {
			welcomeDialog.dismiss();
			showingWelcome = true;
		}

		if(tiiraClosedDialog != null && tiiraClosedDialog.isShowing()) {
			tiiraClosedDialog.dismiss();
			showingTiiraClosed = true;
		}
		
		if(commonDialog != null && commonDialog.isShowing()) {
			commonDialog.dismiss();
			Log.v("RecordsActivity", "Common dialog showing in pause");
			showingCommonDialog = true;
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", 0);
		boolean shouldUseTiira = settings.getBoolean("useTiira", false);
		boolean validLogin = settings.getBoolean("tiiraValidLogin", false);
		
		if(shouldUseTiira && validLogin) {
			// The item at position 2 of the inflated menu is visible only when Tiira use is
			// enabled and the stored login is valid.
			menu.getItem(2).setVisible(true);
		} else {
			menu.getItem(2).setVisible(false);
		}
		
		return true;
	}
	
	@SuppressLint("NewApi")
    @Override
	public void onResume() {
		super.onResume();
		
		Log.d("RecordsActivity", "resume");
		// Dialogs that were open at pause or before recreation are rebuilt from their flags; the
		// export dialog uses the remembered dialogType.
		if(showingSummary) {
			showImportSummary();
		}
		
		if(showingSelectDialog) {
			showExportDialog(dialogType);
		}
		
		if(showingAbout) {
			showAboutDialog();
		}

		// The welcome dialog is skipped when it is already on screen, so it is never shown twice.
		if(showingWelcome && !(welcomeDialog != null && welcomeDialog.isShowing())) {
			
			Log.v("RecordsActivity", "onResume showWelcome ");

			showWelcomeDialog();
		}
		
		// Rebuilding the menu makes onPrepareOptionsMenu read the Tiira settings again.
		if(XemaUtils.isSdk11OrLater()) {
			// recreate the options menu to show correct item
	        invalidateOptionsMenu();
		}
		
		if(showingTiiraClosed) {
			showTiiraClosedDialog();
		}
		
		if(showingCommonDialog) {
			Log.v("RecordsActivity", "Common dialog showing in resume");
			showCommonDialog(dialogType);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every key here must match its read in onCreate. The dialog objects and pendingImports
		// are not saved.
		outState.putBoolean("mExportAll", exportAll);
		outState.putBoolean("mExportAllCountries", exportAllCountries);
		outState.putInt("mListLevel", listLevel);
		outState.putString("mDate", this.date);
		outState.putString("mPlace", this.placeId);
		outState.putString("mFilter", this.filter);
		outState.putInt("mTaskCount", this.taskCount);
		outState.putBoolean("mShowingSummary", this.showingSummary);
		outState.putSerializable("xportErrors", importResults);
		outState.putBoolean("mShowingSelectDialog", this.showingSelectDialog);
		outState.putSerializable("mDialogType", dialogType);
		outState.putBoolean("KillOnExit", killOnExit);
		outState.putInt("CurrentTask", this.currentTask);
		outState.putBoolean("mShowingAbout", this.showingAbout);
		outState.putBoolean("mShowingWelcome", this.showingWelcome);
		outState.putBoolean("mShowingTiiraClosed", this.showingTiiraClosed);
		outState.putBoolean("mInitialImports", this.initialImports);
		outState.putBoolean("mShowingExportErrorDialog", this.showingExportError);
		outState.putSerializable("mFailCode", this.failCode);
		outState.putString("mErrorText", this.errorText);
		outState.putBoolean("mShowingDialog", this.showingCommonDialog);
		outState.putBoolean("mAdShown", this.adShown);
	}
	
	/** Open the settings dialog/fullscreen view.
	 * 
	 * @param view
	 */
	
	public void openSettings(View view) {
		// The View parameter is not read; the menu path passes null.
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
	    // Back goes up one level: leaving level 3 clears the place, leaving level 2 clears both
	    // date and place, and at level 1 the default back action runs.
	    if(this.listLevel == 3) {
	    	this.placeId = null;
	    }
	    
	    if(this.listLevel == 2) {
	    	this.placeId = null;
	    	this.date = null;
	    }
	    
	    if(this.listLevel > 1) {
	    	this.listLevel--;

			getSupportLoaderManager().restartLoader(0, null, this);
	    } else {
    		super.onBackPressed();
	    }
	}

	/**
	 * Handle the pressed buttons of the dialogs that use this activity as their listener.
	 */
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Buttons are mapped by dialogType, so it must still name the dialog that is open when the
		// press arrives.
		if(dialogType == DialogId.DIALOG_EXPORTSELECT || dialogType == DialogId.DIALOG_EXPORTSELECTDATE ||
				dialogType == DialogId.DIALOG_EXPORTSELECTPLACE) {
			switch ( which ) {
		
			case AlertDialog.BUTTON_POSITIVE:
				onDialogResult(dialogType, ExportOption.EXPORTALL);
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				onDialogResult(dialogType, ExportOption.EXPORTNEW);
				break;
			}
		} else if(dialogType == DialogId.DIALOG_EXPORTCOUNTRY) {
			switch ( which ) {
		
			case AlertDialog.BUTTON_NEUTRAL:
				onDialogResult(dialogType, ExportOption.EXPORTDEFAULTCOUNTRY);
				break;
			case AlertDialog.BUTTON_POSITIVE:
				onDialogResult(dialogType, ExportOption.EXPORTALLCOUNTRIES);
				break;
			}
		} else if(dialogType == DialogId.DIALOG_EXPORTDELIMITER) {
			switch ( which ) {
		
				case AlertDialog.BUTTON_NEUTRAL:
					onDialogResult(dialogType, ExportOption.DELIMITERHASH);
					break;
				case AlertDialog.BUTTON_POSITIVE:
					onDialogResult(dialogType, ExportOption.DELIMITERSEMICOLON);
					break;
			}
		} else if(dialogType == DialogId.DIALOG_TIIRAEXPORT || dialogType == DialogId.DIALOG_TIIRAEXPORTDATE ||
				dialogType == DialogId.DIALOG_TIIRAEXPORTPLACE) {
			switch ( which ) {
		
			case AlertDialog.BUTTON_POSITIVE:
				SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
				
				String username = settings.getString("tiiraUsername", null);
				String password = settings.getString("tiiraPassword", null);

				// With an empty or missing username or password, the error dialog is shown and no
				// upload starts.
				if(username == null || username.length() < 1  || password == null || password.length() < 1) {
					this.failCode = SubmitResult.WRONG_CREDIENTALS;
					showExportErrorDialog();
					return;
				}
				
				// taskCount 1 is what onReset decrements when the upload finishes.
				showProgressDialog(DialogId.DIALOG_EXPORTING);

				this.taskCount = 1;
				TiiraExporter exporter = new TiiraExporter(this);
				// date and placeId are null at level 1, which does not narrow the unexported
				// records uploaded here.
				exporter.exportUnexported(this.date, this.placeId);
				
				break;
			}
		} else if(dialogType == DialogId.DIALOG_WELCOME) {
			
			// Stores the current version code as the version the welcome has been shown for.
			SharedPreferences settings = getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);

			//show only this until the next version
			
			int packageVersion = 0;
			try {
				// When the package lookup fails, the stored value plus one is written instead;
				// with nothing stored, that gives 32.
				packageVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				
				// package info can't be read, bump the stored version
				
				packageVersion = settings.getInt("welcomeShownForVer", 31) + 1;
			}

			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("welcomeShownForVer", packageVersion);
			editor.commit();

			Log.v("RecordsActivity", "welcome click");
		}
	}

}
