package fi.iki.z7.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.AtlasIndexContentProvider;
import fi.iki.z7.xemalite.providers.DirectionContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Checks the bundled asset versions and imports the CSV lists from assets into the content
 * providers.
 */
public class DataUpdater {
	
	/*
	 * Checks whether external storage (sdcard) is available.
	 * 
	 */
		
	private boolean isExternalStorageAvailable() {
	    String state = Environment.getExternalStorageState();
	    return Environment.MEDIA_MOUNTED.equals(state) ||
	            Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	  
	private Activity activity;
	
	/*
	 * Stores the activity used for assets and result reporting.
	 */
	
	public DataUpdater(Activity localActivity) {
		this.activity = localActivity;
	}
	

    /** Counts the lines in the given asset files. */
    public int countLines(ArrayList<String> files, String encoding) throws IOException {
        final Charset cs = Charset.forName(encoding);
        int count = 0;
        char[] buf = new char[4096];
        int n = 0;
        
        for(String file : files) {
            Reader r = new BufferedReader(new InputStreamReader(activity.getAssets().open(file), cs), 4096);
            int last = -1;
       	
	        n = r.read(buf);
	        while(n != -1) {
	            for(int i = 0; i < n; i++) {
	                char c = buf[i];
	                // A CRLF pair counts as one line break: '\r' counts at once and the '\n' right
	                // after it is skipped, while a lone '\r' or a lone '\n' each count as one. For
	                // example "a\r\nb\nc\rd" gives three breaks.
	                if((c == '\n') ? (last != '\r') : (c == '\r')) {
	                    count++;
	                }
	                last = c;
	            }
	            n = r.read(buf);
	        }
	        // A last line with no line break after it still counts, so "a\nb" gives 2 and "a\n"
	        // gives 1. An empty file adds nothing.
	        if(last != -1 && last != '\n' && last != '\r') {
	            count++;
	        }
	        r.close();          
        }
        return count;
    }	
	

	/**
	 * Decides whether the given table needs importing. Locations always go to the import task,
	 * which checks a version per association. The other tables compare the version asset with the
	 * version stored in the preferences. Results reach the activity through RecordListener, so the
	 * activity has to implement it.
	 */
	public void checkUpdate(ListType table) {
		
		if (!isExternalStorageAvailable()) {
			RecordListener listener = (RecordListener)this.activity;
			RecordHolder record = new RecordHolder();
			record.setRecord(ImportResult.MEMORY_ERROR);
			listener.onRecordChanged(record);
			return;
		}
		
		String usedFile = "";
		String versionKey = "";
		
		switch (table) {
		
			case LOCATIONS:
				usedFile = "defaultlocations.version";
				break;
				
			case STATUSES:
				usedFile = "defaultstatuses.version";
				versionKey = "statusesVersion";
				
				break;
			case SPECIES:
				usedFile = "specieslist.version";
				versionKey = "speciesVersion";
				break;
			
			case AGES:
				usedFile = "ages.version";
				versionKey = "agesVersion";
				break;
				
			case ATLASINDEXES:
				usedFile = "atlasindexes.version";
				versionKey = "atlasindexesVersion";
				break;

			case DRESSES:
				usedFile = "dresses.version";
				versionKey = "dressesVersion";
				break;

			case SEXES:
				usedFile = "sexes.version";
				versionKey = "sexesVersion";
				break;

			case DIRECTIONS:
				usedFile = "directions.version";
				versionKey = "directionsVersion";
				break;
				
			default:
				RecordListener listener = (RecordListener)this.activity;
				RecordHolder record = new RecordHolder();
				record.setRecord(ImportResult.UNDEFINED_ERROR);
				listener.onRecordChanged(record);
				return;
		}
		
		try {
			int version = 0;				
			// "appSettings" with mode 0 (MODE_PRIVATE) is the same store that ImportTask reads and
			// writes the version keys in.
			final SharedPreferences prefs = this.activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);				
			
			if (table == ListType.LOCATIONS) {
				// Locations are always handed to the import task, which imports only the files
				// whose version is newer than the one imported previously.
				new ImportTask(this.activity).execute(table);					
			
			} else {
			
				// Versions for other tables are compared here.
				// Get version information from the shared preferences.
				int oldVersion = prefs.getInt(versionKey, 0);
				
				// Get version information from assets.
				BufferedReader reader = new BufferedReader(new InputStreamReader(this.activity.getAssets().open(usedFile)), 8 * 1024);
				// Only the first line of the version asset is read, as an integer. An empty asset
				// keeps the stored version, so nothing is imported.
				String line = reader.readLine();
				if (line != null) {
					version = Integer.parseInt(line);
				} else {
					version = oldVersion;
				}			
	
				reader.close();
				
				// If version on assets is greater than in preferences, update database.
				if (version > oldVersion) {
					
					// The task writes the new version to the preferences only once the import has
					// succeeded, so a failed or cut import is tried again at the next check.
					new ImportTask(this.activity, versionKey, version).execute(table);
				} else {
					RecordListener listener = (RecordListener)this.activity;
					RecordHolder record = new RecordHolder();
					record.setRecord(ImportResult.UPDATE_DONE);
					listener.onRecordChanged(record);		
				
				}
			}
		} catch(IOException e) {
			// Error reading from asset folder.
			RecordListener listener = (RecordListener)this.activity;
			RecordHolder record = new RecordHolder();
			record.setRecord(ImportResult.MEMORY_ERROR);
			listener.onRecordChanged(record);				
		}
	}
		
	


	
	/**
	 * Imports one table per execute() call. Only params[0] is used. Progress and the final result
	 * go to the activity as a RecordListener.
	 */
	public class ImportTask extends AsyncTask<ListType, Integer, Long> {
	
