/*
 * Static helpers for an Android app: they pick a UI language, convert accuracy and precision
 * values to and from the labels in Accuracy, repair text whose UTF-8 bytes were read as Latin-1,
 * test the SDK level, remove an association once no location refers to it, and share a record as
 * plain text. Sharing runs from shareRecord to buildShareText, which reads the record and then
 * calls getSpeciesName, getLocationText and getRecordDetails through content providers, joining
 * their strings into a body and a subject. No state is kept between calls, and each cursor a
 * method opens is closed before it returns normally. Every query runs on the caller's thread.
 */
package fi.iki.z7.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.Pair;

import fi.iki.z7.core.Accuracy;
import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.database.SpeciesSchema;
import fi.iki.xemalite.R;
import fi.iki.z7.xemalite.providers.AgeContentProvider;
import fi.iki.z7.xemalite.providers.AssociationContentProvider;
import fi.iki.z7.xemalite.providers.DressContentProvider;
import fi.iki.z7.xemalite.providers.LocationsContentProvider;
import fi.iki.z7.xemalite.providers.RecordContentProvider;
import fi.iki.z7.xemalite.providers.SexContentProvider;
import fi.iki.z7.xemalite.providers.SpeciesContentProvider;
import fi.iki.z7.xemalite.providers.StatusContentProvider;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

public class XemaUtils {

    /**
     * Keeps the default locale's language only when it is Swedish or Finnish, compared
     * case-insensitively. Any other language, such as "de", falls back to "en".
     */
    public static String getUiLanguage() {
        String languageCode = Locale.getDefault().getLanguage();

        if (languageCode.equalsIgnoreCase("sv") || languageCode.equalsIgnoreCase("fi")) {
            return Locale.getDefault().getLanguage();
        }

        return "en";    // If we don't have, use English
    }

    /**
     * Maps a distance value to the first bucket whose upper bound is at least that value, so the
     * order of the checks matters. Zero or negative input returns "". A value above U5KM's bound
     * but below O5KM's value matches no branch and also returns "".
     */
    public static String getAccuracyLabel(int accuracy) {
        String returnString = "";
        if (accuracy > 0) {
            if (accuracy <= Accuracy.U50M.getValue()) {
                returnString = Accuracy.U50M.getLabel();
            } else if (accuracy <= Accuracy.U200M.getValue()) {
                returnString = Accuracy.U200M.getLabel();
            } else if (accuracy <= Accuracy.U1KM.getValue()) {
                returnString = Accuracy.U1KM.getLabel();
            } else if (accuracy <= Accuracy.U5KM.getValue()) {
                returnString = Accuracy.U5KM.getLabel();
            } else if (accuracy >= Accuracy.O5KM.getValue()) {
                returnString = Accuracy.O5KM.getLabel();
            }
        }

        return returnString;
    }

