/*
 * Exposes the atlasindexes table of the XemaDatabaseHelper database through a ContentProvider. The
 * matcher gives code 10 to the table uri and code 20 to a table uri followed by a numeric id;
 * query, update and delete on code 20 are limited to that _id, insert is accepted only on code 10,
 * and any other uri throws IllegalArgumentException. Each write notifies observers of the uri it
 * was called with, and each query cursor watches its uri, so open cursors learn of those writes.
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

public class AtlasIndexContentProvider extends ContentProvider {
    /**
     * Public uri for the whole table; its authority is the same string the matcher registers
     * below, and insert builds returned row uris from it.
     */
    public final static Uri contentUri = Uri.parse("content://fi" + "." + "iki" + "." + "z7" + "." + "xemalite"
            + "." + "providers" + "." + "AtlasIndexContentProvider" + "/" + "atlasindexes");
    private static final String tablename = "atlasindexes";
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("fi" + "." + "iki" + "." + "z7" + "." + "xemalite"
                        + "." + "providers" + "." + "AtlasIndexContentProvider"
                , tablename, 10);
        // The # wildcard matches only a numeric segment, so the id later pasted into "_id=" is
        // made of digits.
        uriMatcher.addURI("fi" + "." + "iki" + "." + "z7" + "." + "xemalite"
                        + "." + "providers" + "." + "AtlasIndexContentProvider"
                , tablename + "/#", 20);
    }

    private XemaDatabaseHelper dbHelper;

    /**
     * A null projection passes and means all columns; otherwise every requested name must be one
     * of these five or IllegalArgumentException is thrown, so {"value", "x"} is rejected while a
     * repeated "value" is accepted.
     */
    private void checkProjection(String[] projection) {
        String validprojs[] = new String[]{
                "name_fi",
                "name_sv",
                "name_en",
                "value",
                "_id"
        };

        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(validprojs));
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uritype = uriMatcher.match(uri);
        int rowsDeleted = 0;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (uritype) {
            case 10:
                // The table uri passes the caller's selection unchanged, so a null selection
                // deletes every row.
                rowsDeleted = sqlDB.delete(tablename, selection, selectionArgs);
                break;
            case 20:
                String identifier = uri.getLastPathSegment();
                // With a caller selection the row filter is joined by " and ". For example,
                // .../atlasindexes/42 with "value=?" becomes "_id=42 and (value=?)".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tablename, "_id=" + identifier, null);
                } else {
                    rowsDeleted = sqlDB.delete(tablename, "_id=" + identifier + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row changed; an exception above skips the
        // notification.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uritype = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        long id = 0;
        switch (uritype) {
            case 10:
                // Only the table uri accepts inserts; an item uri throws. SQLiteDatabase.insert
                // returns -1 on failure, and that value then ends the returned uri.
                id = sqlDB.insert(tablename, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned uri is built from contentUri plus the new row id, for example
        // .../atlasindexes/5 after row 5 is inserted.
        return Uri.parse(contentUri + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // Every other method uses this helper, so it must be set here before any request arrives.
        dbHelper = XemaDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        checkProjection(projection);
        queryBuilder.setTables(tablename);
        int uritype = uriMatcher.match(uri);
        switch (uritype) {
            case 20:
                // The id restriction is combined with any caller selection by AND, so
                // .../atlasindexes/42 with "value=?" reads row 42 only when its value matches.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 10:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on the request uri, so notifyChange from
        // the write methods reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uritype = uriMatcher.match(uri);
        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
        switch (uritype) {
            case 10:
                // As in delete, the table uri applies the caller's selection as given; a null
                // selection updates every row.
                rowsUpdated = sqlDB.update(tablename, values, selection, selectionArgs);
                break;
            case 20:
                String identifier = uri.getLastPathSegment();
                // Same pattern as delete: .../atlasindexes/42 with "value=?" updates under "_id=42
                // and (value=?)", and without a selection only "_id=42" is used.
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tablename, values, "_id=" + identifier, null);
                } else {
                    rowsUpdated = sqlDB.update(tablename, values, "_id=" + identifier + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
