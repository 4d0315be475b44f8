/*
 * Shows the app's settings from the "appSettings" shared preferences and writes each radio button
 * or checkbox change straight back through small setter helpers; loadSettings reads them all into
 * the widgets when the activity is created. It also runs the Tiira sign-in: credentials are stored
 * in preferences, TiiraService is started with them, and onLoginResult turns the outcome into
 * status text, button state and a "tiiraValidLogin" flag. Reference data import and export show a
 * progress dialog, and taskCount counts down the completion callbacks before the dialog closes.
 * Confirmed resets delete rows through the content providers. Three alert dialogs record whether
 * they are showing, so onPause can dismiss them and onResume can rebuild them from dialogType and
 * importResults, and those fields survive recreation through the instance state.
 */
package fi.iki.xemalite;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import fi.iki.z7.core.DataExporter;
import fi.iki.z7.core.DataImporter;
import fi.iki.z7.core.DataUpdater;
import fi.iki.z7.core.DialogId;
import fi.iki.z7.core.DialogListener;
import fi.iki.z7.core.ImportResult;
import fi.iki.z7.core.ListType;
import fi.iki.z7.core.MapListener;
import fi.iki.z7.core.RecordHolder;
import fi.iki.z7.core.RecordListener;
import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.tiira.TiiraChecksumCalculator;
import fi.iki.z7.tiira.TiiraService;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import java.util.ArrayList;
import java.util.Map;

/**
 * An activity representing a single Settings screen.
 */
