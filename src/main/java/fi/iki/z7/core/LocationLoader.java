/*
 * Imports location rows and association rows from the CSV assets under "locations" into two
 * content providers, on an AsyncTask. loadLocations starts AsyncLocationLoader, whose
 * doInBackground goes through runImport to importLocations. importLocations first runs
 * importAssociations over the first line of every asset file. It then picks the files whose id is
 * listed in the "defaultAssociation" preference and whose version is newer than the stored
 * "locationsVersion_<id>". It inserts or updates each of their lines through saveLocation and then
 * records the new version. Line totals from countLines, with progress sent through publishProgress
 * to onImportProgress, let a subclass show progress.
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

import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationLoader {

    /**
     * Supplies the assets that are read and the preferences and content resolver that are written;
     * the inner task is given this same instance.
     */
    private Activity activity;

    public LocationLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * A read-only mount also counts as ready, because the import only reads files.
     */
    private boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /*
     * Counts the number of lines in the given asset files using the given encoding.
     */
    public int countLines(ArrayList<String> files, String encoding)
            throws IOException {
        // The total across all files is the denominator of the import progress, so it must count
        // lines the way BufferedReader.readLine splits them.
        int count = 0;
        Charset charset = Charset.forName(encoding);
        for (String file : files) {
            InputStream in = activity.getAssets().open(file);
            InputStreamReader reader = new InputStreamReader(in, charset);
            BufferedReader bufferedReader = new BufferedReader(reader, 4096);

            char[] cbuf = new char[4096];

            int read = bufferedReader.read(cbuf);

            // Holds the previous character so that a "\r\n" pair counts once; it is not reset
            // between files.
            int chr = -1;

            while (read != -1) {
                for (int i = 0; i < read; ++i) {
                    if (cbuf[i] == '\n') {
                        // A '\n' right after '\r' closes a line the '\r' already counted. For
                        // example, "a\r\nb" counts 1 at '\r', skips the '\n' and gets 1 more for
                        // the trailing "b", giving 2.
                        if (chr != '\r') {
                            ++count;
                        }
                    } else if (cbuf[i] == '\r') {
                        ++count;
                    }

                    chr = cbuf[i];
                }

                read = bufferedReader.read(cbuf);
            }

            // A final line without a line terminator still counts, while a file ending in '\n' or
            // '\r' gets nothing extra.
            if (chr != -1 && chr != '\n' && chr != '\r') {
                ++count;
            }

            bufferedReader.close();
        }

        return count;
    }

    public void loadLocations() {
        isExternalStorageReady();

        // The whole import runs off the UI thread; the Integer argument is passed through to
        // runImport.
        AsyncLocationLoader loader = new AsyncLocationLoader(activity);
        loader.execute(new Integer[]{0});
    }

    /**
     * Runs the import in doInBackground and forwards progress and completion to the overridable
     * onImportProgress and onImportFinished hooks.
     */
    public class AsyncLocationLoader extends AsyncTask<Integer, Integer, Long> {

        private Activity activity;

        public AsyncLocationLoader(Activity activity) {
            super();
            this.activity = activity;
        }

        /**
         * Returns -1 when a file's separator cannot be detected or an IOException occurs while
         * reading the chosen files, and 0 otherwise. Files handled before a -1 keep their recorded
         * versions.
         */
        private int importLocations() throws java.io.IOException {
            ArrayList<String> filelist = new ArrayList<String>();

            // Associations are imported from every asset file, including ones the preference does
            // not select.
            importAssociations();

            SharedPreferences settings = activity.getBaseContext().getSharedPreferences("appSettings", Context.MODE_PRIVATE);
            Map<String,Integer> updateFileList = new HashMap<String, Integer>();
            String associations = settings.getString("defaultAssociation", "");

            // Ids in the preference are rewritten so that "PKLY" matches asset files named with
            // "PKLTY".
            associations = associations.replace("PKLY", "PKLTY");

            List<String> associationList = new ArrayList<String>();
            // An empty preference leaves the list empty, so no location file is chosen.
            if (associations.equalsIgnoreCase("") == false)
                associationList = Arrays.asList(associations.split("#")); // PKLY#ARY -> PKLY, ARY

            for(String s: activity.getAssets().list("locations"))
            {
                // The id lies between the first and last '_' and the version between the last '_'
                // and ".csv". For example, "locations_ARY_3.csv" gives id "ARY" and version "3".
                int start = s.indexOf("_") + 1;
                int end = s.lastIndexOf("_");
                int end2 = s.lastIndexOf(".csv");
                String id = s.substring(start, end);
                String version = s.substring(end+1, end2);

                if (associationList.contains(id))
                {
                    // A missing stored version reads as 0, so a file with version 0 is never
                    // imported. A stored 2 against an asset version 3 selects the file.
                    if (settings.getInt("locationsVersion_" + id, 0) < Integer.parseInt(version)) {
                        Log.d("AsyncLocationLoader", "paivitettava");
                        updateFileList.put(id, Integer.parseInt(version));
                    } else {
                        Log.d("AsyncLocationLoader", "ajan tasalla");
                    }
                }
            }

            // Keyed by id, so when two assets share an id, the one listed later replaces the
            // earlier one, whatever their versions. The loop empties the map while copying it.
            for (Iterator<Map.Entry<String, Integer>> it = updateFileList.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Integer> entry = it.next();
                // Rebuilds the asset path from id and version, which assumes the file name starts
                // with "locations_".
                filelist.add("locations/locations_" + entry.getKey() + "_" + entry.getValue() + ".csv");
                it.remove();
            }

            try {
                // Counts every line, including the header and lines that saveLocation skips, so
                // progress can reach the total without every line being stored.
                int max_value = countLines(filelist, "ISO-8859-1");
                int value = 0;

                for (String file : filelist) {
                    // The first reader only inspects the first line to choose the separator; the
                    // second starts again at the top, so the first line is still imported unless
                    // it is a header.
                    BufferedReader headerReader = new BufferedReader(new InputStreamReader(activity.getAssets().open(file), "ISO-8859-1"), 8192);
                    BufferedReader sqlReader = new BufferedReader(new InputStreamReader(activity.getAssets().open(file), "ISO-8859-1"), 8192);
                    String strLine =  headerReader.readLine();

                    String separator = "#";
                    if (strLine != null) {
                        // The separator count is the number of characters the replace removes. A
                        // data line needs 7 to 13 of them, that is, 8 to 14 fields.
                        int separatorCount = strLine.length() - strLine.replace("#", "").length();

                        if(separatorCount < 7 || separatorCount > 13)
                        {
                            separator = ";";
                            separatorCount = strLine.length() - strLine.replace(";", "").length();
                        }

                        // When neither '#' nor ';' gives a plausible field count, the whole import
                        // stops here, and this file's version is not recorded.
                        if(separatorCount < 7 || separatorCount > 13) {
                            headerReader.close();
                            sqlReader.close();
                            return -1;
                        }

                        String[] splitted = strLine.split(separator);
                        // The header is detected by a first field equal to "kunta", ignoring case.
                        // The total is lowered by one so the progress total matches the lines that
                        // are stored.
                        Collator c = Collator.getInstance();

                        // Skip the header line
                        if (c.compare(splitted[0].toUpperCase(), "kunta".toUpperCase()) == 0) {
                            --max_value;
                            sqlReader.readLine();
                        }

                        // Each line advances the progress counter whether or not saveLocation
                        // writes it.
                        while ((strLine = sqlReader.readLine()) != null) {
                            ++value;
                            saveLocation(strLine, separator);
                            publishProgress(value, max_value);
                        }
                    }
                    sqlReader.close();
                    headerReader.close();

                    // The path is parsed again with the same rule. Because the first '_' belongs
                    // to the "locations_" part after "locations/", the id comes out the same as in
                    // the listing loop.
                    int start = file.indexOf("_") + 1;
                    int end = file.lastIndexOf("_");
                    int end2 = file.lastIndexOf(".csv");
                    String id = file.substring(start, end);
                    String version = file.substring(end+1, end2);

                    // The version is recorded after the file is processed, and also when the file
                    // is empty, so the same file is not imported again on later runs.
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("locationsVersion_" + id, Integer.parseInt(version));
                    editor.commit();
                }


            } catch (IOException e) {
                return -1;
            }
            return 0;
        }

        private void saveLocation(String locationLine, String separator) {
            // The -1 limit keeps trailing empty fields, so a line ending in separators still
            // reaches the needed field counts.
            String[] locationPropertyList = locationLine.split(separator, -1);
            // Lines with fewer than 8 fields, such as a blank line, are not written at all.
            if (locationPropertyList.length < 8) {
                return;
            }
            String country_fi;
            String country_sv;
            String country_en;
            String associationAbbrev;
            long rowIndex = -1;

            {
                String[] projection = {BaseColumns._ID};
                // Rows are matched on town_fi and place_fi; a match is updated in place, otherwise
                // a row is inserted.
                String[] args = {locationPropertyList[0], locationPropertyList[1]};
                Cursor cur = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, "town_fi = ? AND place_fi = ?", args, null);

                // A cursor with no rows reports isAfterLast as true, so rowIndex stays -1 and the
                // line is inserted.
                if (cur.isAfterLast() == false) {
                    cur.moveToFirst();
                    rowIndex = cur.getLong(IDX_ID);
                }
                cur.close();
            }

            ContentValues values = new ContentValues();

            // Poimitaan maan tiedot
            if (locationPropertyList.length >= 13) {
                // With 13 or more fields, fields 11 and 12 give the association name and
                // abbreviation. With 11 or 12 fields, only the country names are set, and with
                // fewer, all of these columns are written as empty strings.
                country_fi = locationPropertyList[8];
                country_sv = locationPropertyList[9];
                country_en = locationPropertyList[10];
                values.put("country_fi", country_fi);
                values.put("country_sv", country_sv);
                values.put("country_en", country_en);
                values.put("tiira_yhdistys", locationPropertyList[11]);
                associationAbbrev = locationPropertyList[12];
            } else if (locationPropertyList.length >= 11) {
                country_fi = locationPropertyList[8];
                country_sv = locationPropertyList[9];
                country_en = locationPropertyList[10];
                values.put("country_fi", country_fi);
                values.put("country_sv", country_sv);
                values.put("country_en", country_en);
                values.put("tiira_yhdistys", "");
                associationAbbrev = "";
            } else {
                country_fi = "";
                country_sv = "";
                country_en = "";
                values.put("country_fi", country_fi);
                values.put("country_sv", country_sv);
                values.put("country_en", country_en);
                values.put("tiira_yhdistys", "");
                associationAbbrev = "";
            }
            // Always written, so an update also clears an abbreviation that is missing from the
            // new line.
            values.put("tiira_yhdlyh", associationAbbrev);

            if (locationPropertyList.length >= 8) {
                String location_filter;
                // Imported rows are stored as unmodified. Every field below overwrites the matched
                // row on update.
                values.put("modified", false);
                values.put("town_fi", locationPropertyList[0]);
                values.put("place_fi", locationPropertyList[1]);
                values.put("coordinate_ykj", locationPropertyList[3]);
                values.put("town_sv", locationPropertyList[4]);
                values.put("place_sv", locationPropertyList[5]);
                values.put("town_en", locationPropertyList[6]);
                values.put("place_en", locationPropertyList[7]);

                // Field 2 holds "lat:lon" in decimal form; a line with an empty or other coordinate
                // is written without one.
                if (locationPropertyList[2].matches("-?\\d+(\\.\\d+)?:-?\\d+(\\.\\d+)?")) {
                    String[] wgs_coords = locationPropertyList[2].split(":", -1);
                    values.put("coordinate_wgs_lat", Float.parseFloat(wgs_coords[0]));
                    // The longitude is stored in the column named "coordinate_ykj_lon", as the
                    // provider schema names it.
                    values.put("coordinate_ykj_lon", Float.parseFloat(wgs_coords[1]));

                    String[] wgs_coords_lat = wgs_coords[0].split("\\.", -1);
                    String[] wgs_coords_lon = wgs_coords[1].split("\\.", -1);
                    // The filter truncates each coordinate to one decimal, e.g. "60.1699:24.9384"
                    // becomes "60.1:24.9" and "60:24" becomes "60.0:24.0".
                    String lat = wgs_coords_lat[0] + "." + (wgs_coords_lat.length > 1 ? wgs_coords_lat[1].substring(0, 1) : "0");
                    String lon = wgs_coords_lon[0] + "." + (wgs_coords_lon.length > 1 ? wgs_coords_lon[1].substring(0, 1) : "0");
                    location_filter = lat + ":" + lon;
                } else {
                    location_filter = null;
                }

                values.put("coordinate_filter", location_filter);

                // rowIndex is -1 only when no row with the same town_fi and place_fi was found.
                if (rowIndex == -1) {
                    activity.getContentResolver().insert(LocationsContentProvider.contentUri, values);
                }

                else {
                    // The update targets a single row by appending its _ID to the provider URI.
                    Uri uri = Uri.parse(LocationsContentProvider.contentUri + "/" + rowIndex);
                    activity.getContentResolver().update(uri, values, null, null);
                }

            }
        }

        private void importAssociations() throws IOException {

            // Each file contributes at most one association, taken from its first line only.
            for(String s: activity.getAssets().list("locations"))
            {
                BufferedReader sqlReader = new BufferedReader(new InputStreamReader(activity.getAssets().open("locations/" + s), "ISO-8859-1"), 8192);
                String strLine = sqlReader.readLine();

                String separator = "#";
                if (strLine != null) {
                    int separatorCount = strLine.length() - strLine.replace("#", "").length();

                    // Unlike importLocations, a line that fits neither separator is not rejected;
                    // it is split on ';' and normally yields too few fields to be used.
                    if (separatorCount < 7 || separatorCount > 13) {
                        separator = ";";
                        separatorCount = strLine.length() - strLine.replace(";", "").length();
                    }

                    String[] locationPropertyList = strLine.split(separator, -1);
                    String yhdistys;
                    String associationAbbrev;
                    long rowIndex = -1;

                    // Field 12 is the abbreviation used as the lookup key, and field 11 is the
                    // display name stored for it.
                    if (locationPropertyList.length >= 13 && locationPropertyList[12].length() > 0) {
                        yhdistys = locationPropertyList[11];
                        associationAbbrev = locationPropertyList[12];
                        String[] projection = {BaseColumns._ID, "name"};
                        String[] args = {associationAbbrev};
                        Cursor cur = activity.getContentResolver().query(AssociationContentProvider.contentUri, projection, "abbrev = ?", args, null);

                        String nameFromDatabase = null;
                        if (cur != null && cur.isAfterLast() == false) {
                            cur.moveToFirst();
                            rowIndex = cur.getLong(IDX_ID);
                            nameFromDatabase = cur.getString(IDX_NAME);
                        }

                        if (cur != null)
                            cur.close();

                        // An existing association is rewritten only when its stored name differs,
                        // so repeated runs over unchanged files write nothing.
                        if (rowIndex == -1 || !nameFromDatabase.equals(yhdistys)) {

                            ContentValues values = new ContentValues();

                            values.put("name", yhdistys);
                            values.put("abbrev", associationAbbrev);

                            if (rowIndex == -1)
                                activity.getContentResolver().insert(AssociationContentProvider.contentUri, values);
                            else
                            {
                                Uri uri = Uri.parse(AssociationContentProvider.contentUri + "/" + rowIndex);
                                activity.getContentResolver().update(uri, values, null, null);
                            }
                        }
                    }
                }
                sqlReader.close();
            }

        }

        /**
         * Column positions within the query projections: _ID comes first in both queries and
         * "name" second in the association query.
         */
        private final static int IDX_ID = 0;
        private final static int IDX_NAME = 1;

        /**
         * Imports the associations and the locations from the asset files
         * when the external storage is available.
         */
        protected Long runImport(Integer... params) {

            // runImport returns null on every path, so onImportFinished always receives null.
            if (LocationLoader.this.isExternalStorageReady() == false) {
                return null;
            }

            try {
                // The -1 or 0 status from importLocations is discarded. IOExceptions raised
                // outside its own catch, such as from listing the assets or from
                // importAssociations, are only printed.
                importLocations();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Called after import process has finished. Can be used to stop
         * progress indicator etc. Use activity reference.
         *
         * @param result
         *            The result from runImport
         */
        protected void onImportFinished(Long result) {

        }

        /**
         * Called periodically during import to update the progress indicator
         * etc. Use activity reference.
         *
         * @param progress
         *            Number of lines imported so far and the total line count
         */
        protected void onImportProgress(Integer... progress) {
        }

        @Override
        protected Long doInBackground(Integer... params) {
            // Runs on the AsyncTask worker thread, so runImport must not touch views.
            return runImport(params);
        }

        @Override
        protected void onPostExecute(Long result) {
            // AsyncTask calls this on the UI thread after doInBackground returns.
            onImportFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the pairs passed to publishProgress, lines done first and total second, on
            // the UI thread.
            onImportProgress(progress);
        }

    }

}