    /**
     * When any of the listed two-character sequences appears, each character is turned back into
     * one ISO-8859-1 byte, and the bytes are decoded with the platform default charset, which is
     * UTF-8 on Android. That turns the pair U+00C3 U+00A4 back into "ä". Text without those
     * sequences is returned as given. Characters outside Latin-1 become '?' during getBytes.
     */
    public static String fixLatin1Encoding(String input) {

        String workString = input;

        // UTF-8 bytes of Å, Ö, Ä, ä, ö, å read as ISO-8859-1
        if (workString.contains("\u00c3\u0085") ||
                workString.contains("\u00c3\u0096") ||
                workString.contains("\u00c3\u0084") ||
                workString.contains("\u00c3\u00a4") ||
                workString.contains("\u00c3\u00b6") ||
                workString.contains("\u00c3\u00a5")) {

            // ISO-8859-1 is a charset every Java runtime must support, so the catch is not
            // expected to run. If it did, the input would be returned unchanged.
            try {
                Log.v("taal", "taal");
                workString = new String(workString.getBytes("ISO-8859-1"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return workString;
    }

    /**
     * Sends the record as text/plain through ACTION_SEND, with the body as EXTRA_TEXT and
     * "species, town" as EXTRA_SUBJECT. A chooser titled with the send_to string lets the user
     * pick the target app.
     */
    public static void shareRecord(Activity activity, long recordId) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        Pair<String, String> sendData = buildShareText(activity, recordId);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendData.first);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sendData.second);
        sendIntent.setType("text/plain");
        activity.startActivity(Intent.createChooser(sendIntent, activity.getResources().getText(R.string.send_to)));
    }

    /**
     * Returns a Pair of (body, subject). The body joins, with spaces, the species, town, place and
     * coordinates, the per-row details, and moreinfo. If no record has the id, the body ends up as
     * a single space and the subject as "".
     */
    private static Pair<String, String> buildShareText(Activity activity, long recordId) {

        String returnString = "";
        String subject = "";
        long foundRecordId = -1;
        String moreInfo = "";

        // Load the Record
        String[] projection = {BaseColumns._ID, "species_id", "location_id", "moreinfo"};
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {Long.toString(recordId)};

        Cursor c = activity.getContentResolver().query(RecordContentProvider.recordsUri, projection, selection, selectionArgs, null);
        // For an empty cursor isAfterLast is true, so this branch runs only when the record
        // exists. moveToFirst is still needed, because a fresh cursor sits before the first row.
        if (!c.isAfterLast()) {

            c.moveToFirst();

            // foundRecordId stays -1 when the record is missing, and that later skips the
            // row-detail lookup.
            foundRecordId = c.getLong(0);
            String speciesName = getSpeciesName(activity, c.getLong(c.getColumnIndex("species_id")));
            returnString = returnString + speciesName;
            subject = subject + speciesName;

            subject = subject + ", ";

            String locationString = getLocationText(activity, c.getLong(c.getColumnIndex("location_id")));
            // getLocationText puts the town before "|" when the location has one, so the subject
            // takes only the town. The text after "|", or all of it without a town, is the place
            // and coordinates.
            int townEnd = locationString.indexOf("|");
            // The "|" marker splits getLocationText's result. "Town|Place 60.1235,24.5000" gives
            // the town "Town" for the subject and the body, followed by "Place 60.1235,24.5000".
            // With no marker, townEnd is -1, the town is "", and substring(0) keeps the whole
            // string.
            String town = townEnd >= 0 ? locationString.substring(0, townEnd) : "";
            subject = subject + town;
            returnString = returnString + " " + town;

            returnString = returnString + " ";
            returnString = returnString + locationString.substring(townEnd + 1);

            // A null moreinfo leaves moreInfo as "", so the body ends with a trailing space
            // instead of the word "null".
            if (c.getString(c.getColumnIndex("moreinfo")) != null) {
                moreInfo = c.getString(c.getColumnIndex("moreinfo"));
            }
        }

        c.close();

        if (foundRecordId != -1) {
            returnString = returnString + " " + getRecordDetails(activity, foundRecordId);
        }

        returnString = returnString + " " + moreInfo;

        return new Pair<String, String>(returnString, subject);
    }

    /**
     * Does nothing for a null abbreviation. Otherwise it counts locations whose tiira_yhdlyh
     * equals the abbreviation. Only when none remain does it look the association up by abbrev and
     * delete the first match through its item URI.
     */
    public static void deleteOrphanAssociation(Activity activity, String associationAbbrev) {

        if (associationAbbrev != null) {

            Log.v("XemaUtils", "Finding locations with old association: " + associationAbbrev);

            String[] projection = {BaseColumns._ID, "tiira_yhdlyh"};
            String selection = "tiira_yhdlyh = ?";
            String[] selectionArgs = {associationAbbrev};

            Cursor c = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selection, selectionArgs, null);

            Log.v("XemaUtils", "Found: " + c.getCount());

            boolean removeItem = false;

            // Even one remaining location keeps the association.
            if (c.getCount() == 0) {
                Log.v("XemaUtils", "No more items, delete");
                removeItem = true;
            }

            c.close();

            if (removeItem) {
                // Then remove the association, finding its id via the abbreviation
                String[] projection2 = {BaseColumns._ID, "name"};
                String selection2 = "abbrev = ?";
                String[] selectionArgs2 = {associationAbbrev};

                Cursor associationCursor =
                        activity.getContentResolver().query(AssociationContentProvider.contentUri, projection2, selection2, selectionArgs2, null);
                if (!associationCursor.isAfterLast()) {

                    Log.v("XemaUtils", "Orphan found, delete");

                    associationCursor.moveToFirst();
                    long id = associationCursor.getLong(associationCursor.getColumnIndex(BaseColumns._ID));
                    // Builds the single-item URI, contentUri plus "/" plus id (for example
                    // ".../7"), so the delete needs no selection.
                    Uri uri = Uri.parse(AssociationContentProvider.contentUri + "/" + id);

                    activity.getContentResolver().delete(uri, null, null);
                }

                associationCursor.close();
            }
        }
    }

