/*
 * Tests the settings screen as a user reaches it from the records list menu: the stored
 * preferences, the list editors for observers, species, places and statuses, the association
 * choice, and the restore and delete buttons. Each test starts the app with AppRun.start, opens
 * settings with openSettings, and opens its lists with openList, which waits for the list's first
 * cursor. Editors are built from the intent their list started last, and confirm presses OK and
 * waits for any progress dialog to close. Results are checked on the screens, in the "appSettings"
 * preferences and as row counts in the content providers.
 */
package fi.iki.xemalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

/**
 * Settings as a user reaches it from the records list's menu: the preferences, the list editors,
 * the associations, and restore and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static SharedPreferences prefs() {
		// The same preferences file the app reads, so tests can set values before a start or read
		// what a screen stored.
		return RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0);
	}

	/** The menu's Settings item, and the screen it starts. */
	private static ActivityController<SettingsActivity> openSettings(Activity from) {
		shadowOf(from).clickMenuItem(R.id.menu_settings);
		// Returns the controller, so a test can run the screen through pause, stop and destroy
		// before reopening it and checking what was kept.
		return Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(from).getNextStartedActivity()).setup();
	}

	/** Clicks the view and builds the list it starts, waiting for the list's first load. */
	private static XemaListActivity openList(Activity from, int viewId, boolean forResult) {
		from.findViewById(viewId).performClick();
		// Form fields start their lists for a result, settings buttons start them plainly, so each
		// case reads its own queue of started intents.
		Intent intent = forResult ? shadowOf(from).getNextStartedActivityForResult().intent
				: shadowOf(from).getNextStartedActivity();
		final XemaListActivity list = Robolectric.buildActivity(XemaListActivity.class, intent).setup().get();
		// A list's cursor arrives through a loader; until the adapter has one, the list shows no
		// rows.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((CursorAdapter) ((ListView) list.findViewById(R.id.list)).getAdapter()).getCursor() != null;
			}
		});
		return list;
	}

	/** The top line of each row, as the list shows it. */
	private static String rows(XemaListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.list);
		StringBuilder text = new StringBuilder();
		// Builds each row through the adapter, so rows off screen count too; an empty list gives
		// "".
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			text.append(((TextView) row.findViewById(R.id.toptext)).getText()).append('\n');
		}
		return text.toString();
	}

	/** Waits until the list, reloaded after an editor's write, shows the text. */
	private static void shows(final XemaListActivity list, final String text) {
		// Writes from an editor reach the list only after a reload, so the text is polled for.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list).contains(text);
			}
		});
	}

	/** The editor the list's "new" button or row click started, built from its intent. */
	private static <T extends Activity> T editor(Activity list, Class<T> cls) {
		// Takes the next started intent, which must be the editor that the last click on the list
		// started.
		return Robolectric.buildActivity(cls, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static void text(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean checked(Activity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	/** A row put straight into the table, as an import would leave it. */
	private static long insert(android.net.Uri uri, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			// Every value is stored as text, for example modified 0 as "0".
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		// The provider's returned URI ends with the new row's id.
		return Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values)
				.getLastPathSegment());
	}

	/** Presses OK in the dialog the click showed and waits until the progress dialog, if any, is gone. */
	private static void confirm(final SettingsActivity settings) {
		// The latest dialog must be the confirmation the button just showed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				// Also ends at once when no progress dialog was shown.
				return settings.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null;
			}
		});
	}

	@Test
	public void preferencesAreShownAgainAndSteerTheListsAndTheRecordForm() {
		RecordsActivity records = AppRun.start();
		// An unmodified species with an empty category, which the species list is expected to
		// leave out after these settings.
		insert(SpeciesContentProvider.speciesContentUri, "name_en", "Rare Vagrant", "abbrev", "RARVAG",
				"category", "", "modified", 0);
		// An own place in Finland; with only the default country shown and the country set to
		// Sverige, the places list should be empty.
		insert(LocationsContentProvider.contentUri, "place_en", "Own Pond", "country_en", "Finland", "modified", 1);
		ActivityController<SettingsActivity> first = openSettings(records);
		SettingsActivity settings = first.get();
		// Each of these controls is expected to be checked after one click and still checked on
		// reopening.
		int[] changed = { R.id.radioButton_alphabetical, R.id.radioButton_minimum, R.id.radioButton_finnish,
				R.id.radioButton_ykj, R.id.checkbox_only_default_country };
		for (int id : changed) {
			settings.findViewById(id).performClick();
		}
		// Clicked once and expected unchecked when the screen is reopened.
		settings.findViewById(R.id.checkbox_show_always_modified).performClick();
		text(settings, R.id.editText_country, "Sverige");
		// Destroying the first screen before opening a second is where the test expects the
		// changes to have been kept.
		first.pause().stop().destroy();

		settings = openSettings(records).get();
		for (int id : changed) {
			assertTrue(checked(settings, id));
		}
		assertFalse(checked(settings, R.id.checkbox_show_always_modified));
		assertEquals("Sverige", text(settings, R.id.editText_country));

		String species = rows(openList(settings, R.id.button_edit_species, false));
		// The alphabetical order is expected to put Black-headed Gull first.
		assertTrue(species, species.startsWith("Black-headed Gull, "));
		assertFalse(species, species.contains("Rare Vagrant"));
		assertEquals("", rows(openList(settings, R.id.button_edit_locations, false)));

		// A new form built after these settings hides the weather field.
		shadowOf(records).clickMenuItem(R.id.menu_addnew);
		NewRecordActivity form = Robolectric.buildActivity(NewRecordActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.editText_weather).getVisibility());
	}

	@Test
	public void useTiiraShowsOnlyTheNoticeAndTheBlockStoresItsControlsBehindTheEdition() {
		RecordsActivity records = AppRun.start();
		SettingsActivity settings = openSettings(records).get();
		// Turning the option on only shows a not-available notice; the preference stays false and
		// the block stays hidden.
		settings.findViewById(R.id.checkbox_use_tiira).performClick();
		assertEquals(settings.getString(R.string.text_notavailable),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs().getBoolean("useTiira", false));
		assertEquals(View.GONE, settings.findViewById(R.id.layout_tiira).getVisibility());

		// Setting the preference directly is the only way these tests reach the block's controls.
		prefs().edit().putBoolean("useTiira", true).commit();
		ActivityController<SettingsActivity> full = openSettings(records);
		settings = full.get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_tiira).getVisibility());
		settings.findViewById(R.id.checkbox_autosave_tiira).performClick();
		settings.findViewById(R.id.checkbox_tiira_debug).performClick();
		// The two block checkboxes must survive the screen being destroyed and reopened.
		full.pause().stop().destroy();
		settings = openSettings(records).get();
		assertTrue(checked(settings, R.id.checkbox_use_tiira));
		assertTrue(checked(settings, R.id.checkbox_autosave_tiira));
		assertTrue(checked(settings, R.id.checkbox_tiira_debug));
	}

	@Test
	public void observerSpeciesAndPlaceAddedInTheEditorsArePickedInANewRecord() {
		RecordsActivity records = AppRun.start();
		SettingsActivity settings = openSettings(records).get();

		XemaListActivity list = openList(settings, R.id.button_edit_observers, false);
		// The "new" button starts the editor; the list waits for the editor's write to reload.
		list.findViewById(R.id.button_new).performClick();
		ObserverEditor observer = editor(list, ObserverEditor.class);
		text(observer, R.id.editText_firstName, "Maija");
		text(observer, R.id.editText_lastName, "Lintu");
		shadowOf(observer).clickMenuItem(R.id.menu_save);
		// A complete save finishes the editor.
		assertTrue(observer.isFinishing());
		shows(list, "Maija");

		list = openList(settings, R.id.button_edit_species, false);
		list.findViewById(R.id.button_new).performClick();
		SpeciesEditor species = editor(list, SpeciesEditor.class);
		text(species, R.id.editText_engName, "Test Warbler");
		text(species, R.id.editText_abbrev, "TESWAR");
		shadowOf(species).clickMenuItem(R.id.menu_save);
		shows(list, "Test Warbler");

		list = openList(settings, R.id.button_edit_locations, false);
		list.findViewById(R.id.button_new).performClick();
		LocationEditor place = editor(list, LocationEditor.class);
		text(place, R.id.editText_place, "Own Pond");
		text(place, R.id.editText_town, "Espoo");
		shadowOf(place).clickMenuItem(R.id.menu_save);
		shows(list, "Own Pond");

		// The form is opened from the records list, so the pickers read the same tables the
		// editors wrote.
		shadowOf(records).clickMenuItem(R.id.menu_addnew);
		NewRecordActivity form = Robolectric.buildActivity(NewRecordActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
		pick(form, R.id.editText_observers, "Maija");
		pick(form, R.id.editText_species, "Test Warbler");
		pick(form, R.id.editText_place, "Own Pond");
		// The observer field shows first and last name together, "Maija Lintu".
		assertEquals("Maija Lintu", text(form, R.id.editText_observers));
		assertTrue(text(form, R.id.editText_species), text(form, R.id.editText_species).startsWith("Test Warbler"));
		assertTrue(text(form, R.id.editText_place), text(form, R.id.editText_place).contains("Own Pond"));
	}

	@Test
	public void editorsRefuseMissingDataARenamedSpeciesShowsAndStatusesHaveNoEditor() {
		RecordsActivity records = AppRun.start();
		SettingsActivity settings = openSettings(records).get();

		XemaListActivity list = openList(settings, R.id.button_edit_observers, false);
		list.findViewById(R.id.button_new).performClick();
		ObserverEditor observer = editor(list, ObserverEditor.class);
		// The first name is left empty, so the save is refused.
		text(observer, R.id.editText_lastName, "Lintu");
		shadowOf(observer).clickMenuItem(R.id.menu_save);
		// The message lists each missing field on its own line, ending with the first-name label.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith(observer.getString(R.string.text_firstname) + "\n"));
		assertFalse(observer.isFinishing());
		assertEquals(0, AppRun.count(ObserversContentProvider.CONTENT_URI, null));

		list = openList(settings, R.id.button_edit_species, false);
		click(list, "Whooper Swan");
		SpeciesEditor species = editor(list, SpeciesEditor.class);
		assertEquals("Whooper Swan", text(species, R.id.editText_engName));
		text(species, R.id.editText_engName, "");
		text(species, R.id.editText_abbrev, "");
		shadowOf(species).clickMenuItem(R.id.menu_save);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(
				species.getString(R.string.text_name) + "\n" + species.getString(R.string.text_abbrev) + "\n"));
		// The refused save left the stored species unchanged; its abbreviation is still CYGCYG.
		assertEquals(1, AppRun.count(SpeciesContentProvider.speciesContentUri, "abbrev = ?", "CYGCYG"));

		// Restores the abbreviation and renames the species, so this save passes.
		text(species, R.id.editText_abbrev, "CYGCYG");
		text(species, R.id.editText_engName, "Northern Swan");
		shadowOf(species).clickMenuItem(R.id.menu_save);
		assertTrue(species.isFinishing());
		shows(list, "Northern Swan");
		// The rename replaces the old name in the list rather than adding a species.
		assertFalse(rows(list).contains("Whooper Swan"));

		list = openList(settings, R.id.button_edit_statuses, false);
		// Statuses have no "new" button and no editor: a row click neither finishes the list nor
		// starts anything.
		assertEquals(View.GONE, list.findViewById(R.id.button_new).getVisibility());
		click(list, rows(list).split("\n")[0]);
		assertFalse(list.isFinishing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void chosenAssociationIsStoredAndItsPlacesAreLoaded() {
		RecordsActivity records = AppRun.start();
		SettingsActivity settings = openSettings(records).get();
		XemaListActivity list = openList(settings, R.id.button_select_associations, false);
		// click only taps an unchecked row, so an already chosen Tringa is not unchosen.
		click(list, "Tringa");
		list.findViewById(R.id.button_done).performClick();
		// Done stores the chosen association by name.
		assertEquals("Tringa", prefs().getString("defaultAssociation", null));
		// The association's places load in the background; the test waits for all nine.
		AppRun.until(() -> AppRun.count(LocationsContentProvider.contentUri, null) == 9);

		// The next start loads no file twice.
		records = AppRun.start();
		// Starting again must not load the same places a second time.
		assertEquals(9, AppRun.count(LocationsContentProvider.contentUri, null));
		settings = openSettings(records).get();
		String places = rows(openList(settings, R.id.button_edit_locations, false));
		assertTrue(places, places.contains("Vanhankaupunginlahti"));
	}

	@Test
	public void associationPlacesWithBlankLinesOrWithoutCoordinatesAreLoaded() throws Exception {
		RecordsActivity records = AppRun.start();
		// The loader is an inner class and needs its outer LocationLoader; saveLocation is
		// private, so it is reached by reflection with a line and its field separator.
		fi.iki.z7.core.LocationLoader.AsyncLocationLoader loader = new fi.iki.z7.core.LocationLoader(records).new AsyncLocationLoader(records);
		java.lang.reflect.Method save = loader.getClass().getDeclaredMethod("saveLocation", String.class, String.class);
		save.setAccessible(true);

		// A blank line must not throw, which would fail the test through the reflective call.
		save.invoke(loader, "", "#");
		// The place in Finnish is the second field; an empty third field leaves coordinate_filter
		// NULL.
		save.invoke(loader, "Espoo#Nuuksio##6690000:3360000#Esbo#Noux#Espoo#Nuuksio", "#");
		save.invoke(loader, "Espoo#Laajalahti#60:24#6676000:3375000#Esbo#Bredviken#Espoo#Laajalahti", "#");
		assertEquals(1, AppRun.count(LocationsContentProvider.contentUri,
				"place_fi = ? AND coordinate_filter IS NULL", "Nuuksio"));
		assertEquals(1, AppRun.count(LocationsContentProvider.contentUri,
				"place_fi = ? AND coordinate_filter = ?", "Laajalahti", "60.0:24.0"));
	}

	@Test
	public void restoreSpeciesKeepsTheDefaultsAndDeleteRecordsLeavesNone() {
		RecordsActivity records = AppRun.start();
		// An own species marked modified, which the restore must drop.
		insert(SpeciesContentProvider.speciesContentUri, "name_en", "Own Bird", "abbrev", "OWNBIR", "modified", 1);
		// Location -1 means no place; the record gets one row below.
		long record = insert(RecordContentProvider.recordsUri, "species_id", 1, "date_start", "2024-05-01",
				"location_id", -1);
		insert(RecordContentProvider.recordRowsUri, "record_id", record, "individuals", 1);
		SettingsActivity settings = openSettings(records).get();
		assertEquals(1, AppRun.count(RecordContentProvider.recordRowsUri, null));

		settings.findViewById(R.id.button_restore_species).performClick();
		confirm(settings);
		assertEquals(0, AppRun.count(SpeciesContentProvider.speciesContentUri, "abbrev = ?", "OWNBIR"));
		// Only the default species remain after the restore, twelve of them.
		assertEquals(12, AppRun.count(SpeciesContentProvider.speciesContentUri, null));

		// Deleting records removes their rows as well.
		settings.findViewById(R.id.button_restore_records).performClick();
		confirm(settings);
		assertEquals(0, AppRun.count(RecordContentProvider.recordsUri, null));
		assertEquals(0, AppRun.count(RecordContentProvider.recordRowsUri, null));
	}

	@Test
	public void restoreLocationsAndStatusesDropOwnRowsAndObserversGoOnlyAfterOk() {
		// Set before the start, so the start loads Tringa's places and their number can be kept as
		// the baseline.
		prefs().edit().putString("defaultAssociation", "Tringa").commit();
		RecordsActivity records = AppRun.start();
		int tringa = AppRun.count(LocationsContentProvider.contentUri, null);
		ContentValues renamed = new ContentValues();
		renamed.put("place_en", "Sea Fortress");
		renamed.put("modified", 1);
		// Renames a default place and marks it modified; the restore must bring the original name
		// back.
		RuntimeEnvironment.getApplication().getContentResolver().update(LocationsContentProvider.contentUri, renamed,
				"place_fi = ?", new String[] { "Suomenlinna" });
		insert(LocationsContentProvider.contentUri, "place_en", "Own Pond", "modified", 1);
		insert(StatusContentProvider.statusContentUri, "abbrev", "own", "name_en", "Own status", "modified", 1);
		insert(ObserversContentProvider.CONTENT_URI, "firstName", "Maija");
		SettingsActivity settings = openSettings(records).get();

		settings.findViewById(R.id.button_restore_locations).performClick();
		confirm(settings);
		String places = rows(openList(settings, R.id.button_edit_locations, false));
		// The own place is gone and the count is back to Tringa's.
		assertEquals(tringa, AppRun.count(LocationsContentProvider.contentUri, null));
		assertTrue(places, places.contains("Suomenlinna") && !places.contains("Sea Fortress"));
		// The association table is left with one entry.
		assertEquals(1, AppRun.count(AssociationContentProvider.contentUri, null));

		settings.findViewById(R.id.button_restore_statuses).performClick();
		confirm(settings);
		assertEquals(0, AppRun.count(StatusContentProvider.statusContentUri, "abbrev = ?", "own"));
		// Only the default statuses remain, seven of them.
		assertEquals(7, AppRun.count(StatusContentProvider.statusContentUri, null));

		settings.findViewById(R.id.button_restore_observers).performClick();
		// Cancel keeps the observer; only OK deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(1, AppRun.count(ObserversContentProvider.CONTENT_URI, null));
		settings.findViewById(R.id.button_restore_observers).performClick();
		confirm(settings);
		assertEquals(0, AppRun.count(ObserversContentProvider.CONTENT_URI, null));
	}

	@Test
	public void listAdaptersTakeTheCursorTheyAreChangedTo() {
		Context app = RuntimeEnvironment.getApplication();
		String[] from = { "_id" };
		int[] to = { R.id.toptext };
		int row = R.layout.xemalist_row;
		// Each adapter starts without a cursor, on the same row layout and column mapping.
		CursorAdapter[] adapters = { new SpeciesCursorAdapter(app, row, null, from, to, 0),
				new StatusCursorAdapter2(app, row, null, from, to, 0), new SexCursorAdapter(app, row, null, from, to, 0),
				new AssociationCursorAdapter(app, row, null, from, to, 0), new ObserverCursorAdapter2(app, row, null, from, to, 0),
				new LocationCursorAdapter(app, row, null, from, to, 0), new CodeNameCursorAdapter(app, row, null, from, to, 0),
				new NameValueCursorAdapter(app, row, null, from, to, 0), new ValueCursorAdapter(app, row, null, from, to, 0) };
		for (CursorAdapter adapter : adapters) {
			MatrixCursor old = new MatrixCursor(from);
			// swapCursor hands over the cursor without closing the one it replaces.
			adapter.swapCursor(old);
			MatrixCursor fresh = new MatrixCursor(from);
			// changeCursor must close the replaced cursor, the one set by the swap, and keep the
			// new one open.
			adapter.changeCursor(fresh);
			assertSame(fresh, adapter.getCursor());
			assertFalse(fresh.isClosed());
			assertTrue(old.isClosed());
			// Changing to null closes the current cursor too.
			adapter.changeCursor(null);
			assertTrue(fresh.isClosed());
		}
	}

	/** Clicks the first row that shows the text, unless the row is already checked. */
	private static void click(XemaListActivity list, String text) {
		ListView view = (ListView) list.findViewById(R.id.list);
		String[] lines = rows(list).split("\n");
		int i = 0;
		// Takes the first row containing the text and fails with an index error if none does.
		while (!lines[i].contains(text)) {
			i++;
		}
		// A tap toggles rows in lists with more than one choice, so checked rows are left alone.
		if (!view.isItemChecked(i)) {
			// No row view is passed; the list only needs the position and the id.
			view.performItemClick(null, i, view.getAdapter().getItemId(i));
		}
	}

	/** Opens the form field's list, picks the row that shows the name and hands the result back. */
	private static void pick(NewRecordActivity form, int field, String name) {
		// Form fields start their list for a result.
		XemaListActivity list = openList(form, field, true);
		click(list, name);
		if (list.findViewById(R.id.button_done).getVisibility() == View.VISIBLE) {
			list.findViewById(R.id.button_done).performClick();
		}
		// Single-choice lists finish on the tap, others on Done; either way the list must be
		// finishing.
		assertTrue(list.isFinishing());
		// The result is matched to the request by the intent the list was started with.
		shadowOf(form).receiveResult(list.getIntent(), shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
	}
}
