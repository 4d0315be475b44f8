/*
 * Sends locally stored bird observations to the Tiira service from a background AsyncTask.
 * exportRecord starts a task for one record id, and exportUnexported stores optional date and
 * place filters on this exporter and starts a task with -1, which selects every unexported record
 * whose location country is Finland. The task reads credentials from shared preferences and
 * queries records with their species and location. For each record it builds a case-insensitive
 * field map from several content providers, merges in the record's first observation row and hands
 * the map to TiiraService. The service reports back through the UploadListener callbacks, which
 * write upload ids and exported_to_tiira flags to the records and row tables and, once the main
 * observation has an id, send the remaining rows. The activity must implement DialogListener and
 * MapListener, because results and progress are delivered by casting it.
 */
package fi.iki.z7.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import fi.iki.z7.tiira.SubmitResult;
import fi.iki.z7.tiira.TiiraService;
import fi.iki.z7.tiira.UploadListener;
import fi.iki.z7.util.DateUtils;
import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class TiiraExporter {
	/**
	 * Supplies the content resolver and preferences, and receives results and progress through
	 * casts to DialogListener and MapListener.
	 */
	private Activity activity;

	public TiiraExporter(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Starts a new task for one record; an id of -1 would take the all-unexported branch instead.
	 * The record is sent only if its notiiraexp is 0 and its location's country is Finland in one
	 * of the language columns.
	 */
	public void exportRecord(Long id) {
		Log.v("AsyncTiiraExporter", "exportRecords");
		new DataExportTask(activity).execute(id);
	}

	// Submit only selected date
	private String date = null;
	/**
	 * Optional filters read by the task only when it exports all unexported records; null leaves a
	 * filter out, and a set value is bound as text against date_start or location_id.
	 */
	private String place = null;

	/**
	 * Stores the filters on this exporter, where the task reads them, then starts the task with -1
	 * to select every unexported record in Finland.
	 */
	public void exportUnexported(String date, String place) {
		this.date = date;
		this.place = place;
		new DataExportTask(activity).execute(Long.valueOf(-1));
	}

	/**
	 * Each instance runs one export: the Long parameter is a record id or -1, progress is
	 * published as (processed, total) pairs, and the task is also the uploader's listener, so
	 * upload outcomes come back to the callbacks below.
	 */
	private class DataExportTask extends AsyncTask<Long, Integer, Long>
			implements UploadListener {
		/**
		 * Created on first use in exportInBackground and used only to turn coordinate_ykj into a
		 * coordinate string when the separate coordinate columns are missing.
		 */
		private CoordinateConverter2 converter = null;

		/**
		 * Created per export after the credentials check; onMessage later uses it to send child
		 * rows.
		 */
		private TiiraService uploader = null;

		private Activity activity;

		public DataExportTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Looks each observer id up in the observers provider and joins the found names as "first
		 * last", separated by commas without spaces. Ids with no row are skipped, so ids 4 and 9
		 * with only 9 present give just that one observer's name.
		 */
		private String joinObserverNames(ArrayList<Long> input, String savingTime) {
			String result = "";

			ContentResolver cR;

			String[] projections;
			String selection;
			String[] selectionArgs;
			Cursor cur;

			for (long item : input) {
				cR = activity.getContentResolver();

				projections = new String[] { "_id", "firstName", "lastName", "defaultName" };

				selection = "_id = ?";
				selectionArgs = new String[] { Long.toString(item) };
				cur = cR.query(ObserversContentProvider.CONTENT_URI, projections,
						selection, selectionArgs, null);

				// A fresh cursor reports isAfterLast only when the query returned no rows, so this
				// guard skips missing observers.
				if (!cur.isAfterLast()) {

					cur.moveToFirst();

					// Indexes 1 and 2 are firstName and lastName, by projection order.
					final String name = cur.getString(1) + " " + cur.getString(2);

					if (result.length() > 0)
						result += ",";

					result += name;
				}

				cur.close();
			}

			Log.v("AsyncTiiraExporter", "readObservers, done");
			return result;
		}

		/**
		 * Returns the _id of every observation row whose record_id is the given record, in
		 * provider order, or an empty list. Callers treat the first id as the row sent with the
		 * main record.
		 */
		private ArrayList<Long> getChildRecordIds(long record) {
			final ContentResolver cR = activity.getContentResolver();

			final String projections[] = new String[] { "_id", "record_id" };
			final String selection = "record_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(record) };
			final Uri parent_uri = RecordContentProvider.recordRowsUri;

			final Cursor cur = cR.query(parent_uri, projections, selection,
					selectionArgs, null);

			ArrayList<Long> result = new ArrayList<Long>();

			if (!cur.isAfterLast()) {

				cur.moveToFirst();
				do {
					result.add(cur.getLong(0));
				} while (cur.moveToNext());
			}
			cur.close();
			return result;
		}

		/**
		 * @param x
		 *            WGS84 lat
		 * @param y
		 *            WGS84 lon
		 * @return true if the point lies within Finland's bounding box
		 */
		private boolean isInFinland(String x, String y) {
			Log.v("DataExportTask", "x: " + x + ", y: " + y);

			// A coordinate that does not parse leaves its value at 0, which fails the lower bounds
			// below, so the point counts as outside.
			double dx = 0, dy = 0;
			try {
				dx = Double.parseDouble(x);
				dy = Double.parseDouble(y);
			} catch (NumberFormatException e) {
			}

			// Bounds are inclusive: y must lie in 19.083217–31.5867 and x in 58.8445–70.092283.
			// For example x "60.17" with y "24.94" passes, while y "18.5" fails the first test.
			if (dy < 19.083217)
				return false;
			if (dy > 31.5867)
				return false;

			if (dx < 58.8445)
				return false;
			if (dx > 70.092283)
				return false;

			return true;
		}

		/**
		 * Builds the upload fields of one observation row: count, bird times, sex, dress and age
		 * names, joined statuses, extra text, flock and flags. An id with no row yields an empty
		 * map.
		 */
		private TreeMap<String, String> readRecordFields(long id) {
			// Case-insensitive keys match the main record map, which these fields are merged into.
			final TreeMap<String, String> items = new TreeMap<String, String>(
					String.CASE_INSENSITIVE_ORDER);

			final ContentResolver cR = activity.getContentResolver();

			final String projections[] = new String[] { "_id", "individuals",
					"time_bird_start", "time_bird_stop", "sex_id", "dress_id",
					"age_id", "moreinfo_row", "flock", "twitched", "nesting" };
			final String selection = "_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };
			final Uri parent_uri = RecordContentProvider.recordRowsUri;

			final Cursor cur = cR.query(parent_uri, projections, selection,
					selectionArgs, null);

			if (!cur.isAfterLast()) {
				cur.moveToFirst();

				// Määrä
				items.put("maara", Integer.toString(cur.getInt(cur
						.getColumnIndex("individuals"))));

				// Each time is sent only when it is neither SQL null nor the text "null" in any
				// case.
				final String time_bird_start = cur.getString(cur
						.getColumnIndex("time_bird_start"));
				final String time_bird_stop = cur.getString(cur
						.getColumnIndex("time_bird_stop"));

				// Kello1
				if (time_bird_start != null
						&& !time_bird_start.equalsIgnoreCase("null"))
					items.put("kello_lintu1", time_bird_start);

				// Kello2
				if (time_bird_stop != null
						&& !time_bird_stop.equalsIgnoreCase("null"))
					items.put("kello_lintu2", time_bird_stop);

				// Sukupuoli
				items.put("sukupuoli", readSexName(cur.getLong(cur
						.getColumnIndex("sex_id"))));

				// Puku
				items.put("puku", readDressName(cur.getLong(cur
						.getColumnIndex("dress_id"))));

				// Ikä
				items.put("ika",
						readAgeName(cur.getLong(cur.getColumnIndex("age_id"))));

				// Tila
				items.put("tila", readStatuses(id));

				// Extra
				final String extra = cur.getString(cur.getColumnIndex("moreinfo_row"));
				// Empty extra text is left out rather than sent as an empty field.
				if (extra != null && extra.length() > 0)
					items.put("lisat", extra);

				// A flock value of -1 or below means none; 0 and above are sent, so flock 0
				// becomes parvi "0".
				if (cur.getInt(cur.getColumnIndex("flock")) > -1)
					items.put("parvi", Integer.toString(cur.getInt(cur
							.getColumnIndex("flock"))));

				// Flags are sent only when set, as the text "true"; zero leaves the key out.
				if (cur.getInt(cur.getColumnIndex("twitched")) > 0)
					items.put("bongattu", "true");

				if (cur.getInt(cur.getColumnIndex("nesting")) > 0)
					items.put("pesinta", "true");
			}

			cur.close();

			return items;
		}

		/**
		 * Export observation rows from the second one on
		 * 
		 * @param record
		 *            local id
		 * @param tiiraId
		 *            upload id of the main row
		 */
		private void exportChildRows(long record, String tiiraId) {

			// Runs after the main observation has an upload id. Each child row is tagged with that
			// id as havaintotunnus and sent with the parent record id, so the upload callbacks
			// update the parent and its rows. The first row is skipped because it already went out
			// merged into the main observation.
			TreeMap<String, String> rowFields;
			ArrayList<Long> children = getChildRecordIds(record);
			boolean firstRow = true;

			for (long child : children) {
				Log.v("AsyncTiiraExporter", "rivi: " + child);
				rowFields = readRecordFields(child);
				rowFields.put("havaintotunnus", tiiraId);

				// Skip the first row
				if (firstRow) {
					Log.v("AsyncTiiraExporter", "eka rivi");
					firstRow = false;
					continue;
				}

				Log.v("AsyncTiiraExporter", "EI eka rivi");
				Log.v("AsyncTiiraExporter", "lahteva map nyt:" + rowFields);

				uploader.uploadObservationRow(rowFields, record);

			}
		}

		/**
		 * Checks credentials and queries the records to send. For each record it builds the main
		 * field map, merges in the first observation row, hands the map to the uploader and
		 * publishes progress.
		 */
		private void exportRecords(Long recordId) {
			SharedPreferences settings = activity.getBaseContext()
					.getSharedPreferences("appSettings", Context.MODE_PRIVATE);

			final String saver = settings.getString("tiiraSaverName", null);
			final String user = settings.getString("tiiraUsername", null);
			final String pass = settings.getString("tiiraPassword", null);

			// A missing or empty username or password ends the export before any query, reporting
			// WRONG_CREDIENTALS with no message; the saver name is optional.
			if (user == null || user.length() < 1 || pass == null
					|| pass.length() < 1) {
				((DialogListener) activity).onExportResult(SubmitResult.WRONG_CREDIENTALS, null);
				return;
			}

			// The listener is set before any upload, so results reach this task's callbacks.
			uploader = new TiiraService(activity, user, pass);
			uploader.setListener(this);

			final ContentResolver cR = activity.getContentResolver();
			// Order matters. The loop reads by fixed index: 0 id, 2–5 dates and times, 7 and 9
			// accuracies, 8 bird_coords, 11 moreinfo, 14 savingtime, 15 hidden. Inserting or moving an entry
			// shifts those indexes.
			final String projections[] = new String[] {
					"records._id",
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
					"locations.coordinate_wgs",
					"locations.coordinate_wgs_lat",
					"locations.coordinate_ykj_lon",
					"locations.coordinate_ykj",
					"locations.country_fi",
					"locations.country_sv",
					"locations.country_en",
					"notiiraexp" };

			final Uri parent_uri = RecordContentProvider.recordExportUri;

			String selection;
			String[] selectionArgs;

			// Just one row
			if (recordId.longValue() != -1) {
				Log.v("AsyncTiiraExporter", "viedaan vain havainto: " + recordId.longValue());
				selectionArgs = new String[] { Long.toString(recordId.longValue()), "0",
						"Suomi", "Finland", "Finland" };
				selection = "records._id = ? AND "
						+ "records.notiiraexp = ? AND ("
						+ "locations.country_fi = ? OR "
						+ "locations.country_sv = ? OR "
						+ "locations.country_en = ? )";
			}

			// Everything not yet exported
			else {
				Log.v("AsyncTiiraExporter",
						"viedaan vain ei jo tiiraan viedyt, date: " + date + ", place: " + place);
				// sel counts the six fixed placeholders plus one per set filter and sizes the
				// argument array. selCount fills the array in the order the placeholders were
				// appended, so with only a date the array has 7 entries and the date is last.
				int sel = 6, selCount = 0;

				selection = "( exported_to_tiira = ? OR exported_to_tiira = ? ) AND "
						+ "notiiraexp = ? AND ("
						+ "locations.country_fi = ? OR "
						+ "locations.country_sv = ? OR "
						+ "locations.country_en = ? )";

				// Date selected
				if (TiiraExporter.this.date != null) {
					selection += " AND date_start = ?";
					sel++;
				}

				// Place selected
				if (TiiraExporter.this.place != null) {
					selection += " AND location_id = ?";
					sel++;
				}

				selectionArgs = new String[sel];
				selectionArgs[selCount++] = "0";
				selectionArgs[selCount++] = "NULL";
				selectionArgs[selCount++] = "0";
				selectionArgs[selCount++] = "Suomi";
				selectionArgs[selCount++] = "Finland";
				selectionArgs[selCount++] = "Finland";

				// Date
				if (TiiraExporter.this.date != null)
					selectionArgs[selCount++] = TiiraExporter.this.date;

				// Place
				if (TiiraExporter.this.place != null)
					selectionArgs[selCount++] = TiiraExporter.this.place;
			}

			final Cursor cur = cR.query(parent_uri, projections, selection,
					selectionArgs, null);

			// After moveToFirst, isAfterLast is true only for an empty result, which closes the
			// cursor and returns without publishing progress.
			cur.moveToFirst();
			int count = cur.getCount();
			Log.v("AsyncTiiraExporter", "riveja loyty: " + count);

			int counter = 0;

			if (cur.isAfterLast()) {
				Log.v("AsyncTiiraExporter", "exportRecords afterLast -> close");
				cur.close();
				return;
			}

			TreeMap<String, String> map = new TreeMap<String, String>(
					String.CASE_INSENSITIVE_ORDER);
			TreeMap<String, String> rowFields;

			do {
				// The map is reused across records and cleared first, so no field from the
				// previous record leaks into this one.
				map.clear();
				// The record _id is passed to the uploader and comes back as the id in the
				// callbacks.
				final Long item = cur.getLong(0);
				counter++;
				Log.v("AsyncTiiraExporter", "exporting row " + counter + "/" + count);

				// Laji
				final String laji = cur.getString(cur
						.getColumnIndex("abbrev"));
				map.put("laji", laji);

				// Paikka
				final String kunta = cur.getString(cur
						.getColumnIndex("town_fi"));
				map.put("kunta", kunta);

				final String paikka = cur.getString(cur
						.getColumnIndex("place_fi"));
				map.put("paikka", paikka);

				// Jos suomi
				map.put("koord_tyyppi", "WGS84");

				String lon = cur
						.getString(cur
								.getColumnIndex("coordinate_wgs_lat"));
				String lat = cur
						.getString(cur
								.getColumnIndex("coordinate_ykj_lon"));

				// When both columns hold values they are reread as floats and printed with four
				// decimals in the US locale, so the separator is a dot that the later split and
				// parse accept. For example, 24.9 becomes "24.9000" and is trimmed to "24.9"
				// below.
				if (lon != null && lat != null) {
					// X is W-E, Y is N-S
					Float f1 = cur.getFloat(cur
							.getColumnIndex("coordinate_wgs_lat")), f2 = cur
							.getFloat(cur.getColumnIndex("coordinate_ykj_lon"));

					// Locale-independent format
					lon = String.format(Locale.US, "%.4f", f1);
					lat = String.format(Locale.US, "%.4f", f2);
				}

				// Coordinate fallback: both separate columns give "lon:lat"; otherwise
				// coordinate_wgs is used if it holds a colon and is longer than two characters.
				// Whenever either separate column is missing or empty, the result is then replaced
				// by the converter's output for coordinate_ykj.
				String coords = "";

				if (lon != null && lat != null) {
					coords = lon + ":" + lat;
				} else {

					final String wgsCoords = cur
							.getString(cur.getColumnIndex("coordinate_wgs"));

					if (wgsCoords != null && wgsCoords.contains(":") && wgsCoords.length() > 2)
						coords = wgsCoords;
				}

				if (lon == null || lon.length() < 1 || lat == null
						|| lat.length() < 1) {

					// YKJ to WGS
					coords = converter.ykjToWgs(cur.getString(cur
							.getColumnIndex("coordinate_ykj")));

					Log.v("exporter", "ykj->wgs coords: " + lon + ":" + lat);
				}

				// The limit -1 keeps empty trailing parts, so a colon always yields two parts.
				// Without usable coordinates the record is still sent, just without x and y.
				if (coords != null && coords.length() >= 2
						&& coords.contains(":")) {

					final String[] split = coords.split(":", -1);

					if (split.length >= 2) {

						// Remove extra 0
						while (split[1].endsWith("0")) {
							split[1] = split[1].substring(0, split[1].length() - 1);
						}
						while (split[0].endsWith("0")) {
							split[0] = split[0].substring(0, split[0].length() - 1);
						}

						// Skip not in Finland
						if (!isInFinland(split[0], split[1])) {
							Log.v("exporter", "coords ei suomessa");
							continue;
						}

						// The second part goes to x and the first to y. For example, "60.17:24.94"
						// gives x 24.94 and y 60.17, after isInFinland was called with x 60.17 and
						// y 24.94.
						map.put("x", split[1]);
						map.put("y", split[0]);
					} else
						Log.v("exporter", "coords virhe");
				} else
					Log.v("exporter", "coords tyhja");

				// Atlaskoodi
				final String atlaskoodi = cur.getString(cur
						.getColumnIndex("value"));

				if (atlaskoodi != null
						&& !atlaskoodi.equalsIgnoreCase("null"))
					map.put("atlaskoodi", atlaskoodi);

				// Havainnoijat
				map.put("havainnoijat",
						readObservers(cur.getLong(0), cur.getString(14)));

				Log.v("AsyncTiiraExporter", "map nyt:" + map);

				// Index 8 is bird_coords. The colon check guarantees two split parts, which are
				// trimmed and swapped into x_lintu and y_lintu just like the location coordinates.
				// Without a colon the record is sent without bird coordinates.
				final String bird_coords = cur.getString(8);

				if (bird_coords != null && bird_coords.length() > 2
						&& bird_coords.contains(":")) {
					final String[] split = bird_coords.split(":", -1);

					// Remove extra 0
					while (split[1].endsWith("0")) {
						split[1] = split[1].substring(0, split[1].length() - 1);
					}

					while (split[0].endsWith("0")) {
						split[0] = split[0].substring(0, split[0].length() - 1);
					}

					map.put("x_lintu", split[1]);
					map.put("y_lintu", split[0]);
				} else
					Log.v("exporter", "birdcoords virhe");

				// pvm1
				if (cur.getString(2) != null
						&& !cur.getString(2).equalsIgnoreCase("null"))
					map.put("pvm1", DateUtils
							.formatDate(cur.getString(2)));

				// pvm2
				if (cur.getString(3) != null
						&& !cur.getString(3).equalsIgnoreCase("null"))
					map.put("pvm2", DateUtils
							.formatDate(cur.getString(3)));

				// Kell.hav1
				if (cur.getString(4) != null
						&& !cur.getString(4).equalsIgnoreCase("null"))
					map.put("kello_hav1", cur.getString(4));

				// ..2
				if (cur.getString(5) != null
						&& !cur.getString(5).equalsIgnoreCase("null"))
					map.put("kello_hav2", cur.getString(5));

				// Lisätietoja
				final String lisat = cur.getString(11);

				// Additional info is sent only when non-empty; the hidden flag and the two
				// accuracies that follow are sent only when positive.
				if (lisat != null && lisat.length() > 0)
					map.put("lisatietoja", lisat);

				// Salattu
				if (cur.getInt(15) > 0)
					map.put("salattu", "1");

				// Paikan tark
				if (cur.getInt(7) > 0)
					map.put("paikan_tark", Integer.toString(cur.getInt(7)));

				// Linnun tark
				if (cur.getInt(9) > 0)
					map.put("linnun_tark", Integer.toString(cur.getInt(9)));

				// Tallentaja
				if (saver != null && saver.length() > 0)
					map.put("tallentaja", saver);

				Log.v("AsyncTiiraExporter", "map nyt:" + map);

				// Lisää havaintorivit
				ArrayList<Long> children = getChildRecordIds(cur.getLong(0));

				// Only the first child row is sent here, merged into the main map in one
				// uploadObservation call. The rest are only logged and go out later from
				// exportChildRows, once onMessage supplies the upload id. A record with no rows
				// makes no upload call but still publishes progress.
				boolean firstRow = true;

				// Counts every row, including the one merged into the main observation.
				map.put("havaintoriveja", Integer.toString(children.size()));

				for (long child : children) {
					Log.v("AsyncTiiraExporter", "rivi: " + child);
					rowFields = readRecordFields(child);

					// The first row is sent with the main record
					if (firstRow) {
						Log.v("AsyncTiiraExporter", "eka rivi");

						// Row keys and main keys differ, so putAll adds the first row's fields
						// without overwriting any main field.
						map.putAll(rowFields);

						Log.v("AsyncTiiraExporter", "lahteva map nyt:" + map);
						Log.v("AsyncTiiraExporter", "lahtevan mapin id:" + item);
						uploader.uploadObservation(map, item.longValue());
						firstRow = false;

						continue;
					}

					Log.v("AsyncTiiraExporter", "EI eka rivi");
					Log.v("AsyncTiiraExporter", "lahteva map nyt:" + rowFields);
				}

				// Update progress
				publishProgress(counter, count);

			} while (cur.moveToNext());

			cur.close();
			Log.v("AsyncTiiraExporter", "exportRecords close");
		}

		/**
		 * Returns the value text of the sex entry with this id, or an empty string when none
		 * matches; readAgeName and readDressName work the same way against their own providers.
		 */
		private String readSexName(long id) {
			ContentResolver cR = activity.getContentResolver();
			String result = "";

			final String projections[] = new String[] { "_id", "value" };
			final String selection = "_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };
			final Uri uri = SexContentProvider.sexContentUri;

			final Cursor cur = cR.query(uri, projections, selection,
					selectionArgs, null);

			if (!cur.isAfterLast()) {
				cur.moveToFirst();
				result = cur.getString(1);
			}

			cur.close();
			return result;
		}

		/**
		 * Collects the observer ids linked to the record through observer2RecordUri and joins
		 * their names; a record with no links gives an empty string.
		 */
		private String readObservers(long id, String savingTime) {
			ContentResolver cR = activity.getContentResolver();

			final String projections[] = new String[] { "_id", "observer_id",
					"record_id" };
			final String selection = "record_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };
			final Uri uri = RecordContentProvider.observer2RecordUri;

			final Cursor cur = cR.query(uri, projections, selection,
					selectionArgs, null);

			ArrayList<Long> data = new ArrayList<Long>();
			String result = "";

			if (!cur.isAfterLast()) {

				cur.moveToFirst();

				do {
					data.add(cur.getLong(1));
				} while (cur.moveToNext());
			}

			cur.close();

			if (data.size() > 0)
				result = joinObserverNames(data, savingTime);

			return result;
		}

		private String readAgeName(long id) {
			ContentResolver cR = activity.getContentResolver();
			String result = "";

			final String projections[] = new String[] { "_id", "value" };
			final String selection = "_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };
			final Uri uri = AgeContentProvider.ageContentUri;

			final Cursor cur = cR.query(uri, projections, selection,
					selectionArgs, null);

			if (!cur.isAfterLast()) {
				cur.moveToFirst();
				result = cur.getString(1);
			}

			cur.close();
			return result;
		}

		/**
		 * If several rows match, the loop leaves the last row's abbrev; no match gives an empty
		 * string.
		 */
		private String readStatusAbbrev(long id) {
			ContentResolver cR = activity.getContentResolver();
			String result = "";

			final String projections[] = new String[] { "_id", "abbrev" };
			final String selection = "_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };
			final Uri uri = StatusContentProvider.statusContentUri;

			final Cursor cur = cR.query(uri, projections, selection,
					selectionArgs, null);

			if (!cur.isAfterLast()) {
				cur.moveToFirst();

				do {

					result = cur.getString(1);

				} while (cur.moveToNext());
			}

			cur.close();
			return result;
		}

		private String readDressName(long id) {
			ContentResolver cR = activity.getContentResolver();
			String result = "";

			// Set data to be read
			final String projections[] = new String[] { "_id", "value" };

			final String selection = "_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };

			final Uri uri = DressContentProvider.contentUri;

			// Make query
			final Cursor cur = cR.query(uri, projections, selection,
					selectionArgs, null);

			if (!cur.isAfterLast()) {
				cur.moveToFirst();
				result = cur.getString(1);
			}

			cur.close();
			return result;
		}

		/**
		 * Joins the abbrevs of all statuses linked to the observation row with commas, in provider
		 * order. For example, statuses with abbrevs A and B give "A,B"; a row without statuses
		 * gives an empty string.
		 */
		private String readStatuses(long id) {
			ContentResolver cR = activity.getContentResolver();

			String result = "";

			// Set data to be read
			final String projections[] = new String[] { "_id", "status_id",
					"record_id" };

			final String selection = "record_id = ?";
			final String[] selectionArgs = new String[] { Long.toString(id) };
			final Uri uri = RecordContentProvider.status2RecordRowUri;

			// Make query
			final Cursor cur = cR.query(uri, projections, selection,
					selectionArgs, null);

			ArrayList<Long> data = new ArrayList<Long>();

			Log.v("AsyncTiiraExporter", "luetaan statukset");

			if (!cur.isAfterLast()) {

				cur.moveToFirst();
				do {
					data.add(cur.getLong(1));
				} while (cur.moveToNext());
			}

			cur.close();

			// Parse the statuses
			for (long i : data) {
				if (result.length() > 0)
					result += ",";

				result += readStatusAbbrev(i);
			}

			return result;
		}

		/**
		 * Runs on the task's background thread. The converter is kept for the whole task, and the
		 * return value is always null.
		 */
		protected Long exportInBackground(Long... values) {
			if(converter == null)
				converter = new CoordinateConverter2();
			
			exportRecords(values[0]);
			return null;
		}

		/**
		 * Runs on the UI thread after exportRecords returns and asks the activity, as a
		 * MapListener, to reset.
		 */
		protected void finishExport(Long result) {
			Log.v("onPostExecute", "onPostExecute");
			((MapListener) activity).onReset();
		}

		/**
		 * progress[0] is the record counter and progress[1] the query's row count. The counter
		 * also advances for skipped records, so with three records and the second outside the box
		 * the activity sees 1/3, then 3/3.
		 */
		protected void reportProgress(Integer... progress) {
			Log.v("onProgressUpdate", "onProgressUpdate");
			((MapListener) activity).onMove(progress[0].intValue(), progress[1].intValue());
		}

		/**
		 * Marks every child row of the record exported, then marks the record itself only when its
		 * row count equals count. A record with three rows and count 3 is marked; with count 2,
		 * only its rows are.
		 */
		@Override
		public void onProgress(long id, int count) {
			Log.v("DataExportTask", "onChildExportSuccess, id: " + id + "count: " + count);

			// Set values to be updated
			final ContentValues val = new ContentValues();
			val.put("exported_to_tiira", Boolean.valueOf(true));

			// Mark all children as exported
			final ArrayList<Long> list = getChildRecordIds(id);

			for (long rowId : list) {
				// Set row id
				Uri oneRow = Uri.parse(RecordContentProvider.recordRowsUri + "/"
						+ rowId);

				// Make update
				activity.getContentResolver().update(oneRow, val, null, null);
			}

			// We have correct number of observations
			if (list.size() == count) {
				final ContentValues val2 = new ContentValues();
				val2.put("exported_to_tiira", Boolean.valueOf(true));

				final Uri oneRow = Uri.parse(RecordContentProvider.recordsUri + "/"
						+ id);
				activity.getContentResolver().update(oneRow, val2, null, null);
			}
		}

		/**
		 * Passes the result and message straight to the activity as a DialogListener, without
		 * changing any flags.
		 */
		@Override
		public void onResult(long id, SubmitResult result, String message) {
			Log.v("DataExportTask", "onMainExportFailed, id: " + id);
			((DialogListener) activity).onExportResult(result, message);
		}

		/**
		 * Stores the returned upload id on the record, then decides how the rest of its rows go
		 * out.
		 */
		@Override
		public void onMessage(long id, String tiiraId) {
			Log.v("DataExportTask", "onMainExportSuccess, id: " + id + "csvId: "
					+ tiiraId);

			// Update the observation row with the id
			ContentValues val = new ContentValues();
			val.put("tiira_uploadid", tiiraId);

			final ArrayList<Long> list = getChildRecordIds(id);

			// Only one row
			if (list.size() == 1)
				val.put("exported_to_tiira", Boolean.valueOf(true));

			final Uri oneRow = Uri.parse(RecordContentProvider.recordsUri + "/"
					+ id);
			activity.getContentResolver().update(oneRow, val, null, null);

			// With more rows, the remaining ones are sent now, tagged with this upload id.
			if (list.size() > 1)
				exportChildRows(id, tiiraId);
		}

		/**
		 * Clears exported_to_tiira on every row of the record and on the record itself, then
		 * reports the result to the activity.
		 */
		@Override
		public void onFinished(long id, SubmitResult result, String message) {
			Log.v("DataExportTask", "onChildExportFailed, id: " + id);

			// Set values to be updated
			final ContentValues val = new ContentValues();
			val.put("exported_to_tiira", Boolean.valueOf(false));

			// Mark all children as not exported
			final ArrayList<Long> list = getChildRecordIds(id);
			for (long rowId : list) {
				// Set row id
				Uri oneRow = Uri.parse(RecordContentProvider.recordRowsUri + "/"
						+ rowId);

				// Make update
				activity.getContentResolver().update(oneRow, val, null, null);
			}

			// Mark parent as not exported
			final ContentValues val2 = new ContentValues();
			val2.put("exported_to_tiira", Boolean.valueOf(false));

			final Uri oneRow = Uri.parse(RecordContentProvider.recordsUri + "/"
					+ id);
			activity.getContentResolver().update(oneRow, val2, null, null);

			((DialogListener) activity).onExportResult(result, message);
		}

		/**
		 * Each AsyncTask hook delegates to a named method: the export runs here, while
		 * finishExport and reportProgress run on the UI thread.
		 */
		@Override
		protected Long doInBackground(Long... values) {
			return exportInBackground(values);
		}

		@Override
		protected void onPostExecute(Long result) {
			finishExport(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			reportProgress(progress);
		}

	}

}
