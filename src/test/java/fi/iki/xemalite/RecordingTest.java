/*
 * Drives the app under Robolectric the way a user would, starting each job from the records list.
 * Each test opens the new-record form from the list menu, fills it through the same list pickers
 * and date and time dialogs a user taps, and saves with the button bar. It then checks both what
 * the screens show and how many rows the content providers hold. setUp sets the default
 * association and adds two observers before every test, so "Anna" and "Olli" can always be picked.
 * The click and waitForRows helpers poll because the lists reload asynchronously after each
 * change.
 */
package fi.iki.xemalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import fi.iki.z7.core.Accuracy;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.util.DateUtils;
import fi.iki.z7.util.XemaUtils;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;

/** Recording sightings, each job started from the records list as a new user would. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	/**
	 * The four tables a save writes to; stored() counts them in this order, so [1, 2, 2, 2] means
	 * one record, two rows, two status links and two observer links.
	 */
	private static final Uri RECORDS = RecordContentProvider.recordsUri;
	private static final Uri ROWS = RecordContentProvider.recordRowsUri;
	private static final Uri STATUS_LINKS = RecordContentProvider.status2RecordRowUri;
	private static final Uri OBSERVER_LINKS = RecordContentProvider.observer2RecordUri;

	/**
	 * The list activity started in setUp; every test reaches the form and the grouped lists
	 * through it.
	 */
	private RecordsActivity records;
	private ListView recordList;
	/**
	 * Set by fill, so a test can recreate the form it filled, as formKeepsItsSpinners... does to
	 * simulate rotation.
	 */
	private ActivityController<NewRecordActivity> formController;

	@Before
	public void setUp() throws Exception {
		// The place list holds the locations of the association chosen in Settings.
		RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0).edit()
				.putString("defaultAssociation", "Tringa").commit();
		// The preference is committed before the app starts, so the association's places are
		// already there when fill picks Seurasaari.
		records = AppRun.start();
		recordList = (ListView) records.findViewById(R.id.list);
		// Observers are inserted straight into the provider; fill picks them by the start of the
		// first name, and mallard picks both, which gives two observer links per Mallard record.
		insert(ObserversContentProvider.CONTENT_URI, "firstName", "Anna", "lastName", "Aalto");
		insert(ObserversContentProvider.CONTENT_URI, "firstName", "Olli", "lastName", "Otava");
	}

	@Test
	public void newRecordIsSavedThroughTheFormAndItsPickers() {
		// The form already holds two rows: 3 individuals with status p and 2 with status m,
		// observed by Anna and Olli.
		NewRecordActivity form = mallard();
		pickIn(form, form.findViewById(R.id.editText_time1), 7, 5);
		((Spinner) form.findViewById(R.id.spinner_place_acc)).setSelection(1);
		// The record rows are views whose ids are their numbers, 1, 2 and so on, so
		// findViewById(1) is the first row; its third line stays hidden until the filter menu item
		// shows it.
		View thirdRow = form.findViewById(1).findViewById(R.id.layout_thirdrow);
		assertEquals(View.GONE, thirdRow.getVisibility());
		shadowOf(form).clickMenuItem(R.id.menu_filter);
		assertEquals(View.VISIBLE, thirdRow.getVisibility());
		pick(form, form.findViewById(R.id.editText_direction), "N (");
		// The day after the start date, so the stop date is stored as 2026-04-13 next to the
		// 2026-04-12 start.
		pickIn(form, form.findViewById(R.id.editText_date2), 2026, 4, 13);
		// Labels are matched by their start; "1 (" picks the first atlas index option, which the
		// assertion below expects stored as atlasindex_id 2.
		pick(form, form.findViewById(R.id.editText_atlasindex), "1 (");
		((EditText) form.findViewById(R.id.editText_distance)).setText("100");
		pick(form, row(form, 1, R.id.editText_sex), "koiras");
		pick(form, row(form, 1, R.id.editText_age), "juv");
		pick(form, row(form, 1, R.id.editText_dress), "juhlapuku");
		pickIn(form, row(form, 1, R.id.editText_birdtime1), 7, 10);
		row(form, 1, R.id.editText_flock).setText("5");
		form.findViewById(1).findViewById(R.id.checkBox_twitched).performClick();
		// A successful save clears the species field for the next record, while the stored counts
		// show what was written.
		shadowOf(form).clickMenuItem(R.id.menu_save);
		assertEquals("", text(form.findViewById(R.id.editText_species)));
		assertEquals(Arrays.asList(1, 2, 2, 2), stored());
		// Place accuracy position 1 is stored as 50 metres, and both dates use the year-month-day
		// storage form.
		assertEquals(1, AppRun.count(RECORDS, "date_start = ? AND date_stop = ? AND time_start = ? AND location_acc = 50"
				+ " AND bird_coords = ? AND atlasindex_id = 2", "2026-04-12", "2026-04-13", "07:05", "60.1865:24.8847"));
		// Row 1: 3, 07:10, koiras, juv, juhlapuku, flock 5, twitched, status p; row 2: 2, status m.
		assertEquals(1, AppRun.count(ROWS, "_id = 1 AND individuals = 3 AND time_bird_start = ? AND sex_id = 1 AND age_id = 2"
				+ " AND dress_id = 1 AND flock = 5 AND twitched = 1", "07:10"));
		assertEquals(2, AppRun.count(STATUS_LINKS, "record_id = status_id"));
		// The second row keeps only its count of 2; none of row 1's optional fields were set on
		// it.
		assertEquals(1, AppRun.count(ROWS, "_id = 2 AND individuals = 2"));
	}

	@Test
	public void missingSpeciesShowsTheMissingDataDialogAndSavesNothing() {
		// A null species skips the species picker, so only species is left missing.
		NewRecordActivity form = fill("Anna", null, "1");
		String message = saveRefused(form);
		// The place was picked, so the message must name species but not location.
		assertTrue(message, message.startsWith(form.getString(R.string.text_saving_missing_data))
				&& message.contains(form.getString(R.string.text_species))
				&& !message.contains(form.getString(R.string.text_location)));
	}

	@Test
	public void listShowsDatesThenPlacesThenSpeciesWithCountsAndFilters() {
		// Two records on the same date and place: Mallard with 3+2 birds and Whooper Swan with 1.
		save(mallard());
		save(fill("Olli", "Whooper Swan", "1"));
		// The top level groups records by date, with the number of records in brackets and the
		// species listed on the second line.
		waitForRows(Arrays.asList("12.4.2026 (2)"));
		assertEquals("Mallard, Whooper Swan", text(recordList.getAdapter().getView(0, null, recordList)
				.findViewById(R.id.bottomtext)));
		// Each click opens the next level: date, then place, then species.
		click("12.4.2026");
		assertEquals(Arrays.asList("Helsinki, Seurasaari (2)"), texts(recordList));
		click("Helsinki");
		List<String> species = texts(recordList);
		// The test sorts the species itself, so it does not depend on the list's order.
		Collections.sort(species);
		// Species counts are summed over rows: Mallard 3 + 2 = 5.
		assertEquals(Arrays.asList("Mallard (5)", "Whooper Swan (1)"), species);
		((EditText) records.findViewById(R.id.editText_filter)).setText("Swan");
		waitForRows(Arrays.asList("Whooper Swan (1)"));
	}

	@Test
	public void recordReopenedFromTheListIsEditedInPlace() {
		save(mallard());
		click("12.4.2026");
		click("Helsinki");
		click("Mallard");
		// Tapping a species at the last level starts the form with that record instead of opening
		// another level.
		Intent intent = shadowOf(records).getNextStartedActivity();
		NewRecordActivity form = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
		// The form shows the stored values in display form: observers joined with commas, the date
		// without leading zeros, the place as "place, town", the species with its scientific name,
		// and each row as count plus status.
		assertEquals(Arrays.asList("Anna Aalto, Olli Otava", "12.4.2026", "Seurasaari, Helsinki", "Mallard, Anas platyrhynchos",
				"3 p", "2 m"), Arrays.asList(text(form.findViewById(R.id.editText_observers)),
				text(form.findViewById(R.id.editText_date1)), text(form.findViewById(R.id.editText_place)),
				text(form.findViewById(R.id.editText_species)), rowText(form, 1), rowText(form, 2)));
		// Changes row 2 from 2 to 4 birds, so the species total becomes 3 + 4 = 7.
		row(form, 2, R.id.editText_individuals).setText("4");
		save(form);
		waitForRows(Arrays.asList("Mallard (7)"));
		// The counts match the first save, so saving a reopened record updates it rather than
		// adding a second one.
		assertEquals(Arrays.asList(1, 2, 2, 2), stored());
	}

	@Test
	public void deleteFromTheContextMenuRemovesTheRecordWithItsRowsAndLinks() {
		save(mallard());
		save(fill("Olli", "Whooper Swan", "1"));
		click("12.4.2026");
		click("Helsinki");
		contextItem("Mallard", R.string.menu_delete);
		waitForRows(Arrays.asList("Whooper Swan (1)"));
		// Only the swan record by Olli is left: one record, one row, one status link and one
		// observer link.
		assertEquals(Arrays.asList(1, 1, 1, 1), stored());
	}

	@Test
	public void shareFromTheContextMenuHandsTheRecordTextToAChooser() {
		save(fill("Anna", "Whooper Swan", "1"));
		click("12.4.2026");
		click("Helsinki");
		// Share is picked from the long-press menu of the species row, not from the form.
		contextItem("Whooper Swan", R.string.menu_share);
		String text = sharedText();
		// The shared text names the species and the place.
		assertTrue(text, text.contains("Whooper Swan") && text.contains("Seurasaari"));
	}

	@Test
	public void rowChecksRejectMissingIndividualsAndOddPairCounts() {
		NewRecordActivity form = fill("Anna", "Mallard", "3");
		shadowOf(form).clickMenuItem(R.id.menu_filter);
		// The menu item shows the row's third line, where the sex field is, before a pair sex is
		// chosen.
		pick(form, row(form, 1, R.id.editText_sex), "pariutuneet");
		String odd = form.getString(R.string.text_odd_amount_for_pair);
		assertTrue(saveRefused(form).contains(odd));
		// Zero is refused with the same pair message as the odd count of 3.
		row(form, 1, R.id.editText_individuals).setText("0");
		assertTrue(saveRefused(form).contains(odd));
		row(form, 1, R.id.editText_individuals).setText("4");
		// Four individuals are accepted for a pair, but the new second row has no count, so the
		// message now names the individuals field instead.
		addRow(form);
		String message = saveRefused(form);
		assertTrue(message, message.contains(form.getString(R.string.text_individuals)) && !message.contains(odd));
		row(form, 2, R.id.editText_individuals).setText("1");
		save(form);
		// Only row 1 had a status, so one record, two rows, one status link and one observer link
		// are stored.
		assertEquals(Arrays.asList(1, 2, 1, 1), stored());
	}

	@Test
	public void formKeepsItsSpinnersAfterRotationAndSavesStopTimesWithoutStartTimes() {
		NewRecordActivity form = fill("Anna", "Mallard", "3");
		// Only the stop time is set; the start time stays empty.
		pickIn(form, form.findViewById(R.id.editText_time2), 8, 30);
		// Recreating the activity simulates rotation; the test then checks that both accuracy
		// spinners still hold all six entries.
		form = formController.recreate().get();
		Spinner placeAccuracy = (Spinner) form.findViewById(R.id.spinner_place_acc);
		assertEquals(6, placeAccuracy.getCount());
		assertEquals(6, ((Spinner) form.findViewById(R.id.spinner_bird_acc)).getCount());
		// Position 3 of the place accuracy spinner is stored as 1000 metres.
		placeAccuracy.setSelection(3);
		pickIn(form, row(form, 1, R.id.editText_birdtime2), 9, 0);
		save(form);
		assertEquals(1, AppRun.count(RECORDS, "time_start IS NULL AND time_stop = ? AND location_acc = 1000", "08:30"));
		// The empty start time is stored as NULL on the record but as an empty string on the row.
		assertEquals(1, AppRun.count(ROWS, "time_bird_start = '' AND time_bird_stop = ?", "09:00"));
	}

	@Test
	public void storedDatesSortAsTextAndReadBackAsTheFieldShowsThem() {
		// The lists order by the stored text, newest first; an empty field is stored as null.
		assertTrue(DateUtils.toStorageDate("9.12.2025").compareTo(DateUtils.toStorageDate("10.1.2026")) < 0);
		// Storage pads day and month, so 1.10.2026 sorts after 05.03.2026 as text, and 9.12.2025
		// before 10.1.2026.
		assertTrue(DateUtils.toStorageDate("1.10.2026").compareTo(DateUtils.toStorageDate("05.03.2026")) > 0);
		// Reading a stored date back drops the leading zeros that were typed.
		assertEquals("5.3.2026", DateUtils.toDisplayDate(DateUtils.toStorageDate("05.03.2026")));
		assertNull(DateUtils.toStorageDate(""));
		assertEquals("", DateUtils.toDisplayDate(""));
	}

	@Test
	public void accuracyLabelsRoundTripThroughTheStoredValues() {
		// The spinner label is stored as a value in metres and shown again from it; the empty label stays empty.
		Accuracy[] place = { Accuracy.U50M, Accuracy.U200M, Accuracy.U1KM, Accuracy.U5KM, Accuracy.O5KM };
		// Bird precision uses its own five labels and its own parse and label methods, separate
		// from place accuracy.
		Accuracy[] bird = { Accuracy.U10M, Accuracy.U50M, Accuracy.U250M, Accuracy.U500M, Accuracy.O500M };
		for (int i = 0; i < 5; i++) {
			assertEquals(place[i].getLabel(), XemaUtils.getAccuracyLabel(XemaUtils.parseAccuracyLabel(place[i].getLabel())));
			assertEquals(bird[i].getLabel(), XemaUtils.getPrecisionLabel(XemaUtils.parsePrecisionLabel(bird[i].getLabel())));
		}
		assertEquals("", XemaUtils.getAccuracyLabel(XemaUtils.parseAccuracyLabel("")));
		assertEquals("", XemaUtils.getPrecisionLabel(XemaUtils.parsePrecisionLabel("")));
	}

	@Test
	public void shareNamesThePlaceWhenItHasNoTownAndTheSpeciesWithNoPlace() {
		// A place given only its place column, with no town, to check that sharing falls back to
		// the place name.
		String place = insert(LocationsContentProvider.contentUri, LocationsSchema.placePrefix, "Lonely Rock");
		XemaUtils.shareRecord(records, Long.parseLong(insert(RECORDS, "species_id", "1", "location_id", place, "date_start", "2026-04-12")));
		String text = sharedText();
		assertTrue(text, text.contains("Lonely Rock"));
		// Location id -1 stands for no place, so the shared text begins with the species; species
		// id 1 is shown as Whooper Swan.
		XemaUtils.shareRecord(records, Long.parseLong(insert(RECORDS, "species_id", "1", "location_id", "-1", "date_start", "2026-04-12")));
		text = sharedText();
		assertTrue(text, text.startsWith("Whooper Swan"));
	}

	/** The text of the send intent in the chooser the records list started last. */
	private String sharedText() {
		// Taking the intent removes it from the list of started activities, so each share is read
		// exactly once.
		Intent chooser = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text is the record.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Taps Save and returns the missing-data dialog's message; asserts nothing was stored. */
	private static String saveRefused(NewRecordActivity form) {
		// Clears earlier dialogs, so the latest dialog below is the one this save showed.
		ShadowAlertDialog.reset();
		save(form);
		// The whole records table must be empty, so this only holds when no record was saved
		// earlier in the test.
		assertEquals(0, AppRun.count(RECORDS, null));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Inserts a row given as column, value pairs. */
	private static String insert(Uri uri, String... pairs) {
		ContentValues v = new ContentValues();
		// Pairs alternate column and value; an odd number of arguments throws when the last value
		// is read.
		for (int i = 0; i < pairs.length; i += 2) {
			v.put(pairs[i], pairs[i + 1]);
		}
		// The provider's returned URI ends with the new row's id, which callers use as a foreign
		// key.
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v).getLastPathSegment();
	}

	/** Opens the form from the list menu and fills observer, date 12.4.2026, place Seurasaari, species, row 1 with count and status p. */
	private NewRecordActivity fill(String observer, String species, String count) {
		shadowOf(records).clickMenuItem(R.id.menu_addnew);
		Intent intent = shadowOf(records).getNextStartedActivity();
		// The controller is kept in the field so the rotation test can recreate this same form.
		formController = Robolectric.buildActivity(NewRecordActivity.class, intent).setup();
		NewRecordActivity form = formController.get();
		pick(form, form.findViewById(R.id.editText_observers), observer);
		// Month 4 is April; pickIn turns it into the picker's zero-based month.
		pickIn(form, form.findViewById(R.id.editText_date1), 2026, 4, 12);
		pick(form, form.findViewById(R.id.editText_place), "Seurasaari");
		if (species != null) {
			pick(form, form.findViewById(R.id.editText_species), species);
		}
		row(form, 1, R.id.editText_individuals).setText(count);
		// Status labels are matched by their start, and "p (" keeps the match to the p status
		// alone.
		pick(form, row(form, 1, R.id.editText_status), "p (");
		return form;
	}

	/** A form filled with a Mallard record by Anna and Olli with two rows: 3 with status p, 2 with status m. */
	private NewRecordActivity mallard() {
		NewRecordActivity form = fill("Anna", "Mallard", "3");
		// Picking a second observer adds Olli to Anna, so the field reads "Anna Aalto, Olli
		// Otava".
		pick(form, form.findViewById(R.id.editText_observers), "Olli");
		addRow(form);
		row(form, 2, R.id.editText_individuals).setText("2");
		// Row 2 is added before its fields exist, so addRow must come before row(form, 2, ...).
		pick(form, row(form, 2, R.id.editText_status), "m (");
		return form;
	}

	private static String rowText(NewRecordActivity form, int row) {
		// For example "3 p" for 3 individuals with status p.
		return text(row(form, row, R.id.editText_individuals)) + " " + text(row(form, row, R.id.editText_status));
	}

	/** Taps Add row, the button before Remove row. */
	private static void addRow(NewRecordActivity form) {
		((ViewGroup) form.findViewById(R.id.button_removerow).getParent()).getChildAt(0).performClick();
	}

	/** Taps Save, the first button of the bar. */
	private static void save(NewRecordActivity form) {
		((ViewGroup) form.findViewById(R.id.layout_buttons)).getChildAt(0).performClick();
		// Runs the work posted by the save before the caller asserts on the tables or the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static EditText row(NewRecordActivity form, int row, int field) {
		// The row number is the row view's id inside the rows layout; fields are then looked up
		// within that row.
		return (EditText) form.findViewById(R.id.layout_record_row).findViewById(row).findViewById(field);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Taps the field, taps the rows starting with the labels in the list it opens (and Done when shown), and hands the result back. */
	private static void pick(NewRecordActivity form, View field, String... labels) {
		field.performClick();
		// The picker is started for a result; the plain started list is cleared too, so later
		// reads of started activities, such as sharedText, do not find this picker.
		ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		shadowOf(form).getNextStartedActivity();
		XemaListActivity list = Robolectric.buildActivity(XemaListActivity.class, started.intent).setup().get();
		ListView view = (ListView) list.findViewById(R.id.list);
		// The list fills through a loader, so it is polled until it has rows.
		AppRun.until(() -> view.getAdapter().getCount() > 0);
		// Several labels tap several rows, for fields where more than one can be chosen.
		for (String label : labels) {
			tap(view, label);
		}
		// The Done button is only visible on lists that allow more than one choice; other lists
		// finish on the tap.
		if (list.findViewById(R.id.button_done).getVisibility() == View.VISIBLE) {
			list.findViewById(R.id.button_done).performClick();
		}
		// Hands the picker's result to the form as if the picker had returned.
		shadowOf(form).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	private static void tap(ListView view, String label) {
		int position = position(view, label);
		// The row view is built by the adapter, so the tap works even for rows that are not on
		// screen.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
	}

	private static int position(ListView view, String label) {
		List<String> texts = texts(view);
		int i = 0;
		// Finds the first row whose top text starts with the label, so "Helsinki" matches
		// "Helsinki, Seurasaari (2)".
		while (i < texts.size() && !texts.get(i).startsWith(label)) {
			i++;
		}
		// Fails with the label and all row texts when nothing matches.
		assertTrue(label + " not in " + texts, i < texts.size());
		return i;
	}

	private static List<String> texts(ListView view) {
		// Builds each row through the adapter and reads its top line, whether or not the row is on
		// screen.
		return IntStream.range(0, view.getAdapter().getCount())
				.mapToObj(i -> text(view.getAdapter().getView(i, null, view).findViewById(R.id.toptext))).collect(Collectors.toList());
	}

	/** Taps a date or time field and sets its picker: a date as year, month, day; a time as hour, minute. */
	private static void pickIn(NewRecordActivity form, View field, int... value) {
		field.performClick();
		// The picker dialog fragment is shown asynchronously, so the looper runs before the
		// fragment is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Three values select the date picker fragment; any other count selects the time picker.
		AlertDialog d = (AlertDialog) ((DialogFragment) form.getSupportFragmentManager()
				.findFragmentByTag(value.length == 3 ? "datePicker" : "timePicker")).getDialog();
		// DatePickerDialog months start at 0, so month 4 becomes 3, which is April.
		if (value.length == 3) {
			((DatePickerDialog) d).updateDate(value[0], value[1] - 1, value[2]);
		} else {
			((TimePickerDialog) d).updateTime(value[0], value[1]);
		}
		// Positive button sets the field; the looper runs again so the form has updated before the
		// next step.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitForRows(List<String> rows) {
		// Waits until the list shows exactly these rows, in this order.
		AppRun.until(() -> texts(recordList).equals(rows));
	}

	/** Taps the records list row starting with the label and waits for the next level. */
	private void click(String label) {
		// The list may still be loading, so this waits until the label appears in any row.
		AppRun.until(() -> texts(recordList).toString().contains(label));
		List<String> before = texts(recordList);
		tap(recordList, label);
		// A tap either starts the form, at the species level, or reloads the list with the next
		// level; either one ends the wait.
		AppRun.until(() -> shadowOf(records).peekNextStartedActivity() != null || !texts(recordList).equals(before));
	}

	/** Long-presses the records list row starting with the label and picks the context menu item. */
	private void contextItem(String label, int title) {
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible position.
		recordList.getChildAt(position(recordList, label) - recordList.getFirstVisiblePosition()).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The long-press menu is shown as an alert dialog with a list of titles.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		int item = 0;
		// Finds the item whose text equals the menu title string, for example the delete or share
		// title.
		while (!menu.getListView().getAdapter().getItem(item).toString().equals(records.getString(title))) {
			item++;
		}
		shadowOf(menu).clickOnItem(item);
		// Runs the work the menu item posted, such as the delete, before the caller waits on the
		// list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Numbers of stored records, rows, status links and observer links. */
	private static List<Integer> stored() {
		// Passing null selection counts every row of each table.
		return Arrays.asList(AppRun.count(RECORDS, null), AppRun.count(ROWS, null), AppRun.count(STATUS_LINKS, null),
				AppRun.count(OBSERVER_LINKS, null));
	}
}
