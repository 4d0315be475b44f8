/*
 * Exports the app's stored data from its content providers into CSV files in an "exported" folder
 * under the app's external files directory, with each list written by its own AsyncTask. exportAll
 * starts tasks for observers, statuses, species and locations, which write ';'-separated
 * ISO-8859-1 files. prepareRecordExport and prepareFilteredRecordExport store the separator and
 * filters on the outer object and start a RECORDS task. That task builds its query from those
 * settings, writes one line per record row, and marks each record exported. Progress and
 * completion go back to the activity through MapListener, so the activity must implement it.
 */
package fi.iki.z7.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.BaseColumns;
import android.util.Log;

import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.util.DateUtils;
import fi.iki.z7.util.XemaUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Holds the export settings that the record task reads through DataExporter.this; the fields are
 * read only when a task's doInBackground runs, not when the task is started.
 */
public class DataExporter {
	private Activity activity;
	/**
	 * Separator for the records file only, placed between every field, including those that
	 * buildRecordRow and buildObserverField build; the observers, statuses, species and locations
	 * files always use ';'. Defaults to '#'.
	 */
	private String separator = "#";
	/**
	 * Together with unexportedOnly, chooses which of the four selections exportRecords builds.
	 */
	private boolean filtered = false;
	private boolean unexportedOnly = false;
	/**
	 * Null means no condition; a non-null dateFilter is matched against date_start and a non-null
	 * locationFilter against location_id, each as one extra '?' argument.
	 */
	private String dateFilter = null, locationFilter = null;

	/**
	 * The activity must also implement MapListener, because every task casts it to report progress
	 * and completion.
	 */
	public DataExporter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * doInBackground checks this before any export, so no file is opened unless the storage state
	 * string equals MEDIA_MOUNTED.
	 */
	private boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each export calls this and rebuilds a File from the returned string; mkdir creates only the
	 * last level and returns false without error when the folder already exists, so repeated calls
	 * are harmless.
	 */
	private String getExportDirectory() {
		File base = activity.getExternalFilesDir(null);
		File dir = new File(base, "exported");
		dir.mkdir();
		return dir.toString();
	}

	/**
	 * Each list gets its own task, and with the default serial executor of AsyncTask.execute they
	 * run one after another in this order. The separator stored here is not read by these four
	 * exports, and each finished task calls onReset once, so the activity receives four
	 * completions.
	 */
	public void exportAll(String separator) {
		this.separator = separator;
		new ExportTask(activity).execute(ListType.OBSERVERS);
		new ExportTask(activity).execute(ListType.STATUSES);
		new ExportTask(activity).execute(ListType.SPECIES);
		new ExportTask(activity).execute(ListType.LOCATIONS);
	}

	/**
	 * Stores the settings and starts the RECORDS task, which reads them when it runs.
	 */
	public void prepareRecordExport(String separator, boolean unexportedOnly,
			String dateFilter, String locationFilter) {
		this.separator = separator;
		// With filtered false, exportRecords never adds the exported condition: unexportedOnly
		// false limits the query to the default country, and true drops the country condition and
		// exports records from any country.
		this.filtered = false;
		this.unexportedOnly = unexportedOnly;
		this.dateFilter = dateFilter;
		this.locationFilter = locationFilter;
		Log.v("AsyncdDataExporter", "exportAllRecords, " + this.dateFilter
				+ ", " + this.locationFilter);
		new ExportTask(activity).execute(ListType.RECORDS);
	}

	/**
	 * all is stored in unexportedOnly. true removes the default-country condition, and in both
	 * cases only unexported records are selected. Starts the RECORDS task like
	 * prepareRecordExport.
	 */
	public void prepareFilteredRecordExport(String separator, boolean all,
			String dateFilter, String locationFilter) {
		this.separator = separator;
		this.filtered = true;
		this.unexportedOnly = all;
		this.dateFilter = dateFilter;
		this.locationFilter = locationFilter;
		new ExportTask(activity).execute(ListType.RECORDS);
	}

	/**
	 * Runs one export per execute call: doInBackground picks the export by its ListType argument,
	 * the record export publishes (rows handled, total rows) as progress, and the Long result is
	 * always null. A task instance runs only once, so each converter belongs to a single task.
	 */
	private class ExportTask extends AsyncTask<ListType, Integer, Long> {
		private Activity activity;
		/**
		 * Created in doInBackground before the LOCATIONS and RECORDS exports; exportRecords uses
		 * it to convert between WGS84 and YKJ coordinate strings when only one of them is stored.
		 */
		private CoordinateConverter2 converter = null;