		private Activity activity;
		
		/**
		 * The result importInBackground gives for a storage or read error or a file of the wrong
		 * form.
		 */
		private final Long MEMORY_ERROR = Long.valueOf(-1);
		
		/**
		 * The preference key and the asset version stored after a successful import. Locations have
		 * no key, as they store a version per file.
		 */
		private String versionKey;
		private int version;
		
		public ImportTask(Activity localActivity) {
		   this.activity = localActivity;
		  
		}		
		
		public ImportTask(Activity localActivity, String versionKey, int version) {
		   this(localActivity);
		   this.versionKey = versionKey;
		   this.version = version;
		}
			   		
		
		/**
		* Imports the given table from the CSV files in the assets folder.
		* 
		* @param table Table to import.
		* @return 0 on success, -1 if a file has a wrong format or cannot be read.
		* @throws IOException File read errors.
		*/
		
		private int importTable(ListType table) throws IOException {
		
			// minCount and maxCount are the allowed separator counts on the first line of each
			// file. firstCellValue is the header name expected in its first cell.
			int lineCount = 0;
			int minCount = 3;
			int maxCount = 4;	
			String firstCellValue = "";			
			ArrayList<String> files = new ArrayList<String>();
			
			switch (table) {
			
				case SPECIES:
					files.add("specieslist.csv");
					minCount = 10;
					maxCount = 11;	
					firstCellValue = "id";
					break;					
					
				case LOCATIONS:
					// Associations are read from every file in the locations folder, including
					// files whose association is not selected, before any location rows are
					// imported.
					importAssociations();
					
					List<String> selectedAssociations;
					final SharedPreferences prefs = this.activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
					
					HashMap<String, Integer> locationVersionsToImport = new HashMap<String, Integer>();
					
					if (table == ListType.LOCATIONS) {
						// Rename an old association abbreviation in the stored default associations.
						String data = prefs.getString("defaultAssociation", "");
						// The rename has to happen before the split below, so the renamed
						// abbreviation is the one matched against the file names. The renamed
						// value is also written back to the preferences.
						data = data.replace("PKLY", "PKLTY"); 
						
						SharedPreferences.Editor editor = prefs.edit();						
						editor.putString("defaultAssociation", data);
						editor.commit();

						// Get locations version info from asset file names and compare to the versions in shared preferences.
						AssetManager assets = activity.getAssets();

							selectedAssociations = new ArrayList<String>();
							if (!data.equalsIgnoreCase("")) {
								// An empty preference gives no selected associations, so no
								// location files are imported. Arrays.asList returns a fixed-size
								// list, which is only read here.
								selectedAssociations = Arrays.asList(data.split("#"));
							}
							
							String[] locationFiles = assets.list("locations");
							
							for (String fileName : locationFiles) {
								
								// File names are locations_<abbreviation>_<version>.csv
								int fileNameStartPos = fileName.indexOf("_") + 1;
								// lastIndexOf keeps any underscores inside the abbreviation. For
								// example "locations_ABC_3.csv" gives abbrev "ABC" and version
								// "3".
								int fileNameEndPos = fileName.lastIndexOf("_");
								int extPos = fileName.lastIndexOf(".csv");								
								String abbrev = fileName.substring(fileNameStartPos, fileNameEndPos);
								String version = fileName.substring(fileNameEndPos + 1, extPos);
								
								// A location file is imported only when its association is among
								// the stored default associations and its version is higher than
								// the one recorded under "locationsVersion_<abbrev>". An
								// association never imported counts as version 0.
								if (selectedAssociations.contains(abbrev)) {
								
									int versionNumber = Integer.parseInt(version);
									int importedAlready = prefs.getInt("locationsVersion_" + abbrev, 0);
								
									if (importedAlready < versionNumber) {
										locationVersionsToImport.put(abbrev, versionNumber);
									}
								}
							}
					}
					
					// This moves each chosen file name into the list and empties the map as it
					// goes. HashMap order is not fixed, so neither is the order in which the files
					// are imported.
					for (Iterator<Map.Entry<String, Integer>> it = locationVersionsToImport.entrySet().iterator(); it.hasNext();) {
						Map.Entry<String, Integer> entry = it.next();
						files.add("locations/locations" + "_" + entry.getKey() + "_" + entry.getValue() + ".csv");
						it.remove();
					}
					
					// Location files have between 7 and 13 separators per row.
					minCount = 7;
					maxCount = 13;	
					firstCellValue = "kunta";
					break;					
					
				case STATUSES:
					files.add("defaultstatuses.csv");
					firstCellValue = "tila";
					break;
					
				case AGES:
					files.add("ages.csv");
					firstCellValue = "age";
					break;
					
				case ATLASINDEXES:
					files.add("atlasindexes.csv");
					firstCellValue = "atlasindex";
					break;

				case DRESSES:
					files.add("dresses.csv");
					firstCellValue = "dress";
					break;

				case SEXES:
					files.add("sexes.csv");
					firstCellValue = "sex";
					break;
					
				case DIRECTIONS:
					files.add("directions.csv");
					firstCellValue = "direction";
					break;

				default:
					RecordListener listener = (RecordListener)this.activity;
					RecordHolder record = new RecordHolder();
					record.setRecord(ImportResult.UNDEFINED_ERROR);
					listener.onRecordChanged(record);
					minCount = 100; // to make it return -1
					maxCount = 0;
					break;
					
			}
						
			String separator = "";

			try {	
				// The total is taken over every file before any import starts, so progress runs
				// across all files of the table, not per file.
				lineCount = countLines(files, "ISO-8859-1");
				int progressCount = 0;
				Log.v("linecount: ", "" + lineCount);
				
				for (String f : files) {
					// Two readers are opened on the same asset. This one reads only the first
					// line, to find the separator and the header. rowReader starts again from
					// the top and reads the data rows.
					BufferedReader reader = new BufferedReader(new InputStreamReader(this.activity.getAssets().open(f), "ISO-8859-1"), 8 * 1024);
					BufferedReader rowReader = new BufferedReader(new InputStreamReader(this.activity.getAssets().open(f), "ISO-8859-1"), 8 * 1024);
					String line = reader.readLine();
		
					if (line != null) {
						// Check separator. #separated file?
						separator = "#";
						int count = 0;
						// Counts separators by how much the line shrinks when they are removed.
						// For example "a#b#c" is 5 characters and "abc" is 3, so there are 2
						// separators.
						count = line.length() - line.replace("#", "").length();
						
						// '#' is tried first. ';' is used only when the '#' count falls outside
						// minCount..maxCount. The bounds are separator counts, not cell counts, so
						// the defaults of 3..4 mean 4 or 5 cells.
						if ((count < minCount) || (count > maxCount)) {
							// Otherwise semicolon separated file?
							separator = ";";
							count = line.length() - line.replace(";", "").length();
						}				
						// Abort import if file cell count is not correct
						if ((count < minCount) || (count > maxCount)) {
							// Returning here stops the whole import. Rows of earlier files in the
							// list are already written, and for locations their versions are
							// already stored.
							reader.close();
							rowReader.close();
							return -1;
						}
						
					switch (table) {						
					
					default:
						boolean headerFound = false;
						String[] firstRow = line.split(separator);
						
						Collator collator = Collator.getInstance();
						// Both sides are upper-cased before the collator compares them, so "ID",
						// "Id" and "id" all count as the header. A match means the first line is
						// not data.
						int val = collator.compare(firstRow[0].toUpperCase(), firstCellValue.toUpperCase());
						if (val == 0) {
							headerFound = true;
							// countLines counted the header too. Taking it off keeps the progress
							// total equal to the number of data rows.
							lineCount--;
						}
						
						// When the first line is the header, rowReader skips it, so the row
						// handlers only get data rows.
						if (headerFound) {
							line = rowReader.readLine();
						}
						
						line = rowReader.readLine();
						while(line != null) {
														
							progressCount++;							
													
							switch (table) {
								case SPECIES:
									importSpecies(line, separator);
									break;
								case LOCATIONS:
									importLocation(line, separator);
									break;
								case STATUSES:
									importStatus(line, separator);
									break;
								case AGES:
									importAge(line, separator);
									break;
								case ATLASINDEXES:
									importAtlasIndex(line, separator);
									break;
								case DRESSES:
									importDress(line, separator);
									break;
								case SEXES:
									importSex(line, separator);
									break;
								case DIRECTIONS:
									importDirection(line, separator);
									break;
								default:
									break;
							}
							// The arguments are (rows done so far, total rows). reportProgress
							// passes them on in that order.
							publishProgress(progressCount, lineCount);
							
							line = rowReader.readLine();
						}
					}
					}
					rowReader.close();
					reader.close();
					
					if (table == ListType.LOCATIONS) {
						// Store the imported version of this association's location file.
						int fileNameStartPos = f.indexOf("_") + 1;
						int fileNameEndPos = f.lastIndexOf("_");
						int extPos = f.lastIndexOf(".csv");								
						String abbrev = f.substring(fileNameStartPos, fileNameEndPos);
						String version = f.substring(fileNameEndPos + 1, extPos);
						
						SharedPreferences.Editor editor = this.activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit();									
						editor.putInt("locationsVersion_" + abbrev, Integer.parseInt(version));
						editor.commit();
					}
				}
				
				if (table == ListType.LOCATIONS) {
					// Remove the PKLY association if no location uses it.
					removeDefaultAssociation();
				}
				
                return 0;
            } catch (IOException e) {
            	return -1;    
            }
		}
        
