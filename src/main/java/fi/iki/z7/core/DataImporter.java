/*
 * Imports delimited text files from the app's external "import" folder into content providers for
 * observers, statuses, species, locations and records, then moves each file to an "imported"
 * folder. The public methods start one ImportTask per list type. On a background thread the task
 * picks files by name, and importFile detects the encoding and delimiter, maps header names to
 * column positions, and passes each non-blank line to that type's line importer. The line importer
 * looks rows up through the ContentResolver and updates or inserts them. Progress and the final
 * ImportResult go back to the activity, which must implement RecordListener.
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
import android.util.Log;

import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.AtlasIndexContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.ObserversContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import fi.iki.z7.util.DateUtils;
import fi.iki.z7.util.XemaUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the activity and starts imports. All the work happens in the inner ImportTask, which calls
 * back into this instance for the two folder paths.
 */
public class DataImporter {

	/**
	 * Provides getExternalFilesDir for the import folders and is handed to every ImportTask. It
	 * must implement RecordListener, because the task casts it when it reports progress and
	 * results.
	 */
	private Activity activity = null;
	
	/**
	 * The activity has to outlive the tasks started from it, because each task keeps it and calls
	 * it when the import finishes.
	 */
	public DataImporter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Counts lines by scanning characters. A CR counts one, an LF counts one unless it directly
	 * follows a CR, and a last line with no line break adds one more. Examples: a CR LF b gives 2,
	 * a LF b LF gives 2, two bare LFs give 2, and an empty file gives 0. importFile always calls
	 * it with ISO-8859-1, which maps each byte to one char. UTF-8 files therefore count the same,
	 * because CR and LF are single bytes in UTF-8 and never occur inside multi-byte sequences.
	 */
	public static int countLines(String filename, String encoding) throws IOException {
		File f = new File(filename);
		// The stream is opened before the try, so if opening fails there is nothing to close and
		// the FileNotFoundException goes straight to the caller.
		FileInputStream stream = new FileInputStream(f);
		int lines = 0;
		try {
			Charset charset = Charset.forName(encoding);
			InputStreamReader bytesIn = new InputStreamReader(stream, charset);
			// The reader and the char array both use 4096 chars, so each read fills at most one
			// buffer's worth, which is then scanned char by char.
			BufferedReader in = new BufferedReader(bytesIn, 0x1000);
			char[] buffer = new char[0x1000];
			int numRead = in.read(buffer);
			// lastread keeps the last char across buffer refills, so a CR LF pair split between
			// two reads is still counted once. It stays -1 only when the file is empty.
			int lastread = -1;
			while (numRead != -1) {
				for(int i = 0; i < numRead; i++) {
					if (buffer[i] == '\n') {
						if (lastread != '\r') {
							lines++;
						}
					} else if (buffer[i] == '\r') {
						lines++;
					}
					lastread = buffer[i];
				}
				numRead = in.read(buffer);
			}
			// The final line is added only when the file is non-empty and its last char is not a
			// line break. Without this step a file whose last line has no terminator would count
			// one line short.
			if (lastread != -1) {
				if (lastread != '\n' && lastread != '\r') {
					lines++;
				}
			}
			// Closing the BufferedReader also closes the underlying stream. The second close in
			// the finally block then has no further effect, but it still releases the file if
			// Charset.forName or a read throws first.
			in.close();
		} finally {
			stream.close();
		}
		return lines;
	}	
	
