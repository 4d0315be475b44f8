/*
 * Exercises CSV import and export by driving the real screens. Each test writes files into import/
 * in ISO-8859-1, starts the work from a menu item or a Settings button, and runs the main thread
 * until the progress dialog's fragment is gone. It then reads the latest dialog or toast, provider
 * rows and folder contents. Reference imports move the files they read into imported/, the records
 * import groups lines by their Rivi-ID, and exports are written into exported/. The records export
 * starts at RecordsActivity.onDialogResult and continues with presses on whichever alert dialog is
 * newest, so the helpers depend on the order in which the app opens its dialogs.
 */
package fi.iki.xemalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import fi.iki.z7.core.DialogId;
import fi.iki.z7.core.ExportOption;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

/**
 * The CSV files under the external files folder: Settings' import and export of reference data,
 * the records list's import of records, and the records export behind the edition check.
 */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

	/**
	 * This is the header of a records file with eleven columns. Tests swap its ';' for another
	 * delimiter with replace, and the last column carries the upload id that is stored as
	 * tiira_uploadid.
	 */
	private static final String RECORDS_HEADER =
			"Rivi-ID;Laji;Pvm1;Kunta;Paikka;X-koord;Y-koord;Havainnoijat;M\u00e4\u00e4r\u00e4;Tila;Tiira_csv\n";

	/**
	 * The folders sit under the app's external files folder, which the first start creates.
	 */
	private static File folder(Activity activity, String name) {
		return new File(activity.getExternalFilesDir(null), name);
	}

	/** Writes a file into import/ in ISO-8859-1, as a user's spreadsheet would. */
	private static void put(Activity activity, String name, String text) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder(activity, "import"), name)),
				"ISO-8859-1");
		out.write(text);
		out.close();
	}

	private static String read(File file) throws IOException {
		// The file is read in the same charset it was written in, so umlauts compare equal to the
		// Java escapes.
		return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
	}

	private static SettingsActivity openSettings(RecordsActivity records) {
		// clickMenuItem returns false when the menu has no such item, and the assertion makes that
		// fail here rather than on the next line.
		assertTrue(shadowOf(records).clickMenuItem(R.id.menu_settings));
		// Robolectric only records the started intent. Here it is built into a SettingsActivity
		// and taken through its lifecycle by setup.
		return Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(records).getNextStartedActivity()).setup().get();
	}

	/** Runs the main thread until the progress dialog with the tag has been closed. */
	private static void awaitClosed(final FragmentActivity activity, final String tag) {
		// The condition is also true before the dialog is added, so the wait only works if the
		// clicked action has already shown its dialog when this is called.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.getSupportFragmentManager().findFragmentByTag(tag) == null;
			}
		});
	}

	/** The message of the dialog shown last. */
	private static String latestMessage() {
		// The tests read the import summary from this dialog, so any dialog opened after the
		// summary would hide it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void click(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		// The Settings buttons use the tag progress_dialog, while the records screen uses its
		// DialogId names.
		awaitClosed((FragmentActivity) activity, "progress_dialog");
	}

	private static void importRecords(RecordsActivity records) {
		// Unlike openSettings, this does not check the return value of clickMenuItem.
		shadowOf(records).clickMenuItem(R.id.menu_import);
		awaitClosed(records, DialogId.DIALOG_IMPORTING.toString());
	}

	private static void putReferenceFiles(Activity activity) throws IOException {
		put(activity, "observers.csv", "firstname;lastname;registered;default;saver\n"
				+ "Matti;Meik\u00e4l\u00e4inen;true;true;true\nLiisa;Lintu;false;false;false\n");
		put(activity, "statuses.csv", "abbrev;status_fi;status_sv;status_en\nxy;testitila;testl\u00e4ge;test\n");
		put(activity, "species.csv", "abbrev;name_fi;name_lat;name_en\nTESAVI;testilintu;Avis testa;Test bird\n");
		put(activity, "locations.csv", "town_fi;place_fi;wgs;ykj\n"
				+ "Helsinki;Tori;60.1697:24.9402;\nPorvoo;Niemi;;6700000:3500000\n");
	}

	/** Two lines of record 7 (WGS place), one line of record 8 (YKJ place). */
	private static void putRecordsFile(Activity activity) throws IOException {
		put(activity, "records.csv", RECORDS_HEADER
				+ "7;ANAPLA;1.5.2024;Helsinki;Tori;24.9402;60.1697;Matti Meik\u00e4l\u00e4inen;2;p;\n"
				+ "7;ANAPLA;1.5.2024;Helsinki;Tori;24.9402;60.1697;Matti Meik\u00e4l\u00e4inen;3;m;\n"
				+ "8;CYGCYG;2.5.2024;Porvoo;Niemi;3500000;6700000;Liisa Lintu;1;;T123\n");
	}

	/**
	 * Returns the first matching row's column as text. If no row matches, it fails with the
	 * selection as the message, and the cursor is closed on both paths.
	 */
	private static String value(Uri uri, String column, String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] { column }, selection, args, null);
		try {
			assertTrue(selection, c.moveToFirst());
			return c.getString(0);
		} finally {
			c.close();
		}
	}

	private static void press(int button) {
		// Each press acts on the newest dialog, which is the one the previous step opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** The export chain behind the menu's edition check: all records, all countries, then the delimiter. */
	private static String[] exportRecords(RecordsActivity records, int delimiterButton) throws IOException {
		// Entering at onDialogResult skips the selection dialog. The two presses must come in this
		// order. In these tests BUTTON_POSITIVE leads to a ';' file and BUTTON_NEUTRAL to a '#'
		// file.
		records.onDialogResult(DialogId.DIALOG_EXPORTSELECT, ExportOption.EXPORTALL);
		press(AlertDialog.BUTTON_POSITIVE);
		press(delimiterButton);
		awaitClosed(records, DialogId.DIALOG_EXPORTING.toString());
		// Exactly one file is expected, so exported/ must be empty before the export. The name has
		// to end in digit groups of eight and six.
		File[] files = folder(records, "exported").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("xema_exported_history-\\d{8}-\\d{6}\\.csv"));
		// split drops trailing empty strings, so the array holds the header plus one line per
		// record row.
		return read(files[0]).split("\n");
	}

	/** The line holding the text, split into its columns. */
	private static String[] columns(String[] lines, String text, String delimiter) {
		for (String line : lines) {
			if (line.contains(text)) {
				// A limit of -1 keeps trailing empty columns, so a row that ends in blank fields
				// still has its full column count.
				return line.split(delimiter, -1);
			}
		}
		// When no line matches, the test fails with the searched text as the message.
		throw new AssertionError(text);
	}

	private static void assertNear(double expected, String actual, double delta) {
		// The compared text is also the failure message, so a mismatch shows exactly what was
		// parsed.
		assertEquals(actual, expected, Double.parseDouble(actual), delta);
	}

	@Test
	public void settingsImportsTheReferenceFilesStoresTheRowsAndMovesTheFiles() throws Exception {
		// Four reference files are imported, and the summary has to contain each file's own ok
		// string.
		RecordsActivity records = AppRun.start();
		putReferenceFiles(records);
		SettingsActivity settings = openSettings(records);
		click(settings, R.id.button_import_data);

		String summary = latestMessage();
		for (int id : new int[] { R.string.text_observer_file_ok, R.string.text_status_file_ok,
				R.string.text_species_file_ok, R.string.text_location_file_ok }) {
			assertTrue(summary, summary.contains(settings.getString(id)));
		}
		assertEquals(1, AppRun.count(ObserversContentProvider.CONTENT_URI,
				"firstName = ? AND lastName = ? AND saver = 1", "Matti", "Meik\u00e4l\u00e4inen"));
		assertEquals(1, AppRun.count(ObserversContentProvider.CONTENT_URI, "firstName = ?", "Liisa"));
		assertEquals(1, AppRun.count(StatusContentProvider.statusContentUri, "abbrev = ? AND name_sv = ?",
				"xy", "testl\u00e4ge"));
		assertEquals(1, AppRun.count(SpeciesContentProvider.speciesContentUri, "abbrev = ? AND name_la = ?",
				"TESAVI", "Avis testa"));
		// Tori was given only a WGS value, so its stored ykj pair is a conversion checked to
		// within 3 per part. Niemi was given only ykj, so its derived WGS latitude and the column
		// named coordinate_ykj_lon are checked to within 1e-4.
		String ykj = value(LocationsContentProvider.contentUri, "coordinate_ykj", "place_fi = ?", "Tori");
		assertNear(6674895, ykj.split(":")[0], 3);
		assertNear(3385834, ykj.split(":")[1], 3);
		assertNear(60.4110, value(LocationsContentProvider.contentUri, "coordinate_wgs_lat", "place_fi = ?", "Niemi"), 1e-4);
		assertNear(26.9969, value(LocationsContentProvider.contentUri, "coordinate_ykj_lon", "place_fi = ?", "Niemi"), 1e-4);
		// Every file read without error is moved, which leaves import/ empty and puts all four
		// files in imported/.
		assertEquals(0, folder(records, "import").list().length);
		assertEquals(4, folder(records, "imported").list().length);
	}

	@Test
	public void settingsExportWritesTheFourFilesWhichTheImportReadsBack() throws Exception {
		RecordsActivity records = AppRun.start();
		putReferenceFiles(records);
		SettingsActivity settings = openSettings(records);
		click(settings, R.id.button_import_data);
		// The export runs after the import, so the written files include the rows just added.
		click(settings, R.id.button_export_data);
		assertEquals(settings.getString(R.string.text_export_done), ShadowToast.getTextOfLatestToast());

		File out = folder(records, "exported");
		String observers = read(new File(out, "xema_exported_observers.csv"));
		assertTrue(observers, observers.startsWith("firstname;lastname;registered;default;saver\n"));
		assertTrue(observers, observers.contains("\nMatti;Meik\u00e4l\u00e4inen;true;true;true\n"));
		assertTrue(observers, observers.contains("\nLiisa;Lintu;false;false;false\n"));
		assertEquals("abbrev;status_fi;status_sv;status_en\nxy;testitila;testl\u00e4ge;test\n",
				read(new File(out, "xema_exported_statuses.csv")));
		String species = read(new File(out, "xema_exported_species.csv"));
		// The exported row has more columns than the import file gave, so only a slice of it is
		// matched.
		assertTrue(species, species.contains(";;;testilintu;;TESAVI;Avis testa;;Test bird;\n"));
		String locations = read(new File(out, "xema_exported_locations.csv"));
		// Tori's ykj value is converted, so only its leading digits are compared.
		assertTrue(locations, locations.contains("\nHelsinki;Tori;60.1697:24.9402;6674"));
		assertTrue(locations, locations.contains("\nPorvoo;Niemi;60.4110:26.9969;6700000:3500000;"));

		// Read back: the same rows are found again and updated, not added twice.
		for (File file : out.listFiles()) {
			// Moving the exported files back into import/ feeds the export to the import
			// unchanged.
			assertTrue(file.renameTo(new File(folder(records, "import"), file.getName())));
		}
		click(settings, R.id.button_import_data);
		// The exported names are read as well, because import/ ends up empty.
		assertEquals(0, folder(records, "import").list().length);
		// Exactly one row per key after the second import shows that existing rows were matched
		// and updated.
		assertEquals(1, AppRun.count(ObserversContentProvider.CONTENT_URI, "firstName = ?", "Matti"));
		assertEquals(1, AppRun.count(StatusContentProvider.statusContentUri, "abbrev = ?", "xy"));
		assertEquals(1, AppRun.count(SpeciesContentProvider.speciesContentUri, "abbrev = ?", "TESAVI"));
		assertEquals(1, AppRun.count(LocationsContentProvider.contentUri, "place_fi = ?", "Niemi"));
	}

	@Test
	public void menuImportReadsARecordsFileGroupingLinesByTheirId() throws Exception {
		RecordsActivity records = AppRun.start();
		putRecordsFile(records);
		// Record 7's two lines make one record with two rows and record 8 makes a second one,
		// giving 2 records and 3 rows. Each observer named in the file then exists once.
		importRecords(records);

		assertTrue(latestMessage().contains(records.getString(R.string.text_records_file_ok)));
		assertEquals(2, AppRun.count(RecordContentProvider.recordsUri, null));
		assertEquals(3, AppRun.count(RecordContentProvider.recordRowsUri, null));
		assertEquals(1, AppRun.count(ObserversContentProvider.CONTENT_URI, "firstName = ? AND lastName = ?",
				"Matti", "Meik\u00e4l\u00e4inen"));
		assertEquals(1, AppRun.count(ObserversContentProvider.CONTENT_URI, "firstName = ?", "Liisa"));
		// Two rows carry a status, p and m, and the third line has none.
		assertEquals(2, AppRun.count(RecordContentProvider.status2RecordRowUri, null));
		// Niemi, given in ykj in the records file, gets a derived WGS latitude.
		assertNear(60.4110, value(LocationsContentProvider.contentUri, "coordinate_wgs_lat", "place_fi = ?", "Niemi"), 1e-4);
		assertEquals(1, folder(records, "imported").list().length);
	}

	@Test
	public void recordsExportBehindTheEditionCheckWritesTheFileAndMarksTheRecords() throws Exception {
		RecordsActivity records = AppRun.start();
		// With no records, the export menu only shows the not-available message.
		shadowOf(records).clickMenuItem(R.id.menu_export);
		assertEquals(records.getString(R.string.text_notavailable), latestMessage());

		putRecordsFile(records);
		importRecords(records);
		// Every record is set back to exported = 0, so the last check can show that the export
		// marks them.
		ContentValues fresh = new ContentValues();
		fresh.put("exported", 0);
		records.getContentResolver().update(RecordContentProvider.recordsUri, fresh, null, null);
		String[] lines = exportRecords(records, AlertDialog.BUTTON_POSITIVE);

		// The header plus one line per record row makes 4.
		assertEquals(4, lines.length);
		for (String line : lines) {
			// Every line, the header included, must have 44 fields.
			assertEquals(line, 44, line.split(";", -1).length);
		}
		assertTrue(lines[0], lines[0].startsWith("Rivi-ID;Laji;Pvm1;Pvm2;Kello_hav_1;"));
		String[] first = columns(lines, ";ANAPLA;", ";");
		// The indices are 2 date, 6 town, 7 place, 8 and 9 the coordinates, 19 observers, 23
		// count, 29 status and 37 the coordinate system.
		assertEquals("1.5.2024|Helsinki|Tori|24.9402|60.1697|Matti Meik\u00e4l\u00e4inen|2|p|WGS84",
				first[2] + "|" + first[6] + "|" + first[7] + "|" + first[8] + "|" + first[9] + "|" + first[19]
						+ "|" + first[23] + "|" + first[29] + "|" + first[37]);
		// The search text matches the second line of record 7 by its count of 3.
		String[] second = columns(lines, ";3;", ";");
		assertEquals(first[0], second[0]);
		// That line shares the first line's Rivi-ID, while its species and observers fields are
		// empty and its status is m.
		assertEquals("||m", second[1] + "|" + second[19] + "|" + second[29]);
		String[] other = columns(lines, ";CYGCYG;", ";");
		// Record 8 was given in ykj and is written out with WGS values in fields 8 and 9.
		assertEquals("Niemi|26.9969|60.4110|Liisa Lintu|1",
				other[7] + "|" + other[8] + "|" + other[9] + "|" + other[19] + "|" + other[23]);
		// After the export, no record has exported = 0 any more.
		assertEquals(0, AppRun.count(RecordContentProvider.recordsUri, "exported = 0"));
	}

	@Test
	public void importReportsNoFilesAndMissingRequiredHeadersAndLeavesTheFilesInPlace() throws Exception {
		RecordsActivity records = AppRun.start();
		SettingsActivity settings = openSettings(records);
		// An empty import/ produces a toast instead of a summary dialog.
		click(settings, R.id.button_import_data);
		assertEquals(settings.getString(R.string.text_import_done_no_files), ShadowToast.getTextOfLatestToast());

		// This header lacks the required observer columns, so the file is reported as an observer
		// file error and no row is stored.
		put(records, "people.csv", "name;lastname\nMatti;Virtanen\n");
		click(settings, R.id.button_import_data);
		assertTrue(latestMessage().contains(settings.getString(R.string.text_observer_file_error)));
		assertEquals(0, AppRun.count(ObserversContentProvider.CONTENT_URI, "lastName = ?", "Virtanen"));
		// The file stays in import/; it is taken away before the records import.
		assertTrue(new File(folder(records, "import"), "people.csv").delete());

		// This records header lacks the coordinate, count and status columns, so the file is
		// rejected, nothing is stored and the file stays where it is.
		put(records, "history.csv", "Rivi-ID;Laji;Pvm1;Kunta;Paikka;Havainnoijat\n1;ANAPLA;1.5.2024;Espoo;Niemi;Liisa Lintu\n");
		importRecords(records);
		assertTrue(latestMessage().contains(records.getString(R.string.text_records_file_error)));
		assertEquals(0, AppRun.count(RecordContentProvider.recordsUri, null));
		assertTrue(new File(folder(records, "import"), "history.csv").exists());
	}

	@Test
	public void recordLinesKeepTheUploadIdAndARejectedLineJoinsNoRecord() throws Exception {
		RecordsActivity records = AppRun.start();
		put(records, "records.csv", RECORDS_HEADER
				+ "1;ANAPLA;1.5.2024;Helsinki;Tori;24.9402;60.1697;Liisa Lintu;2;;U1\n"
				+ "2;CYGCYG;35.5.2024;Helsinki;Tori;24.9402;60.1697;Liisa Lintu;1;;\n"
				+ "2;CYGCYG;3.5.2024;Helsinki;Tori;24.9402;60.1697;Liisa Lintu;monta;;\n");
		importRecords(records);

		// The summary must use the with-errors ok string.
		assertTrue(latestMessage().contains(records.getString(R.string.text_records_file_ok_with_errors)));
		// U1 is stored with exported_to_tiira = 1.
		assertEquals(1, AppRun.count(RecordContentProvider.recordsUri,
				"tiira_uploadid = ? AND exported_to_tiira = 1", "U1"));
		// Record 2 is built only from its line with a valid date, dated 2024-05-03.
		assertEquals(1, AppRun.count(RecordContentProvider.recordsUri, "date_start = ?", "2024-05-03"));
		String recordId = value(RecordContentProvider.recordsUri, "_id", "date_start = ?", "2024-05-03");
		// The text count becomes 1 individual, with a warning text in moreinfo_row.
		assertEquals(1, AppRun.count(RecordContentProvider.recordRowsUri,
				"record_id = ? AND individuals = 1 AND moreinfo_row = ?", recordId,
				"Xema warning, import failure, invalid data"));
	}

	@Test
	public void exportFollowsTheDelimiterAndCoordinateChoicesAndKeepsColumnsWithoutObservers() throws Exception {
		// The coordinates setting is written before start, and with the value 1 the export writes
		// the ykj pair, as field 37 confirms.
		RuntimeEnvironment.getApplication().getSharedPreferences("appSettings", 0).edit()
				.putInt("coordinates", 1).commit();
		RecordsActivity records = AppRun.start();
		// '#' separates this file: its header holds no ';', so the ';' in the place is text.
		put(records, "records.csv", RECORDS_HEADER.replace(';', '#')
				+ "1#ANAPLA#1.5.2024#Helsinki#Tori;etel\u00e4#24.9402#60.1697##2#p#\n"
				+ "1#ANAPLA#1.5.2024#Helsinki#Tori;etel\u00e4#24.9402#60.1697##4##\n");
		importRecords(records);
		// BUTTON_NEUTRAL chooses '#' as the delimiter, which the splits below rely on.
		String[] lines = exportRecords(records, AlertDialog.BUTTON_NEUTRAL);

		// The header plus the two rows of record 1 makes 3 lines.
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].startsWith("Rivi-ID#Laji#Pvm1#"));
		for (String line : lines) {
			assertEquals(line, 44, line.split("#", -1).length);
		}
		String[] first = columns(lines, "#ANAPLA#", "#");
		// The ';' stays as text inside the place, and the observers field stays empty.
		assertEquals("Tori;etel\u00e4||2|p|YKJ", first[7] + "|" + first[19] + "|" + first[23] + "|" + first[29]
				+ "|" + first[37]);
		// Field 8 holds the second part of the ykj pair and field 9 the first, the reverse of the
		// stored coordinate_ykj order.
		assertNear(3385834, first[8], 3);
		assertNear(6674895, first[9], 3);
		// The second row is found by its count and keeps the value 4.
		assertEquals("4", columns(lines, "#4#", "#")[23]);
	}

	@Test
	public void importWithoutTheImportFolderReportsNoFiles() throws Exception {
		RecordsActivity records = AppRun.start();
		// delete only succeeds on an empty folder, which import/ is right after the first start.
		assertTrue(folder(records, "import").delete());
		SettingsActivity settings = openSettings(records);
		click(settings, R.id.button_import_data);
		assertEquals(settings.getString(R.string.text_import_done_no_files), ShadowToast.getTextOfLatestToast());
		// The records import shows the same no-files toast.
		importRecords(records);
		assertEquals(records.getString(R.string.text_import_done_no_files), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importOnUnmountedStorageLeavesTheFileUnread() throws Exception {
		RecordsActivity records = AppRun.start();
		putRecordsFile(records);
		File file = new File(folder(records, "import"), "records.csv");
		// With storage reported as unmounted, the import reads nothing and the file stays in
		// import/.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		importRecords(records);
		assertEquals(0, AppRun.count(RecordContentProvider.recordsUri, null));
		assertTrue(file.exists());
	}

	@Test
	public void aRecordsFileWithABlankFirstLineIsRejected() throws Exception {
		RecordsActivity records = AppRun.start();
		// The header has to be the first line, so a leading blank line makes the whole file an
		// error.
		put(records, "records.csv", "\n" + RECORDS_HEADER
				+ "1;ANAPLA;1.5.2024;Helsinki;Tori;24.9402;60.1697;Liisa Lintu;2;;\n");
		importRecords(records);
		assertTrue(latestMessage().contains(records.getString(R.string.text_records_file_error)));
		assertEquals(0, AppRun.count(RecordContentProvider.recordsUri, null));
	}

	@Test
	public void blankLinesInARecordsFileAreSkipped() throws Exception {
		RecordsActivity records = AppRun.start();
		put(records, "records.csv", RECORDS_HEADER
				+ "1;ANAPLA;1.5.2024;Helsinki;Tori;24.9402;60.1697;Liisa Lintu;2;;\n\n"
				+ "2;CYGCYG;2.5.2024;Helsinki;Tori;24.9402;60.1697;Liisa Lintu;1;;\n\n");
		importRecords(records);
		// endsWith shows that the summary closes with the plain ok string and not the with-errors
		// one.
		assertTrue(latestMessage().endsWith(records.getString(R.string.text_records_file_ok) + "\n"));
		assertEquals(2, AppRun.count(RecordContentProvider.recordsUri, null));
	}
}