		public ExportTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Builds fields 24 to 34 of the 44-column record line: count, the two bird times, sex,
		 * dress and age looked up by id, the comma-joined status abbreviations, the row's extra
		 * info, the flock size, and the twitched and nesting flags. Returns the empty string when
		 * no row has this id.
		 */
		private String buildRecordRow(long id, String separator) {
			String rivi = "";
			String[] columns = { BaseColumns._ID, "individuals",
					"time_bird_start",
					"time_bird_stop", "sex_id",
					"dress_id", "age_id",
					"moreinfo_row", "flock",
					"twitched", "nesting" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = BaseColumns._ID + " = ?";

			Cursor cursor = activity.getContentResolver().query(
					RecordContentProvider.recordRowsUri, columns, selection,
					selectionArgs, null);

			// A new cursor sits before its first row, and isAfterLast there is true only when the
			// cursor is empty, so this tests for a missing row before moving; the lookups and
			// loops below use the same check.
			if (cursor.isAfterLast() == false) {
				cursor.moveToFirst();
				rivi = cursor.getInt(cursor
						.getColumnIndex("individuals"))
						+ separator;
				if (cursor
						.getString(cursor
								.getColumnIndex("time_bird_start")) != null) {
					rivi += cursor.getString(cursor
							.getColumnIndex("time_bird_start"));
				}
				// The separator is added even when the time is null, so the column stays in place
				// as an empty field.
				rivi += separator;
				if (cursor
						.getString(cursor
								.getColumnIndex("time_bird_stop")) != null) {
					rivi += cursor.getString(cursor
							.getColumnIndex("time_bird_stop"));
				}
				rivi += separator;
				// Each lookup runs its own query, and an id with no matching row gives an empty
				// field.
				rivi += lookupSex(cursor.getLong(cursor
						.getColumnIndex("sex_id")))
						+ separator;
				rivi += lookupDress(cursor.getLong(cursor
						.getColumnIndex("dress_id")))
						+ separator;
				rivi += lookupAge(cursor.getLong(cursor
						.getColumnIndex("age_id")))
						+ separator;
				// add statuses
				rivi += buildStatusList(id) + separator;

				rivi += cursor.getString(cursor
						.getColumnIndex("moreinfo_row"))
						+ separator;
				// A flock value of -1 leaves the field empty, while 0 or more is written as the
				// number: 3 gives '3', and -1 gives ''.
				if (cursor
						.getInt(cursor.getColumnIndex("flock")) > -1) {
					rivi += cursor.getInt(cursor
							.getColumnIndex("flock"));
				}
				rivi += separator;
				// Flags become 'X' when greater than zero and empty otherwise.
				rivi += (cursor.getInt(cursor
						.getColumnIndex("twitched")) > 0 ? "X"
						: "")
						+ separator;
				rivi += (cursor.getInt(cursor
						.getColumnIndex("nesting")) > 0 ? "X" : "");
			}
			cursor.close();

			return rivi;
		}

		/**
		 * Returns savingTime, separator and the comma-joined observer names. With no observers the
		 * name list is empty, so the row keeps its column count.
		 */
		private String buildObserverField(long id, String separator,
				String savingTime) {
			String[] columns = { BaseColumns._ID, "observer_id",
					"record_id" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = "record_id = ?";

			Cursor cursor = activity.getContentResolver().query(
					RecordContentProvider.observer2RecordUri, columns,
					selection, selectionArgs, null);

			ArrayList<Long> observers = new ArrayList<Long>();
			String ret = savingTime + separator;

			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				do {
					observers
							.add(cursor.getLong(cursor
									.getColumnIndex("observer_id")));
				} while (cursor.moveToNext());
			}

			cursor.close();

			// buildObserverNameList returns the whole value with the savingTime prefix included,
			// so ret is replaced rather than appended to.
			if (observers.size() > 0) {
				ret = buildObserverNameList(observers, separator, savingTime);
			}
			return ret;
		}

		/**
		 * Runs one query per observer id in the order the ids came from the link table and joins
		 * 'firstName lastName' with bare commas: with '#' as separator, two observers give
		 * 'savingTime#A B,C D'. An id with no observer row is skipped without leaving an empty
		 * entry.
		 */
		private String buildObserverNameList(ArrayList<Long> observers,
				String separator, String savingTime) {
			String names = "";
			for (long id : observers) {
				String[] columns = { BaseColumns._ID,
						"firstName", "lastName",
						"defaultName" };

				String[] selectionArgs = { Long.toString(id) };
				String selection = BaseColumns._ID + " = ?";

				Cursor cursor = activity.getContentResolver().query(
						ObserversContentProvider.CONTENT_URI, columns,
						selection, selectionArgs, null);

				if (!cursor.isAfterLast()) {
					cursor.moveToFirst();
					String name = cursor.getString(cursor
							.getColumnIndex("firstName"))
							+ " "
							+ cursor.getString(cursor
									.getColumnIndex("lastName"));
					if (names.length() > 0)
						names += ",";
					names += name;
				}
				cursor.close();
			}

			return savingTime + separator + names;
		}

		/**
		 * Returns the ids of all rows of this record in the order the provider yields them, since
		 * no sort order is given; the list is empty when the record has no rows.
		 */
		private ArrayList<Long> getRecordRowIds(long id) {
			String[] columns = { BaseColumns._ID, "record_id" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = "record_id = ?";

			Cursor cursor = activity.getContentResolver().query(
					RecordContentProvider.recordRowsUri, columns, selection,
					selectionArgs, null);

			ArrayList<Long> records = new ArrayList<Long>();

			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				do {
					records.add(cursor.getLong(cursor
							.getColumnIndex(BaseColumns._ID)));
				} while (cursor.moveToNext());
			}

			cursor.close();
			return records;
		}

		/**
		 * Writes every observer, since there is no selection, as
		 * 'first;last;registered;default;saver' lines. An existing file is truncated and rewritten
		 * only when there is at least one observer and the folder is writable.
		 */
		private void exportObservers() throws IOException {
			String dirname = getExportDirectory();
			File dir = new File(dirname);
			File file = new File(dir, "xema_exported_observers.csv");
			String[] columns = { "firstName",
					"lastName", "registered",
					"defaultName", "saver" };
			String selection = null;
			String def = null, registered = null, saver = null;
			Cursor cursor = activity.getContentResolver().query(
					ObserversContentProvider.CONTENT_URI, columns, selection,
					null, null);
			// Returning here on an empty table leaves any file from an earlier export untouched.
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				cursor.close();
				return;
			}

			// When the folder is not writable, nothing is written and no exception is raised; the
			// cursor is still closed below.
			if (dir.canWrite()) {
				FileOutputStream os = new FileOutputStream(file);
				/*
				 * force the encoding to ISO-8859-1 regardless of the default
				 * encoding
				 */
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						os, "ISO-8859-1"));
				bw.write("firstname;lastname;registered;default;saver\n");
				// The three flags are reset for each row; a stored 1 becomes 'true', and null or
				// any other number becomes 'false'.
				do {
					registered = "false";
					def = "false";
					saver = "false";
					if (cursor.getString(cursor
							.getColumnIndex("registered")) != null
							&& Integer.parseInt(cursor.getString(cursor
									.getColumnIndex("registered"))) == 1)
						registered = "true";
					if (cursor.getString(cursor
							.getColumnIndex("defaultName")) != null
							&& Integer.parseInt(cursor.getString(cursor
									.getColumnIndex("defaultName"))) == 1)
						def = "true";
					if (cursor.getString(cursor
							.getColumnIndex("saver")) != null
							&& Integer.parseInt(cursor.getString(cursor
									.getColumnIndex("saver"))) == 1)
						saver = "true";

					bw.write(cursor.getString(cursor
							.getColumnIndex("firstName"))
							+ ";"
							+ cursor.getString(cursor
									.getColumnIndex("lastName"))
							+ ";" + registered + ";" + def + ";" + saver + "\n");
				} while (cursor.moveToNext());
				bw.close();
			}
			cursor.close();
		}

		/**
		 * Maps a sex id to its display value and returns '' when no row matches; lookupAge and
		 * lookupDress follow the same pattern against their own providers.
		 */
		private String lookupSex(long id) {
			String[] columns = { BaseColumns._ID, "value" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = BaseColumns._ID + " = ?";

			Cursor cursor = activity.getContentResolver().query(
					SexContentProvider.sexContentUri, columns, selection,
					selectionArgs, null);

			String value = "";

			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				value = cursor.getString(cursor
						.getColumnIndex("value"));
			}

			cursor.close();

			return value;
		}

		/**
		 * Exports only species rows whose modified column is '1'. Each line is the numeric id
		 * followed by the ten other projection columns read by position, which relies on the
		 * cursor keeping the projection order; the header lists them in that same order.
		 */
		private void exportSpecies() throws IOException {
			String dirname = getExportDirectory();
			File dir = new File(dirname);
			File file = new File(dir, "xema_exported_species.csv");
			String[] columns = { BaseColumns._ID,
					"group_fi",
					"group_en",
					"group_la",
					"name_fi", "name_sv",
					"abbrev",
					"name_la", "category",
					"name_en", "group_sv" };
			String selection = "modified = ?";
			String[] selectionArgs = { "1" };
			Cursor cursor = activity.getContentResolver().query(
					SpeciesContentProvider.speciesContentUri, columns,
					selection, selectionArgs, null);
			cursor.moveToFirst();

			if (cursor.isAfterLast()) {
				cursor.close();
				return;
			}

			if (dir.canWrite()) {
				FileOutputStream os = new FileOutputStream(file);
				/*
				 * force the encoding to ISO-8859-1 regardless of the default
				 * encoding
				 */
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						os, "ISO-8859-1"));
				bw.write("id;group_fi;group_en;group_lat;name_fi;name_sv;abbrev_lat;name_lat;category;name_en;group_sv\n");
				do {
					// row only supplies the field count: 11 means the id plus ten columns at
					// cursor positions 1 to 10. A null column leaves its field empty.
					String[] row = new String[11];
					String rivi = "";
					rivi += Long.toString(cursor.getLong(cursor
							.getColumnIndex(BaseColumns._ID)));
					rivi += ";";
					for (int i = 0; i < row.length - 1; i++) {
						if (cursor.getString(i + 1) != null)
							rivi += cursor.getString(i + 1);
						else
							row[i] = "";
						// At the last column, i = 9 (row.length - 2), a newline ends the line
						// instead of ';', so eleven fields get ten separators.
						if (i != row.length - 2)
							rivi += ";";
						else
							rivi += "\n";
					}
					bw.write(rivi);
				} while (cursor.moveToNext());
				bw.close();
			}
			cursor.close();
		}

		private String lookupAge(long id) {
			String[] columns = { BaseColumns._ID, "value" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = BaseColumns._ID + " = ?";

			Cursor cursor = activity.getContentResolver().query(
					AgeContentProvider.ageContentUri, columns, selection, selectionArgs,
					null);

			String value = "";

			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				value = cursor.getString(cursor
						.getColumnIndex("value"));
			}

			cursor.close();

			return value;
		}

		/**
		 * Exports locations whose modified column is '1' as 13 ';'-separated fields matching the
		 * header. The latitude and longitude columns merge into one 'lat:lon' field, and
		 * coordinate_wgs is read only by name, as their fallback.
		 */
		private void exportLocations() throws IOException {
			String dirname = getExportDirectory();
			File dir = new File(dirname);
			File file = new File(dir, "xema_exported_locations.csv");
			String[] columns = { BaseColumns._ID, "town_fi",
					"place_fi", "coordinate_wgs_lat",
					"coordinate_ykj_lon", "coordinate_ykj",
					"town_sv",
					"place_sv", "town_en",
					"place_en",
					"country_fi",
					"country_sv",
					"country_en",
					"tiira_yhdistys",
					"tiira_yhdlyh", "coordinate_wgs" };
			String selection = "modified = ?";
			String[] selectionArgs = { "1" };
			Cursor cursor = activity.getContentResolver().query(
					LocationsContentProvider.contentUri, columns, selection,
					selectionArgs, null);

			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				cursor.close();
				return;
			}

			if (dir.canWrite()) {
				FileOutputStream os = new FileOutputStream(file);
				/*
				 * force the encoding to ISO-8859-1 regardless of the default
				 * encoding
				 */
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						os, "ISO-8859-1"));
				bw.write("town_fi;place_fi;wgs;ykj;town_sv;place_sv;town_en;place_en;country_fi;country_sv;country_en;organization;org_abbrev\n");
				do {
					String rivi = "";
					String wgs_lat = "", ykj_lon = "";
					// the two coordinate columns are written as one field
					for (int i = 0; i < columns.length - 2; i++) {
						// Trace: i runs from 0 to 13. When i = 2, cursor positions 3 and 4 are
						// read together and i++ skips 3, so the next pass reads position 5
						// (coordinate_ykj). The loop ends at i = 13 (tiira_yhdlyh, position 14),
						// which equals columns.length - 3 and gets the newline.
						if (i != 2 && i != 3) {
							if (cursor.getString(i + 1) != null)
								rivi += cursor.getString(i + 1);
						} else {
							wgs_lat = cursor.getString(i + 1);
							ykj_lon = cursor.getString(i + 2);
							if (wgs_lat != null && ykj_lon != null) {
								Float wgs_lat_float = cursor.getFloat(cursor
										.getColumnIndex("coordinate_wgs_lat"));
								Float ykj_lon_float = cursor.getFloat(cursor
										.getColumnIndex("coordinate_ykj_lon"));
								// Locale.US keeps '.' as the decimal mark under any device locale,
								// so ':' is the only separator inside the field; values are
								// rounded to four decimals, for example 60.123456 becomes
								// '60.1235'.
								wgs_lat = String.format(Locale.US, "%.4f",
										wgs_lat_float);
								ykj_lon = String.format(Locale.US, "%.4f",
										ykj_lon_float);
							}
							String coordinates = "";
							// If either number is missing, the stored coordinate_wgs text is used
							// as it is, and when that is also null the field stays empty.
							if (wgs_lat != null && ykj_lon != null) {
								coordinates = wgs_lat + ":" + ykj_lon;
							} else if (cursor
									.getString(cursor
											.getColumnIndex("coordinate_wgs")) != null) {
								coordinates = cursor
										.getString(cursor
												.getColumnIndex("coordinate_wgs"));
							}
							rivi += coordinates;
							i++;
						}
						if (i == columns.length - 3)
							rivi += "\n";
						else
							rivi += ";";
					}
					bw.write(rivi);
				} while (cursor.moveToNext());
				bw.close();
			}
			cursor.close();
		}

		/**
		 * Returns the abbrev of the status with this id; if several rows match, the last one wins,
		 * and no match gives ''.
		 */
		private String lookupStatusAbbrev(long id) {
			String abbrev = "";
			String[] columns = { BaseColumns._ID, "abbrev" };
			String[] selectionArgs = { Long.toString(id) };
			String selection = BaseColumns._ID + " = ?";
			Cursor cursor = activity.getContentResolver().query(
					StatusContentProvider.statusContentUri, columns, selection,
					selectionArgs, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				do {
					abbrev = cursor.getString(cursor
							.getColumnIndex("abbrev"));
				} while (cursor.moveToNext());
			}

			cursor.close();
			return abbrev;
		}

		/**
		 * Writes statuses whose modified column is '1' as the abbrev and the three names, read at
		 * cursor positions 1 to 4; the _ID column is queried but not written, and null values
		 * leave empty fields.
		 */
		private void exportStatuses() throws IOException {
			String dirname = getExportDirectory();
			File dir = new File(dirname);
			File file = new File(dir, "xema_exported_statuses.csv");
			String[] columns = { BaseColumns._ID, "abbrev",
					"name_fi", "name_sv",
					"name_en" };
			String selection = "modified = ?";
			String[] selectionArgs = { "1" };
			Cursor cursor = activity.getContentResolver().query(
					StatusContentProvider.statusContentUri, columns,
					selection, selectionArgs, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast()) {
				cursor.close();
				return;
			}

			if (dir.canWrite()) {
				FileOutputStream os = new FileOutputStream(file);
				/*
				 * force the encoding to ISO-8859-1 regardless of the default
				 * encoding
				 */
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						os, "ISO-8859-1"));
				bw.write("abbrev;status_fi;status_sv;status_en\n");
				do {
					String[] row = new String[4];
					String rivi = "";
					for (int i = 0; i < row.length; i++) {
						if (cursor.getString(i + 1) != null)
							rivi += cursor.getString(i + 1);
						else
							row[i] = "";
						// i = 3, the last of the four fields, ends the line, and the others are
						// followed by ';'.
						if (i == row.length - 1)
							rivi += "\n";
						else
							rivi += ";";
					}
					bw.write(rivi);
				} while (cursor.moveToNext());
				bw.close();
			}
			cursor.close();
		}

		private String lookupDress(long id) {
			String[] columns = { BaseColumns._ID, "value" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = BaseColumns._ID + " = ?";

			Cursor cursor = activity.getContentResolver().query(
					DressContentProvider.contentUri, columns, selection,
					selectionArgs, null);

			String value = "";

			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				value = cursor.getString(cursor
						.getColumnIndex("value"));
			}

			cursor.close();

			return value;
		}

		/**
		 * Writes one line per record row to a new timestamped file using the configured separator.
		 * It builds the selection from the outer settings and queries the record export URI, whose
		 * projection mixes records, species, atlasindexes and locations columns. For each record
		 * it gathers coordinates, dates, flags, observers and names, writes the record's rows,
		 * marks the record exported and publishes progress.
		 */
		private void exportRecords() throws IOException {
			String dirname = getExportDirectory();
			// Read once into a local, so the whole file uses one separator even if the outer field
			// changes while the task runs.
			String separator = DataExporter.this.separator;
			File dir = new File(dirname);
			Date now = new Date();
			// The timestamp, to the second, in the file name gives each run its own file instead
			// of overwriting an earlier export.
			String datePrefix = new SimpleDateFormat("yyyyMMdd-HHmmss")
					.format(now);
			String filename = "xema_exported_history-" + datePrefix + ".csv";
			File file = new File(dir, filename);
			String selection = null;
			String[] selectionArgs = null;
			String[] columns = { "records._id",
					"species_id", "date_start",
					"date_stop", "time_start",
					"time_stop", "location_id",
					"location_acc", "bird_coords",
					"bird_acc", "located",
					"moreinfo", "atlasindex_id",
					"saver", "savingtime",
					"hidden", "cumulative",
					"belongsto", "indirect",
					"weather", "exported",
					"species.abbrev",
					"atlasindexes.value",
					"locations.town_fi",
					"locations.place_fi",
					"locations.coordinate_wgs_lat",
					"locations.coordinate_ykj_lon",
					"locations.coordinate_ykj",
					"locations.country_fi",
					"species.name_en", "species.name_sv",
					"species.name_la", "species.name_fi",
					"notiiraexp", "tiira_uploadid",
					"locations.coordinate_wgs" };

			// Four cases, chosen by filtered and unexportedOnly: filtered adds 'exported = 0',
			// unexportedOnly false adds the default-country condition, and in every case the
			// optional date and location conditions are appended in that order.
			if (filtered) {
				if (unexportedOnly == false) {
					// only records that are not exported yet
					// and that belong to the default country
					Context cx = activity.getBaseContext();
					SharedPreferences prefs = cx.getSharedPreferences(
							"appSettings", Context.MODE_PRIVATE);
					// The default country comes from the 'defaultCountry' setting; without it the
					// fallback is 'Suomi' for a Finnish UI and 'Finland' otherwise, and it is
					// matched against LocationsSchema.countryPrefix.
					String currentLanguage = XemaUtils.getUiLanguage();
					String selectedCountry = prefs.getString("defaultCountry",
							currentLanguage.equalsIgnoreCase("fi") == true ? "Suomi"
									: "Finland");

					selection = "exported = ?"
							+ " AND " + LocationsSchema.countryPrefix + " = ?";
					int extraRows = 0;
					if (dateFilter != null) {
						extraRows++;
						selection += " AND date_start = ?";
					}
					if (locationFilter != null) {
						extraRows++;
						selection += " AND location_id = ?";
					}
					// Arguments follow the order of the '?' marks: '0', country, then date, with
					// the location always last. With both filters the array is ['0', country,
					// date, location]; with only a location it has three entries, and the location
					// goes to index 2, which is length - 1.
					selectionArgs = new String[2 + extraRows];
					selectionArgs[0] = Integer.toString(0);
					selectionArgs[1] = selectedCountry;
					if (dateFilter != null) {
						selectionArgs[2] = dateFilter;
					}
					if (locationFilter != null) {
						selectionArgs[selectionArgs.length - 1] = locationFilter;
					}
				} else {
					// only records that are not exported yet, any country
					int extraRows = 0;
					if (dateFilter != null) {
						extraRows++;
						selection = "exported = ?" + " AND date_start = ?";
					} else
						selection = "exported = ?";
					if (locationFilter != null) {
						extraRows++;
						selection += " AND location_id = ?";
					}
					// Here the date takes index 1 and the location the last slot: a date alone
					// gives ['0', date], and a location alone gives ['0', location].
					selectionArgs = new String[1 + extraRows];
					selectionArgs[0] = Integer.toString(0);
					if (dateFilter != null)
						selectionArgs[1] = dateFilter;
					if (locationFilter != null)
						selectionArgs[selectionArgs.length - 1] = locationFilter;
				}
			} else if (DataExporter.this.filtered == false
					&& DataExporter.this.unexportedOnly == false) {
				// all records
				// filtered by the default country
				Context cx = activity.getBaseContext();
				SharedPreferences prefs = cx.getSharedPreferences(
						"appSettings", Context.MODE_PRIVATE);
				String currentLanguage = XemaUtils.getUiLanguage();
				String selectedCountry = prefs.getString("defaultCountry",
						currentLanguage.equalsIgnoreCase("fi") == true ? "Suomi"
								: "Finland");

				int extraRows = 0;
				// There is no exported condition in this case, so records already exported are
				// written again.
				selection = LocationsSchema.countryPrefix
						+ " = ?";
				if (dateFilter != null) {
					extraRows++;
					selection += " AND date_start = ?";
				}
				if (locationFilter != null) {
					extraRows++;
					selection += " AND location_id = ?";
				}
				selectionArgs = new String[1 + extraRows];
				selectionArgs[0] = selectedCountry;
				if (dateFilter != null)
					selectionArgs[1] = dateFilter;
				if (locationFilter != null)
					selectionArgs[selectionArgs.length - 1] = locationFilter;

			} else {
				// all records
				selection = "";
				// With neither filter, the selection is the empty string and selectionArgs has
				// length 0.
				int extraRows = 0;
				if (dateFilter != null) {
					extraRows++;
					selection += "date_start = ?";
				}
				if (locationFilter != null) {
					extraRows++;
					selection += (selection.length() > 0 ? " AND " : "")
							+ "location_id = ?";
				}
				selectionArgs = new String[extraRows];
				if (dateFilter != null)
					selectionArgs[0] = dateFilter;
				if (locationFilter != null)
					selectionArgs[selectionArgs.length - 1] = locationFilter;
			}
			Cursor cursor = activity.getContentResolver().query(
					RecordContentProvider.recordExportUri, columns, selection,
					selectionArgs, null);

			cursor.moveToFirst();
			// totalRows is the denominator of the progress reports; an empty result returns before
			// the file is created.
			int totalRows = cursor.getCount();
			if (cursor.isAfterLast()) {
				cursor.close();
				return;
			}

			if (dir.canWrite()) {
				FileOutputStream os = new FileOutputStream(file);
				/*
				 * force the encoding to ISO-8859-1 regardless of the default
				 * encoding
				 */
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						os, "ISO-8859-1"));
				// Replacing '#' makes the first two header names follow the configured separator
				// too, so ';' gives 'Rivi-ID;Laji;'. The header names 44 columns, and every line
				// below fills exactly that many.
				bw.write("Rivi-ID#Laji#".replace("#", separator)
						+ "Pvm1"
						+ separator
						+ "Pvm2"
						+ separator
						+ "Kello_hav_1"
						+ separator
						+ "Kello_hav_2"
						+ separator
						+ "Kunta"
						+ separator
						+ "Paikka"
						+ separator
						+ "X-koord"
						+ separator
						+ "Y-koord"
						+ separator
						+ "Paikan_tark"
						+ separator
						+ "X-koord-linnun"
						+ separator
						+ "Y-koord-linnun"
						+ separator
						+ "Linnun_tark"
						+ separator
						+ "Paikannettu"
						+ separator
						+ "Lis\u00c3\u00a4tietoja"
						+ separator
						+ "Atlaskoodi"
						+ separator
						+ "Tallentaja"
						+ separator
						+ "Tallennusaika"
						+ separator
						+ "Havainnoijat"
						+ separator
						+ "Salattu"
						+ separator
						+ "Koontihavainto"
						+ separator
						+ "Kuuluu havaintoon"
						+ separator
						+ "M\u00c3\u00a4\u00c3\u00a4r\u00c3\u00a4"
						+ separator
						+ "Kello_lintu_1"
						+ separator
						+ "Kello_lintu_2"
						+ separator
						+ "Sukupuoli"
						+ separator
						+ "Puku"
						+ separator
						+ "Ik\u00c3\u00a4"
						+ separator
						+ "Tila"
						+ separator
						+ "Lis\u00c3\u00a4tietoja_2"
						+ separator
						+ "Parvi"
						+ separator
						+ "Bongattu"
						+ separator
						+ "Pesint\u00c3\u00a4"
						+ separator
						+ "Ep\u00c3\u00a4suora havainto"
						+ separator
						+ "S\u00c3\u00a4\u00c3\u00a4"
						+ separator
						+ "Maa"
						+ separator
						+ "Koord_tyyppi"
						+ separator
						+ "Species_en"
						+ separator
						+ "Species_sv"
						+ separator
						+ "Species_sc"
						+ separator
						+ "Species_fi"
						+ separator
						+ "Tiira_csv"
						+ separator + "NotToTiira" + "\n");
				int rowsHandled = 0;
				do {
					// recordId keys both the row lookup and the exported update below.
					Long recordId = cursor
							.getLong(cursor
									.getColumnIndex("records._id"));
					++rowsHandled;
					String species = cursor
							.getString(cursor
									.getColumnIndex("abbrev"));
					String speciesEn = cursor.getString(cursor
							.getColumnIndex("name_en"));
					// Species names that equal 'null' in any letter case are treated like a null
					// column and exported empty.
					if (speciesEn == null
							|| speciesEn.equalsIgnoreCase("null"))
						speciesEn = "";
					String speciesSv = cursor.getString(cursor
							.getColumnIndex("name_sv"));
					if (speciesSv == null
							|| speciesSv.equalsIgnoreCase("null"))
						speciesSv = "";
					String speciesLa = cursor.getString(cursor
							.getColumnIndex("name_la"));
					if (speciesLa == null
							|| speciesLa.equalsIgnoreCase("null"))
						speciesLa = "";
					String speciesFi = cursor.getString(cursor
							.getColumnIndex("name_fi"));
					if (speciesFi == null
							|| speciesFi.equalsIgnoreCase("null"))
						speciesFi = "";
					String townFi = cursor.getString(cursor
							.getColumnIndex("town_fi"));
					String placeFi = cursor.getString(cursor
							.getColumnIndex("place_fi"));
					String countryFi = cursor.getString(cursor
							.getColumnIndex("country_fi"));
					if (countryFi == null
							|| countryFi.equalsIgnoreCase("null"))
						countryFi = "";
					String coordinates = "";

					// check the selected coordinate system from the settings
					boolean doYKJ = false;
					String coordinateType = "WGS84";
					// The coordinate setting is read again for every record: 1 selects YKJ, and
					// any other value, or no value, selects WGS84. coordinateType is also written
					// as its own column.
					SharedPreferences prefs = activity.getBaseContext()
							.getSharedPreferences("appSettings", Context.MODE_PRIVATE);
					int prefcoordinates = prefs.getInt("coordinates", 0);
					if (prefcoordinates == 1) {
						coordinateType = "YKJ";
						doYKJ = true;
					}
					if (doYKJ) {
						// YKJ
						String wgs_lat = cursor.getString(cursor
								.getColumnIndex("coordinate_wgs_lat"));
						String ykj_lon = cursor.getString(cursor
								.getColumnIndex("coordinate_ykj_lon"));
						String ykj = cursor.getString(cursor
								.getColumnIndex("coordinate_ykj"));

						// A stored YKJ value takes priority, and conversion from WGS84 happens
						// only when that value is missing or empty.
						if (ykj == null || ykj.length() < 1) {
							// no stored ykj coordinates: convert them from
							// the wgs84 coordinates
							String wgs = null;
							if (wgs_lat != null && ykj_lon != null) {
								Float wgs_lat_float = cursor.getFloat(cursor
										.getColumnIndex("coordinate_wgs_lat"));
								Float ykj_lon_float = cursor.getFloat(cursor
										.getColumnIndex("coordinate_ykj_lon"));
								wgs_lat = String.format(Locale.US, "%.4f",
										wgs_lat_float);
								ykj_lon = String.format(Locale.US, "%.4f",
										ykj_lon_float);
							}
							if (wgs_lat != null && ykj_lon != null) {
								wgs = wgs_lat + ":" + ykj_lon;
							} else {
								wgs = cursor.getString(cursor
										.getColumnIndex("coordinate_wgs"));
							}

							ykj = converter.wgsToYkj(wgs);
						}
						if (ykj == null || ykj.length() < 1) {
							// we failed to get proper ykj coordinate data
							coordinates += "" + separator;
						} else {
							// The pair is written reversed: 'A:B' puts 'B' and then 'A' in the two
							// coordinate columns. split with limit -1 keeps a trailing empty part,
							// so 'A:' gives '' and 'A', and fewer than two parts leaves both
							// columns empty.
							String[] ykjCoordinates = ykj.split(":", -1);
							if (ykjCoordinates.length < 2)
								coordinates += "" + separator;
							else
								coordinates += ykjCoordinates[1] + separator
										+ ykjCoordinates[0];
						}
					} else {
						// WGS84
						String wgs_lat = cursor.getString(cursor
								.getColumnIndex("coordinate_wgs_lat"));
						String ykj_lon = cursor.getString(cursor
								.getColumnIndex("coordinate_ykj_lon"));
						String wgs = null;
						if (wgs_lat != null && ykj_lon != null) {
							Float wgs_lat_float = cursor.getFloat(cursor
									.getColumnIndex("coordinate_wgs_lat"));
							Float ykj_lon_float = cursor.getFloat(cursor
									.getColumnIndex("coordinate_ykj_lon"));
							wgs_lat = String.format(Locale.US, "%.4f",
									wgs_lat_float);
							ykj_lon = String.format(Locale.US, "%.4f",
									ykj_lon_float);
						}
						// As in exportLocations, the formatted pair from the two number columns
						// takes priority over the stored coordinate_wgs text.
						if (wgs_lat != null && ykj_lon != null) {
							wgs = wgs_lat + ":" + ykj_lon;
						} else {
							wgs = cursor.getString(cursor
									.getColumnIndex("coordinate_wgs"));
						}

						if (wgs == null || wgs.length() < 1) {
							// no wgs84 coordinates: convert them from the
							// ykj coordinates
							String ykj = cursor.getString(cursor
									.getColumnIndex("coordinate_ykj"));
							wgs = converter.ykjToWgs(ykj);
						}
						if (wgs == null || wgs.length() < 1) {
							// we failed to get proper data
							coordinates += "" + separator;
						} else {
							// Written reversed like the YKJ pair: '60.1235:24.9384' becomes
							// '24.9384', the separator, then '60.1235', so the second part fills
							// the first coordinate column.
							String[] wgsCoordinates = wgs.split(":", -1);
							if (wgsCoordinates.length < 2)
								coordinates += "" + separator;
							else
								coordinates += wgsCoordinates[1] + separator
										+ wgsCoordinates[0];
						}
					}

					// 'value' is the atlas index value from the projection; null or 'null' becomes
					// empty.
					String atlasindex = cursor
							.getString(cursor
									.getColumnIndex("value"));
					if (atlasindex == null
							|| atlasindex.equalsIgnoreCase("null"))
						atlasindex = "";
					// Looked up once per record as the first observer whose saver flag is 1, so
					// every line carries the same saver name.
					String saver = getSaverName();
					// Supplies two columns, the saving time and the observer names, joined by the
					// separator.
					String observers = buildObserverField(
							cursor.getLong(cursor
									.getColumnIndex("records._id")),
							separator,
							cursor.getString(cursor
									.getColumnIndex("savingtime")));

					String birdCoords = "";
					// Bird coordinates are stored as one ':'-joined string; in YKJ mode they pass
					// through wgsToYkj first.
					if (doYKJ) {
						birdCoords = converter
								.wgsToYkj(cursor
										.getString(cursor
												.getColumnIndex("bird_coords")));
					} else {
						birdCoords = cursor.getString(cursor
								.getColumnIndex("bird_coords"));
					}
					// The parts are swapped and the colon becomes the separator, so with '#' the
					// value 'P:Q' becomes 'Q#P'; a null or empty value gives a single separator,
					// which means two empty columns.
					if (birdCoords != null && birdCoords.length() > 0) {
						String[] birdCoordinates = birdCoords
								.split(":", -1);
						birdCoords = birdCoordinates[1] + ":"
								+ birdCoordinates[0];
						birdCoords = birdCoords.replace(":", separator);
					} else {
						birdCoords = "" + separator;
					}
					String dateStart = "", dateStop = "";
					// Null dates stay empty instead of being passed to DateUtils.formatDate.
					if (cursor
							.getString(cursor
									.getColumnIndex("date_start")) != null)
						dateStart = DateUtils
								.formatDate(cursor
										.getString(cursor
												.getColumnIndex("date_start")));
					if (cursor
							.getString(cursor
									.getColumnIndex("date_stop")) != null)
						dateStop = DateUtils
								.formatDate(cursor
										.getString(cursor
												.getColumnIndex("date_stop")));
					String timeStart = "", timeStop = "";
					if (cursor
							.getString(cursor
									.getColumnIndex("time_start")) != null)
						timeStart = cursor.getString(cursor
								.getColumnIndex("time_start"));
					if (cursor
							.getString(cursor
									.getColumnIndex("time_stop")) != null)
						timeStop = cursor.getString(cursor
								.getColumnIndex("time_stop"));
					String locationAcc = "", birdAcc = "", located = "", moreinfo = "", hidden = "", cumulative = "", belongsTo = "", indirect = "", tiiraUploadId = "";
					String weather = "";
					String recordInfo = "";
					String notiira = "";
					// Accuracies of 0 or less are left empty, and positive values are written as
					// integers.
					if (cursor
							.getInt(cursor
									.getColumnIndex("location_acc")) > 0) {
						locationAcc = Integer
								.toString(cursor.getInt(cursor
										.getColumnIndex("location_acc")));
					}
					if (cursor
							.getInt(cursor
									.getColumnIndex("bird_acc")) > 0) {
						birdAcc = Integer
								.toString(cursor.getInt(cursor
										.getColumnIndex("bird_acc")));
					}
					// Flag columns become 'X' when greater than zero and empty otherwise; the same
					// rule applies to hidden, cumulative, belongsto, indirect and notiiraexp.
					if (cursor.getInt(cursor
							.getColumnIndex("located")) > 0) {
						located = "X";
					}
					if (cursor
							.getString(cursor
									.getColumnIndex("moreinfo")) != null)
						moreinfo = cursor
								.getString(cursor
										.getColumnIndex("moreinfo"));
					if (cursor
							.getInt(cursor
									.getColumnIndex("hidden")) > 0) {
						hidden = "X";
					}
					if (cursor
							.getInt(cursor
									.getColumnIndex("cumulative")) > 0) {
						cumulative = "X";
					}
					if (cursor
							.getInt(cursor
									.getColumnIndex("belongsto")) > 0) {
						belongsTo = "X";
					}
					if (cursor
							.getInt(cursor
									.getColumnIndex("indirect")) > 0) {
						indirect = "X";
					}
					if (cursor
							.getString(cursor
									.getColumnIndex("tiira_uploadid")) != null) {
						tiiraUploadId = cursor
								.getString(cursor
										.getColumnIndex("tiira_uploadid"));
						if (tiiraUploadId == null
								|| tiiraUploadId.equalsIgnoreCase("null"))
							tiiraUploadId = "";
					}
					if (cursor
							.getInt(cursor
									.getColumnIndex("notiiraexp")) > 0) {
						notiira = "X";
					}
					if (cursor.getString(cursor
							.getColumnIndex("weather")) != null) {
						weather = cursor
								.getString(cursor
										.getColumnIndex("weather"));
					}
					// get individual record rows for this record
					ArrayList<Long> ids = getRecordRowIds(recordId);
					// A record with no rows writes no line, but it is still marked exported after
					// the loop.
					boolean firstRecordOfGroup = true;
					for (Long id : ids) {
						// the first record row gets the full record data,
						// the rest only the record id and their own row data
						String row = "";
						// buildRecordRow runs once per row, so each line carries that row's own
						// count, times, sex, dress, age and statuses.
						recordInfo = buildRecordRow(id, separator);
						String row1 = Long.toString(cursor
								.getLong(cursor
										.getColumnIndex("records._id")))
								+ separator;
						// The full line has 44 fields: coordinates, birdCoords and observers each
						// contribute two, and recordInfo contributes eleven, matching the header.
						if (firstRecordOfGroup) {
							row = row1
									+ species + separator
									+ dateStart + separator
									+ dateStop + separator
									+ timeStart + separator
									+ timeStop + separator
									+ townFi + separator // kunta
									+ placeFi + separator // paikka
									+ coordinates + separator
									+ locationAcc + separator // paikan tarkkuus
									+ birdCoords + separator
									+ birdAcc + separator // linnun tarkkuus
									+ located + separator // paikannettu
									+ moreinfo + separator // tietoja
									+ atlasindex + separator // atlaskoodi
									+ saver + separator // tallentaja
									+ observers + separator // tallennusaika ja havainnoijat
									+ hidden + separator // salattu
									+ cumulative + separator // koontihavainto
									+ belongsTo + separator // kuuluu h.-id
									+ recordInfo + separator // määrä
									+ indirect + separator // ep.suora
									+ weather + separator // sää
									+ countryFi + separator // maa
									+ coordinateType + separator
									+ speciesEn + separator
									+ speciesSv + separator
									+ speciesLa + separator
									+ speciesFi + separator // laji eri kielillä
									+ tiiraUploadId + separator // tiiran uploadID
									+ notiira + "\n";
							firstRecordOfGroup = false;
						} else {
							// Continuation lines keep 44 columns: the id ends field 1, 22
							// separators leave fields 2 to 23 empty, recordInfo fills 24 to 34,
							// and the last 10 separators leave 35 to 44 empty.
							row = row1
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator
									+ recordInfo
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + separator + separator
									+ separator + "\n";
						}
						bw.write(row);
					}
					// The whole record is marked exported after its rows are written, in every
					// selection mode, so a later filtered export with 'exported = 0' skips it.
					ContentValues updateValues = new ContentValues();
					updateValues.put("exported", true);
					Uri uri = Uri.parse(RecordContentProvider.recordsUri + "/"
							+ recordId);
					activity.getContentResolver().update(uri, updateValues,
							null, null);
					// report progress
					publishProgress(rowsHandled, totalRows);
				} while (cursor.moveToNext());

				bw.close();
			}
			cursor.close();
		}

		/**
		 * Returns 'firstName lastName' of the first observer whose saver column is 1, or '' when
		 * there is none.
		 */
		private String getSaverName() {
			String saver = "";
			String[] columns = { BaseColumns._ID, "firstName",
					"lastName", "saver" };
			String selection = "saver = ?";
			String[] selectionArgs = { Long.toString(1) };
			Cursor cursor = activity.getContentResolver().query(
					ObserversContentProvider.CONTENT_URI, columns, selection,
					selectionArgs, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				saver = cursor.getString(cursor
						.getColumnIndex("firstName"))
						+ " "
						+ cursor.getString(cursor
								.getColumnIndex("lastName"));
			}
			cursor.close();
			return saver;
		}

		/**
		 * Collects the status ids linked to a record row, whose id buildRecordRow passes in, and
		 * joins their abbreviations with commas in link order, for example 'A,B'. A row with no
		 * links gives ''.
		 */
		private String buildStatusList(long id) {
			String ret = "";

			String[] columns = { BaseColumns._ID, "status_id",
					"record_id" };

			String[] selectionArgs = { Long.toString(id) };
			String selection = "record_id = ?";

			Cursor cursor = activity.getContentResolver().query(
					RecordContentProvider.status2RecordRowUri, columns,
					selection, selectionArgs, null);

			ArrayList<Long> statuses = new ArrayList<Long>();
			Log.v("AsyncDataExporter", "luetaan statukset");
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				do {
					statuses.add(cursor.getLong(cursor
							.getColumnIndex("status_id")));
				} while (cursor.moveToNext());
			}

			cursor.close();
			for (long status : statuses) {
				if (ret.length() > 0) {
					ret += ",";
				}
				ret += lookupStatusAbbrev(status);
			}
			return ret;
		}

		@Override
		protected Long doInBackground(ListType... type) {
			// Only MEDIA_MOUNTED counts, so read-only storage aborts too. onPostExecute then calls
			// onReset.
			if (isExternalStorageMounted() == false) {
				return null;
			}

			// Only the first ListType is used. IOExceptions are printed and swallowed, so the task
			// still completes and onPostExecute runs.
			switch (type[0]) {
			case OBSERVERS:
				try {
					exportObservers();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				break;
			case STATUSES:
				try {
					exportStatuses();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				break;
			case SPECIES:
				try {
					exportSpecies();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				break;
			case LOCATIONS:
				if (converter == null) {
					converter = new CoordinateConverter2();
				}
				try {
					exportLocations();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				break;
			case RECORDS:
				// exportRecords calls converter whenever a coordinate needs conversion, so the
				// converter has to exist before that call.
				if (converter == null) {
					converter = new CoordinateConverter2();
				}
				try {
					exportRecords();
				} catch (IOException ie) {
					ie.printStackTrace();
				}
				break;
			default:
				break;
			}

			return null;
		}

		/**
		 * Runs on the UI thread after every task, including ones that stopped on unmounted storage
		 * or caught an IOException, so onReset signals that a task finished, not that it
		 * succeeded.
		 */
		@Override
		protected void onPostExecute(Long result) {
			((MapListener) activity).onReset();
		}

		/**
		 * Only exportRecords publishes progress, so values[0] is the number of rows handled and
		 * values[1] the total row count.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			((MapListener) activity).onMove(values[0], values[1]);
		}
	}
}