		/**
		 * Reads only the first line of each location file. When that line has 13 or more cells and
		 * a non-empty cell 12, it inserts or renames the association with that abbreviation.
		 */
		private void importAssociations() throws IOException {						
			
			AssetManager assets = activity.getAssets();
			String[] locationFiles;			
			
				locationFiles = assets.list("locations");
				for (String f : locationFiles) {
				
					BufferedReader locationReader = new BufferedReader(new InputStreamReader(this.activity.getAssets().open("locations/" + f), "ISO-8859-1"), 8 * 1024);
					String line = locationReader.readLine();
					String separator = "#";
					
					if (line != null) {
						int count = 0;
						count = line.length() - line.replace("#", "").length();
						
						if ((count < 7) || (count > 13)) {
							separator = ";";
							count = line.length() - line.replace(";", "").length();
						}
						// The -1 limit keeps trailing empty cells, so the cell count stays one
						// more than the separator count even when the last fields are blank.
						String[] cells = line.split(separator, -1);
						
						// Only rows with association fields are used
						if (cells.length >= 13) {
							String associationName = "";
							String associationAbbreviation = "";
							
							if (cells[12].length() > 0) {
								associationName = cells[11];
								associationAbbreviation = cells[12];
	
								// Add association to association-table
	
								/********************************************************************
								* Associations (tiira_yhdlyh, tiira_yhdistys)
								********************************************************************/
							    long id = -1;
							    String dbName = null; // name stored in database
							    
							    String[] projection = { "_id",
										           "name" };
							    String selection = "abbrev = ?";
							    String[] selectionArgs = { associationAbbreviation };
	
							    // Create Cursor
							    Cursor cursor = activity.getContentResolver().query(AssociationContentProvider.contentUri, projection, selection, selectionArgs, null);
							    
								// On a freshly returned cursor, isAfterLast is true only when
								// there are no rows, so this test means "at least one match".
								if (cursor != null && !cursor.isAfterLast()) {
									cursor.moveToFirst();
									id = cursor.getLong(0);
									dbName = cursor.getString(1);
								}
							    
							    if (cursor != null) {
							    	cursor.close();
							    }							
	
								boolean nameExists = true;
	
								 /*
								  * Check whether name in database for given association abbreviation is same as in the import file. If not, update field.
								  */
	
								if(id == -1 || !(dbName.equals(associationName))) {
									nameExists = false;
								}
	
								if (!nameExists) {	
									ContentValues values = new ContentValues();
							
									values.put("name", associationName);
									values.put("abbrev", associationAbbreviation);
	
									if(id == -1) {
										activity.getContentResolver().insert(AssociationContentProvider.contentUri, values);
									// Association exists
									}
									else {
										Uri uri = Uri.parse(AssociationContentProvider.contentUri + "/" + id);
										activity.getContentResolver().update(uri, values, null, null);
									}					   
								}
							}
						}
					}
					locationReader.close();
				}
		}
		
