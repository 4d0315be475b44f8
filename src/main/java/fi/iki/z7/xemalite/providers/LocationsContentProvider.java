/*
 * Makes the locations table readable and writable through a ContentProvider that uses the database
 * from XemaDatabaseHelper. The matcher assigns 10 to the table uri and 20 to a table uri ending in
 * a numeric id; row uris limit query, update and delete to that _id, insert runs only on the table
 * uri, and unmatched uris raise IllegalArgumentException. Queries accept only the eighteen listed
 * location columns. Writes notify observers of the calling uri, and query cursors listen on their
 * uri, so open cursors are told of changes.
 */
package fi.iki.z7.xemalite.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import fi.iki.z7.database.XemaDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class LocationsContentProvider extends ContentProvider {

    /**
     * Table uri for clients; insert builds returned row uris by appending the new id to it.
     */
    public final static Uri contentUri = Uri.parse("content://fi" + "." + "iki" + "." + "z7" + "." + "xemalite" + "." + "providers" + "." + "LocationsContentProvider" + "/" + "locations");
    private static final String tablename = "locations";
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(  "fi"+"."+"iki"+"."+"z7"+"."+"xemalite"
                +"."+"providers"+"."+"LocationsContentProvider"
                ,tablename,10);
        // The # wildcard accepts only digits, which keeps the id inserted into "_id=" numeric.
        uriMatcher.addURI(  "fi"+"."+"iki"+"."+"z7"+"."+"xemalite"
                        +"."+"providers"+"."+"LocationsContentProvider"
                ,tablename+"/#",20);
    }

    private XemaDatabaseHelper dbHelper;


    /**
     * Rejects any requested column outside these names with IllegalArgumentException; a null
     * projection skips the check and selects all columns. Comparing as sets ignores order and
     * duplicates, so {"_id", "_id"} passes while {"_id", "name"} fails.
     */
    private void checkProjection(String[] projection)
    {
        String validprojs[]=new String[]{
                "town_fi",
                "place_fi",
                "country_fi",
                "town_sv",
                "place_sv",
                "country_sv",
                "town_en",
                "place_en",
                "country_en",
                "coordinate_ykj",
                "modified",
                "coordinate_filter",
                "tiira_yhdistys",
                "coordinate_wgs",
                "coordinate_wgs_lat",
                "coordinate_ykj_lon",
                "tiira_yhdlyh",
                "_id"
        };

        if (projection!=null)
        {
            HashSet<String> requestedColumns=new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns=new HashSet<String>(Arrays.asList(validprojs));
            if (!availableColumns.containsAll(requestedColumns))
            {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uritype=uriMatcher.match(uri);
        int rowsDeleted=0;
        SQLiteDatabase sqlDB=dbHelper.getWritableDatabase();
        switch (uritype)
        {
            case 10:
                // Table uri: the caller's selection and arguments go straight to SQLite, and a
                // null selection deletes the whole table.
                rowsDeleted=sqlDB.delete(tablename, selection, selectionArgs);
                break;
            case 20:
                String identifier=uri.getLastPathSegment();
                // Example: .../locations/3 with selection "modified=?" deletes with "_id=3 and
                // (modified=?)"; with an empty selection only "_id=3" is used, and selectionArgs are
                // dropped.
                if (TextUtils.isEmpty(selection))
                {
                    rowsDeleted=sqlDB.delete(tablename, "_id="+identifier, null);
                }
                else
                {
                    rowsDeleted=sqlDB.delete(tablename,"_id="+identifier+" and ("+selection+")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " +uri);
        }
        // Fires after any successful delete, including one that removed nothing.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uritype=uriMatcher.match(uri);
        SQLiteDatabase sqlDB=dbHelper.getWritableDatabase();
        long id=0;
        switch (uritype)
        {
            case 10:
                // Inserts are accepted only on the table uri; an item uri throws. A failed insert
                // returns -1, which then appears at the end of the returned uri.
                id=sqlDB.insert(tablename, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " +uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Example: a new row id of 3 yields .../locations/3.
        return Uri.parse(contentUri+"/"+id);
    }

    @Override
    public boolean onCreate() {
        // All other methods call dbHelper, so this assignment must happen before the first
        // request.
        dbHelper=XemaDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder=new SQLiteQueryBuilder();
        checkProjection(projection);
        queryBuilder.setTables(tablename);
        int uritype=uriMatcher.match(uri);
        switch (uritype)
        {
            case 20:
                // Row uri: SQLiteQueryBuilder ANDs the id condition with the caller's selection,
                // so .../locations/3 with "modified=?" returns row 3 only if it matches.
                queryBuilder.appendWhere("_id="+uri.getLastPathSegment());
                break;
            case 10:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " +uri);
        }
        // The writable database is used even for reading.
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        Cursor c=queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Watches the request uri, so the notifyChange calls in insert, update and delete reach
        // this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uritype=uriMatcher.match(uri);
        int rowsUpdated=0;
        SQLiteDatabase sqlDB=dbHelper.getWritableDatabase();
        switch (uritype)
        {
            case 10:
                // Table uri: a null selection updates every row with the given values.
                rowsUpdated=sqlDB.update(tablename, values, selection, selectionArgs);
                break;
            case 20:
                String identifier=uri.getLastPathSegment();
                // Same combining as delete: .../locations/3 with "modified=?" updates under "_id=3
                // and (modified=?)".
                if (TextUtils.isEmpty(selection))
                {
                    rowsUpdated=sqlDB.update(tablename, values, "_id="+identifier,null);
                }
                else
                {
                    rowsUpdated=sqlDB.update(tablename, values, "_id="+identifier+" and ("+selection+")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " +uri);
        }
        // Observers hear of the update even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