	/**
	 * Counts both mounted and mounted read-only storage as available, so reading can start on
	 * read-only media. The later move into the imported folder needs write access.
	 */
	private boolean isExternalStorageAvailable() {
	    boolean state = false;
	    String extStorageState = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
	        state = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
	        state = true;
	    }
	    return state;
	}	
	
	/**
	 * Returns the path of the "import" subfolder under the app's external files folder, without
	 * creating it. listFiles on a missing folder gives null, and the file importers turn that into
	 * NO_FILES.
	 */
	private String getImportDirectory() {
		File dir = activity.getExternalFilesDir(null);
		File importFolder = new File(dir, "import");
		return importFolder.toString();
	}
	
	/**
	 * Target folder for processed files. importFile renames files into it, and File.renameTo does
	 * not create folders, so if this folder is missing the moves fail and the files stay where
	 * they are.
	 */
	private String getImportedDirectory() {
		File dir = activity.getExternalFilesDir(null);
		File importedFolder = new File(dir, "imported");
		return importedFolder.toString();
	}	
	
	/**
	 * Starts four independent tasks, one per reference list, each with its own converter, default
	 * country and BOM flag. The calls return at once. Each task later calls
	 * RecordListener.onRecordChanged once with its own result, so the activity receives four
	 * separate results.
	 */
	public void importReferenceData() {
		new ImportTask(activity).execute(new ListType[]{ListType.OBSERVERS});
		new ImportTask(activity).execute(new ListType[]{ListType.STATUSES});
		new ImportTask(activity).execute(new ListType[]{ListType.SPECIES});
		new ImportTask(activity).execute(new ListType[]{ListType.LOCATIONS});
	}
	
	/**
	 * Starts one task for records. Its previous-id and last-record fields are reset when it starts
	 * reading files.
	 */
	public void importRecords() {
		new ImportTask(activity).execute(new ListType[]{ListType.RECORDS});
	}	

	/**
	 * Uses AsyncTask with raw types. doInBackground receives the ListType array, publishProgress
	 * sends Integer pairs of lines done and total, and onPostExecute receives a RecordHolder. The
	 * instance fields hold state that only this one run uses.
	 */
	private class ImportTask extends AsyncTask {
		/**
		 * Shadows the outer activity field and holds the same object. Both the ContentResolver
		 * calls and the RecordListener casts go through this field.
		 */
		private Activity activity = null;
		/**
		 * Set by loadDefaultCountry, which importData calls only for LOCATIONS and RECORDS. Those
		 * are the only paths that read this field, through importLocationLine and
		 * findOrCreateLocation.
		 */
		private String defaultCountry;
		/**
		 * Holds the id column value of the last accepted record line. A following line with the
		 * same value, compared ignoring case, adds a row to the same record instead of starting a
		 * new one.
		 */
		private String previousTiiraId = null;
		/**
		 * Id of the most recently inserted record. The rows and observer links of later lines
		 * attach to it. It stays -1 until the first record of the run is inserted.
		 */
		private long lastRecordId = -1;
		/**
		 * Created lazily in importData for LOCATIONS and RECORDS, the only paths that convert
		 * coordinates. It is then reused for every file of the run.
		 */
		private CoordinateConverter2 converter = null;
		/**
		 * Reset and set by importFile for each file. The column mappers read it to strip, from the
		 * first header name, what the byte order mark became after decoding.
		 */
		private boolean utf8Bom = false;
		public ImportTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Looks up the atlas value with an exact comparison after trimming, and returns the first
		 * matching id or -1. Unlike the species, location and status helpers, it never creates a
		 * row, so an unknown code stores atlasindex_id -1.
		 */
		private long findAtlasIndexId(String index) {
			String value = index;
			if (value != null)
				value = value.trim();
			String[] projection = {"_id", "value"};
			String[] selectionArgs = {value};
			String selectionClause = "value = ?";		
			long id = -1;
			Cursor cursor = 
					activity.getContentResolver().query(
							AtlasIndexContentProvider.contentUri, 
							projection, 
							selectionClause, 
							selectionArgs, 
							null);
			// A new cursor sits before the first row, so isAfterLast is false only when at least
			// one row exists. moveToFirst then selects that row.
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
			}
			cursor.close();		
			return id;		
		}

		/**
		 * Finds a location for a record line in two steps: first by town and place with LIKE,
		 * then, only if that finds nothing, by the WGS pair or the YKJ text "Y:X". Only when both
		 * searches fail is a new row inserted. The new row gets the country in the column of the
		 * UI language and coordinates in both systems where conversion succeeds. Returns the row
		 * id.
		 */
		private long findOrCreateLocation(String town,
				String place, String coordX, String coordY, String country) {
			Cursor cursor = null;
			String townClean = town;
			String placeClean = place;
			String coordXClean = coordX;
			String coordYClean = coordY;
			String countryClean = country;
			// Trims each part that is not null, so leading or trailing spaces in the file do not
			// stop a stored town, place or coordinate from matching.
			if (townClean != null)
				townClean = townClean.trim();
			if (placeClean != null)
				placeClean = placeClean.trim();
			if (coordXClean != null)
				coordXClean = coordXClean.trim();
			if (coordYClean != null)
				coordYClean = coordYClean.trim();
			if (countryClean != null)
				countryClean = countryClean.trim();

			Log.v("ASyncDataImporter", "coords: " + coordXClean + ":" + coordYClean);

			String[] projection = {"_id", "town_fi", "place_fi", "country_fi", "coordinate_ykj", "coordinate_wgs_lat", "coordinate_ykj_lon"};

			// YKJ text is stored Y first, as "Y:X", so the search key puts coordY before coordX.
			// Example: Y 6680000 and X 3385000 give "6680000:3385000". WGS values use the same
			// order, latitude before longitude.
			String ykjToFind = coordYClean + ":" + coordXClean;
			Log.v("ASyncDataImporter", "etsitaan wgs: " + coordYClean + ":" + coordXClean);
			Log.v("ASyncDataImporter", "etsitaan tai ykj: " + ykjToFind);
			String selectionClause = "town_fi like ? AND place_fi like ?";    
			String[] selectionArgs = {townClean, placeClean};    
			cursor = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selectionClause, selectionArgs, null);
			// Any match by name counts as found, even several, and the first row wins. Only an
			// empty result moves on to the coordinate search, and the first cursor is closed
			// before it is replaced.
			if (cursor.getCount() < 1) {
				cursor.close();
				// coordinate_ykj_lon is the column that holds the WGS longitude, as the insert
				// below also shows. The YKJ alternative compares the whole "Y:X" text in a single
				// column.
				selectionClause = " ( coordinate_wgs_lat = ? AND coordinate_ykj_lon = ? ) OR coordinate_ykj = ?";
				String selectionArgs2[] = {coordYClean, coordXClean, ykjToFind};    
				cursor = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selectionClause, selectionArgs2, null);
			}
			long id = -1;

			if (!cursor.isAfterLast()) {
				Log.v("AsyncDataImporter", "Paikka loyty");
				cursor.moveToFirst();
				id = cursor.getLong(0);
			} else {
				/* Adding new location */
				Log.v("AsyncDataImporter", "Luodaan uusi paikka, town: " + townClean + ", place: " + placeClean);
				ContentValues values = new ContentValues();		    		   
				values.put("town_fi", townClean);
				values.put("place_fi", placeClean);
				
				// The country goes only into the column of the current UI language: fi, sv, or en
				// for any other language. It comes from the file, or from the default country when
				// the file has no country column. The two other country columns get empty strings.
				if (countryClean == null) {
					if (!XemaUtils.getUiLanguage().equalsIgnoreCase("fi")) {
						if (XemaUtils.getUiLanguage().equalsIgnoreCase("sv")) {
							values.put("country_sv", this.defaultCountry);
							values.put("country_en", "");
							values.put("country_fi", "");
						} else { /* eng */
							values.put("country_en", this.defaultCountry);
							values.put("country_fi", "");
							values.put("country_sv", "");							
						}
					} else {
						values.put("country_fi", this.defaultCountry);
						values.put("country_en", "");
						values.put("country_sv", "");							
					}
				} else { // country != null
					if (!XemaUtils.getUiLanguage().equalsIgnoreCase("fi")) {
						if (XemaUtils.getUiLanguage().equalsIgnoreCase("sv")) {
							values.put("country_sv", countryClean);
							values.put("country_en", "");
							values.put("country_fi", "");
						} else { /* eng */
							values.put("country_en", countryClean);
							values.put("country_fi", "");
							values.put("country_sv", "");							
						}
					} else {
						values.put("country_fi", countryClean);
						values.put("country_en", "");
						values.put("country_sv", "");							
					}
				}

				float coordXFloat;

				/* This handles coordinate insert, ugly, needs clearing? ...
				 * 
				 */
				boolean hasWgs = false;
				boolean hasYkj = false;

				Log.v("ASyncDataImporter", "coordX.length(): " + coordXClean.length());
				// Only the X value decides which system the pair is in. Above 360 it cannot be a
				// WGS degree, so it is read as YKJ; otherwise it is read as WGS. Example: X
				// "3385000" is YKJ and X "24.95" is WGS. An empty or unparsable X leaves both
				// flags false, and the location is then saved without coordinates or a filter.
				if (coordXClean.length() > 0) {
					try {
						Log.v("ASyncDataImporter", "yritetaan muuttaa floatiksi");
						coordXFloat = Float.parseFloat(coordXClean);
						/* Values above 360 are treated as YKJ, others as WGS84 */
						if (coordXFloat > 360.0) {
							hasYkj = true;
							Log.v("ASyncDataImporter", "etsitaan x > 360, eli ykj: " + coordXFloat);
						} else {
							Log.v("ASyncDataImporter", "on wgs: " + coordXFloat);
							hasWgs = true;
						}
					} catch (NumberFormatException e) {
						Log.v("ASyncDataImporter", "exp");
						hasYkj = false;
						hasWgs = false;
					}
				}
				String ykjToSave = null;
				String wgsLatToSave = null;
				String wgsLonToSave = null;
				// For WGS input, the YKJ text comes from converting "lat:lon" with Y first, and
				// the WGS parts are stored exactly as given.
				if (hasWgs == true && hasYkj == false) {
					ykjToFind = coordYClean + ":" + coordXClean;
					Log.v("ASyncDataImporter", "muunnetaan wgs->ykj: " + ykjToFind);
					ykjToSave = converter.wgsToYkj(coordYClean + ":" + coordXClean);
					wgsLatToSave = coordYClean;
					wgsLonToSave = coordXClean;					
				}

				// For YKJ input, the "Y:X" text is stored and also converted. A null conversion
				// leaves both WGS parts null, so neither the WGS columns nor the filter are
				// written.
				if (hasYkj == true && hasWgs == false) {
					ykjToSave = coordYClean + ":" + coordXClean;
					Log.v("ASyncDataImporter", "muunnetaan ykj->wgs: " + ykjToSave);
					String wgsResult = converter.ykjToWgs(ykjToSave);
					if (wgsResult != null) {
						// The converter's result is split at ":" into latitude and then longitude.
						// The limit -1 keeps empty parts instead of dropping them.
						String[] wgsParts = wgsResult.split(":", -1);
						wgsLatToSave = wgsParts[0];
						wgsLonToSave = wgsParts[1];
					}
				}
				Log.v("ASyncDataImporter", "tallennetaan ykj: " + ykjToSave);
				Log.v("ASyncDataImporter", "tallennetaan wgs: " + wgsLatToSave + ":" + wgsLonToSave);
				values.put("coordinate_ykj", ykjToSave);
				try {
					// Parsing to float guards the numeric columns. If either part is not a number,
					// the catch skips the WGS columns and the filter together, while
					// coordinate_ykj has already been put.
					if (wgsLatToSave != null && wgsLonToSave != null) {
						float wgsLatFloat = Float.parseFloat(wgsLatToSave);
						float wgsLonFloat = Float.parseFloat(wgsLonToSave);
						values.put("coordinate_wgs_lat", wgsLatFloat);
						values.put("coordinate_ykj_lon", wgsLonFloat);
						// The filter keeps the integer part and only the first decimal digit,
						// truncating rather than rounding, and uses ".0" when there is no decimal
						// point. Example: "60.19" and "24.96" give "60.1:24.9", and "60" and "25"
						// give "60.0:25.0". Nearby locations therefore share a filter value.
						String[] latParts = wgsLatToSave.split("\\.", -1);
						String[] lonParts = wgsLonToSave.split("\\.", -1);										
						String wgsLatFilter = latParts[0];
						String wgsLonFilter = lonParts[0];
						if (latParts.length > 1) {
				        	wgsLatFilter += "." + latParts[1].substring(0, 1);
				        } else
				        	wgsLatFilter += ".0";
				        if (lonParts.length > 1) {
				        	wgsLonFilter += "." + lonParts[1].substring(0, 1);
				        } else
				        	wgsLonFilter += ".0";

						String coordinateFilter = wgsLatFilter + ":" + wgsLonFilter;
						Log.v("ASyncDataImporter", "tallennetaan filter wgs: " + coordinateFilter);
						values.put("coordinate_filter", coordinateFilter);
					}
				} catch (NumberFormatException e) {							
				}

				// Every location this path creates is flagged as modified, unlike the rows found
				// by the two searches, which are left unchanged.
				values.put("modified", true);

				Uri newLocation = activity.getContentResolver().insert(LocationsContentProvider.contentUri, values);
				// The provider returns a URI whose last segment is the new row id. That id is
				// parsed and becomes the method's result.
				id = Long.parseLong(newLocation.getLastPathSegment());
			}
			cursor.close();
			return id;		
		}

		/**
		 * Runs every file the filter accepts through importFile as OBSERVERS, one after another.
		 */
		private ImportResult importObserverFiles() {
	    	ImportResult result = ImportResult.NO_ERROR;
			File files[] = null;
			File extDir = new File(DataImporter.this.getImportDirectory());
			/* Only import .txt and .csv files whose name contains 'person', 'people' or 'observer' */
			files = extDir.listFiles(new FilenameFilter() {
				// Matching uses the lower-cased name, so "People.CSV" is accepted. A name may fit
				// the filters of several list types, and any import that lists the file before it
				// has been moved reads it as its own type.
				public boolean accept(File dir, String filename) {
					String filnam = filename.toLowerCase();
					if (filnam.endsWith(".txt") || filnam.endsWith(".csv")) {
						if (filnam.contains("person") ||
								filnam.contains("people") || 
								filnam.contains("observer"))
							return true;
						return false;
					} else
						return false;
				}
			});
			
			if (files == null || files.length < 1)
				return ImportResult.NO_FILES;			

			// Every file overwrites result, so the value returned reflects only the last file
			// imported. NO_FILES is returned when no file matched the filter or the folder could
			// not be listed (it does not exist yet).
			for (File file: files) {
				String filename = file.toString();
				String[] projection = {"firstname"};
				result = importFile(ListType.OBSERVERS, filename, 3, 4, projection);
			}
			
			return result;
		}
		
		/**
		 * Runs one file through detection, header mapping and line import. The file is opened
		 * twice. The first reader, always ISO-8859-1, reads only the first line to find a byte
		 * order mark and the delimiter. The second reader, in the detected charset, starts again
		 * at the top, reads the header for the column map and then the data lines. A required
		 * column missing from the header returns that type's file error before any line is stored,
		 * and the file stays in the import folder.
		 */
		private ImportResult importFile(ListType type, String filename, int fieldsPerLine, int unloadIndex, String[] projection) {
			ImportResult result = ImportResult.NO_ERROR;
			String charset = "ISO-8859-1";
			HashMap<Integer, Integer> columnMap = null;
			
			/* Line numbers whose import failed */
			ArrayList<Integer> lineErrorArray = new ArrayList<Integer>();
	    	String importedPrefix;

			try {
				FileInputStream reader2 = null;
				FileInputStream reader = new FileInputStream(filename);
				// The second stream starts at byte zero, so the reader built on it later reads the
				// whole file again in the charset chosen from the first line.
				reader2 = new FileInputStream(filename); // Reads the file again from the start
				BufferedReader readBuffer = new BufferedReader(new InputStreamReader(reader, charset), 8192);

				// total counts every line, including the header and blank lines. One is subtracted
				// below for the header, so progress reads data lines done out of data lines in the
				// file.
				int total = countLines(filename, "ISO-8859-1");

				String line = readBuffer.readLine();
				if (line != null) {
					// The UTF-8 byte order mark decoded as ISO-8859-1 gives the chars 239, 187,
					// 191. Finding them switches the second reader to UTF-8 and sets utf8Bom for
					// the column mappers. utf8Bom is cleared first, as it tells of this file alone.
					utf8Bom = false;
					// length() greater than 2 guards the three charAt calls. A first line made
					// only of the three mark chars fails this test, so that file stays ISO-8859-1.
					if (line.length() > 2 && line.charAt(0) == 239 && line.charAt(1) == 187 && line.charAt(2) == 191) {
						Log.v("AsyncDataImporter", "UTF-8");
						// Only this copy of the line loses the mark, and it is used just for
						// counting delimiters. The header read again through lineBuffer still
						// starts with the mark, which the mappers remove when utf8Bom is set.
						line = line.substring(3);
						charset = "UTF-8";
						utf8Bom = true;
					}

					BufferedReader lineBuffer = new BufferedReader(new InputStreamReader(reader2, charset), 8192);
					Log.v("eka rivi luettiin: ", line);
					// The delimiter is whichever of "#" and ";" occurs more often in the first
					// line, and "#" wins ties. Example: "a;b;c#d" has one "#" and two ";", so ";"
					// is chosen. A line with neither keeps "#", and the whole header then becomes
					// a single field.
					String delimiters = "#";
					int countHash = line.length() - line.replace("#", "").length();
					int countSemiColon = line.length() - line.replace(";", "").length();

					if (countHash < countSemiColon) {
						delimiters = ";";
					}

					/* First line is only used to detect the delimiter */
					String fields0[] = XemaUtils.fixLatin1Encoding(line).split(delimiters, -1);
					Log.v("fields[0]:", fields0[0]);

					int i = 0;
					int progress = 0;
					// Takes the header out of the progress total. The line read by the first
					// reader and the header read next through lineBuffer are the same line of the
					// file.
					total = total - 1;

					/* Get index -> real index maps for csv files with different column order. */
					String column;					
					// Reading the header through lineBuffer gives it the same charset as the data
					// lines. Each mapper returns a map from field index to column position, with
					// 100 for an absent optional column and -100 for an absent required one.
					column = XemaUtils.fixLatin1Encoding(lineBuffer.readLine()); 
					switch (type) {
					case OBSERVERS:
						columnMap = mapPersonColumns(column, delimiters);
						// containsValue(-100) is the only check for required columns. Each mapper
						// decides which of its columns get -100 when absent.
						if (columnMap.containsValue(-100)) {
							readBuffer.close();
							lineBuffer.close();
							return ImportResult.OBSERVER_FILE_ERROR;
						}
						break;
					case STATUSES:
						columnMap = mapStatusColumns(column, delimiters);
						if (columnMap.containsValue(-100)) {
							readBuffer.close();
							lineBuffer.close();
							return ImportResult.STATUS_FILE_ERROR;
						}
						break;
					case SPECIES:
						columnMap = mapSpeciesColumns(column, delimiters);
						if (columnMap.containsValue(-100)) {
							readBuffer.close();
							lineBuffer.close();
							return ImportResult.SPECIES_FILE_ERROR;
						}
						break;
					case LOCATIONS:
						columnMap = mapLocationColumns(column, delimiters);
						if (columnMap.containsValue(-100)) {
							readBuffer.close();
							lineBuffer.close();
							return ImportResult.LOCATION_FILE_ERROR;
						}
						break;
					case RECORDS:
						columnMap = mapRecordColumns(column, delimiters);
						if (columnMap.containsValue(-100)) {
							Log.v("AsyncDataImporter", "Record error");
							readBuffer.close();
							lineBuffer.close();
							return ImportResult.RECORD_FILE_ERROR;
						}
						break;					
					}
					// i counts every data line read, blank ones included, so the numbers in
					// lineErrorArray are positions after the header, with the first data line as
					// 1.
					while ((line = lineBuffer.readLine()) != null) {
						i++;
						// A blank line, such as one left at the end of the file, holds no fields.
						if (line.trim().length() < 1)
							continue;
						// Only the record importer reports per-line failure. For the other types,
						// the OK result is set once any line has been processed, so a file with a
						// header and no data keeps NO_ERROR.
						switch (type) {
							case OBSERVERS:
								importObserverLine(line, delimiters, columnMap);
								result = ImportResult.OBSERVER_FILE_OK;
								break;
							case STATUSES:
								importStatusLine(line, delimiters, columnMap);
								result = ImportResult.STATUS_FILE_OK;
								break;
							case SPECIES:
								importSpeciesLine(line, delimiters, columnMap);
								result = ImportResult.SPECIES_FILE_OK;
								break;
							case LOCATIONS:
								importLocationLine(line, delimiters, columnMap);
								result = ImportResult.LOCATION_FILE_OK;
								break;	
							case RECORDS:
								Boolean imported = importRecordLine(line, delimiters, columnMap);
								// A false return, caused by a bad first date or a missing id
								// column, only records the line number. The import then continues
								// with the next line.
								if (imported == false) { lineErrorArray.add(i); }
								result = ImportResult.RECORD_FILE_OK;
								break;
						}
						progress = i;
						// Sent after each non-blank line as lines done and total. AsyncTask
						// delivers it on the UI thread through onProgressUpdate, which passes it
						// to RecordListener.onPositionChanged.
						publishProgress(new Integer[]{progress, total});				
					}
					lineBuffer.close();
				}
				// Both readers are closed before the rename, so no open handle on the file remains
				// while it is moved.
				readBuffer.close();
				reader2.close(); // Already closed with lineBuffer, unless the file was empty

				// The prefix puts the list type in the moved file's name. The default branch only
				// gives importedPrefix a value on every path, as Java requires.
				switch (type) {
				case OBSERVERS: importedPrefix = "observers-imported-";break;
				case STATUSES: importedPrefix = "statuses-imported-";break;
				case SPECIES: importedPrefix = "species-imported-";break;
				case LOCATIONS: importedPrefix = "locations-imported-";break;
				case RECORDS: importedPrefix = "history-imported-";break;
				default: importedPrefix = "";
				}
				
				/* Move the imported file to the imported directory with a timestamped name. */
				Date d = new Date();
				// A timestamp down to milliseconds keeps the names of files moved in the same run
				// apart. The new name always ends in .csv, whatever extension the file had before.
				String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(d);
				File sourceFile = new File(filename);
				String importFullName = importedPrefix + timestamp + ".csv";
				File destFile = new File(DataImporter.this.getImportedDirectory(), importFullName);
				// renameTo returns false if the move fails, for example when the imported folder
				// does not exist. The outcome is only logged, and a file left in the import folder
				// is read again on the next run.
				boolean moved = sourceFile.renameTo(destFile);				
				Log.v("AsyncDataImporter", "rename from " + sourceFile.getAbsolutePath() + " to " + destFile.getAbsolutePath()
						+ " was success: " + moved);

				// Only the records path ever adds to lineErrorArray, so only the record result can
				// become RECORD_FILE_OK_WITH_ERRORLINES.
				if (lineErrorArray.size() > 0) {
					switch (type) {
					case OBSERVERS: result = ImportResult.OBSERVER_FILE_OK_WITH_ERRORLINES;break;
					case STATUSES: result = ImportResult.STATUS_FILE_OK_WITH_ERRORLINES;break;
					case SPECIES: result = ImportResult.SPECIES_FILE_OK_WITH_ERRORLINES;break;
					case LOCATIONS: result = ImportResult.LOCATION_FILE_OK_WITH_ERRORLINES;break;
					case RECORDS: result = ImportResult.RECORD_FILE_OK_WITH_ERRORLINES;
						Log.d("AsyncDataImporter", "errors in Records: " + lineErrorArray);break;						 
					}
				}
			} catch (IOException e) {
				// Any read error, including a file that disappeared after listing, maps to
				// MEMORY_ERROR. The rename is then skipped, so the file stays in place.
				result = ImportResult.MEMORY_ERROR;
			}
			
			return result;
		}
		
		/**
		 * Turns a record line's observer list and saver name into observer ids. Names are split at
		 * commas. In each name, the text before the first space is the first name and the trimmed
		 * rest is the last name, so "A B C" gives first "A" and last "B C", and "A" alone gives
		 * last "". Each name is found or created, and each id is kept once, in order. When the
		 * list is null the saver is ignored and the result is empty.
		 */
		private ArrayList<Long> parseObserverIds(String defaultName, String names) {
		    ArrayList<Long> returnValue = new ArrayList<Long>();
       		/* If havainnoijat string was found, handle it first */
		    if (names != null) {
		    	// The limit -1 keeps empty entries, so "A,,B" has an empty middle entry. That
		    	// entry is looked up, or created, with two empty names.
		    	String nameList[] = names.split(",", -1); /* Split multiple persons if may exist */

		    	for (String name: nameList) {
		    		name = name.trim();
		    		String[] persons = new String[2];
		    		// Requiring a position greater than 0 means a name with no space keeps its
		    		// whole text as the first name. After trim, a space cannot be the first char.
		    		int firstSpacePos = name.indexOf(" ");
		    		String firstname = name;
		    		String lastname = "";
		    		if (firstSpacePos > 0) { 
		    			firstname = name.substring(0, firstSpacePos);
		    			lastname = name.substring(firstSpacePos + 1);
		    			lastname = lastname.trim();
		    		}
		    		persons[0] = firstname;
		    		persons[1] = lastname;

		    		long observerId = -1;
		    		if (persons.length > 1) 
		    			observerId = findOrCreateObserver(persons[0], persons[1]);
		    		else if (persons.length > 0)
		    			observerId = findOrCreateObserver(persons[0], "");

		    		if (observerId != -1) {
		    			// contains on an ArrayList of Long boxes observerId and compares by value,
		    			// so a person listed twice is linked only once.
		    			if (returnValue.contains(observerId) == false)
		    				returnValue.add(observerId);
		    		}
		    	}
		    	/* Now handle 'tallentaja' string */
		    	if (defaultName != null) {
		    		defaultName = defaultName.trim();
		    		String[] persons = new String[2];
		    		int firstSpacePos = defaultName.indexOf(" ");
		    		String firstname = defaultName;
		    		String lastname = "";
		    		if (firstSpacePos > 0) { 
		    			firstname = defaultName.substring(0, firstSpacePos);
		    			lastname = defaultName.substring(firstSpacePos + 1);
		    			lastname = lastname.trim();
		    		}
		    		persons[0] = firstname;
		    		persons[1] = lastname;

		    		long defNameId = -1;
		    		if (persons.length > 1) 
		    			defNameId = findOrCreateObserver(persons[0], persons[1]);
		    		else if (persons.length > 0)
		    			defNameId = findOrCreateObserver(persons[0], "");

		    		if (defNameId != -1) {
		    			// The saver is used only as a fallback: it is added when no listed
		    			// observer produced an id.
		    			if (returnValue.contains(defNameId) == false && returnValue.size() < 1)
		    				returnValue.add(defNameId);
		    		}			
		    	}
		    }
		    return returnValue;		
		}

		/**
		 * Stores one observer line. It fills values from the mapped columns, using empty or zero
		 * defaults for absent optional ones. It then updates the observer with the same first and
		 * last name when exactly one such row exists, and inserts a new row when there is none or
		 * there are several.
		 */
		private void importObserverLine(String line, String delimiters, HashMap<Integer, Integer> columnMap) {
			String[] fields = XemaUtils.fixLatin1Encoding(line).split(delimiters, -1);
			ContentValues values2 = new ContentValues();		    		   

			int firstnameIndex = columnMap.get(PersonField.PERSON_FIRSTNAME.getIndex());
			// A missing firstname column makes importFile stop before any line, so here the index
			// is always a real position. The comparison with 100 follows the same pattern as the
			// optional columns.
			if (firstnameIndex < 100) {
				values2.put("firstName", fields[firstnameIndex]);
				int lastnameIndex = columnMap.get(PersonField.PERSON_SURNAME.getIndex());
				if (lastnameIndex < 100) {
					values2.put("lastName", fields[lastnameIndex]);
				} else {
					values2.put("lastName", "");
				}
				int isRegisteredIndex = columnMap.get(PersonField.PERSON_REGISTERED.getIndex());
				Integer isRegistered = 0;
				if (isRegisteredIndex < 100) {
					// A flag is set only when the text is "true" in any case. Any other value,
					// including "1", "X" or an empty field, stores 0.
					if (fields[isRegisteredIndex].equalsIgnoreCase("true")) {
						isRegistered = 1;
					}
				}
				values2.put("registered", isRegistered);

				int isDefaultIndex = columnMap.get(PersonField.PERSON_DEFAULT.getIndex());
				Integer isDefault = 0;
				if (isDefaultIndex < 100) {
					if (fields[isDefaultIndex].equalsIgnoreCase("true")) {
						isDefault = 1;
					}
				}
				values2.put("defaultName", isDefault);
				int isSaverIndex = columnMap.get(PersonField.PERSON_SAVER.getIndex());
				Integer isSaver = 0;
				if (isSaverIndex < 100) {
					if (fields[isSaverIndex].equalsIgnoreCase("true")) {
						isSaver = 1;
					}
				}
				values2.put("saver", isSaver);
				
				int tiiraIdIndex = columnMap.get(PersonField.PERSON_TIIRAID.getIndex());
				if (tiiraIdIndex < 100) {
					values2.put("tiira_kaveri_id", fields[tiiraIdIndex]);				
				} else {
					// Without an id column the id is stored as -1 rather than left unset.
					values2.put("tiira_kaveri_id", -1);	
				}
				
				int tiiraKuntaIndex = columnMap.get(PersonField.PERSON_TIIRA_KUNTA.getIndex());
				if (tiiraKuntaIndex < 100) {
					values2.put("tiira_kaveri_kunta", fields[tiiraKuntaIndex]);				
				} else {
					values2.put("tiira_kaveri_kunta", "");	
				}			

				// Without a lastname column, the lookup uses the literal "NOTFOUND" for both
				// names, so the line is inserted unless a row with those names exists.
				String queryFirstname = "NOTFOUND";
				String queryLastname = "NOTFOUND";
				if (firstnameIndex < 100 && lastnameIndex < 100) {
					queryFirstname = fields[firstnameIndex];
					queryLastname = fields[lastnameIndex];
				}
				String[] projection = {"firstName", "lastName", "registered", "_id"};
				String selectionClause = "firstName = ? AND lastName = ?";    
				String[] selectionArgs = {queryFirstname, queryLastname};    
				Cursor cursor = activity.getContentResolver().query(ObserversContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs, null);
				// Column 3 of the projection is _id. The update writes every collected value, so
				// flags whose columns are absent overwrite stored flags with 0.
				if (cursor.getCount() == 1) {
					cursor.moveToFirst();
					Long observerId = cursor.getLong(3);
					Uri observerUri = Uri.parse(ObserversContentProvider.CONTENT_URI + "/" + observerId);
					activity.getContentResolver().update(observerUri, values2, null, null);
				} else {
					activity.getContentResolver().insert(ObserversContentProvider.CONTENT_URI, values2);
				}
				cursor.close();
			}
		}
	    
		/**
		 * Finds an observer whose names match with LIKE in either order, so first "A" and last "B"
		 * also match a row stored with first "B" and last "A". AND binds tighter than OR, which
		 * gives the two pairs. It takes the first match, or inserts a row with just the two names
		 * and returns the new id.
		 */
		private long findOrCreateObserver(String firstname, String lastname) {
			long observerId = -1;
			String[] projection = {"_id", "firstName", "lastName"};
			String selectionClause = "firstName like ? AND " + 
					"lastName like ? OR" +
					"(" + "firstName like ? AND " + 
					"lastName like ?)";    
			String[] selectionArgs = {firstname, lastname, lastname, firstname};    
			Cursor cursor = activity.getContentResolver().query(ObserversContentProvider.CONTENT_URI, projection, selectionClause, selectionArgs, null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				observerId = cursor.getLong(0);
			} else {
				/* Adding new person */
				ContentValues values = new ContentValues();		    		   
				values.put("firstName", firstname);
				values.put("lastName", lastname);
				Uri newObserver = activity.getContentResolver().insert(ObserversContentProvider.CONTENT_URI, values);
				observerId = Long.parseLong(newObserver.getLastPathSegment());
			}
			cursor.close();
			return observerId;
		}  	
		
		/**
		 * Looks up a species using every non-empty value given, trimmed, against all five name and
		 * abbreviation columns at once, and takes the first match. With no match it inserts a row
		 * with the five values after trimming, with modified set. Returns -1 only when every value
		 * is null or empty.
		 */
		private long findOrCreateSpecies(String speciesId, String enName, String svName, String scName, String fiName) {    	
			ArrayList<String> projection = new ArrayList<String>();
			ArrayList<String> selectionArgs = new ArrayList<String>();
			Log.v("AsyncDataImporter", "speciesId: " + speciesId + ", en: " + enName + ", sv: " + svName + ", sc: " + scName + ", fi: " + fiName);
			projection.add("abbrev");
			projection.add("name_en");
			projection.add("name_sv");
			projection.add("name_la");
			projection.add("name_fi");
			int selectionArgsCount = 0;
			// The empty check runs before trimming, so a value made only of spaces passes it and
			// is then matched as an empty string.
			if (speciesId != null && speciesId.length() > 0) {
				speciesId = speciesId.trim();
				selectionArgs.add(speciesId);
				selectionArgsCount++;
			}
			if (enName != null && enName.length() > 0) {
				enName = enName.trim();
				selectionArgs.add(enName);
				selectionArgsCount++;
			}
			if (svName != null && svName.length() > 0) {
				svName = svName.trim();
				selectionArgs.add(svName);
				selectionArgsCount++;
			}
			if (scName != null && scName.length() > 0) {
				scName = scName.trim();
				selectionArgs.add(scName);
				selectionArgsCount++;
			}
			if (fiName != null && fiName.length() > 0) {
				fiName = fiName.trim();
				selectionArgs.add(fiName);
				selectionArgsCount++;
			}		

			/* There is not enough data to check if species already exists, return -1 */
			if (selectionArgsCount == 0) 
				return -1;

			long id = -1;
			// The query projection is _id followed by the five columns, so the id is read below by
			// column name, not by position.
			String projectionSQL[] = new String[projection.size() + 1];
			projectionSQL[0] = "_id";
			int j;
			for (j = 0; j < projection.size(); j++) {
				projectionSQL[j+1] = projection.get(j);
			}
			/* Match any given value against any of the name columns */
			String selectionClause = "";

			int i;
			// Builds one "column LIKE ?" for each pair of column and value, all joined by OR.
			// Example: an abbreviation and a Finnish name (2 values) give 5 × 2 = 10 placeholders:
			// abbrev LIKE ? OR abbrev LIKE ? OR name_en LIKE ? and so on.
			for (i = 0; i < projection.size(); i++) {
				for (j = 0; j < selectionArgsCount; j++) {
					selectionClause += projection.get(i) + " LIKE ? ";
					if (j < selectionArgsCount - 1)
						selectionClause += " OR ";
				}
				if (i < projection.size() - 1)
					selectionClause += " OR ";
			}
				    	
			// The arguments follow the placeholders in the same order: the value list repeated
			// once per column, which for 2 values is v1, v2, v1, v2 and so on, 10 entries in all.
			String selectionArgsSQL[] = new String[projection.size() * selectionArgsCount];
			int k = 0;
			/* Repeat the given values once for each column. */
			while (k < selectionArgs.size() * projection.size()) {
				for (i = 0; i < selectionArgs.size(); i++) {
					selectionArgsSQL[k] = selectionArgs.get(i);
					k++;
				}
			}			 

			Cursor cursor = activity.getContentResolver().query(SpeciesContentProvider.speciesContentUri, projectionSQL, selectionClause, selectionArgsSQL, null);
			// Any match on any column is accepted, so a value equal to another species' name in
			// some language returns that species.
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(cursor.getColumnIndex("_id"));
			} else {
				/* Adding new species */
				Log.v("AsyncDataImporter", "tehdaan uusi");
				ContentValues values = new ContentValues();
				values.put("name_la", scName);
				values.put("name_fi", fiName);
				values.put("name_en", enName);
				values.put("name_sv", svName);
				values.put("abbrev", speciesId);
				values.put("modified", true);
				Uri newSpecies = activity.getContentResolver().insert(SpeciesContentProvider.speciesContentUri, values);
				id = Long.parseLong(newSpecies.getLastPathSegment());
			}
			cursor.close();
			Log.v("AsyncDataImporter", "palautetaan species Id: " + id);
			return id;
		}  	    
		
		
		/**
		 * Runs every file whose name holds "status" through importFile as STATUSES. As with the
		 * other lists, the result of the last file is the one returned.
		 */
		private ImportResult importStatusFiles() {
	    	ImportResult result = ImportResult.NO_ERROR;
			File files[] = null;
			File extDir = new File(DataImporter.this.getImportDirectory());
			files = extDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					String filnam = filename.toLowerCase();
					if (filnam.endsWith(".txt") || filnam.endsWith(".csv")) {
						if (filnam.contains("status"))
							return true;
						return false;
					} else
						return false;				
				}
			});
			
			if (files == null || files.length < 1)
				return ImportResult.NO_FILES;

			for (File file: files) {
				String filename = file.toString();
				String[] projection = {"abbrev"};
				result = importFile(ListType.STATUSES, filename, 3, 4, projection);
			}
	    	
	    	return result;
		}
		
		/**
		 * Turns a comma-separated status field into status ids. Each trimmed, non-empty
		 * abbreviation is matched exactly, or inserted with modified set, and each id appears
		 * once. Example: "A, B,A" gives the ids of A and B. An empty field gives a single empty
		 * part, which is skipped, so the result is empty.
		 */
		private ArrayList<Long> findOrCreateStatuses(String statusList) {
			ArrayList<Long> statusIdList = new ArrayList<Long>();
			String[] singleStatus = statusList.split(",", -1);
			for (String status: singleStatus) {
				if (status != null)
					status = status.trim();
				// Empty parts, such as the one between two adjacent commas, are skipped and create
				// no status.
				if (status.length() >= 1) {
					long statusId = -1;
					String[] projection = {"_id", "abbrev"};
					String selectionClause = "abbrev = ?";    
					String[] selectionArgs = {status};    
					Cursor cursor = 
							activity.getContentResolver().query(
									StatusContentProvider.statusContentUri, 
									projection, selectionClause, selectionArgs, null);
					if (!cursor.isAfterLast()) {
						cursor.moveToFirst();
						statusId = cursor.getLong(0);
					} else {
						ContentValues values = new ContentValues();		    		   
						values.put("abbrev", status);
						values.put("modified", true);
						Uri newStatus = activity.getContentResolver().insert(StatusContentProvider.statusContentUri, values);
						statusId = Long.parseLong(newStatus.getLastPathSegment());
					}
					cursor.close();
					if (statusIdList.contains(statusId) == false)
						statusIdList.add(statusId);
				}
			}
			return statusIdList;		
		}	    
		
		/**
		 * Stores one species line keyed by abbreviation. Optional columns are copied only when
		 * present, so an update leaves other stored columns unchanged, except tiira_laji_id, which
		 * becomes -1 when its column is absent. Exactly one row with the same abbreviation is
		 * updated; with none or several, a new row is inserted.
		 */
		private void importSpeciesLine(String line, String delimiters, HashMap<Integer, Integer> columnMap) {
			String[] fields = XemaUtils.fixLatin1Encoding(line).split(delimiters, -1);
			ContentValues values2 = new ContentValues();
			values2.put("modified", true);

			int speciesAbbrevIndex = columnMap.get(BirdColumn.BIRD_ABBREV.getIndex());
			if (speciesAbbrevIndex < 100) {
				values2.put("abbrev", fields[speciesAbbrevIndex]);
				int index = columnMap.get(BirdColumn.BIRD_FIN_GROUP.getIndex());
				if (index < 100)
					values2.put("group_fi", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_ENG_GROUP.getIndex());
				if (index < 100)
					values2.put("group_en", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_LATIN_GROUP.getIndex());
				if (index < 100)
					values2.put("group_la", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_FIN_NAME.getIndex());
				if (index < 100)
					values2.put("name_fi", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_SWE_NAME.getIndex());
				if (index < 100)
					values2.put("name_sv", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_LATIN_NAME.getIndex());
				if (index < 100)
					values2.put("name_la", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_CATEGORY.getIndex());
				if (index < 100)
					values2.put("category", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_ENG_NAME.getIndex());
				if (index < 100)
					values2.put("name_en", fields[index]);
				index = columnMap.get(BirdColumn.BIRD_SWE_GROUP.getIndex());
				if (index < 100)
					values2.put("group_sv", fields[index]);

				// This is the only optional species column with an explicit default, so an update
				// through a file without it resets the stored id to -1.
				index = columnMap.get(BirdColumn.BIRD_TIIRAID.getIndex());
				if (index < 100) {
					values2.put("tiira_laji_id", fields[index]);
				} else {
					values2.put("tiira_laji_id", -1);
				}


				String[] projection2 = {"abbrev", "_id"};
				String selectionClause2 = "abbrev = ?";    
				String[] selectionArgs2 = {fields[speciesAbbrevIndex]};    
				Cursor cursor2 = activity.getContentResolver().query(SpeciesContentProvider.speciesContentUri, projection2, selectionClause2, selectionArgs2, null);

				if (cursor2.getCount() == 1) {
					cursor2.moveToFirst();
					// Column 1 of this projection is _id.
					Long speciesId = cursor2.getLong(1);
					Uri speciesUri = Uri.parse(SpeciesContentProvider.speciesContentUri + "/" + speciesId);
					activity.getContentResolver().update(speciesUri, values2, null, null);
				} else {
					activity.getContentResolver().insert(SpeciesContentProvider.speciesContentUri, values2);
				}
				cursor2.close();
			}						
		}
		
		/**
		 * Looks up the trimmed sex value with LIKE and returns the first id or -1. Unknown values
		 * are not created, so the record row then stores -1.
		 */
		private long findSexId(String sex) {
			String value = sex;
			if (value != null)
				value = value.trim();
			String[] projection = {"_id", "value"};
			String[] selectionArgs = {value};
			String selectionClause = "value like ?";		
			long id = -1;
			Cursor cursor = 
					activity.getContentResolver().query(
							SexContentProvider.sexContentUri, 
							projection, 
							selectionClause, 
							selectionArgs, 
							null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
			} 

			cursor.close();		
			return id;		
		}	
		
		/**
		 * Runs every file whose name holds "birds" or "species" through importFile as SPECIES.
		 */
		private ImportResult importSpeciesFiles() {
	    	ImportResult result = ImportResult.NO_ERROR;
			File files[] = null;
			File extDir = new File(DataImporter.this.getImportDirectory());
			files = extDir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					String filnam = filename.toLowerCase();
					if (filnam.endsWith(".txt") || filnam.endsWith(".csv")) {
						if (filnam.contains("birds") ||
								filnam.contains("species"))
							return true;
						return false;
					} else
						return false;
				}
			});	

			if (files == null || files.length < 1)
				return ImportResult.NO_FILES;

			for (File file : files) {
				String filename = file.toString();
				String[] projection = {"id"};

				result = importFile(ListType.SPECIES, filename, 10, 11, projection);			
			}
			
			return result;
		}
		
	    /**
	     * Maps each PersonField index to that column's position in the lower-cased header.
	     * firstname is required and gets -100 when absent. lastname, also tried as surname, and
	     * the flag and id columns are optional and get 100. Example: the header
	     * "LastName;FirstName" gives firstname position 1 and lastname position 0.
	     */
	    private HashMap<Integer, Integer> mapPersonColumns(String line, String delim) {
	    	HashMap<Integer, Integer> returnValue = new HashMap<Integer, Integer>();
	        String[] fieldsOnFile = line.toLowerCase().split(delim, -1);
	        List<String> listOfFields = Arrays.asList(fieldsOnFile);
	        // Without this repair the first header name would match no expected name, and a
	        // required column in position 0 would be reported missing.
	        if (utf8Bom) {
	        	String firstField = listOfFields.get(0);
	        	try {
	        		String strippedField = new String(firstField.getBytes("ISO-8859-1"));
	        		/* The BOM becomes '?' after the ISO-8859-1 round trip, drop it */
	        		if (strippedField.charAt(0) == '?') {
	        			strippedField = strippedField.substring(1);
	        		}
	        		// Arrays.asList is backed by the array, so set works here, while add or remove
	        		// would throw.
	        		listOfFields.set(0, strippedField);
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
	        }
	        /* Map column at index to column at positions defined in PersonField class. 
	         * This allows importing columns in different order. */
	        for (int i = PersonField.PERSON_FIRSTNAME.getIndex(); i <= PersonField.PERSON_TIIRA_KUNTA.getIndex(); i++) {
	        	/* firstname */
	        	if (i == PersonField.PERSON_FIRSTNAME.getIndex()) {
	        		int index = listOfFields.indexOf("firstname");
	        		if (index < 0) {
		        		returnValue.put(PersonField.PERSON_FIRSTNAME.getIndex(), -100);
	        		} else {
	        			returnValue.put(PersonField.PERSON_FIRSTNAME.getIndex(), index);
	        		}
	        	}
	        	/* lastname */
	        	if (i == PersonField.PERSON_SURNAME.getIndex()) {
	        		int lastname = listOfFields.indexOf("lastname");
	        		if (lastname < 0) {
	        			lastname = listOfFields.indexOf("surname");
	        		} 
	        		/* Lastname is not required. */
	        		if (lastname < 0) {
		        		returnValue.put(PersonField.PERSON_SURNAME.getIndex(), 100);
	        		} else
	        			returnValue.put(PersonField.PERSON_SURNAME.getIndex(), lastname);
	        	}        	
	        	/* Registered, this is not mandatory, set 100 if doesn't exist */ 
	        	if (i == PersonField.PERSON_REGISTERED.getIndex()) {
	        		int index = listOfFields.indexOf("registered");
	        		if (index < 0) {
		        		returnValue.put(PersonField.PERSON_REGISTERED.getIndex(), 100);
	        		} else
	        			returnValue.put(PersonField.PERSON_REGISTERED.getIndex(), index);
	        	}
	        	/* Default, this is not mandatory, set 100 if doesn't exist */
	        	if (i == PersonField.PERSON_DEFAULT.getIndex()) {
	        		int index = listOfFields.indexOf("default");
	        		if (index < 0) {
		        		returnValue.put(PersonField.PERSON_DEFAULT.getIndex(), 100);
	        		} else
	        			returnValue.put(PersonField.PERSON_DEFAULT.getIndex(), index);
	        	}        	
	        	/* Saver, this is not mandatory, set 100 if doesn't exist */
	        	if (i == PersonField.PERSON_SAVER.getIndex()) {
	        		int index = listOfFields.indexOf("saver");
	        		if (index < 0) {
		        		returnValue.put(PersonField.PERSON_SAVER.getIndex(), 100);
	        		} else
	        			returnValue.put(PersonField.PERSON_SAVER.getIndex(), index);
	        	}
	        	/* Tiira id, this is not mandatory, set 100 if doesn't exist */
	        	if (i == PersonField.PERSON_TIIRAID.getIndex()) {
	        		int index = listOfFields.indexOf("tiira_id");
	        		if (index < 0) {
		        		returnValue.put(PersonField.PERSON_TIIRAID.getIndex(), 100);
	        		} else
	        			returnValue.put(PersonField.PERSON_TIIRAID.getIndex(), index);
	        	}	        	

	        	/* Tiira kunta, this is not mandatory, set 100 if doesn't exist */
	        	if (i == PersonField.PERSON_TIIRA_KUNTA.getIndex()) {
	        		int index = listOfFields.indexOf("tiira_kunta");
	        		if (index < 0) {
		        		returnValue.put(PersonField.PERSON_TIIRA_KUNTA.getIndex(), 100);
	        		} else
	        			returnValue.put(PersonField.PERSON_TIIRA_KUNTA.getIndex(), index);
	        	}	        	

	        }
			return returnValue;
	    }		
		
		/**
		 * Stores one status line keyed by abbreviation. The optional name columns are copied when
		 * present, and modified is always set. Exactly one row with the same abbreviation is
		 * updated; otherwise a new row is inserted.
		 */
		private void importStatusLine(String line, String delimiters, HashMap<Integer, Integer> columnMap) {
			Log.v("AsyncDataImporter", "importStatus, ennen korjausta: " + line);
			String fixedLine = XemaUtils.fixLatin1Encoding(line);
			Log.v("AsyncDataImporter", "importStatus, korjauksen jalkeen: " + fixedLine);
			String[] fields = fixedLine.split(delimiters, -1);
			ContentValues values2 = new ContentValues();
			int index = columnMap.get(StatusColumn.STATUS_FINABBREV.getIndex());
			if (index < 100) {
				values2.put("abbrev", fields[index]);
				index = columnMap.get(StatusColumn.STATUS_FINNAME.getIndex());
				if (index < 100) {
					values2.put("name_fi", fields[index]);
				}
				index = columnMap.get(StatusColumn.STATUS_SWENAME.getIndex());
				if (index < 100) {
					values2.put("name_sv", fields[index]);
				}
				index = columnMap.get(StatusColumn.STATUS_ENGNAME.getIndex());
				if (index < 100) {
					values2.put("name_en", fields[index]);
				}				
				values2.put("modified", true);
				String[] projection2 = {"abbrev", "_id"};
				String selectionClause2 = "abbrev = ?";    
				// Looks the abbreviation up again through the map, giving the same value that was
				// put as abbrev above.
				String[] selectionArgs2 = {fields[columnMap.get(StatusColumn.STATUS_FINABBREV.getIndex())]};    
				Cursor cursor2 = activity.getContentResolver().query(StatusContentProvider.statusContentUri, projection2, selectionClause2, selectionArgs2, null);

				if (cursor2.getCount() == 1) { /* Status already exists, update it */
					cursor2.moveToFirst();
					Long statusId = cursor2.getLong(1);
					Uri statusUri = Uri.parse(StatusContentProvider.statusContentUri + "/" + statusId);
					activity.getContentResolver().update(statusUri, values2, null, null);
				} else {
					activity.getContentResolver().insert(StatusContentProvider.statusContentUri, values2);
				}
				cursor2.close();
			}												
		}
		
		/**
		 * Looks up the trimmed dress value with LIKE and returns the first id or -1. Unknown
		 * values are not created.
		 */
		private long findDressId(String dress) {
			String value = dress;
			if (value != null)
				value = value.trim();
			String[] projection = {"_id", "value"};
			String[] selectionArgs = {value};
			String selectionClause = "value like ?";		
			long id = -1;
			Cursor cursor = 
					activity.getContentResolver().query(
							DressContentProvider.contentUri, 
							projection, 
							selectionClause, 
							selectionArgs, 
							null);
			if (!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
			} 

			cursor.close();		
			return id;		
		}
		
		/**
		 * Runs every matching file through importFile as LOCATIONS. importData has already loaded
		 * the converter and the default country that the line importer needs.
		 */
		private ImportResult importLocationFiles() {
			ImportResult result = ImportResult.NO_ERROR;
			File files[] = null;
    		File extDir =  new File(DataImporter.this.getImportDirectory());

    		/* Only import .txt and .csv files whose name contains 'location' */
    		files = extDir.listFiles(new FilenameFilter() {
    			public boolean accept(File dir, String filename) {
    				String filnam = filename.toLowerCase();
    				if (filnam.endsWith(".txt") || filnam.endsWith(".csv")) {
    					if (filnam.contains("location"))
    						return true;
    					return false;
    				} else
    					return false;
    			}
    		});
			
			if (files == null || files.length < 1)
				return ImportResult.NO_FILES;

	    	for (File file : files) {
	    		String filename = file.toString();
	    		String[] projection = {"town_fi", "kunta"};

	    		result = importFile(ListType.LOCATIONS, filename, 7, 11, projection);
	    	}
	    	
	    	return result;
		}
		
	    /**
	     * Maps StatusColumn indexes to header positions. abbrev is required. status_fi, or tila in
	     * its place, and the Swedish and English names are optional.
	     */
	    private HashMap<Integer, Integer> mapStatusColumns(String line, String delim) {
	    	Log.v("AsyncDataImporter", "getStatusSectionMap:" + line + " delim: " + delim);
	    	HashMap<Integer, Integer> returnValue = new HashMap<Integer, Integer>();
	        String[] fieldsOnFile = line.toLowerCase().split(delim, -1);
	        List<String> listOfFields = Arrays.asList(fieldsOnFile);
	        if (this.utf8Bom) {
	        	String firstField = listOfFields.get(0);
	        	try {
	        		// Same repair of the first header name as in mapPersonColumns, so a BOM file
	        		// can still have abbrev in position 0.
	        		String strippedField = new String(firstField.getBytes("ISO-8859-1"));
	        		/* The BOM becomes '?' after the ISO-8859-1 round trip, drop it */
	        		if (strippedField.charAt(0) == '?') {
	        			strippedField = strippedField.substring(1);
	        		}
	        		listOfFields.set(0, strippedField);
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
	        }
	        for (int i = StatusColumn.STATUS_FINABBREV.getIndex(); i <= StatusColumn.STATUS_ENGNAME.getIndex(); i++) {
	        	if (i == StatusColumn.STATUS_FINABBREV.getIndex()) {
	        		int index = listOfFields.indexOf("abbrev");
	        		if (index < 0) {
	        			returnValue.put(StatusColumn.STATUS_FINABBREV.getIndex(), -100);
	        		} else
	        			returnValue.put(StatusColumn.STATUS_FINABBREV.getIndex(), index);
	        	}
	        	if (i ==  StatusColumn.STATUS_FINNAME.getIndex()) {
	        		int index = listOfFields.indexOf("status_fi");
	        		if (index < 0) { /* Try to find alternate set of fields... */
	        			index = listOfFields.indexOf("tila");
	        		}
	        		if (index < 0) { /* Not required */
		        		returnValue.put(StatusColumn.STATUS_FINNAME.getIndex(), 100);
	        		} else
	        			returnValue.put(StatusColumn.STATUS_FINNAME.getIndex(), index);
	        	}
	        	if (i ==  StatusColumn.STATUS_SWENAME.getIndex()) {
	        		int index = listOfFields.indexOf("status_sv");
	        		if (index < 0) { /* Not required */
		        		returnValue.put(StatusColumn.STATUS_SWENAME.getIndex(), 100);
	        		} else
	        			returnValue.put(StatusColumn.STATUS_SWENAME.getIndex(), index);
	        	}
	        	if (i ==  StatusColumn.STATUS_ENGNAME.getIndex()) {
	        		int index = listOfFields.indexOf("status_en");
	        		if (index < 0) { /* Not required */
		        		returnValue.put(StatusColumn.STATUS_ENGNAME.getIndex(), 100);
	        		} else
	        			returnValue.put(StatusColumn.STATUS_ENGNAME.getIndex(), index);
	        	}
	        }
			return returnValue;
	    }
		
		/**
		 * Stores one location line. It first syncs the association named by the abbreviation
		 * columns. It then collects country, names, coordinates, association fields and a coarse
		 * coordinate filter. Finally it updates the single location whose Finnish, Swedish or
		 * English town and place match, or inserts a new one.
		 */
		private void importLocationLine(String line, String delimiters, HashMap<Integer, Integer> columnMap) {
			String[] fields = XemaUtils.fixLatin1Encoding(line).split(delimiters, -1);

			String associationAbbrev = null;
			String association = null;

			long associationId = -1;
			// Both association columns are optional. The abbreviation alone decides whether the
			// association is synced.
			int index = columnMap.get(LocationField.LOCATION_ORGABBREV.getIndex());
			if (index < 100) { 
				associationAbbrev = fields[index];
			}
			index = columnMap.get(LocationField.LOCATION_ORGANIZATION.getIndex());
			if (index < 100) { 
				association = fields[index];
			}

			// An empty abbreviation skips association handling. An existing association is left
			// alone when its stored name equals the file's name; otherwise it is updated, or
			// inserted, with the name and abbreviation.
			if (associationAbbrev != null) {
				if (associationAbbrev.length() > 0) {
					String[] projection = { "_id", "name" };
					String selectionClause = "abbrev = ?";    
					String[] selectionArgs = {associationAbbrev};    
					Cursor cursor = activity.getContentResolver().query(AssociationContentProvider.contentUri, projection, selectionClause, selectionArgs, null);
					String storedName = null;
					if (cursor != null) {
						if (!cursor.isAfterLast()) {
							cursor.moveToFirst();
							associationId = cursor.getLong(0);
							storedName = cursor.getString(1);
						} 
					}
					if (cursor != null)
						cursor.close();
					if (associationId != -1 && storedName.equals(association)) {
						Log.v("AsyncDataImporter", "Already exists");
					} else {
						ContentValues values2 = new ContentValues();
						values2.put("name", association);
						values2.put("abbrev", associationAbbrev);
						// associationId still -1 means the abbreviation lookup found nothing, so a
						// new association is inserted instead of updating one.
						if (associationId == -1) {
							activity.getContentResolver().insert(AssociationContentProvider.contentUri, values2);
						} else {
							Uri assoUri = Uri.parse(AssociationContentProvider.contentUri + "/" + associationId);
							activity.getContentResolver().update(assoUri, values2, null, null);
						}
					}
				}					
			}

			ContentValues values2 = new ContentValues();

			// Defaults for absent country columns: country_fi gets the default country only with a
			// Finnish UI, country_sv only with a Swedish UI, and country_en in every case.
			// Otherwise the column is an empty string.
			index = columnMap.get(LocationField.LOCATION_COUNTRY.getIndex());
			if (index < 100) {
				values2.put("country_fi", fields[index]);
			}  else {
				if (XemaUtils.getUiLanguage().equalsIgnoreCase("fi")) {
					values2.put("country_fi", this.defaultCountry);
				} else {
					values2.put("country_fi", "");
				}
			}
			index = columnMap.get(LocationField.LOCATION_SWECOUNTRY.getIndex());
			if (index < 100) {
				values2.put("country_sv", fields[index]);
			}  else {
				if (XemaUtils.getUiLanguage().equalsIgnoreCase("sv")) {
					values2.put("country_sv", this.defaultCountry);
				} else {
					values2.put("country_sv", "");
				}
			}
			index = columnMap.get(LocationField.LOCATION_ENGCOUNTRY.getIndex());
			if (index < 100) {
				values2.put("country_en", fields[index]);
			}  else {
				// Unlike the two columns above, country_en gets the default country whatever the
				// UI language.
				values2.put("country_en", this.defaultCountry);
			}

			// Every location written from a file is flagged as modified, whether it is updated or
			// inserted.
			values2.put("modified", true);

			index = columnMap.get(LocationField.LOCATION_TOWN.getIndex());
			if (index < 100) {
				values2.put("town_fi", fields[index]);
			}				            	
			index = columnMap.get(LocationField.LOCATION_PLACE.getIndex());
			if (index < 100)        		 
				values2.put("place_fi", fields[index]);
			
			String wgs = null;
			boolean hasWgs = false;
			String ykj = null;
			boolean hasYkj = false;
			index = columnMap.get(LocationField.LOCATION_WGS.getIndex());
			if (index < 100) {        		 
				wgs = fields[index];
				if (wgs != null) {
					// A coordinate needs a ":" and more than two chars. Decimal commas become
					// points and spaces are removed, so "60,19 : 24,96" becomes "60.19:24.96". The
					// latitude is put before the longitude.
					if (wgs.contains(":") && wgs.length() > 2) {
						hasWgs = true;
						if (wgs.contains(","))
							wgs = wgs.replaceAll(",", "\\.");
						if (wgs.contains(" "))
							wgs = wgs.replaceAll(" ", "");

						String[] wgsCoords = wgs.split(":", -1);
						values2.put("coordinate_wgs_lat", wgsCoords[0]);
						values2.put("coordinate_ykj_lon", wgsCoords[1]);
					}
				}
			}
			index = columnMap.get(LocationField.LOCATION_YKJ.getIndex());
			if (index < 100) {        		 
				ykj = fields[index];
				if (ykj != null) {
					if (ykj.contains(":") && ykj.length() > 2) {
						hasYkj = true;
						if (ykj.contains(","))
							ykj = ykj.replaceAll(",", "\\.");
						if (ykj.contains(" "))
							ykj = ykj.replaceAll(" ", "");

						values2.put("coordinate_ykj", ykj);
					}
				}
			}
			String ykjWgsConverted;
			// When only one system is present, it is converted to the other. With both present,
			// both are stored as given, and with neither, no coordinate columns are written. After
			// a YKJ conversion, wgs holds the converted text, so the filter below also works for
			// rows that had only YKJ.
			if (hasYkj == true && hasWgs == false) {
				ykjWgsConverted = converter.ykjToWgs(ykj);
				wgs = ykjWgsConverted;

				String[] wgsCoords = ykjWgsConverted.split(":", -1);
				values2.put("coordinate_wgs_lat", wgsCoords[0]);
				values2.put("coordinate_ykj_lon", wgsCoords[1]);
			}

			if (hasWgs == true && hasYkj == false) {
				ykjWgsConverted = converter.wgsToYkj(wgs);
				values2.put("coordinate_ykj", ykjWgsConverted);				
			}

			index = columnMap.get(LocationField.LOCATION_SWETOWN.getIndex());
			if (index < 100) {
				values2.put("town_sv", fields[index]);
			}

			index = columnMap.get(LocationField.LOCATION_SWEPLACE.getIndex());
			if (index < 100) {
				values2.put("place_sv", fields[index]);
			}

			index = columnMap.get(LocationField.LOCATION_ENGTOWN.getIndex());
			if (index < 100) {
				values2.put("town_en", fields[index]);
			}

			index = columnMap.get(LocationField.LOCATION_ENGPLACE.getIndex());
			if (index < 100) {
				values2.put("place_en", fields[index]);
			}

			index = columnMap.get(LocationField.LOCATION_TIIRA_ID.getIndex());
			if (index < 100) {
				values2.put("tiira_paikka_id", fields[index]);
			}

			// The association text is stored as given, or as an empty string when its column is
			// absent.
			if (associationAbbrev != null)
				values2.put("tiira_yhdlyh", "" + associationAbbrev);
			else
				values2.put("tiira_yhdlyh", "");
			if (association != null)
				values2.put("tiira_yhdistys", "" + association);
			else
				values2.put("tiira_yhdistys", "");

			// The filter is the WGS pair cut to one decimal, as in findOrCreateLocation, so
			// "60.19:24.96" gives "60.1:24.9". Without a usable WGS value, an empty string is
			// stored.
			String coordinateFilter = "";
			if (wgs != null) {
				if (wgs.length() > 2 && wgs.contains(":")) {
					String[] latlon = wgs.split(":", -1);
					String[] latSeparated = latlon[0].split("\\.", -1);
					String[] lonSeparated = latlon[1].split("\\.", -1);										
					String latFilter = latSeparated[0];
					String lonFilter = lonSeparated[0];
			        if (latSeparated.length > 1) {
			        	latFilter += "." + latSeparated[1].substring(0, 1);
			        } else
			        	latFilter += ".0";
			        if (lonSeparated.length > 1) {
			        	lonFilter += "." + lonSeparated[1].substring(0, 1);
			        } else
			        	lonFilter += ".0";

					coordinateFilter = latFilter + ":" + lonFilter;
				}

			}
			values2.put("coordinate_filter", coordinateFilter);

			String[] projection = { 
					"town_fi", 
					"place_fi", 
					"town_sv",
					"place_sv",
					"town_en",
					"place_en",
					"_id"}; 

			String selectionClause = null;    
			String[] selectionArgs = null;
			// Matching by name is used only when the file has all six town and place columns.
			if (columnMap.get(LocationField.LOCATION_TOWN.getIndex()) < 100
					&& columnMap.get(LocationField.LOCATION_PLACE.getIndex()) < 100
					&& columnMap.get(LocationField.LOCATION_SWETOWN.getIndex()) < 100
					&& columnMap.get(LocationField.LOCATION_SWEPLACE.getIndex()) < 100
					&& columnMap.get(LocationField.LOCATION_ENGTOWN.getIndex()) < 100
					&& columnMap.get(LocationField.LOCATION_ENGPLACE.getIndex()) < 100) {

				// A language pair matches only when both of its values are non-empty, so rows with
				// blank Swedish or English names are not all matched by a line whose names in that
				// language are blank.
				selectionClause = "(town_fi = ? AND "
						+ "place_fi = ? AND ("
						+ "town_fi IS NOT '' AND "
						+ "place_fi IS NOT '' )"
						+ ") OR("
						+ "town_sv = ? AND "
						+ "place_sv = ? AND ("
						+ "town_sv IS NOT '' AND "
						+ "place_sv IS NOT '' )"
						+ ") OR("
						+ "town_en = ? AND "
						+ "place_en = ? AND ("
						+ "town_en IS NOT '' AND "
						+ "place_en IS NOT '' ))";
				String selectionArgs2[] = {
						fields[columnMap.get(LocationField.LOCATION_TOWN.getIndex())],
						fields[columnMap.get(LocationField.LOCATION_PLACE.getIndex())],
						fields[columnMap.get(LocationField.LOCATION_SWETOWN.getIndex())],
						fields[columnMap.get(LocationField.LOCATION_SWEPLACE.getIndex())],
						fields[columnMap.get(LocationField.LOCATION_ENGTOWN.getIndex())],
						fields[columnMap.get(LocationField.LOCATION_ENGPLACE.getIndex())]};
				selectionArgs = selectionArgs2;
			}

			// With a null selection the query returns every location. The check below then ignores
			// the count and inserts.
			Cursor cursor = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selectionClause, selectionArgs, null);
			// Exactly one match by name is updated; no match, several matches, or a file without
			// the name columns insert a new location.
			if (selectionClause != null && cursor.getCount() == 1) { /* Location already exists, update it */
				cursor.moveToFirst();				                                       				            		 

				// Column 6 of the projection is _id.
				Long locationId = cursor.getLong(6);
				Uri locationUri = Uri.parse(LocationsContentProvider.contentUri + "/" + locationId);
				activity.getContentResolver().update(locationUri, values2, null, null);
			} else {
				activity.getContentResolver().insert(LocationsContentProvider.contentUri, values2);            		
			}
			cursor.close();
		}	    
		
    	/**
    	 * Looks up the trimmed age value with LIKE and returns the first id or -1. Unknown values
    	 * are not created.
    	 */
    	private long findAgeId(String age) {
    		long returnValue = -1;
    		String value = age;
    		if (value != null) { value = value.trim(); }
    		String[] projection = {"_id", "value"};
    		String[] selectionArgs = {value};
    		String selectionClause = "value like ?";
   
    		Cursor cursor = 
    				activity.getContentResolver().query(
    						AgeContentProvider.ageContentUri, 
    						projection, 
    						selectionClause, 
    						selectionArgs, 
    						null);
    		if (!cursor.isAfterLast()) {
    			cursor.moveToFirst();
    			returnValue = cursor.getLong(0);
    		} 		    		
    		cursor.close();
    		
    		return returnValue;
    	}   	    
    	
    	/**
    	 * The per-line state is reset once before the first file, not between files. A file whose
    	 * first id equals the previous file's last accepted id therefore adds rows to that earlier
    	 * record.
    	 */
    	private ImportResult importRecordFiles() {
			ImportResult result = ImportResult.NO_ERROR;
			File files[] = null;
    		File extDir =  new File(DataImporter.this.getImportDirectory());
    		
    		/* Only import .txt and .csv files whose name contains 'history', 'record' or '_csv_' */
    		files = extDir.listFiles(new FilenameFilter() {
    			public boolean accept(File dir, String filename) {
    				String filnam = filename.toLowerCase();
    				if (filnam.endsWith(".txt") || filnam.endsWith(".csv")) {
    					if (filnam.contains("history") ||
    							filnam.contains("record") || 
    							filnam.contains("_csv_"))
    						return true;
    					return false;
    				} else
    					return false;
    			}
    		});	
    		
			if (files == null || files.length < 1)
				return ImportResult.NO_FILES;
			/* Reset the state carried from one record line to the next */
			previousTiiraId = null;
			lastRecordId = -1;
	    	for (File file : files) {
	    		String filename = file.toString();	    		
	    		String[] projection = {"Rivi-ID", 
	    				"Havainto id", 
	    				"Id"};

	    		result = importFile(ListType.RECORDS, filename, 34, 37, projection);
	    	} 	
	    	return result;
    	}      
	   
     	/**
     	 * Imports one record line and returns whether it was accepted. A line that starts a record
     	 * finds or creates the species and location, stores dates, times, accuracies and flags,
     	 * and links observers. Every accepted line then inserts a row with count, times, sex, age,
     	 * dress and flags, and links its statuses to that row.
     	 */
     	private Boolean importRecordLine(String line, String delimiters, HashMap<Integer, Integer> columnMap) {
     		/* A line with the same id as the previous line adds a new row to the previous record,
     		 * otherwise a new record is created first. Returns false if the line could not be imported.
     		 */		     
		 	String[] fields = 
    			XemaUtils.fixLatin1Encoding(line).split(delimiters, -1);

		 	/* Try to find tiira id if it exists */
		 	int index = columnMap.get(TiiraField.TIIRA_ID.getIndex());
		 	// Starts as true, so the first line of a run, with previousTiiraId null, always
		 	// creates a record. Example: ids 5, 5, 6 create a record, add a second row to it, then
		 	// create another record.
		 	Boolean newDailyRecordRow = true;
		 	if (index < 100) {
		 		// The id text is compared as given, without trimming, so "5" and "5 " count as
		 		// different records.
		 		String newTiiraId = fields[index];
			 	/* Check if last imported line was same (= use old dailyRecord id) */
		 		if (this.previousTiiraId != null) {
		 			if (this.previousTiiraId.equalsIgnoreCase(newTiiraId)) {
		 				newDailyRecordRow = false;
		 			} else {
		 				newDailyRecordRow = true;
		 			}
		 		}
		 		
		 		String speciesIdOnTiira = null;
		 		String fin = "";
		 		String eng = "";
		 		String swe = "";
		 		String sci = "";
		 		String town = null;
		 		String place = null;
		 		String country = null;
		 		String coordX = null;
		 		String coordY = null;
		 		long newSpeciesId = -1;
		 		long newLocationId = -1;
		 		long newAtlasIndexId = -1;

		 		// Species, location and atlas lookups run only for a line that starts a record.
		 		// Lines that continue a record ignore these columns.
		 		if (newDailyRecordRow == true) {
		 		
		 			index = columnMap.get(TiiraField.TIIRA_SPECIES_EN.getIndex());
		 			if (index < 100)
		 				eng = fields[index];

		 			index = columnMap.get(TiiraField.TIIRA_SPECIES_SV.getIndex());
		 			if (index < 100)
		 				swe = fields[index];

		 			index = columnMap.get(TiiraField.TIIRA_SPECIES_SC.getIndex());
		 			if (index < 100)
		 				sci = fields[index];

		 			index = columnMap.get(TiiraField.TIIRA_SPECIES_FI.getIndex());
		 			if (index < 100)
		 				fin = fields[index];

		 			// The species column is required in the header, so a line that starts a record
		 			// always reaches this call. The four names help it match an existing species
		 			// or fill in a new one.
		 			index = columnMap.get(TiiraField.TIIRA_SPECIES_ABBR.getIndex());
		 			if (index < 100) {
		 				speciesIdOnTiira = fields[index];
		 				newSpeciesId = findOrCreateSpecies(speciesIdOnTiira, eng, swe, sci, fin);
		 			}

		 			int townIndex = columnMap.get(TiiraField.TIIRA_TOWN.getIndex());
		 			int placeIndex = columnMap.get(TiiraField.TIIRA_LOCATION.getIndex());
		 			int indexXKoord = columnMap.get(TiiraField.TIIRA_XCOORD.getIndex());
		 			int indexYKoord = columnMap.get(TiiraField.TIIRA_YCOORD.getIndex());
		 			int countryIndex = columnMap.get(TiiraField.TIIRA_EXTRA_COUNTRY.getIndex());

		 			// The town and place columns are required, but without both coordinate columns
		 			// no location is looked up and the record keeps location_id -1. The country
		 			// column, when present, only affects a newly created location.
		 			if (townIndex < 100 && placeIndex < 100 && indexXKoord < 100 && indexYKoord < 100) {
		 				newLocationId = -1;
		 				if (countryIndex < 100) {
		 					town = fields[townIndex];
		 					place = fields[placeIndex];
		 					coordX = fields[indexXKoord];
		 					coordY = fields[indexYKoord];
		 					country = fields[countryIndex];

		 					newLocationId = findOrCreateLocation(town, place, coordX, coordY, country);
		 				} else {
		 					town = fields[townIndex];
		 					place = fields[placeIndex];
		 					coordX = fields[indexXKoord];
		 					coordY = fields[indexYKoord];
		 					country = null;

		 					newLocationId = findOrCreateLocation(town, place, coordX, coordY, country);					
		 				}
		 			}
		 			index = columnMap.get(TiiraField.TIIRA_ATLAS.getIndex());
		 			if (index < 100) {
		 				// An unknown atlas code stores -1, because findAtlasIndexId never creates
		 				// rows.
		 				newAtlasIndexId = this.findAtlasIndexId(fields[index]);
		 			}
		 		}
		 		boolean isLocated = false;
		 		boolean isHidden = false;
		 		boolean isKoonti = false;
		 		boolean isIndirect = false;
		 		int kuuluuHavaintoon = -1;
		 		boolean isNoTiiraExport = false;
		 		String tiira_csv_id = "";
		 		String birdCoordinate = "";

		 		// Flag columns count as true for "X" or "true" in any case, and the hidden flag
		 		// also accepts "1". Anything else, including an empty field, is false. These flags
		 		// are read for every line but stored only when the line starts a record.
		 		index = columnMap.get(TiiraField.TIIRA_PAIKANNETTU.getIndex());
		 		if (index < 100) {
		 			String located = fields[index];
		 			if (located.equalsIgnoreCase("X")) {
		 				isLocated = true;
		 			} else { 
		 				if (located.equalsIgnoreCase("true")) {
		 					isLocated = true;
		 				} 
		 			}
		 		}
		 		index = columnMap.get(TiiraField.TIIRA_HIDDEN.getIndex());
		 		if (index < 100) {
		 			String hidden = fields[index];
		 			if (hidden.equalsIgnoreCase("X")) {
		 				isHidden = true;
		 			} else { 
		 				if (hidden.equalsIgnoreCase("1")) {
		 					isHidden = true;
		 				} else {
		 					if (hidden.equalsIgnoreCase("true"))
		 						isHidden = true;
		 				}
		 			}
		 		}
		 		index = columnMap.get(TiiraField.TIIRA_KOONTIHAVAINTO.getIndex());
		 		if (index < 100) {
		 			String koonti = fields[index];
		 			if (koonti.equalsIgnoreCase("X")) {
		 				isKoonti = true;
		 			} else { 
		 				if (koonti.equalsIgnoreCase("true"))
		 					isKoonti = true;
		 			}
		 		}
		 		index = columnMap.get(TiiraField.TIIRA_INDIRECT.getIndex());
		 		if (index < 100) {
		 			String indirect = fields[index];
		 			if (indirect.equalsIgnoreCase("X")) {
		 				isIndirect = true;
		 			} else { 
		 				if (indirect.equalsIgnoreCase("true"))
		 					isIndirect = true;
		 			}
		 		}
		 		// A missing column leaves -1, and a non-numeric value is reset to -1 by the catch.
		 		index = columnMap.get(TiiraField.TIIRA_KUULUUHAVAINTOON.getIndex());
		 		try {
		 			if (index < 100) {
		 				String kuuluu = fields[index];			    				
		 				kuuluuHavaintoon = Integer.parseInt(kuuluu);
		 			}
		 		} catch (NumberFormatException e) {
		 			kuuluuHavaintoon = -1;
		 		}				
		 		index = columnMap.get(TiiraField.TIIRA_NO_EXP.getIndex());
		 		if (index < 100) {
		 			String str = fields[index];
		 			if (str.equalsIgnoreCase("X")) {
		 				Log.v("AsyncDataImporter", "Loyty X, index: " + index);
		 				isNoTiiraExport = true;
		 			} else { 
		 				if (str.equalsIgnoreCase("true")) {
		 					Log.v("AsyncDataImporter", "Loyty true, index: " + index);
		 					isNoTiiraExport = true;
		 				}
		 			}
		 		}				
		 		// tiira_csv_id ends up "" when its column is missing or the field is empty. Its
		 		// length decides exported_to_tiira below.
		 		tiira_csv_id = "";
		 		index = columnMap.get(TiiraField.TIIRA_CSV_ID.getIndex());
		 		if (index < 100) {
		 			tiira_csv_id = fields[index];
		 			if (tiira_csv_id == null)
		 				tiira_csv_id = "";
		 			else {
		 				if (tiira_csv_id.length() < 1)
		 					tiira_csv_id = "";
		 			}
		 		}
		 		int yKoord = columnMap.get(TiiraField.TIIRA_BIRD_YCOORD.getIndex());
		 		int xKoord = columnMap.get(TiiraField.TIIRA_BIRD_XCOORD.getIndex());

		 		birdCoordinate = "";
		 		// The bird position is computed for every line but stored only when the line
		 		// starts a record. If either value is above 360, the pair is read as YKJ and
		 		// converted to WGS "lat:lon"; otherwise it is kept as "lat:lon". Empty or
		 		// non-numeric values give ":", and missing columns give "".
		 		if (yKoord < 100 && xKoord < 100) { 
		 			String lat = fields[yKoord];
		 			String lon = fields[xKoord];

		 			if (lat != null && lon != null && lat.length() > 0 && lon.length() > 0) {
		 				try {
		 					if (Float.parseFloat(lat) > 360.0 || Float.parseFloat(lon) > 360.0) { /* YKJ, need WGS conversion */
		 						String ykjCoords = fields[yKoord] + ":" + fields[xKoord];
		 						// Builds the YKJ text Y first, the same order findOrCreateLocation
		 						// uses for YKJ.
		 						birdCoordinate = converter.ykjToWgs(ykjCoords);
		 					} else {
		 						birdCoordinate = fields[yKoord] + ":" + fields[xKoord];
		 					}
		 				} catch (NumberFormatException e) {
		 					birdCoordinate = ":";										
		 				}
		 			} else {
		 				birdCoordinate = ":";
		 			}
		 		}

		 		if (newDailyRecordRow == true) {
		 			ContentValues values2 = new ContentValues();				
		 			// species_id is -1 when findOrCreateSpecies had no non-empty value to match
		 			// on.
		 			values2.put("species_id", newSpeciesId);

		 			// The first date is the only value that can reject a line. If
		 			// DateUtils.parseDate gives null or empty, false returns before the record is
		 			// inserted, although a species or location created above stays.
		 			index = columnMap.get(TiiraField.TIIRA_DATE1.getIndex());
		 			if (index < 100) {
		 				String modifiedDate1 = DateUtils.parseDate(fields[index]);
		 				if (modifiedDate1 == null || modifiedDate1 == "") {
		 					return false;
		 				} else {
		 					values2.put("date_start", modifiedDate1);				
		 				}
		 			}
		 			index = columnMap.get(TiiraField.TIIRA_DATE2.getIndex());
		 			if (index < 100) {
		 				String modifiedDate2 = DateUtils.parseDate(fields[index]);
		 				values2.put("date_stop", modifiedDate2);
		 			}
		 			index = columnMap.get(TiiraField.TIIRA_TIME1.getIndex());
		 			if (index < 100) {
		 				String time1 = DateUtils.parseTime(fields[index]);
		 				values2.put("time_start", time1);
		 			}
		 			index = columnMap.get(TiiraField.TIIRA_TIME2.getIndex());
		 			if (index < 100) {
		 				String time2 = DateUtils.parseTime(fields[index]);
		 				values2.put("time_stop", time2);
		 			}
		 			// Stays -1 when either coordinate column is absent, because no location lookup
		 			// ran.
		 			values2.put("location_id", newLocationId);

		 			index = columnMap.get(TiiraField.TIIRA_ACCURACY.getIndex());
		 			if (index < 100) {
		 				int accuracy = -1;
		 				String accuString = fields[index];
		 				accuString = accuString.trim();
		 				// A value containing "m" goes straight to XemaUtils.parseAccuracyLabel.
		 				// A plain number is used as is. Anything else that fails to parse also
		 				// goes to the helper.
		 				if (accuString.contains("m") == false) {
		 					try {
		 						accuracy = Integer.parseInt(accuString);
		 					} catch (NumberFormatException e) {}
		 				}
		 				// -1 means the value was not parsed, so a literal "-1" in the file also
		 				// goes to the helper.
		 				if (accuracy == -1) {
		 					accuracy = XemaUtils.parseAccuracyLabel(accuString);
		 				}
		 				values2.put("location_acc", accuracy);
		 			}
		 			values2.put("bird_coords", birdCoordinate);
		 			// Works like the location accuracy above, but uses parsePrecisionLabel for
		 			// text such as labels.
		 			index = columnMap.get(TiiraField.TIIRA_BIRD_ACCURACY.getIndex());
		 			if (index < 100) {
		 				int bird_acc = -1;
		 				String accuString = fields[index];
		 				accuString = accuString.trim();
		 				if (accuString.contains("m") == false) {
		 					try {
		 						bird_acc = Integer.parseInt(accuString);
		 					} catch (NumberFormatException e) {}
		 				}
		 				if (bird_acc == -1) {
		 					bird_acc = XemaUtils.parsePrecisionLabel(accuString);
		 				}
		 				values2.put("bird_acc", bird_acc);
		 			}

		 			values2.put("located", isLocated ? 1 : 0);
		 			index = columnMap.get(TiiraField.TIIRA_INFO.getIndex());
		 			if (index < 100) {
		 				values2.put("moreinfo", fields[index]);
		 			}
		 			values2.put("atlasindex_id", newAtlasIndexId);

		 			int saveIndex = columnMap.get(TiiraField.TIIRA_SAVETIME.getIndex());
		 			if (saveIndex < 100) {
		 				values2.put("savingtime", fields[saveIndex]);
		 			}
		 			// With a row id column, there are two cases. A row id not yet present in the
		 			// records gives the new record that same _id and marks it exported. An id
		 			// already present lets the provider choose a new id, and exported depends on
		 			// whether tiira_csv_id is non-empty.
		 			int recordIdIndex = columnMap.get(TiiraField.TIIRA_ROW_ID.getIndex());
		 			if (recordIdIndex < 100) {
		 				String[] idProjection = {"_id"};
		 				String[] args = {fields[recordIdIndex]};
		 				String idSelection = "_id = ?";
		 				Cursor idCursor = activity.getContentResolver().query(RecordContentProvider.recordsUri, idProjection, idSelection, args, null);
		 				if (idCursor.getCount() < 1) {
		 					Log.v("AsyncDataImporter", "Ei id:ta " + fields[recordIdIndex] + " viela kannassa");
		 					values2.put("_id", fields[recordIdIndex]); // Keep the record id from the file
		 					values2.put("exported_to_tiira", true);
		 				} else {
		 					Log.v("AsyncDataImporter", "ID " + fields[recordIdIndex]+ " on jo kannassa");
		 					/* Records without a Tiira upload id are marked as not exported */
		 					if (tiira_csv_id.length() < 1)
		 						values2.put("exported_to_tiira", false);
		 					else
		 						values2.put("exported_to_tiira", true);
		 				}
		 				idCursor.close();
		 			} else {				        		
		 				/* If tiira-id is empty, record is new and must be exported */
		 				if (tiira_csv_id.length() < 1) {
		 					values2.put("exported_to_tiira", false);
		 				} else {
		 					values2.put("exported_to_tiira", true);
		 				}
		 			}				
		 			// notiiraexp is set only from the "X" or "true" text of its own column,
		 			// separately from exported_to_tiira.
		 			values2.put("notiiraexp", isNoTiiraExport);
		 			values2.put("tiira_uploadid", tiira_csv_id);
		 			values2.put("hidden", isHidden ? 1 : 0);
		 			values2.put("cumulative", isKoonti ? 1 : 0);
		 			values2.put("belongsto", kuuluuHavaintoon);
		 			values2.put("indirect", isIndirect ? 1 : 0);
		 			index = columnMap.get(TiiraField.TIIRA_EXTRA_WEATHER.getIndex());
		 			if (index < 100)
		 				values2.put("weather", fields[index]);
		 			values2.put("exported", true);
		 			// The last segment of the returned URI is the new record's id. It is kept in
		 			// lastRecordId for this line's row and for later lines with the same id.
		 			Uri recordUri = activity.getContentResolver().insert(RecordContentProvider.recordsUri, values2);
		 			lastRecordId = Long.parseLong(recordUri.getLastPathSegment());
		 		}
		 		/* Handle observers */
		 		if (newDailyRecordRow == true) {
		 			int tallentaja = columnMap.get(TiiraField.TIIRA_SAVER.getIndex());
		 			int havainnoijat = columnMap.get(TiiraField.TIIRA_PERSONS.getIndex());
		 			String saverName = null;
		 			if (tallentaja < 100) { 
		 				saverName = fields[tallentaja];
		 				if (saverName.length() < 1)
		 					saverName = null;
		 			}
		 			String havainnoijatStr = null;
		 			if (havainnoijat < 100) { 
		 				havainnoijatStr = fields[havainnoijat];
		 				if (havainnoijatStr.length() < 1)
		 					havainnoijatStr = null;
		 			}
		 			long observerId = -1;
		 			// Each id becomes one link row pointing to the record just inserted.
		 			ArrayList<Long> idList = parseObserverIds(saverName, havainnoijatStr);
		 			for (long id: idList) {
		 				observerId = id;
		            	ContentValues values3 = new ContentValues();
		            	values3.put("record_id", lastRecordId);
		            	values3.put("observer_id", observerId);
		            	activity.getContentResolver().insert(RecordContentProvider.observer2RecordUri, values3);
		 			}			        	
		 		}
		        
		        /* Sex, dress, age, twitch and nest are read for every row.
		         * NOTE: must check if array index < 100, if not, field doesn't exists in row and causes exception */
				long sex = -1;
				long dress = -1;
				long age = -1;
				boolean bongaus = false;
				boolean nest = false;
				int numOfBirds = -1;
	    		int invalidCount = -1;
				int flock = -1;
				String tmpStr = "";
				
				// Sex, dress and age are only looked up, never created, so an unknown value stores
				// -1.
				index = columnMap.get(TiiraField.TIIRA_SEX.getIndex());
				if (index < 100) {
					String value = fields[index];
					sex = this.findSexId(value);
				}
				
				index = columnMap.get(TiiraField.TIIRA_DRESS.getIndex());
				if (index < 100) {
					String value = fields[index];
					dress = this.findDressId(value);
				}		

				index = columnMap.get(TiiraField.TIIRA_AGE.getIndex());
				if (index < 100) {
					String value = fields[index];
					age = this.findAgeId(value);
				}
				
				index = columnMap.get(TiiraField.TIIRA_BONGAUS.getIndex());
				if (index < 100) {
					String str = fields[index];
					if (str.equalsIgnoreCase("X")) {
						bongaus = true;
					} else {
						if (str.equalsIgnoreCase("true"))
							bongaus = true;
					}
				}				
				
				index = columnMap.get(TiiraField.TIIRA_NEST.getIndex());
				if (index < 100) {
					String str = fields[index];
					if (str.equalsIgnoreCase("X")) {
						nest = true;
					} else {
						if (str.equalsIgnoreCase("true"))
							nest = true;
					}
				}

				// The count column is required, so parsing always runs. An empty count also fails
				// to parse and gets the same treatment. flock below stays -1 on a bad value and
				// adds no warning.
				try {
					index = columnMap.get(TiiraField.TIIRA_BIRDCOUNT.getIndex());
					if (index < 100) {
						tmpStr = fields[index];			    				
						numOfBirds = Integer.parseInt(tmpStr);
					}
				} catch (NumberFormatException e) {
					/* Invalid count: save one bird and mark the row */
					numOfBirds = 1;
					invalidCount = 1;
				}
				
				try {
					index = columnMap.get(TiiraField.TIIRA_LOFT.getIndex());
					if (index < 100) {
						tmpStr = fields[index];			    				
						flock = Integer.parseInt(tmpStr);
					}
				} catch (NumberFormatException e) {
				}	
				
				/* A new record row is always created */	        			            		        			        
				ContentValues rowValues = new ContentValues();
				// A line that continues a record uses the lastRecordId left by an earlier line,
				// which is how several rows end up in one record.
				rowValues.put("record_id", lastRecordId);							
				rowValues.put("individuals", numOfBirds);

				index = columnMap.get(TiiraField.TIIRA_BIRDTIME1.getIndex());
				if (index < 100) {
					String birdTime1 = DateUtils.parseTime(fields[index]);
					rowValues.put("time_bird_start", birdTime1);
				}
				index = columnMap.get(TiiraField.TIIRA_BIRDTIME2.getIndex());
				if (index < 100) {
					String birdTime2 = DateUtils.parseTime(fields[index]);
					rowValues.put("time_bird_stop", birdTime2);
				}
				rowValues.put("flock", flock);
				rowValues.put("nesting", nest ? 1 : 0);
				rowValues.put("twitched", bongaus ? 1 : 0);
				rowValues.put("sex_id", sex);
				rowValues.put("age_id", age);
				rowValues.put("dress_id", dress);
				
				index = columnMap.get(TiiraField.TIIRA_BIRDINFO.getIndex());
				if (index < 100)
					rowValues.put("moreinfo_row", fields[index]);
				
				// index still holds the bird info column from above, so the warning is added to
				// that text when the column exists, or stands alone when it does not.
				if (invalidCount == 1) {
					rowValues.put("moreinfo_row", (index < 100 ? fields[index] + " " : "") + "Xema warning, import failure, invalid data");
				}

				/* Create daily record row */
				Uri recordRowUri = activity.getContentResolver().insert(RecordContentProvider.recordRowsUri, rowValues);
				long lastRecordRowId = -1;
				// The row id is needed for the status links, which point to the row rather than to
				// the record.
				lastRecordRowId = Long.parseLong(recordRowUri.getLastPathSegment());

				/* Link the statuses of the line to the new record row */
				int tila = columnMap.get(TiiraField.TIIRA_STATUS.getIndex());
				String statusList = "";
				if (tila < 100)
					statusList = fields[tila];
				// Statuses are linked per row, so each line of a record can carry its own
				// statuses.
				ArrayList<Long> statusIdList = findOrCreateStatuses(statusList);
				for (long id: statusIdList) {
					ContentValues statusLinkValues = new ContentValues();
					statusLinkValues.put("record_id", lastRecordRowId);
					statusLinkValues.put("status_id", id);
					activity.getContentResolver().insert(RecordContentProvider.status2RecordRowUri, statusLinkValues);
				}
				
				// The id is remembered only once the line is accepted.
				this.previousTiiraId = newTiiraId;
				return true;
		 	}		 	
    		// Reached only when the header has no id column, so every line of such a file is
    		// reported as failed.
    		return false;
    	}
	    /**
	     * Maps LocationField indexes to header positions, trying alternate names for the town and
	     * place columns and for the Swedish ones. Each location column maps to a position or to
	     * 100. None is required, so a location file is never rejected at the header.
	     */
	    private HashMap<Integer, Integer> mapLocationColumns(String line, String delim) {    	
	    	HashMap<Integer, Integer> returnValue = new HashMap<Integer, Integer>();
	        String[] fieldsOnFile = line.toLowerCase().split(delim, -1);
	        List<String> listOfFields = Arrays.asList(fieldsOnFile);
	        if (this.utf8Bom) {
	        	String firstField = listOfFields.get(0);
	        	try {
	        		String strippedField = new String(firstField.getBytes("ISO-8859-1"));
	        		/* The BOM becomes '?' after the ISO-8859-1 round trip, drop it */
	        		if (strippedField.charAt(0) == '?') {
	        			strippedField = strippedField.substring(1);
	        		}
	        		listOfFields.set(0, strippedField);
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
	        }
	        // Visits each index from LOCATION_TOWN to LOCATION_TIIRA_ID, and the matching if fills
	        // that entry. A field read later must have an index in this range, since a missing key
	        // would unbox null and throw.
	        for (int i = LocationField.LOCATION_TOWN.getIndex(); i <= LocationField.LOCATION_TIIRA_ID.getIndex(); i++) {
	        	if (i == LocationField.LOCATION_TOWN.getIndex()) {
	        		int index = listOfFields.indexOf("town_fi");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("kunta");
	        		}
	        		/* Town_fi not required... */
	        		if (index < 0) {
		        		returnValue.put(LocationField.LOCATION_TOWN.getIndex(), 100);
	        		} else
	        			returnValue.put(LocationField.LOCATION_TOWN.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_PLACE.getIndex()) {
	        		int index = listOfFields.indexOf("place_fi");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("paikka");
	        		}
	        		/* Place_fi not required... */
	        		if (index < 0) {
		        		returnValue.put(LocationField.LOCATION_PLACE.getIndex(), 100);
	        		} else
	        			returnValue.put(LocationField.LOCATION_PLACE.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_WGS.getIndex()) {
	        		int index = listOfFields.indexOf("wgs");

	        		/* WGS not required... */
	        		if (index < 0) {
		        		returnValue.put(LocationField.LOCATION_WGS.getIndex(), 100);
	        		} else
	        			returnValue.put(LocationField.LOCATION_WGS.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_YKJ.getIndex()) {
	        		int index = listOfFields.indexOf("ykj");
	        		/* YKJ not required... */
	        		if (index < 0) {
		        		returnValue.put(LocationField.LOCATION_YKJ.getIndex(), 100);
	        		} else
	        			returnValue.put(LocationField.LOCATION_YKJ.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_SWETOWN.getIndex()) {
	        		int index = listOfFields.indexOf("town_sv");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ort_sv");
	        		}
	        		/* Swe town not required... */
	        		if (index < 0) { 
		        		returnValue.put(LocationField.LOCATION_SWETOWN.getIndex(), 100);
	        		} else
	        			returnValue.put(LocationField.LOCATION_SWETOWN.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_SWEPLACE.getIndex()) {
	        		int index = listOfFields.indexOf("place_sv");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("plats_sv");
	        		}
	        		/* Swe place not required... */
	        		if (index < 0) {
		        		returnValue.put(LocationField.LOCATION_SWEPLACE.getIndex(), 100);
	        		} else
	        			returnValue.put(LocationField.LOCATION_SWEPLACE.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_ENGTOWN.getIndex()) {
	        		int index = listOfFields.indexOf("town_en");
	        		/* Eng town not required... */
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_ENGTOWN.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_ENGPLACE.getIndex()) {
	        		int index = listOfFields.indexOf("place_en");
	        		/* Eng place not required... */
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_ENGPLACE.getIndex(), index);
	        	}
	        	if (i == LocationField.LOCATION_COUNTRY.getIndex()) {
	        		int index = listOfFields.indexOf("country_fi");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_COUNTRY.getIndex(), index);
	        	}

	        	if (i == LocationField.LOCATION_SWECOUNTRY.getIndex()) {
	        		int index = listOfFields.indexOf("country_sv");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_SWECOUNTRY.getIndex(), index);
	        	}

	        	if (i == LocationField.LOCATION_ENGCOUNTRY.getIndex()) {
	        		int index = listOfFields.indexOf("country_en");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_ENGCOUNTRY.getIndex(), index);
	        	}

	        	if (i == LocationField.LOCATION_ORGABBREV.getIndex()) {
	        		int index = listOfFields.indexOf("org_abbrev");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_ORGABBREV.getIndex(), index);
	        	}

	        	if (i == LocationField.LOCATION_ORGANIZATION.getIndex()) {
	        		int index = listOfFields.indexOf("organization");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_ORGANIZATION.getIndex(), index);
	        	}

	        	if (i == LocationField.LOCATION_TIIRA_ID.getIndex()) {
	        		int index = listOfFields.indexOf("tiira_id");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(LocationField.LOCATION_TIIRA_ID.getIndex(), index);
	        	}				            	

	        }
			return returnValue;
    	}
	    
	    /**
	     * Maps BirdColumn indexes to header positions. The abbreviation, tried as abbrev_lat and
	     * then abbrev, is the only required column. Several other names try alternate headers in
	     * order.
	     */
	    private HashMap<Integer, Integer> mapSpeciesColumns(String line, String delim) {    	
	    	HashMap<Integer, Integer> returnValue = new HashMap<Integer, Integer>();
	        String[] fieldsOnFile = line.toLowerCase().split(delim, -1);
	        List<String> listOfFields = Arrays.asList(fieldsOnFile);
	        if (this.utf8Bom) {
	        	String firstField = listOfFields.get(0);
	        	try {
	        		String strippedField = new String(firstField.getBytes("ISO-8859-1"));
	        		/* The BOM becomes '?' after the ISO-8859-1 round trip, drop it */
	        		if (strippedField.charAt(0) == '?') {
	        			strippedField = strippedField.substring(1);
	        		}
	        		listOfFields.set(0, strippedField);
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
	        }
	        /* Map column at index to column at positions defined in BirdColumn class. 
	         * This allows importing columns in different order. */
	        for (int i = BirdColumn.BIRD_ID.getIndex(); i <= BirdColumn.BIRD_TIIRAID.getIndex(); i++) {
	        	if (i == BirdColumn.BIRD_ID.getIndex()) {
	        		int index = listOfFields.indexOf("id");
	        		/* id not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_ID.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_ID.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_FIN_GROUP.getIndex()) {
	        		int index = listOfFields.indexOf("group_fi");
	        		if (index < 0) {
	        			// Alternate spellings of the same header are tried in turn, and the first
	        			// one found wins.
	        			index = listOfFields.indexOf("ryhm\u008a");
	        		} 
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ryhm\u00e3\u00a4");
	        		} 
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ryhm\u00e4");
	        		} 
	        		/* Fin group not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_FIN_GROUP.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_FIN_GROUP.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_ENG_GROUP.getIndex()) {
	        		int index = listOfFields.indexOf("group_en");
	        		/* Eng group not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_ENG_GROUP.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_ENG_GROUP.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_LATIN_GROUP.getIndex()) {
	        		int index = listOfFields.indexOf("group_lat");
	        		/* Latin group not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_LATIN_GROUP.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_LATIN_GROUP.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_FIN_NAME.getIndex()) {
	        		int index = listOfFields.indexOf("name_fi");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("laji");
	        		} 
	        		/* Fin name not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_FIN_NAME.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_FIN_NAME.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_SWE_NAME.getIndex()) {
	        		int index = listOfFields.indexOf("name_sv");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("art");
	        		} 
	        		/* Swe name not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_SWE_NAME.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_SWE_NAME.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_LATIN_NAME.getIndex()) {
	        		int index = listOfFields.indexOf("name_lat");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("latin");
	        		} 
	        		/* Latin name not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_LATIN_NAME.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_LATIN_NAME.getIndex(), index);
	        	}
	        	// This is the only entry that can be -100, so a species file is rejected at the
	        	// header only when both abbreviation names are missing.
	        	if (i == BirdColumn.BIRD_ABBREV.getIndex()) {
	        		int index = listOfFields.indexOf("abbrev_lat");
	        		if (index < 0) { /* Try the plain abbrev column */
	        			index = listOfFields.indexOf("abbrev");
	        		}
	        		if (index < 0) { /* Abbrev is required */
		        		returnValue.put(BirdColumn.BIRD_ABBREV.getIndex(), -100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_ABBREV.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_CATEGORY.getIndex()) {
	        		int index = listOfFields.indexOf("category");
	        		/* Category not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_CATEGORY.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_CATEGORY.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_ENG_NAME.getIndex()) {
	        		int index = listOfFields.indexOf("name_en");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("species");
	        		} 
	        		/* Eng name not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_ENG_NAME.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_ENG_NAME.getIndex(), index);
	        	}
	        	if (i == BirdColumn.BIRD_SWE_GROUP.getIndex()) {
	        		int index = listOfFields.indexOf("group_sv");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("grupp_sv");
	        		} 
	        		/* Swe group not required... */
	        		if (index < 0) {
		        		returnValue.put(BirdColumn.BIRD_SWE_GROUP.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_SWE_GROUP.getIndex(), index);
	        	}

	        	if (i == BirdColumn.BIRD_TIIRAID.getIndex()) {
	        		int index = listOfFields.indexOf("tiira_id");
	        		if (index < 0) { /* Try again to find tiira id field */
	        			index = listOfFields.indexOf("tiira_id");
	        		}
	        		if (index < 0) { /* File without tiira id field */
		        		returnValue.put(BirdColumn.BIRD_TIIRAID.getIndex(), 100);
	        		} else
	        			returnValue.put(BirdColumn.BIRD_TIIRAID.getIndex(), index);
	        	}
	        }
			return returnValue;
	    }

		/**
		 * Reads the default country from the private "appSettings" preferences, falling back to a
		 * name chosen by the UI language. It is called at the start of each LOCATIONS or RECORDS
		 * run, so a setting changed between runs takes effect.
		 */
		private void loadDefaultCountry() {
			SharedPreferences settings;
        	settings = activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
        	this.defaultCountry = 	settings.getString("defaultCountry", 
            		(XemaUtils.getUiLanguage().equalsIgnoreCase("fi") ? "Suomi" : "Finland"));			

		}
	    
	    /**
	     * Maps TiiraField indexes to header positions for record files. Required, with -100: laji,
	     * pvm1, kunta, paikka, havainnoijat and the count. The id column is optional, but without
	     * it importRecordLine rejects every line. One header column can serve two fields, since
	     * "havainto id" can be both the id and the row id.
	     */
	    private HashMap<Integer, Integer> mapRecordColumns(String line, String delim) {
	    	HashMap<Integer, Integer> returnValue = new HashMap<Integer, Integer>();	    		    	
	        String[] fieldsOnFile = line.toLowerCase().split(delim, -1);
	        List<String> listOfFields = Arrays.asList(fieldsOnFile);
	        if (this.utf8Bom) {
	        	String firstField = listOfFields.get(0);
	        	try {
	        		String strippedField = new String(firstField.getBytes("ISO-8859-1"));
	        		/* The BOM becomes '?' after the ISO-8859-1 round trip, drop it */
	        		if (strippedField.charAt(0) == '?') {
	        			strippedField = strippedField.substring(1);
	        		}
	        		listOfFields.set(0, strippedField);
	        	} catch (UnsupportedEncodingException e) {
	        		e.printStackTrace();
	        	}
	        }
	        /* Columns that are not found get 100 (optional) or -100 (required) */
	        for (int i = TiiraField.TIIRA_ID.getIndex(); i <= TiiraField.TIIRA_NO_EXP.getIndex(); i++) {
	        	if (i == TiiraField.TIIRA_ID.getIndex()) {
	        		// The id is looked up under three names in order, and the first one found
	        		// decides.
	        		int index = listOfFields.indexOf("rivi-id");
	        		if (index < 0) { /* Try again to find tiiradb id */
	        			index = listOfFields.indexOf("havainto id");
	        		} if (index < 0) { /* Try again to find tiiradb id */
	        			index = listOfFields.indexOf("id");
	        		}
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_ID.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_ID.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_SPECIES_ABBR.getIndex()) {
	        		int index = listOfFields.indexOf("laji");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_SPECIES_ABBR.getIndex(), -100);
	        		} else
		        	returnValue.put(TiiraField.TIIRA_SPECIES_ABBR.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_DATE1.getIndex()) {
	        		int index = listOfFields.indexOf("pvm1");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_DATE1.getIndex(), -100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_DATE1.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_DATE2.getIndex()) {
	        		int index = listOfFields.indexOf("pvm2");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_DATE2.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_DATE2.getIndex(), index);
	        	}				            	

	        	if (i == TiiraField.TIIRA_TIME1.getIndex()) {
	        		int index = listOfFields.indexOf("kello_hav_1");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_TIME1.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_TIME1.getIndex(), index);
	        	}              

	        	if (i == TiiraField.TIIRA_TIME2.getIndex()) {
	        		int index = listOfFields.indexOf("kello_hav_2");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_TIME2.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_TIME2.getIndex(), index);
	        	}
	        	
	        	if (i == TiiraField.TIIRA_TOWN.getIndex()) {
	        		int index = listOfFields.indexOf("kunta");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_TOWN.getIndex(), -100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_TOWN.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_LOCATION.getIndex()) {
	        		int index = listOfFields.indexOf("paikka");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_LOCATION.getIndex(), -100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_LOCATION.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_YCOORD.getIndex()) {
	        		int index = listOfFields.indexOf("y-koord");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_YCOORD.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_YCOORD.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_XCOORD.getIndex()) {
	        		int index = listOfFields.indexOf("x-koord");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_XCOORD.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_XCOORD.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_ACCURACY.getIndex()) {
	        		int index = listOfFields.indexOf("tarkkuus");
	        		if (index < 0) {
	        			// Needed if tarkkuus field uses paikan_tark name
	        			index = listOfFields.indexOf("paikan_tark");
	        		}
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_ACCURACY.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_ACCURACY.getIndex(), index);
	        	}	
	        	if (i == TiiraField.TIIRA_BIRD_XCOORD.getIndex()) {
	        		int index = listOfFields.indexOf("x-koord-linnun");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_BIRD_XCOORD.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_BIRD_XCOORD.getIndex(), index);
	        	}	

	        	if (i == TiiraField.TIIRA_BIRD_YCOORD.getIndex()) {
	        		int index = listOfFields.indexOf("y-koord-linnun");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_BIRD_YCOORD.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_BIRD_YCOORD.getIndex(), index);
	        	}	        	
	        	
	        	if (i == TiiraField.TIIRA_BIRD_ACCURACY.getIndex()) {
	        		int index = listOfFields.indexOf("tarkkuus_linnun");
	        		if (index < 0) {
		        		index = listOfFields.indexOf("linnun_tark");
	        		}
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_BIRD_ACCURACY.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_BIRD_ACCURACY.getIndex(), index);
	        	}	
	        	if (i == TiiraField.TIIRA_PAIKANNETTU.getIndex()) {
	        		int index = listOfFields.indexOf("paikannettu");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_PAIKANNETTU.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_PAIKANNETTU.getIndex(), index);
	        	}					 
	        	if (i == TiiraField.TIIRA_INFO.getIndex()) {
	        		int index = listOfFields.indexOf("lis\u00e4tietoja");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("lis\u008atietoja");
	        		}
	        		if (index < 0) {
	        			index = listOfFields.indexOf("lis\u00e3\u00a4tietoja");
	        		}	        			        		
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_INFO.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_INFO.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_ATLAS.getIndex()) {
	        		int index = listOfFields.indexOf("atlaskoodi");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_ATLAS.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_SAVER.getIndex()) {
	        		int index = listOfFields.indexOf("tallentaja");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SAVER.getIndex(), index);
	        	}				            	

	        	if (i == TiiraField.TIIRA_SAVETIME.getIndex()) {
	        		int index = listOfFields.indexOf("tallennusaika");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SAVETIME.getIndex(), index);
	        	}	        	

	        	if (i == TiiraField.TIIRA_PERSONS.getIndex()) {
	        		int index = listOfFields.indexOf("havainnoijat");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_PERSONS.getIndex(), -100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_PERSONS.getIndex(), index);
	        	}	        	

	        	if (i == TiiraField.TIIRA_HIDDEN.getIndex()) {
	        		int index = listOfFields.indexOf("salattu");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_HIDDEN.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_KOONTIHAVAINTO.getIndex()) {
	        		int index = listOfFields.indexOf("koontihavainto");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_KOONTIHAVAINTO.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_KOONTIHAVAINTO.getIndex(), index);
	        	}	
	        	if (i == TiiraField.TIIRA_KUULUUHAVAINTOON.getIndex()) {
	        		int index = listOfFields.indexOf("kuuluu havaintoon");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_KUULUUHAVAINTOON.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_KUULUUHAVAINTOON.getIndex(), index);
	        	}	

	        	if (i == TiiraField.TIIRA_BIRDCOUNT.getIndex()) {
	        		int index = listOfFields.indexOf("m\u00e4\u00e4r\u00e4");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("m\u008a\u008ar\u008a");
	        		}	
	        		if (index < 0) { 
	        			index = listOfFields.indexOf("m\u00e3\u00a4\u00e3\u00a4r\u00e3\u00a4");
	        		} 
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_BIRDCOUNT.getIndex(), -100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_BIRDCOUNT.getIndex(), index);
	        	}	
	        	if (i == TiiraField.TIIRA_BIRDTIME1.getIndex()) {
	        		int index = listOfFields.indexOf("kello_lintu_1");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_BIRDTIME1.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_BIRDTIME1.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_BIRDTIME2.getIndex()) {
	        		int index = listOfFields.indexOf("kello_lintu_2");
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_BIRDTIME2.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_BIRDTIME2.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_SEX.getIndex()) {
	        		int index = listOfFields.indexOf("sukupuoli");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SEX.getIndex(), index);
	        	}	
	        	if (i == TiiraField.TIIRA_DRESS.getIndex()) {
	        		int index = listOfFields.indexOf("puku");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_DRESS.getIndex(), index);
	        	}	        	
	        	if (i == TiiraField.TIIRA_AGE.getIndex()) {
	        		int index = listOfFields.indexOf("ik\u00e4");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ik\u008a");
	        		}	
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ik\u00e3\u00a4");
	        		} 
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_AGE.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_AGE.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_STATUS.getIndex()) {
	        		int index = listOfFields.indexOf("tila");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_STATUS.getIndex(), index);
	        	}

	        	if (i == TiiraField.TIIRA_BIRDINFO.getIndex()) {
	        		int index = listOfFields.indexOf("lis\u00e4tietoja_2");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("lis\u008atietoja_2");
	        		}			
	        		if (index < 0) {
	        			index = listOfFields.indexOf("lis\u00e3\u00a4tietoja_2");
	        		}			        		
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_BIRDINFO.getIndex(), index);
	        	}	
	        	if (i == TiiraField.TIIRA_LOFT.getIndex()) {
	        		int index = listOfFields.indexOf("parvi");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_LOFT.getIndex(), index);
	        	}

	        	if (i == TiiraField.TIIRA_BONGAUS.getIndex()) {
	        		int index = listOfFields.indexOf("bongattu");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_BONGAUS.getIndex(), index);
	        	}				            	

	        	if (i == TiiraField.TIIRA_NEST.getIndex()) {
	        		int index = listOfFields.indexOf("pesint\u00e4");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("pesint\u008a");
	        		}
	        		if (index < 0) {
	        			index = listOfFields.indexOf("pesint\u00e3\u00a4");
	        		}		        			        		
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_NEST.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_NEST.getIndex(), index);
	        	}	

	        	if (i == TiiraField.TIIRA_INDIRECT.getIndex()) {
	        		int index = listOfFields.indexOf("ep\u00e4suora havainto");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ep\u008asuora havainto");
	        		}		
	        		if (index < 0) {
	        			index = listOfFields.indexOf("ep\u00e3\u00a4suora havainto");
	        		}		 
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_INDIRECT.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_EXTRA_WEATHER.getIndex()) {
	        		int index = listOfFields.indexOf("s\u00e4\u00e4");
	        		if (index < 0) {
	        			index = listOfFields.indexOf("s\u008a\u008a");
	        		}	
	        		if (index < 0) {
	        			index = listOfFields.indexOf("s\u00e3\u00a4\u00e3\u00a4");
	        		} 
	        		if (index < 0) {
	        			index = listOfFields.indexOf("weather");
	        		} 
	        		if (index < 0) {
		        		returnValue.put(TiiraField.TIIRA_EXTRA_WEATHER.getIndex(), 100);
	        		} else
		        		returnValue.put(TiiraField.TIIRA_EXTRA_WEATHER.getIndex(), index);
	        	}
	        	if (i == TiiraField.TIIRA_EXTRA_COUNTRY.getIndex()) {
	        		int index = listOfFields.indexOf("maa");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_EXTRA_COUNTRY.getIndex(), index);
	        	}				            	
	        	// Shares the "havainto id" header with the id column's second choice, so the same
	        	// value can group lines and set _id.
	        	if (i == TiiraField.TIIRA_ROW_ID.getIndex()) {
	        		int index = listOfFields.indexOf("havainto id");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_ROW_ID.getIndex(), index);
	        	}	        
	        	if (i == TiiraField.TIIRA_SPECIES_EN.getIndex()) {
	        		int index = listOfFields.indexOf("species_en");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SPECIES_EN.getIndex(), index);
	        	}	 
	        	if (i == TiiraField.TIIRA_SPECIES_SV.getIndex()) {
	        		int index = listOfFields.indexOf("species_sv");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SPECIES_SV.getIndex(), index);
	        	}

	        	if (i == TiiraField.TIIRA_SPECIES_SC.getIndex()) {
	        		int index = listOfFields.indexOf("species_sc");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SPECIES_SC.getIndex(), index);
	        	}

	        	if (i == TiiraField.TIIRA_SPECIES_FI.getIndex()) {
	        		int index = listOfFields.indexOf("species_fi");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_SPECIES_FI.getIndex(), index);
	        	}

	        	if (i == TiiraField.TIIRA_CSV_ID.getIndex()) {
	        		int index = listOfFields.indexOf("tiira_csv");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_CSV_ID.getIndex(), index);
	        	}

	        	if (i == TiiraField.TIIRA_NO_EXP.getIndex()) {
	        		int index = listOfFields.indexOf("nottotiira");
	        		if (index < 0) {
	        			index = 100;
	        		} 
	        		returnValue.put(TiiraField.TIIRA_NO_EXP.getIndex(), index);
	        	}				            	
	        }
			return returnValue;
	    }	    
	    	 
		/**
		 * Runs the import for the first list type only and wraps the ImportResult in a
		 * RecordHolder. When storage is unavailable it returns MEMORY_ERROR without touching any
		 * file.
		 */
		protected RecordHolder importData(ListType... params) {
	    	ImportResult result = ImportResult.NO_ERROR;

	    	if (!isExternalStorageAvailable()) {
	    		result = ImportResult.MEMORY_ERROR;
	    	} else
			switch (params[0]) {
			// Observers
			case OBSERVERS:
				result = importObserverFiles();
				break;
			// Statuses
			case STATUSES:
				result = importStatusFiles();
				break;
			case SPECIES:
				result = importSpeciesFiles();
				break;	
			case LOCATIONS:
				// Locations and records convert coordinates and fill in countries, so the default
				// country is loaded and the converter created before their files are read.
				this.loadDefaultCountry();
				if (this.converter == null)
					this.converter = new CoordinateConverter2();
				result = importLocationFiles();
				break;
			case RECORDS:
				this.loadDefaultCountry();
				if (this.converter == null)
					this.converter = new CoordinateConverter2();
				result = importRecordFiles();
				break;
			}
	    	// The holder carries the result to onPostExecute, which runs on the UI thread.
	    	RecordHolder holder = new RecordHolder();
	    	holder.setRecord(result);
	    	return holder;
	    }
	    
	    /**
	     * Called on the UI thread by onPostExecute. The cast throws if the activity does not
	     * implement RecordListener.
	     */
	    protected void deliverResult(RecordHolder result) {
	    	((RecordListener)activity).onRecordChanged(result);
	    }
	    
	    /**
	     * params[0] is the number of lines done and params[1] the total without the header.
	     */
	    protected void reportProgress(Integer... params) {
	    	((RecordListener)this.activity).onPositionChanged(params[0], params[1]);
	    }
		
		@Override
		protected Object doInBackground(Object[] params) {
			// The cast works because the public methods always pass a ListType array.
			return this.importData((ListType[])params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// The Object returned by doInBackground is always the RecordHolder built in
			// importData.
			this.deliverResult((RecordHolder)result);
		}
		
		@Override
		protected void onProgressUpdate(Object progress[]) {
			// publishProgress is always called with an Integer array in importFile, so this cast
			// holds.
			this.reportProgress((Integer[])progress);
		}
	}	
}