		private void importSpecies(String line, String separator) {
			String[] cells = line.split(separator, -1);
			// A row with fewer than 12 fields, such as a blank line, is not imported.
			if (cells.length < 12) {
				return;
			}
		
			// Match either the current or the old abbreviation.
			String[] projection = { "_id" };
			String selection = "abbrev = ? OR abbrev = ?";
			String[] selectionArgs = { cells[6], cells[11] };
	
			Cursor cursor = activity.getContentResolver().query(SpeciesContentProvider.speciesContentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			// The same idiom: a fresh cursor is after last only when the query matched no rows.
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
			}
				
			cursor.close();
			
			// At least 12 fields must exist to import row.
			if (cells.length >= 12) {
				ContentValues values = new ContentValues();
				
				values.put("modified", false);
				values.put("group_fi", cells[1]);
				values.put("group_en", cells[2]);
				values.put("group_la", cells[3]);
				values.put("name_fi", cells[4]);
				values.put("name_sv", cells[5]);
				values.put("abbrev", cells[6]);
				values.put("name_la", cells[7]);
				values.put("category", cells[8]);
				values.put("name_en", cells[9]);
				values.put("group_sv", cells[10]);
				values.put("old_abbrev", cells[11]);
						
				if(id == -1) {
					activity.getContentResolver().insert(SpeciesContentProvider.speciesContentUri, values);
				}
				
				// Species exists
				else {
					Uri uri = Uri.parse(SpeciesContentProvider.speciesContentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}		
		}
		
		private void removeDefaultAssociation() {
			
			String[] projection = { "_id" };
			String selection = "tiira_yhdlyh = ?";
			String[] selectionArgs = { "PKLY" };

			Cursor cursor = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selection, selectionArgs, null);
				
			boolean canBeDeleted = true;
				
			// Any location still tagged with PKLY keeps the association. It is deleted only when
			// no location row refers to it.
			if(cursor != null && !cursor.isAfterLast()) {
				cursor.moveToFirst();
				int rowCount = cursor.getCount();	
				
				if(rowCount == 0) {
					canBeDeleted = true;
				}
				else {
					canBeDeleted = false;
				}
			}
				
			if (cursor != null) {
				cursor.close();
			}	
			
			if(canBeDeleted == true) {

				long id = -1;
	
				String[] associationProjection = { "_id" };
				String associationSelection = "abbrev = ?";
				String[] associationSelectionArgs = { "PKLY" };
	
				// Create Cursor
				Cursor associationCursor = activity.getContentResolver().query(AssociationContentProvider.contentUri, associationProjection, associationSelection, associationSelectionArgs, null);
				if (associationCursor != null && !associationCursor.isAfterLast()){
					associationCursor.moveToFirst();
					id = associationCursor.getLong(0);
				}
				
				if(associationCursor != null) associationCursor.close();
	
	
				/*
				 * Remove default association from list
				 *                         
				 */
				if(id != -1) {	
					Uri uri = Uri.parse(AssociationContentProvider.contentUri + "/" + id);
					activity.getContentResolver().delete(uri, null, null);		
				}
			}							
		}
		
		private void importStatus(String line, String separator) {
			String[] cells = line.split(separator, -1);
			String[] projection = { "_id" };
			String selection = "abbrev = ?";
			String[] selectionArgs = { cells[0] };

			Cursor cursor = activity.getContentResolver().query(StatusContentProvider.statusContentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
			}
				
			cursor.close();
	
			// At least 4 fields must exist to import row.
			if (cells.length >= 4) {
				ContentValues values = new ContentValues();
				values.put("abbrev", cells[0]);
				values.put("name_fi", cells[1]);
				values.put("name_sv", cells[2]);
				values.put("name_en", cells[3]);						
				values.put("modified", false);						
						
				// Status not in database
				if(id == -1) {
					activity.getContentResolver().insert(StatusContentProvider.statusContentUri, values);
				}
				// Status exists
				else {
					Uri uri = Uri.parse(StatusContentProvider.statusContentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}		
		}
		
		private void importLocation(String line, String separator) {
			String[] cells = line.split(separator, -1);
			// A row with fewer than 8 fields, such as a blank line, is not imported.
			if (cells.length < 8) {
				return;
			}

			/********************************************************************
			* Locations (coordinate_wgs, coordinate_ykj, town_fi, place_fi,
			* coordinate_filter, country_fi, town_sv, place_sv, country_sv,
			* town_en, place_en, country_en, tiira_yhdistys, tiira_yhdlyh
			********************************************************************/
		
			String[] projection = { "_id" };
			// A location is matched first by Finnish town and place names. Only when that fails is
			// it matched by coordinates.
			String selection = "town_fi = ? AND place_fi = ?";
			String[] selectionArgs = { cells[0],  cells[1] };
	
			Cursor cursor = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
			
			if(!cursor.isAfterLast()) {					
				cursor.moveToFirst();
				id = cursor.getLong(0);					
			}
				
			cursor.close();
					
			
			// If no name match was found, check coordinate match.
							
			if (id == -1) {
				
				String coord = cells[2];
				
				// The coordinate match needs a "lat:lon" value. Shorter or colon-less values skip
				// it, and the row is then inserted as new.
				if(coord.contains(":") && coord.length() > 2) {								
					String[] coordinates = coord.split(":", -1);						

					String[] projection2 = { "_id" };
					String selection2 = "coordinate_wgs = ? OR (coordinate_wgs_lat = ? AND coordinate_ykj_lon = ? )";
					String[] selectionArgs2 = { coord, coordinates[0], coordinates[1] };
	
					Cursor cursor2 = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection2, selection2, selectionArgs2, null);
						
					if(!cursor2.isAfterLast()) {
						cursor2.moveToFirst();					
						id = cursor2.getLong(0);
					}
						
					cursor2.close();
				}
			}				
	
			ContentValues values = new ContentValues();
					
			// Are association fields filled?			
			if (cells.length >= 13) {
				values.put("country_fi", cells[8]);
				values.put("country_sv", cells[9]);
				values.put("country_en", cells[10]);
				values.put("tiira_yhdistys", cells[11]);
				values.put("tiira_yhdlyh", cells[12]);					
			} else {
				
				if (cells.length >= 11) {
					values.put("country_fi", cells[8]);
					values.put("country_sv", cells[9]);
					values.put("country_en", cells[10]);						
					
				} else {					
					values.put("country_fi", "");
					values.put("country_sv", "");
					values.put("country_en", "");						
				}
				
				values.put("tiira_yhdistys", "");
				values.put("tiira_yhdlyh", "");
			}
			
			// At least 8 fields must exist to import row.
			if (cells.length >= 8) {
				values.put("modified", false);						
				values.put("town_fi", cells[0]);
				values.put("place_fi", cells[1]);

				values.put("coordinate_ykj", cells[3]);
			
				values.put("town_sv", cells[4]);
				values.put("place_sv", cells[5]);
				values.put("town_en", cells[6]);
				values.put("place_en", cells[7]);
				
				String coordinateFilter = null;
				
				// Only a "lat:lon" pair of decimal numbers is stored; a row with an empty or other
				// coordinate is imported without one.
				if (cells[2].matches("-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?")) {
					String[] coordinates = cells[2].split(":", -1);
					values.put("coordinate_wgs", cells[2]);
					values.put("coordinate_wgs_lat", Float.parseFloat(coordinates[0]));
					values.put("coordinate_ykj_lon", Float.parseFloat(coordinates[1]));			 
					
					// Keep latitude (latRound) and longitude (lonRound) with only the first decimal digit.
					String[] latR = coordinates[0].split("\\.", -1);
					String[] lonR = coordinates[1].split("\\.", -1);												
					// The filter truncates rather than rounds, keeping only the first decimal
					// digit. For example "60.1699:24.9384" gives "60.1:24.9", and "60:24" gives
					// "60.0:24.0".
					String latRound = latR[0] + "." + (latR.length > 1 ? latR[1].substring(0, 1) : "0");
					String lonRound = lonR[0] + "." + (lonR.length > 1 ? lonR[1].substring(0, 1) : "0");												
					
					coordinateFilter = latRound + ":" + lonRound;
					
				} 				
				
				values.put("coordinate_filter", coordinateFilter);
	
				// Location not in database
				if(id == -1) {
					activity.getContentResolver().insert(LocationsContentProvider.contentUri, values);
				}
				
				// Location exists
				else {
					Uri uri = Uri.parse(LocationsContentProvider.contentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}
		}
		
		
		/**
		 * Import age to database.  
		 */
		private void importAge(String line, String separator) {
			String[] cells = line.split(separator, -1);
			String[] projection = { "_id" };
			String selection = "value = ?";
			String[] selectionArgs = { cells[0] };
	
			Cursor cursor = activity.getContentResolver().query(AgeContentProvider.ageContentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);

			}
				
			cursor.close();
					
			// At least 4 fields must exist to import row.
			if (cells.length >= 4) {
				ContentValues values = new ContentValues();
				values.put("value", cells[0]);
				values.put("name_fi", cells[1]);
				values.put("name_sv", cells[2]);
				values.put("name_en", cells[3]);
						
				// Age not in database
				if(id == -1) {
					activity.getContentResolver().insert(AgeContentProvider.ageContentUri, values);
				// Age exists
				}
				else {
					Uri uri = Uri.parse(AgeContentProvider.ageContentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}
		}
		
		/**
		 * Import atlas index to database.  
		 */
		private void importAtlasIndex(String line, String separator) {
			String[] cells = line.split(separator, -1);
			String[] projection = { "_id" };
			String selection = "value = ?";
			String[] selectionArgs = { cells[0] };
	
			
			Cursor cursor = activity.getContentResolver().query(AtlasIndexContentProvider.contentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
	
			}
				
			cursor.close();
			// At least 4 fields must exist to import row.
			if (cells.length >= 4) {
				ContentValues values = new ContentValues();
				values.put("value", cells[0]);
				values.put("name_fi", cells[1]);
				values.put("name_sv", cells[2]);
				values.put("name_en", cells[3]);
						
				// Atlas index not in database
				if(id == -1) {
					activity.getContentResolver().insert(AtlasIndexContentProvider.contentUri, values);
				// Atlas index exists
				}
				else {
					Uri uri = Uri.parse(AtlasIndexContentProvider.contentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}
		}
		
		/**
		 * Import dress to database.  
		 */
		private void importDress(String line, String separator) {
			String[] cells = line.split(separator, -1);
			String[] projection = { "_id" };
			String selection = "value = ?";
			String[] selectionArgs = { cells[0] };
			
			Cursor cursor = activity.getContentResolver().query(DressContentProvider.contentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
	
			}
				
			cursor.close();
					
			// At least 4 fields must exist to import row.
			if (cells.length >= 4) {
				ContentValues values = new ContentValues();
				values.put("value", cells[0]);
				values.put("name_fi", cells[1]);
				values.put("name_sv", cells[2]);
				values.put("name_en", cells[3]);
						
				// Dress not in database
				if(id == -1) {
					activity.getContentResolver().insert(DressContentProvider.contentUri, values);
				// Dress exists
				}
				else {
					Uri uri = Uri.parse(DressContentProvider.contentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}
		}
		
		/**
		 * Import sex to database.  
		 */
		private void importSex(String line, String separator) {
			String[] cells = line.split(separator, -1);
			String[] projection = { "_id" };
			String selection = "value = ?";
			String[] selectionArgs = { cells[0] };
	
			Cursor cursor = activity.getContentResolver().query(SexContentProvider.sexContentUri, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
	
			}
				
			cursor.close();
					
			// At least 4 fields must exist to import row.
			if (cells.length >= 4) {
				ContentValues values = new ContentValues();
				values.put("value", cells[0]);
				values.put("name_fi", cells[1]);
				values.put("name_sv", cells[2]);
				values.put("name_en", cells[3]);
						
				// Sex not in database
				if(id == -1) {
					activity.getContentResolver().insert(SexContentProvider.sexContentUri, values);
				// Sex exists
				}
				else {
					Uri uri = Uri.parse(SexContentProvider.sexContentUri + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}
		}
		
		/**
		 * Import direction to database.  
		 */
		private void importDirection(String line, String separator) {
			String[] cells = line.split(separator, -1);
			String[] projection = { "_id" };
			String selection = "value = ?";
			String[] selectionArgs = { cells[0] };
	
			Cursor cursor = activity.getContentResolver().query(DirectionContentProvider.CONTENT_URI, projection, selection, selectionArgs, null);
				
			long id = -1;
				
			if(!cursor.isAfterLast()) {
				cursor.moveToFirst();
				id = cursor.getLong(0);
	
			}
				
			cursor.close();
					
			// At least 4 fields must exist to import row.
			if (cells.length >= 4) {
				ContentValues values = new ContentValues();
				values.put("value", cells[0]);
				values.put("name_fi", cells[1]);
				values.put("name_sv", cells[2]);
				values.put("name_en", cells[3]);
						
				// Direction not in database
				if(id == -1) {
					activity.getContentResolver().insert(DirectionContentProvider.CONTENT_URI, values);
				// Direction exists
				}
				else {
					Uri uri = Uri.parse(DirectionContentProvider.CONTENT_URI + "/" + id);
					activity.getContentResolver().update(uri, values, null, null);
				}
			}
		}						
       
    	/*
    	 * Main executing method. Starts the import.
    	 */
    	protected Long importInBackground(ListType ... params) {
    		
    		// Check that external storage is available.
    		// A storage or read error is reported from onPostExecute, on the UI thread.
    		if (!isExternalStorageAvailable()) {
    			return MEMORY_ERROR;
    		}
    		
    		try {
    			if (importTable(params[0]) != 0) {
    				return MEMORY_ERROR;
    			}
			} catch (IOException e) {
				e.printStackTrace();
				return MEMORY_ERROR;
			}
    		
    		if (versionKey != null) {
    			SharedPreferences.Editor editor = this.activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit();
    			editor.putInt(versionKey, version);
    			editor.commit();
    		}
    		
    		return null;
		 }
    	
    	/*
    	 * Reports that the update is done, or MEMORY_ERROR.
    	 */
    	protected void reportDone(Long result) {
    		RecordListener listener = (RecordListener)this.activity;
    			RecordHolder record = new RecordHolder();
    		record.setRecord(MEMORY_ERROR.equals(result) ? ImportResult.MEMORY_ERROR : ImportResult.UPDATE_DONE);
    		listener.onRecordChanged(record);
    	}
    	
    	/*
    	 * Progressbar position
    	 */
    	protected void reportProgress(Integer... values) {
				RecordListener listener = (RecordListener)this.activity;
				// values[0] is rows done and values[1] is the total, in the order publishProgress
				// was given them.
				listener.onPositionChanged(values[0], values[1]);
		}
    	
    	/**
    	 * AsyncTask runs doInBackground on a worker thread. onPostExecute and onProgressUpdate run
    	 * on the UI thread.
    	 */
    	@Override
		protected Long doInBackground(ListType... params) {
			return importInBackground(params);
		}
		
		@Override
		protected void onPostExecute(Long result) {
			reportDone(result);
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			reportProgress(values);
		}
		
	} /* class */
}