    /**
     * True for API level 11 (Honeycomb) and above. The SDK level is logged on each call.
     */
    public static boolean isSdk11OrLater() {
        Log.v("XemaUtils", "SDK version: " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True for API level 16 (Jelly Bean) and above. The SDK level is logged on each call.
     */
    public static boolean isSdk16OrLater() {
        Log.v("XemaUtils", "SDK version: " + Build.VERSION.SDK_INT);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reverse of getAccuracyLabel, matching labels case-insensitively. A bucket label yields that
     * bucket's upper bound, and an unknown label yields -1. O5KM yields its value plus one, and
     * getAccuracyLabel's >= test still maps that back to O5KM. The input must be non-null.
     */
    public static int parseAccuracyLabel(String accuracy) {
        int returnValue;

        if (accuracy.equalsIgnoreCase(Accuracy.U50M.getLabel())) {
            returnValue = Accuracy.U50M.getValue();
        } else if (accuracy.equalsIgnoreCase(Accuracy.U200M.getLabel())) {
            returnValue = Accuracy.U200M.getValue();
        } else if (accuracy.equalsIgnoreCase(Accuracy.U1KM.getLabel())) {
            returnValue = Accuracy.U1KM.getValue();
        } else if (accuracy.equalsIgnoreCase(Accuracy.U5KM.getLabel())) {
            returnValue = Accuracy.U5KM.getValue();
        } else if (accuracy.equalsIgnoreCase(Accuracy.O5KM.getLabel())) {
            returnValue = Accuracy.O5KM.getValue() + 1;
        } else {
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * Same scheme as parseAccuracyLabel, but on the precision scale U10M through O500M. O500M
     * gives its value plus one, and anything unknown gives -1.
     */
    public static int parsePrecisionLabel(String precision) {
        int returnValue;

        if (precision.equalsIgnoreCase(Accuracy.U10M.getLabel())) {
            returnValue = Accuracy.U10M.getValue();
        } else if (precision.equalsIgnoreCase(Accuracy.U50M.getLabel())) {
            returnValue = Accuracy.U50M.getValue();
        } else if (precision.equalsIgnoreCase(Accuracy.U250M.getLabel())) {
            returnValue = Accuracy.U250M.getValue();
        } else if (precision.equalsIgnoreCase(Accuracy.U500M.getLabel())) {
            returnValue = Accuracy.U500M.getValue();
        } else if (precision.equalsIgnoreCase(Accuracy.O500M.getLabel())) {
            returnValue = Accuracy.O500M.getValue() + 1;
        } else {
            returnValue = -1;
        }

        return returnValue;
    }

    /**
     * Precision counterpart of getAccuracyLabel, with buckets U10M, U50M, U250M and U500M, then
     * O500M for values at or above its own. Zero, negative and unmatched values give "".
     */
    public static String getPrecisionLabel(int precision) {
        String returnString = "";
        if (precision > 0) {
            if (precision <= Accuracy.U10M.getValue()) {
                returnString = Accuracy.U10M.getLabel();
            } else if (precision <= Accuracy.U50M.getValue()) {
                returnString = Accuracy.U50M.getLabel();
            } else if (precision <= Accuracy.U250M.getValue()) {
                returnString = Accuracy.U250M.getLabel();
            } else if (precision <= Accuracy.U500M.getValue()) {
                returnString = Accuracy.U500M.getLabel();
            } else if (precision >= Accuracy.O500M.getValue()) {
                returnString = Accuracy.O500M.getLabel();
            }
        }

        return returnString;
    }

    /**
     * Returns "town|place lat,lon", or "place lat,lon" when there is no town, and "" when the
     * location is missing. The columns named by LocationsSchema's town and place prefixes are
     * preferred, and town_fi and place_fi are used when those are null or empty.
     */
    private static String getLocationText(Activity activity, long locationId) {

        String returnString = "";

        String[] projection = {BaseColumns._ID, "coordinate_wgs", "coordinate_wgs_lat", "coordinate_ykj_lon",
                LocationsSchema.townPrefix, LocationsSchema.placePrefix, "town_fi", "place_fi"};
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {Long.toString(locationId)};

        Cursor c = activity.getContentResolver().query(LocationsContentProvider.contentUri, projection, selection, selectionArgs, null);
        if (!c.isAfterLast()) {

            c.moveToFirst();

            c.getLong(c.getColumnIndex(BaseColumns._ID));
            String place = "";
            String town = "";
            if (c.getString(c.getColumnIndex(LocationsSchema.placePrefix)) != null &&
                    c.getString(c.getColumnIndex(LocationsSchema.placePrefix)).length() > 0) {
                place = c.getString(c.getColumnIndex(LocationsSchema.placePrefix));
            } else if (c.getString(c.getColumnIndex("place_fi")) != null &&
                    c.getString(c.getColumnIndex("place_fi")).length() > 0) {
                place = c.getString(c.getColumnIndex("place_fi"));
            }

            if (c.getString(c.getColumnIndex(LocationsSchema.townPrefix)) != null &&
                    c.getString(c.getColumnIndex(LocationsSchema.townPrefix)).length() > 0) {
                town = c.getString(c.getColumnIndex(LocationsSchema.townPrefix));
            } else if (c.getString(c.getColumnIndex("town_fi")) != null &&
                    c.getString(c.getColumnIndex("town_fi")).length() > 0) {
                town = c.getString(c.getColumnIndex("town_fi"));
            }

            // The "|" is added only for a non-empty town, and buildShareText splits on it. An
            // empty place then gives "Town|".
            if (town.length() > 0) {
                place = town + "|" + place;
            }

            returnString = returnString + place;

            Float wgsLat_f = null;
            Float wgsLon_f = null;

            String wgsLat_s = c.getString(c.getColumnIndex("coordinate_wgs_lat"));
            String wgsLon_s = c.getString(c.getColumnIndex("coordinate_ykj_lon"));
            // Latitude comes from coordinate_wgs_lat and longitude from coordinate_ykj_lon, and
            // both must be non-null to use them.
            if (wgsLat_s != null && wgsLon_s != null) {
                wgsLat_f = c.getFloat(c.getColumnIndex("coordinate_wgs_lat"));
                wgsLon_f = c.getFloat(c.getColumnIndex("coordinate_ykj_lon"));
                // Locale.US keeps '.' as the decimal mark, so a comma-decimal locale cannot
                // produce "60,1235", which would clash with the ',' put between the two numbers.
                // Four decimals round 60.1234567 to "60.1235".
                wgsLat_s = String.format(Locale.US, "%.4f", wgsLat_f);
                wgsLon_s = String.format(Locale.US, "%.4f", wgsLon_f);
            }

            String coord = "";
            if (wgsLat_s != null && wgsLon_s != null) {
                coord = wgsLat_s + ":" + wgsLon_s;
            } else {
                // If no, then let's take the wgs string
                String wgs = c.getString(c.getColumnIndex("coordinate_wgs"));
                // Used only when the numeric pair is absent. The stored string must hold a ':' and
                // more than two characters, so "1:2" passes while ":" and "1:" do not.
                if (wgs != null && wgs.contains(":") && wgs.length() > 2) {
                    coord = wgs;
                }
            }

            returnString = returnString + " ";
            // Turns "60.1235:24.5000" into "60.1235,24.5000". With no coordinate the result ends
            // in a bare space.
            returnString = returnString + coord.replace(":", ",");
        }

        c.close();

        return returnString;
    }

    /**
     * Returns the name from the column named by SpeciesSchema.namePrefix, or "" if no species has
     * the id. A null name column is returned as null.
     */
    private static String getSpeciesName(Activity activity, long speciesId) {

        String returnString = "";

        String[] projection = {BaseColumns._ID, SpeciesSchema.namePrefix};
        String selection = BaseColumns._ID + " = ?";
        String[] selectionArgs = {Long.toString(speciesId)};

        Cursor c = activity.getContentResolver().query(SpeciesContentProvider.speciesContentUri, projection, selection, selectionArgs, null);
        if (!c.isAfterLast()) {

            c.moveToFirst();

            c.getLong(c.getColumnIndex(BaseColumns._ID));

            String name = c.getString(c.getColumnIndex(SpeciesSchema.namePrefix));

            returnString = name;
        }

        c.close();

        return returnString;
    }

    /**
     * Builds one segment per record row: individuals, then sex, age and dress values, each looked
     * up by id in its own provider, then comma-joined status abbreviations, start time and stop
     * time. Segments are joined with " + ", as in "2 s a d X,Y t1 t2 + 1 s a d  t1 t2". A record
     * with no rows gives "".
     */
    private static String getRecordDetails(Activity activity, long recordId) {

        String returnString = "";

        String[] projection = {BaseColumns._ID, "individuals",
                "sex_id", "age_id",
                "dress_id", "time_bird_start",
                "time_bird_stop", "moreinfo_row"};
        String selection = "record_id = ?";
        String[] selectionArgs = {Long.toString(recordId)};

        Cursor c = activity.getContentResolver().query(RecordContentProvider.recordRowsUri, projection, selection, selectionArgs, null);
        if (!c.isAfterLast()) {
            c.moveToFirst();
            do {
                // This is the row's own id. It keys the status link query below, rather than the
                // record id.
                long id = c.getLong(c.getColumnIndex(BaseColumns._ID));

                // Individuals
                returnString = returnString + String.valueOf(c.getInt(c.getColumnIndex("individuals")));

                // Sex
                long sexId = c.getInt(c.getColumnIndex("sex_id"));

                String[] sexProjection = {"value"};
                String sexSelection = BaseColumns._ID + " = ?";
                String[] sexSelectionArgs = {Long.toString(sexId)};
                Cursor cSex = activity.getContentResolver().query(SexContentProvider.sexContentUri, sexProjection, sexSelection, sexSelectionArgs, null);
                if (!cSex.isAfterLast()) {

                    cSex.moveToFirst();

                    returnString = returnString + " ";
                    returnString = returnString + cSex.getString(cSex.getColumnIndex("value"));
                }
                cSex.close();

                // Age
                long ageId = c.getInt(c.getColumnIndex("age_id"));

                String[] ageProjection = {"value"};
                String ageSelection = BaseColumns._ID + " = ?";
                String[] ageSelectionArgs = {Long.toString(ageId)};

                Cursor cAge = activity.getContentResolver().query(AgeContentProvider.ageContentUri, ageProjection, ageSelection, ageSelectionArgs, null);
                if (!cAge.isAfterLast()) {
                    cAge.moveToFirst();

                    returnString = returnString + " ";
                    returnString = returnString + cAge.getString(cAge.getColumnIndex("value"));
                }
                cAge.close();

                // Dress
                long dressId = c.getInt(c.getColumnIndex("dress_id"));

                String[] dressProjection = {"value"};
                String dressSelection = BaseColumns._ID + " = ?";
                String[] dressSelectionArgs = {Long.toString(dressId)};

                Cursor cDress = activity.getContentResolver().query(DressContentProvider.contentUri, dressProjection, dressSelection, dressSelectionArgs, null);
                if (!cDress.isAfterLast()) {
                    cDress.moveToFirst();

                    returnString = returnString + " ";
                    returnString = returnString + cDress.getString(cDress.getColumnIndex("value"));
                }
                cDress.close();

                // Status
                String statusString = "";

                String[] statusProjection = {"status_id"};
                String statusSelection = "record_id = ?";
                String[] statusSelectionArgs = {Long.toString(id)};

                Cursor cStatus =
                        activity.getContentResolver().query(RecordContentProvider.status2RecordRowUri, statusProjection, statusSelection, statusSelectionArgs, null);

                // Status ids are gathered first, and then one name query runs per id, so a row
                // with n statuses costs n+1 queries.
                ArrayList<Long> statusList = new ArrayList<Long>();

                if (!cStatus.isAfterLast()) {
                    cStatus.moveToFirst();
                    do {
                        statusList.add(cStatus.getLong(cStatus.getColumnIndex("status_id")));
                    } while (cStatus.moveToNext());
                }

                for (Long statusId : statusList) {
                    String[] statusNameProjection = {"abbrev"};
                    String statusNameSelection = BaseColumns._ID + " = ?";
                    String[] statusNameSelectionArgs = {Long.toString(statusId)};

                    Cursor statusCursor = activity.getContentResolver().query(StatusContentProvider.statusContentUri, statusNameProjection, statusNameSelection, statusNameSelectionArgs, null);
                    if (!statusCursor.isAfterLast()) {
                        statusCursor.moveToFirst();
                        do {
                            statusString = statusString + statusCursor.getString(statusCursor.getColumnIndex("abbrev"));
                            statusString = statusString + ",";
                        } while (statusCursor.moveToNext());
                    }
                    statusCursor.close();
                }

                // Drops the comma after the last abbreviation, so "A,B," becomes "A,B". A row with
                // no statuses gives "", which leaves two adjacent spaces in its segment.
                if (statusString.endsWith(",")) {
                    statusString = statusString.substring(0, statusString.length() - 1);
                }
                cStatus.close();

                returnString = returnString + " " + statusString;

                // Time Bird Start
                returnString = returnString + " " + c.getString(c.getColumnIndex("time_bird_start"));

                // Time Bird Stop
                returnString = returnString + " " + c.getString(c.getColumnIndex("time_bird_stop"));

                returnString = returnString + " + ";
            } while (c.moveToNext());
        }

        c.close();

        // Removes the final three-character " + " separator after the last row.
        if (returnString.endsWith(" + ")) {
            returnString = returnString.substring(0, returnString.length() - 3);
        }

        return returnString;
    }
}