public class SettingsActivity extends FragmentActivity implements OnClickListener,
		DialogListener, MapListener, RecordListener {
	/**
	 * Progress dialog for import, export and reset reloads. It stays null until showProgressDialog
	 * runs, which is why every progress callback checks for null before touching it.
	 */
	private ProgressDialogFragment progressDialog = null;
	/**
	 * Number of completion callbacks still expected for the running import or export. It is set to
	 * 4 when a job starts; onReset and onRecordChanged each decrement it and finish the job once
	 * it drops below 1.
	 */
	private int taskCount = 0;
	/**
	 * True while the import summary should be visible. onPause sets it back to true after
	 * dismissing the dialog, so onResume rebuilds the summary.
	 */
	private boolean showingSummary = false;
	private AlertDialog summaryDialog = null;
	/**
	 * Result codes collected by onRecordChanged and listed by showImportSummary. The list is put
	 * into the instance state with putSerializable under "xportErrors", so it must stay
	 * serializable.
	 */
	private ArrayList<ImportResult> importResults = null;
	/**
	 * Dialog id shared by the reset and common dialogs. onClick branches on it when OK is pressed,
	 * and onResume uses it to reopen the same dialog after a pause.
	 */
	private DialogId dialogType = null;
	private boolean showingEditDialog = false;
	private AlertDialog editDialog = null;
	/**
	 * Raised by the text watchers when the user edits a field. signInClicked stores the username
	 * or password from the fields only when its flag is set; otherwise the stored value is used.
	 */
	private boolean passwordChanged = false, usernameChanged = false;
	private AlertDialog commonDialog = null;
	private boolean showingCommonDialog = false;


	/**
	 * Keeps the sign-in button enabled only while both the username and password fields hold text,
	 * and marks the username as edited. For example, username "a" with an empty password field
	 * disables the button.
	 */
	private TextWatcher usernameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(final Editable s) {
			Log.v("SettingsActivity", "usernameChanged");
			
			EditText userNameText = (EditText) findViewById(R.id.editText_username);
			EditText passwordText = (EditText) findViewById(R.id.editText_password);
			
			String usernameString = userNameText.getText().toString();
			String passwordString = passwordText.getText().toString();
			
			Button signInButton = (Button) findViewById(R.id.button_sign_in);
			if (usernameString != null && passwordString != null &&
					usernameString.length() > 0 && passwordString.length() > 0) {
				signInButton.setEnabled(true);
			} else {
				signInButton.setEnabled(false);
			}
			
			usernameChanged = true;
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count,
				final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before,
				final int count) {
		}
	};

	/**
	 * Applies the same button rule as the username watcher, but flags the password as changed only
	 * when the field matches the stored value in neither of the two forms it can take.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(final Editable s) {
			Log.v("SettingsActivity", "passwordChanged");
			
			EditText userNameText = (EditText) findViewById(R.id.editText_username);
			EditText passwordText = (EditText) findViewById(R.id.editText_password);
			
			String usernameString = userNameText.getText().toString();
			String passwordString = passwordText.getText().toString();
			
			Button signInButton = (Button) findViewById(R.id.button_sign_in);
			if (usernameString != null && passwordString != null &&
					usernameString.length() > 0 && passwordString.length() > 0) {
				signInButton.setEnabled(true);
			} else {
				signInButton.setEnabled(false);
			}

			// savedPass is null when nothing is stored, and equalsIgnoreCase(null) returns false,
			// so any text then counts as changed. The watcher only ever raises passwordChanged;
			// nothing here lowers it again.
			String savedPass = getTiiraPassword();
			// the field may hold either a typed password or the stored hash,
			// so compare against both
			if (!passwordString.equalsIgnoreCase(savedPass) &&
					!TiiraChecksumCalculator.md5(passwordString).equalsIgnoreCase(savedPass)) {
				passwordChanged = true;
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count,
				final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before,
				final int count) {
		}
	};

	/**
	 * Stores the coordinate system choice. loadSettings maps 0 to the WGS radio button and 1 to
	 * the YKJ radio button; commit writes synchronously before returning.
	 */
	private void setCoordinates(final int coordType) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putInt("coordinates", coordType);
		edit.commit();
	}

	/**
	 * Builds and shows a single-button dialog with this activity as the OK listener, so OK reaches
	 * onClick with dialogType set to this dialog's id. That id matches no reset case, so OK only
	 * closes the dialog. DIALOG_ONLY_IN_FULL replaces both message and title,
	 * DIALOG_TIIRA_FEATURES replaces only the message, and any other id keeps the empty message
	 * and the app name as title.
	 */
	private void showCommonDialog(final DialogId whichDialog) {
		dialogType = whichDialog;
		CharSequence message = "";
		CharSequence title = getString(R.string.app_name);
		
		switch (whichDialog) {
		case DIALOG_TIIRA_FEATURES:
			message = this.getString(R.string.text_tiira_supported_features);
			break;
		case DIALOG_ONLY_IN_FULL:
			message = this.getString(R.string.text_notavailable);
			title = this.getString(R.string.title_notavailable);
		default:
			break;
		}

		commonDialog = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, this)
		.setIcon(R.drawable.ic_launcher)
		.setMessage(message)
		.setTitle(title)
		.create();

		// note that the dialog is showing
		showingCommonDialog  = true;
		commonDialog.show();
		// The dismiss listener clears both the showing flag and dialogType, so a closed dialog is
		// not reopened by onResume.
		commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface dialog) {
				Log.v("SettingsActivity", "Common dialog dismiss");
				showingCommonDialog = false;
				dialogType = null;
			}
		});

	}

	/**
	 * No action is needed when an export starts; the progress dialog is already shown by
	 * buttonClicked before the exporter runs.
	 */
	@Override
	public void onExportStarted() {
	}

	@Override
	public void onImportStarted() {
	}

	/**
	 * Stores the detail level as 0 (minimum), 1 (expanded) or 2 (maximum). loadSettings shows any
	 * value other than 0 or 1 as maximum.
	 */
	private void setDetailLevel(final int detailID) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putInt("detailLevel", detailID);
		edit.commit();
	}

	/**
	 * Passes progress on to the dialog, setting the maximum before the position. For example,
	 * position 3 with max 10 shows three tenths of the bar.
	 */
	@Override
	public void onPositionChanged(final int position, final int max) {
		Log.v("SettingsActivity", "import progress: " + position + "/" + max);
		if (progressDialog != null) {
			try {
				progressDialog.setMax(max);
				progressDialog.updateProgressBar(position);
			} catch (IllegalStateException e) {
				// the dialog is no longer usable, ignore
			}
		}
	}

	/**
	 * Clears any earlier import results first, so a later summary cannot list entries from a
	 * previous run. Each reset id gets OK and Cancel buttons with this activity as listener; the
	 * actual deletion happens in onClick, which switches on the dialogType stored here.
	 */
	private void showResetDialog(final DialogId whichReset) {
		dialogType = whichReset;
		if (importResults != null) {
			importResults.clear();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (dialogType) {
		case DIALOG_RESET_LOCATIONS:
			builder.setMessage(R.string.text_restore_locations)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this);
			builder.setTitle(R.string.text_restore);
			break;
		case DIALOG_RESET_STATUSES:
			builder.setMessage(R.string.text_restore_statuses)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this);
			builder.setTitle(R.string.text_restore);
			break;
		case DIALOG_RESET_SPECIES:
			builder.setMessage(R.string.text_restore_species)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this);
			builder.setTitle(R.string.text_restore);
			break;
		case DIALOG_RESET_OBSERVERS:
			builder.setMessage(R.string.text_delete_observers)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this);
			builder.setTitle(R.string.text_restore);
			break;
		case DIALOG_RESET_RECORDS:
			builder.setMessage(R.string.text_delete_records)
			.setPositiveButton(android.R.string.ok, this)
			.setNegativeButton(android.R.string.cancel, this);
			builder.setTitle(R.string.text_restore);
		default:
			break;
		}

		// The dialog is kept in editDialog so onPause can dismiss it and mark it for rebuilding in
		// onResume.
		editDialog = builder.create();


		// note that the dialog is showing
		showingEditDialog  = true;
		editDialog.show();
		editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface dialog) {
				showingEditDialog = false;
				Log.v("SettingsActivity", "dialog dismissed");
			}
		});
	}

	/**
	 * Stores the username exactly as typed; signInToTiira reads it back from here.
	 */
	private void setTiiraUsername(final String username) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putString("tiiraUsername", username);
		edit.commit();
	}

	/**
	 * When use is true, fills the login fields only if both a username and a password are stored,
	 * enables sign-in and logs in at once. It then shows the login layout and attaches the
	 * watchers. When use is false it only hides the layout. In both cases it persists "useTiira".
	 * The password field receives the stored password value, not the text the user originally
	 * typed.
	 */
	private void setUseTiira(final boolean use) {
		RelativeLayout tiiraUserLayout = (RelativeLayout) findViewById(R.id.layout_tiira);
		
		if (use) {
			// first check if credientials exist and set them to text fields
			String userName = getTiiraUsername();
			String password = getTiiraPassword();
			if (userName != null && password != null) {
				EditText userNameText = (EditText) findViewById(R.id.editText_username);
				EditText passwordText = (EditText) findViewById(R.id.editText_password);
				userNameText.setText(userName);
				passwordText.setText(password);
				// and enable sign-in button
				Button signIn = (Button) findViewById(R.id.button_sign_in);
				signIn.setEnabled(true);
				signInToTiira();
			}
			tiiraUserLayout.setVisibility(View.VISIBLE);

			// check if username and password have been changed
			EditText userNameText = (EditText) findViewById(R.id.editText_username);
			EditText passwordText = (EditText) findViewById(R.id.editText_password);
			// The watchers are attached only after the stored values are put into the fields, so
			// loading them does not mark the credentials as edited or re-evaluate the button.
			userNameText.addTextChangedListener(usernameWatcher);
			passwordText.addTextChangedListener(passwordWatcher);

			// clear the password field when it gets focus
			passwordText.setOnFocusChangeListener(new OnFocusChangeListener() {

				// Clearing the field on focus fires passwordWatcher, which disables sign-in and
				// flags the password as changed. The user must therefore retype the password, and
				// signInClicked then stores it again.
				@Override
				public void onFocusChange(final View v, final boolean hasFocus) {
					if (hasFocus) {
						((EditText) v).setText("");
					}
				}
			});

		} else {
			tiiraUserLayout.setVisibility(View.GONE);
		}

		// save the information
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putBoolean("useTiira", use);
		edit.commit();
	}

	/**
	 * Stores the species set: 0 selects the Finnish radio button and 1 the wpalearctic one. Any
	 * other value leaves both radio buttons unchecked in loadSettings.
	 */
	private void setSpeciesLevel(final int level) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putInt("speciesLevel", level);
		edit.commit();
	}

	/**
	 * Creates a new fragment on every call and replaces the field reference, so progress callbacks
	 * always update the dialog that was shown last.
	 */
	private void showProgressDialog(final DialogId whichDialog) {
		// set up a progress dialog
		FragmentManager fm = getSupportFragmentManager();

		// Create and show the dialog.
		progressDialog = new ProgressDialogFragment(whichDialog);
		progressDialog.show(fm, "progress_dialog");
	}

	/**
	 * Stores the given string unchanged. signInClicked passes it the result of
	 * TiiraChecksumCalculator.md5 rather than the typed text.
	 */
	private void setTiiraPassword(final String password) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putString("tiiraPassword", password);
		edit.commit();
	}

	private void setOnlyDefaultCountry(final boolean set) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putBoolean("onlyDefaultCountry", set);
		edit.commit();
	}

	/**
	 * Stores the server choice: 0 for production, 1 for test and 2 for dev. loadSettings treats
	 * any value above 1 as dev.
	 */
	private void setTiiraServer(final int serverChoice) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putInt("tiiraServer", serverChoice);
		edit.commit();
	}

	private void setShowAlwaysOwnPlaces(final boolean set) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putBoolean("showAlwaysOwnPlaces", set);
		edit.commit();
	}

	private void setTiiraDebugMode(final boolean debug) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putBoolean("tiiraDebugMode", debug);
		edit.commit();
	}

	private void setAutoSaveToTiira(final boolean autoSave) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		edit.putBoolean("autoSaveToTiira", autoSave);
		edit.commit();
	}

	/**
	 * Read by loadSettings with a default of true, so systematic order applies until the user
	 * picks alphabetical.
	 */
	private void setSystematicSorting(final boolean systematic) {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);

		Editor edit = settings.edit();
		Log.v("tallennetaan systemaattinen sorttaus: ", "" + systematic);
		edit.putBoolean("systematicSorting", systematic);
		edit.commit();
	}

	/**
	 * Resets the status text, then reads the credentials from preferences rather than from the
	 * fields, so callers must store any edits first, as signInClicked and setServerClicked do.
	 * Either value may be null if nothing is stored. This activity is handed to TiiraService, and
	 * onLoginResult is where a result updates the status and button.
	 */
	private void signInToTiira() { 
		// show the not-signed status until the login result arrives
		String statusMessage = getString(R.string.title_settings_tiira_status_not_signed);
		TextView statusText = (TextView) findViewById(R.id.textView_tiira_status);
		statusText.setText(statusMessage);

		String username = getTiiraUsername();
		String password = getTiiraPassword();
		TiiraService tiiraService = new TiiraService(this, username, password);
		tiiraService.login();
	}

	/**
	 * Returns null when no username has been stored; setUseTiira relies on that null to leave the
	 * fields empty.
	 */
	private String getTiiraUsername() {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings",
				Context.MODE_PRIVATE);

		return settings.getString("tiiraUsername", null);
	}

	private String getTiiraPassword() {
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings",
				Context.MODE_PRIVATE);

		return settings.getString("tiiraPassword", null);
	}

	/**
	 * Summarises the collected results. A null or empty list gives only the no-files toast. Each
	 * file result adds one line and raises the count. NO_FILES only sets a flag, and UPDATE_DONE
	 * shows its toast and returns at once, ignoring the rest. With no lines, the toast depends on
	 * the flag. For example, [LOCATION_FILE_OK, NO_FILES] gives count 1, so a dialog listing one
	 * line is shown.
	 */
	private void showImportSummary() {
		if (importResults == null || importResults.size() < 1) {
			Log.d("SettingsActivity", "showSummaryDialog, no errors");
			Toast.makeText(this, R.string.text_import_done_no_files, Toast.LENGTH_SHORT).show();
			return;
		}

		Log.d("SettingsActivity", "showSummaryDialog");
		String message = this.getString(R.string.text_import_results) + "\n\n";
		int resultCount = 0;
		boolean noFiles = false;

		for (ImportResult result : importResults) {
			switch (result) {
			case LOCATION_FILE_ERROR:
				message = message
				+ this.getString(R.string.text_location_file_error) + "\n";
				resultCount++;
				break;
			case LOCATION_FILE_OK:
				message = message + this.getString(R.string.text_location_file_ok)
				+ "\n";
				resultCount++;
				break;
			case STATUS_FILE_ERROR:
				message = message
				+ this.getString(R.string.text_status_file_error) + "\n";
				resultCount++;
				break;
			case STATUS_FILE_OK:
				message = message + this.getString(R.string.text_status_file_ok)
				+ "\n";
				resultCount++;
				break;
			case SPECIES_FILE_ERROR:
				message = message
				+ this.getString(R.string.text_species_file_error) + "\n";
				resultCount++;
				Log.d("SettingsActivity", "SPECIES_FILE_ERROR");
				break;
			case SPECIES_FILE_OK:
				message = message + this.getString(R.string.text_species_file_ok)
				+ "\n";
				resultCount++;
				break;
			case OBSERVER_FILE_ERROR:
				message = message
				+ this.getString(R.string.text_observer_file_error) + "\n";
				resultCount++;
				break;
			case OBSERVER_FILE_OK:
				message = message
				+ this.getString(R.string.text_observer_file_ok) + "\n";
				resultCount++;
				break;
			case NO_FILES:
				Log.d("SettingsActivity", "NO_FILES");
				noFiles = true;
				break;
			case UPDATE_DONE:
				Toast.makeText(this, R.string.text_update_done,
						Toast.LENGTH_SHORT).show();
				return;
			default:
				break;
			}
		}
		// nothing to list: only notify
		if (resultCount < 1 && !noFiles) {
			Log.d("SettingsActivity", "errorCount < 1");
			Toast.makeText(this, R.string.text_import_done, Toast.LENGTH_SHORT).show();
			return;
		}
		if (resultCount < 1 && noFiles) {
			Log.d("SettingsActivity", "NO_FILES, errorCount < 1");
			Toast.makeText(this, R.string.text_import_done_no_files, Toast.LENGTH_SHORT).show();
			return;
		}

		Log.d("SettingsActivity", "create summarydialog");

		// The OK button has a null listener, so pressing it only closes the summary and never
		// reaches onClick with a stale dialogType.
		summaryDialog = new AlertDialog.Builder(this)
		.setPositiveButton(android.R.string.ok, null).setMessage(message)
		.setTitle(R.string.title_import).create();

		// note that the dialog is showing
		showingSummary = true;

		summaryDialog.show();
		summaryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(final DialogInterface dialog) {
				showingSummary = false;
				Log.v("SettingsActivity", "about dismissed");
			}
		});

	}

	/**
	 * Passes progress from the other listener interface on to the dialog; exceptions are handled
	 * the same way as in onPositionChanged.
	 */
	@Override
	public void onMove(final int position, final int max) {
		if (progressDialog != null) {
			try {
				progressDialog.updateProgressBar(position);
				progressDialog.setMax(max);
			} catch (IllegalStateException e) {
				// the dialog is no longer usable, ignore
			}
		}
	}

	/**
	 * Intermediate login progress is ignored; only the final outcome in onLoginResult updates the
	 * screen.
	 */
	@Override
	public void onTiiraLoginProgress(final SubmitResult result, final String saverName) {
		// we do nothing with these
	}

	/**
	 * Maps the login outcome to status text, sign-in button state and "tiiraValidLogin", writing
	 * everything through one editor committed at the end. OK stores the saver name and disables
	 * the button, because the user is signed in. NO_UPLOAD also disables it. The remaining
	 * failures re-enable it for a retry. A null or unlisted result falls into the last branch, so
	 * statusMessage is always set.
	 */
	@Override
	public void onLoginResult(final SubmitResult result, final String saverName, final String faultText) {
		String statusMessage = null;
		Button signInButton = (Button) findViewById(R.id.button_sign_in);
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences(
				"appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();

		
		if (result == SubmitResult.OK) {
			// user has logged in succesfully

			// set saver name in settings
			statusMessage = getString(R.string.title_settings_tiira_status_signed, saverName);

			edit.putString("tiiraSaverName", saverName);
			edit.putBoolean("tiiraValidLogin", true);
			signInButton.setEnabled(false);
		} else if (result == SubmitResult.NO_UPLOAD) {
			statusMessage = getString(R.string.title_settings_tiira_status_no_rights);

			edit.putBoolean("tiiraValidLogin", false);
			signInButton.setEnabled(false);
		} else if (result == SubmitResult.WRONG_CREDIENTALS) {
			statusMessage = getString(R.string.title_settings_tiira_status_auth_fail);

			signInButton.setEnabled(true);
			edit.putBoolean("tiiraValidLogin", false);
		} else if (result == SubmitResult.WRONG_SERVERCREDIENTALS) {
			statusMessage = getString(R.string.title_settings_tiira_status_server_auth_fail);

			signInButton.setEnabled(true);
			edit.putBoolean("tiiraValidLogin", false);
		} else if (result == SubmitResult.NO_CONNECTION) {
			statusMessage = getString(R.string.title_settings_tiira_status_no_connection);

			signInButton.setEnabled(true);
			edit.putBoolean("tiiraValidLogin", false);
		} else if (result != SubmitResult.OK) {
			statusMessage = this.getString(R.string.title_settings_tiira_status_unknown_error);

			signInButton.setEnabled(true);
			edit.putBoolean("tiiraValidLogin", false);
		}
		edit.commit();
		TextView statusText = (TextView) findViewById(R.id.textView_tiira_status);
		statusText.setText(statusMessage);

	}

	/**
	 * Method that loads UI-values from system settings
	 */
	public void loadSettings() {
		/* load settings */
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences(
				"appSettings", Context.MODE_PRIVATE);

		// sorting order
		Boolean systematicOrder = settings.getBoolean("systematicSorting", true);
		RadioButton systematicRadio = (RadioButton) findViewById(R.id.radioButton_systematic);
		RadioButton alphabeticalRadio = (RadioButton) findViewById(R.id.radioButton_alphabetical);

		// use proper sorting
		if (systematicOrder) {
			systematicRadio.setChecked(true);
		} else {
			alphabeticalRadio.setChecked(true);
		}

		// 0 selects minimum and 1 expanded; any other stored value selects maximum.
		int detailLevel = settings.getInt("detailLevel", 1);
		RadioButton minimumRadio = (RadioButton) findViewById(R.id.radioButton_minimum);
		RadioButton expandedRadio = (RadioButton) findViewById(R.id.radioButton_expanded);
		RadioButton maximumRadio = (RadioButton) findViewById(R.id.radioButton_maximum);

		// use proper detail level
		switch (detailLevel) {
		case 0:
			minimumRadio.setChecked(true);
			break;
		case 1:
			expandedRadio.setChecked(true);
			break;
		default:
			maximumRadio.setChecked(true);
			break;
		}

		// When no country is stored, the default name depends on whether the UI language is "fi".
		// onPause writes the field content back, so this default is stored after the first pause.
		String defaultCountry = settings.getString("defaultCountry",
				(XemaUtils.getUiLanguage().equalsIgnoreCase("fi") ? "Suomi" : "Finland"));
		((EditText) findViewById(R.id.editText_country)).setText(defaultCountry);

		Boolean onlyDefaultCountry = settings.getBoolean("onlyDefaultCountry", false);
		((CheckBox) findViewById(R.id.checkbox_only_default_country)).setChecked(onlyDefaultCountry);

		Boolean showAlwaysOwnPlaces = settings.getBoolean("showAlwaysOwnPlaces", true);
		((CheckBox) findViewById(R.id.checkbox_show_always_modified)).setChecked(showAlwaysOwnPlaces);

		Boolean tiiraDebug = settings.getBoolean("tiiraDebugMode", false);
		((CheckBox) findViewById(R.id.checkbox_tiira_debug)).setChecked(tiiraDebug);

		int speciesLevel = settings.getInt("speciesLevel", 1);
		RadioButton finnishRadio = (RadioButton) findViewById(R.id.radioButton_finnish);
		RadioButton worldRadio = (RadioButton) findViewById(R.id.radioButton_wpalearctic);

		// use proper species set
		switch (speciesLevel) {
		case 0:
			finnishRadio.setChecked(true);
			break;
		case 1:
			worldRadio.setChecked(true);
			break;
		}

		// Values other than 0 and 1 leave both coordinate radio buttons unchecked.
		int coordinates = settings.getInt("coordinates", 0);
		RadioButton wgsRadio = (RadioButton) findViewById(R.id.radioButton_wgs);
		RadioButton ykjRadio = (RadioButton) findViewById(R.id.radioButton_ykj);

		switch (coordinates) {
		case 0:
			wgsRadio.setChecked(true);
			break;
		case 1:
			ykjRadio.setChecked(true);
			break;
		}

		Boolean useTiira = settings.getBoolean("useTiira", false);
		CheckBox useTiiraCheckbox = (CheckBox) findViewById(R.id.checkbox_use_tiira);

		// show the Tiira login fields if Tiira is in use
		if (useTiira) {
			setUseTiira(true);
		}
		useTiiraCheckbox.setChecked(useTiira);

		Boolean saveToTiira = settings.getBoolean("autoSaveToTiira", false);
		((CheckBox) findViewById(R.id.checkbox_autosave_tiira)).setChecked(saveToTiira);

		int serverChoice = settings.getInt("tiiraServer", 0);
		RadioButton productionServer = (RadioButton) findViewById(R.id.radioButton_production);
		RadioButton testServer = (RadioButton) findViewById(R.id.radioButton_test);
		RadioButton devServer = (RadioButton) findViewById(R.id.radioButton_dev);
		EditText serverUserName = (EditText) findViewById(R.id.editText_server_username);
		EditText serverPassword = (EditText) findViewById(R.id.editText_server_password);
		Button setServerButton = (Button) findViewById(R.id.button_set_server);

		// Production (0) hides the server credential fields and their button. Test (1), and any
		// other value as dev, shows them.
		switch (serverChoice) {
		case 0:
			productionServer.setChecked(true);
			serverUserName.setVisibility(View.GONE);
			serverPassword.setVisibility(View.GONE);
			setServerButton.setVisibility(View.GONE);
			break;
		case 1:
			testServer.setChecked(true);
			serverUserName.setVisibility(View.VISIBLE);
			serverPassword.setVisibility(View.VISIBLE);
			setServerButton.setVisibility(View.VISIBLE);
			break;
		default:
			devServer.setChecked(true);
			serverUserName.setVisibility(View.VISIBLE);
			serverPassword.setVisibility(View.VISIBLE);
			setServerButton.setVisibility(View.VISIBLE);
			break;
		}

		// The server credentials are filled in even when hidden, so switching to test or dev
		// reveals the stored values.
		EditText username = (EditText) findViewById(R.id.editText_server_username);
		String userNameString = settings.getString("tiiraServerUserName", "");
		String passwordString = settings.getString("tiiraServerPassword", "");
		EditText password = (EditText) findViewById(R.id.editText_server_password);

		username.setText(userNameString);
		password.setText(passwordString);
	}

	/**
	 * which is -1 only for the positive button (DialogInterface.BUTTON_POSITIVE), so Cancel does
	 * nothing. The common dialog's OK also arrives here, but its ids fall to the default case.
	 */
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Log.v("SettingsActivity", "onClick, which:" + which);
		int confirmation = -1;
		// delete data
		if (which == confirmation) {
			switch (dialogType) {
			case DIALOG_RESET_LOCATIONS:
				// The locations reset first collects the distinct association abbreviations,
				// deletes the locations marked modified, removes orphaned associations, zeroes
				// every stored locations version, and then asks DataUpdater to reload.
				showProgressDialog(DialogId.DIALOG_UPDATING);
				
				// fetch abbreviations from associations
				ArrayList<String> abbrevList = new ArrayList<String>();
				String [] associationProj = {
						"_id",
						"abbrev"
				};
				Cursor abbrevCursor = getContentResolver().query(AssociationContentProvider.contentUri, associationProj, null, null, null);
				
				// A freshly queried cursor reports isAfterLast only when it has no rows, so the
				// loop runs only on a non-empty result.
				if (!abbrevCursor.isAfterLast()) {
					abbrevCursor.moveToFirst();
					
					do {
						String abbrev = abbrevCursor.getString(abbrevCursor.getColumnIndex("abbrev"));
						// Duplicate abbreviations are skipped, so each association is checked only
						// once after the delete.
						if (!abbrevList.contains(abbrev)) {
							abbrevList.add(abbrev);
						}
						
					} while (abbrevCursor.moveToNext());
					
					Log.v("SettingsActivity", "reset locations, abbrevs: " + abbrevList);
				}
				abbrevCursor.close();

				// delete from DB
				String [] args = {"1"};
				// Only rows with modified equal to "1" are deleted.
				getContentResolver().delete(LocationsContentProvider.contentUri, "modified = ?", args);
				
				// The orphan check runs after the delete, so it sees the locations table without
				// the removed rows.
				for (String abbrevString : abbrevList) {
					XemaUtils.deleteOrphanAssociation(this, abbrevString);
				}
				// set version to zero
				Context context = getBaseContext();
				SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
				Map<String, ?> map = settings.getAll();
				Editor edit = settings.edit();
				for (Map.Entry<String,?> entry : map.entrySet()) {
					Log.d("SettingsActivity", "map values: "
							+ entry.getKey() + ": " 
							+ entry.getValue().toString());

					// Every key that contains "locationsVersion_" anywhere is reset to 0, as well
					// as the plain "locationsVersion" key below. The loop reads a snapshot from
					// getAll while writing through a separate editor.
					if (entry.getKey().contains("locationsVersion_")) {
						Log.d("SettingsActivity", "lokaatioversio loytyi: "
								+ entry.getKey() + ": " 
								+ entry.getValue().toString());
						
						edit.putInt(entry.getKey(), 0);
					}
				}
				edit.putInt("locationsVersion", 0);
				edit.commit();
				
				// update the data to current application version
				DataUpdater updater = new DataUpdater(this);
				// The versions are committed before checkUpdate runs, so the check reads the
				// zeroed values.
				updater.checkUpdate(ListType.LOCATIONS);
				break;
			// Species and statuses follow the same pattern as locations, with a single version key
			// each and no association cleanup.
			case DIALOG_RESET_SPECIES:
				showProgressDialog(DialogId.DIALOG_UPDATING);

				// delete from DB
				String [] args1 = {"1"};
				getContentResolver().delete(SpeciesContentProvider.speciesContentUri, "modified = ?", args1);

				// set version to zero
				Context context1 = getBaseContext();
				SharedPreferences settings1 = context1.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
				Editor edit1 = settings1.edit();
				edit1.putInt("speciesVersion", 0);
				edit1.commit();

				// update the data to current application version
				DataUpdater updater1 = new DataUpdater(this);
				updater1.checkUpdate(ListType.SPECIES);
				break;
			case DIALOG_RESET_STATUSES:
				showProgressDialog(DialogId.DIALOG_UPDATING);

				// delete from DB
				String [] args2 = {"1"};
				getContentResolver().delete(StatusContentProvider.statusContentUri, "modified = ?", args2);
				
				// set version to zero
				Context context2 = getBaseContext();
				SharedPreferences settings2 = context2.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
				Editor edit2 = settings2.edit();
				edit2.putInt("statusesVersion", 0);
				edit2.commit();

				// update the data to current application version
				DataUpdater updater2 = new DataUpdater(this);
				updater2.checkUpdate(ListType.STATUSES);
				break;
			case DIALOG_RESET_OBSERVERS:
				// Deletes every observer row with no filter; nothing is reloaded and no progress
				// dialog is shown.
				getContentResolver().delete(ObserversContentProvider.CONTENT_URI, null, null);
				Toast.makeText(this, R.string.text_observers_deleted, Toast.LENGTH_SHORT).show();
				break;
			case DIALOG_RESET_RECORDS:
				Log.v("SettingsActivity", "poistetaan kaikki recordit.");
				
				// Clears all four record tables in turn: the records, their rows, the status links
				// and the observer links. Each delete count is logged.
				int remove1 = getContentResolver().delete(RecordContentProvider.recordsUri, null, null);
				Log.v("SettingsActivity", "poistettiin recordeja: " + remove1);

				int remove2 = getContentResolver().delete(RecordContentProvider.recordRowsUri, null, null);
				Log.v("SettingsActivity", "poistettiin recordroweja: " + remove2);
				
				int remove3 = getContentResolver().delete(RecordContentProvider.status2RecordRowUri, null, null);
				Log.v("SettingsActivity", "poistettiin status2roweja: " + remove3);

				int remove4 = getContentResolver().delete(RecordContentProvider.observer2RecordUri, null, null);
				Log.v("SettingsActivity", "poistettiin observer2recordeja: " + remove4);

				Toast.makeText(this, R.string.text_records_deleted, Toast.LENGTH_SHORT).show();
				
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// loadSettings runs before the saved fields are restored, so the restored flags replace
		// whatever it set. onResume then uses them to reopen dialogs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Show the Up button in the action bar.
		if (XemaUtils.isSdk11OrLater()) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// load settings
		loadSettings();

		// restore savedInstanceState
		if (savedInstanceState != null) {
			taskCount = savedInstanceState.getInt("mTaskCount");
			showingSummary = savedInstanceState.getBoolean("mShowingSummary");
			passwordChanged = savedInstanceState.getBoolean("mPwdChanged");
			usernameChanged = savedInstanceState.getBoolean("mUsernameChanged");
			showingEditDialog = savedInstanceState.getBoolean("mShowingEditDialog");
			// This unchecked cast assumes "xportErrors" holds the ArrayList written by
			// onSaveInstanceState; it is null when no list was saved.
			importResults = (ArrayList<ImportResult>) savedInstanceState
					.getSerializable("xportErrors");
			dialogType = (DialogId) savedInstanceState.getSerializable("mDialogType");
			showingCommonDialog = savedInstanceState.getBoolean("mShowingDialog");
		}

		// grab the focus from EditText views
		ScrollView layout = ((ScrollView) findViewById(R.id.layout));
		// Focus is moved to the scroll view so no text field starts focused; this includes the
		// password field, whose focus listener would clear it.
		layout.requestFocus();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up is handled only on SDK 11 or later, matching onCreate, which enables the action bar
		// Up button only there.
		if (XemaUtils.isSdk11OrLater()) {
			if (item.getItemId() == android.R.id.home) {
				// the Up button navigates one level up in the application structure
				NavUtils.navigateUpFromSameTask(this);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each showing dialog is dismissed so its window does not outlive the activity, and its flag
	 * is set back to true so onResume rebuilds it. The country field is also saved here; this is
	 * the only place in this activity that writes "defaultCountry".
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d("SettingsActivity", "pauselle");
		if (summaryDialog != null) {
			if (summaryDialog.isShowing()) {
				summaryDialog.dismiss();
				showingSummary = true;
			}
		}
		
		if (editDialog != null) {
			if (editDialog.isShowing()) {
				editDialog.dismiss();
				showingEditDialog = true;
			}
		}
		
		if (commonDialog != null) {
			if (commonDialog.isShowing()) {
				commonDialog.dismiss();
				Log.v("SettingsActivity", "Common dialog showing in pause");
				showingCommonDialog = true;
			}
		}

		// save default country
		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
		
		String country = ((EditText) findViewById(R.id.editText_country)).getText().toString();
		edit.putString("defaultCountry", country);
		edit.commit();

	}

	/**
	 * Rebuilds whichever dialogs were flagged. The reset and common dialogs depend on dialogType
	 * still holding the id they were opened with.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Log.d("SettingsActivity", "resume");
		if (showingSummary) {
			showImportSummary();
		}
		if (showingEditDialog) {
			showResetDialog(dialogType);
		}
		if (showingCommonDialog) {
			Log.v("SettingsActivity", "Common dialog showing in resume");
			showCommonDialog(dialogType);
		}

	}

	/**
	 * The keys must match those read in onCreate.
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("mTaskCount", taskCount);
		savedInstanceState.putBoolean("mShowingSummary", showingSummary);
		savedInstanceState.putBoolean("mPwdChanged", passwordChanged);
		savedInstanceState.putBoolean("mUsernameChanged", usernameChanged);
		savedInstanceState.putSerializable("xportErrors", importResults);
		savedInstanceState.putBoolean("mShowingEditDialog", showingEditDialog);
		savedInstanceState.putSerializable("mDialogType", dialogType);
		savedInstanceState.putBoolean("mShowingDialog", showingCommonDialog);
	}

	/**
	 * onClick method
	 */
	public void buttonClicked(final View view) {
		// The editor buttons only fill in extras on this intent and leave the switch to reach
		// startActivity. The import, export and reset buttons, and unknown ids, return before it.
		Intent intent = new Intent(this, XemaListActivity.class);

		switch (view.getId()) {
		case R.id.button_edit_species:
			intent.putExtra("listType", ListType.SPECIES);
			intent.putExtra("edit", true);
			break;
		case R.id.button_edit_observers:
			intent.putExtra("listType", ListType.OBSERVERS);
			intent.putExtra("edit", true);
			break;
		case R.id.button_edit_locations:
			intent.putExtra("listType", ListType.LOCATIONS);
			intent.putExtra("edit", true);
			// The locations and associations lists both receive the stored "defaultAssociation"
			// string, or "" when none is stored.
			intent.putExtra("selectedAssociations", getBaseContext()
					.getSharedPreferences("appSettings", Context.MODE_PRIVATE)
					.getString("defaultAssociation", ""));
			break;
		case R.id.button_edit_statuses:
			intent.putExtra("listType", ListType.STATUSES);
			intent.putExtra("edit", true);
			break;
		case R.id.button_select_associations:
			intent.putExtra("listType", ListType.ASSOCIATIONS);
			intent.putExtra("edit", false);
			String defaultAssociation = "";
			Context context = getBaseContext();
			SharedPreferences settings = context.getSharedPreferences("appSettings",
					Context.MODE_PRIVATE);
			defaultAssociation = settings.getString("defaultAssociation", "");
			intent.putExtra("selectedAssociations", defaultAssociation);
			break;
		case R.id.button_import_data:
			// The progress dialog is shown before the import starts. With taskCount at 4, the
			// fourth onRecordChanged call closes it and shows the summary. Old results are cleared
			// so only this run is listed.
			showProgressDialog(DialogId.DIALOG_IMPORTING);
			DataImporter importer = new DataImporter(this);
			taskCount = 4;
			if (importResults != null) {
				importResults.clear();
			}
			importer.importReferenceData();

			return;
		case R.id.button_export_data:
			showProgressDialog(DialogId.DIALOG_EXPORTING);

			// The export is counted down by onReset instead, which shows a done toast rather than
			// a summary. The string ";" is passed to exportAll.
			DataExporter exporter = new DataExporter(this);
			taskCount = 4;
			if (importResults != null) {
				importResults.clear();
			}
			exporter.exportAll(";");
			return;
		// The reset buttons only open a confirmation dialog; the deletion itself runs in onClick
		// after OK.
		case R.id.button_restore_observers:
			showResetDialog(DialogId.DIALOG_RESET_OBSERVERS);
			return;
		case R.id.button_restore_records:
			showResetDialog(DialogId.DIALOG_RESET_RECORDS);
			return;
		case R.id.button_restore_locations:
			showResetDialog(DialogId.DIALOG_RESET_LOCATIONS);
			return;
		case R.id.button_restore_species:
			showResetDialog(DialogId.DIALOG_RESET_SPECIES);
			return;
		case R.id.button_restore_statuses:
			showResetDialog(DialogId.DIALOG_RESET_STATUSES);
			return;
		default:
			return;
		}
		startActivity(intent);
	}

	/**
	 * Writes a value only for the radio button that became checked; a click on an already
	 * unchecked button changes nothing.
	 */
	public void coordTypeClicked(final View view) {

		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioButton_wgs:
			if (checked) {
				setCoordinates(0);
			}
			break;
		case R.id.radioButton_ykj:
			if (checked) {
				setCoordinates(1);
			}
			break;
		}
	}

	public void defaultAssociationClicked(final View view) {
	}

	/**
	 * Saves the checkbox state under "onlyDefaultCountry"; ids other than that checkbox are
	 * ignored.
	 */
	public void defaultCountryClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_only_default_country:
			setOnlyDefaultCountry(checked);
			break;
		}
	}

	/**
	 * Maps the minimum, expanded and maximum buttons to 0, 1 and 2, the same values loadSettings
	 * reads back.
	 */
	public void detailLevelClicked(final View view) {

		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioButton_minimum:
			if (checked) {
				setDetailLevel(0);
			}
			break;
		case R.id.radioButton_expanded:
			if (checked) {
				setDetailLevel(1);
			}
			break;
		case R.id.radioButton_maximum:
			if (checked) {
				setDetailLevel(2);
			}
			break;
		}
	}

	/**
	 * Saves the checked state under "autoSaveToTiira"; ids other than that checkbox are ignored.
	 */
	public void saveToTiiraClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_autosave_tiira:
			setAutoSaveToTiira(checked);
			break;
		}

	}

	/**
	 * Moves focus off the text fields, then stores the server username and password exactly as
	 * typed and signs in again.
	 */
	public void setServerClicked(final View view) {
		ScrollView layout = ((ScrollView) findViewById(R.id.layout));
		layout.requestFocus();
		String userName = ((EditText) findViewById(R.id.editText_server_username)).getText().toString();
		String password = ((EditText) findViewById(R.id.editText_server_password)).getText().toString();

		Context context = getBaseContext();
		SharedPreferences settings = context.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
		Editor edit = settings.edit();
	
		edit.putString("tiiraServerUserName", userName);
		edit.putString("tiiraServerPassword", password);
		edit.commit();
		signInToTiira();
	}

	/**
	 * Saves the checked state under "tiiraDebugMode"; ids other than that checkbox are ignored.
	 */
	public void setTiiraDebugClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_tiira_debug:
			setTiiraDebugMode(checked);
			break;
		}
	}

	/**
	 * Saves the checked state under "showAlwaysOwnPlaces"; ids other than that checkbox are
	 * ignored.
	 */
	public void showAlwaysOwnClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((CheckBox) view).isChecked();

		// Check which checkbox was clicked
		switch (view.getId()) {
		case R.id.checkbox_show_always_modified:
			setShowAlwaysOwnPlaces(checked);
			break;
		}
	}

	/**
	 * Stores only the edited credentials: the username raw, and the password as the result of
	 * TiiraChecksumCalculator.md5 on the typed text. Unedited values are already in preferences,
	 * where signInToTiira reads them. The button stays disabled until onLoginResult re-enables it
	 * after a failed attempt.
	 */
	public void signInClicked(final View view) {
		// tell the scrolling layout not to focus on EditText-views
		ScrollView layout = ((ScrollView) findViewById(R.id.layout));
		layout.requestFocus();

		// get the username
		if (usernameChanged) {
			EditText userNameText = (EditText) findViewById(R.id.editText_username);
			setTiiraUsername(userNameText.getText().toString());
		} else {
			getTiiraUsername();
		}

		// get password
		if (passwordChanged) {
			EditText passwordText = (EditText) findViewById(R.id.editText_password);
			setTiiraPassword(TiiraChecksumCalculator.md5(passwordText.getText().toString()));
		} else {
			getTiiraPassword();
		}

		// disable the button
		Button signIn = (Button) findViewById(R.id.button_sign_in);
		signIn.setEnabled(false);
		signInToTiira();
	}

	/**
	 * Writes true for systematic and false for alphabetical, and only for the button that became
	 * checked.
	 */
	public void sortingClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioButton_systematic:
			if (checked) {
				setSystematicSorting(true);
			}
			break;
		case R.id.radioButton_alphabetical:
			if (checked) {
				setSystematicSorting(false);
			}
			break;
		}
	}

	/**
	 * Writes 0 for the Finnish set and 1 for wpalearctic, and only for the button that became
	 * checked.
	 */
	public void speciesLevelClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioButton_finnish:
			if (checked) {
				setSpeciesLevel(0);
			}
			break;
		case R.id.radioButton_wpalearctic:
			if (checked) {
				setSpeciesLevel(1);
			}
			break;
		}
	}

	/**
	 * Persists the server and toggles the credential fields only for the button that became
	 * checked. A new sign-in is started in every branch, including for an unknown id.
	 */
	public void tiiraServerClicked(final View view) {
		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// get the server credential views
		EditText serverUserName = (EditText) findViewById(R.id.editText_server_username);
		EditText serverPassword = (EditText) findViewById(R.id.editText_server_password);
		Button setServerButton = (Button) findViewById(R.id.button_set_server);

		// Check which radio button was clicked
		switch (view.getId()) {
		case R.id.radioButton_production:
			if (checked) {
				setTiiraServer(0);
				serverUserName.setVisibility(View.GONE);
				serverPassword.setVisibility(View.GONE);
				setServerButton.setVisibility(View.GONE);
			}
			signInToTiira();
			break;
		case R.id.radioButton_test:
			if (checked) {
				setTiiraServer(1);
				serverUserName.setVisibility(View.VISIBLE);
				serverPassword.setVisibility(View.VISIBLE);
				setServerButton.setVisibility(View.VISIBLE);
			}
			signInToTiira();
			break;
		case R.id.radioButton_dev:
			if (checked) {
				setTiiraServer(2);
				serverUserName.setVisibility(View.VISIBLE);
				serverPassword.setVisibility(View.VISIBLE);
				setServerButton.setVisibility(View.VISIBLE);
			}
			signInToTiira();
			break;
		default:
			signInToTiira();
			break;
		}
	}

	/**
	 * Only shows the DIALOG_ONLY_IN_FULL message; the "useTiira" preference and the login layout
	 * are not changed here.
	 */
	public void useTiiraClicked(final View view) {
		showCommonDialog(DialogId.DIALOG_ONLY_IN_FULL);
	}

	/**
	 * Reuses the no-connection branch of onLoginResult. The null saver name and fault text are
	 * never read in that branch.
	 */
	@Override
	public void onDeviceOffline() {
		onLoginResult(SubmitResult.NO_CONNECTION, null, null);
	}

	/**
	 * Counts down export completions. With taskCount at 4, the fourth call brings it to 0, closes
	 * the progress dialog and shows the export-done toast.
	 */
	@Override
	public void onReset() {
		Log.v("settings", "export done");
		taskCount--;
		if (taskCount < 1) {
			// dismiss the progress dialog
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (IllegalStateException e) {
					// the dialog is no longer usable, ignore
				}
			}
			Toast.makeText(this, R.string.text_export_done, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both branches append the record's result, so the final result is added before
	 * showImportSummary runs. With taskCount at 4, three calls only collect results and the fourth
	 * also shows the summary.
	 */
	@Override
	public void onRecordChanged(final RecordHolder record) {
		Log.v("settings", "import done, error: " + record.getRecord());
		taskCount--;
		if (taskCount < 1) {
			// dismiss the progress dialog
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (IllegalStateException e) {
					// the dialog is no longer usable, ignore
				}
			}

			if (importResults == null) {
				importResults = new ArrayList<ImportResult>();
			}
			importResults.add(record.getRecord());
			// wrap up things, show results
			showImportSummary();
		} else {
			if (importResults == null) {
				importResults = new ArrayList<ImportResult>();
			}
			importResults.add(record.getRecord());
		}
	}
}
