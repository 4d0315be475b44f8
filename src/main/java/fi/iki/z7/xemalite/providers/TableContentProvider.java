/*
 * Runs a content provider over one SQLite table, whose name and allowed columns each subclass
 * passes to the constructor, under an authority equal to the subclass's full class name. Query,
 * update and delete take the whole-table Uri or one row by numeric _id; insert takes only the
 * whole-table Uri, and any other Uri throws. Each write that passes the Uri check notifies
 * observers of its Uri, and each query cursor watches its request Uri. The helper is fetched in
 * onCreate, which the platform runs before the other methods.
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

/**
 * Provider over one table, the pattern of DressContentProvider. The authority is the package name
 * plus the class name. Match code 10 is the whole table and code 20 one row by its numeric _id.
 */
public abstract class TableContentProvider extends ContentProvider {
    private final String tablename;
    /**
     * Columns a projection may name, exactly as the subclass passes them.
     */
    private final String validprojs[];
    /**
     * NO_MATCH makes match return -1 for any Uri outside the two patterns added below, which lands
     * in the default branches.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private XemaDatabaseHelper dbHelper;

    /**
     * The Uri of a table: content://<authority>/<table>.
     */
    static Uri contentUri(Class<? extends TableContentProvider> provider, String tablename) {
        return Uri.parse("content://" + provider.getName() + "/" + tablename);
    }

    protected TableContentProvider(String tablename, String... columns) {
        this.tablename = tablename;
        this.validprojs = columns;
        // getClass() is the concrete subclass even while this constructor runs, so each provider
        // registers its own class name.
        String authority = getClass().getName();
        uriMatcher.addURI(authority, tablename, 10);
        // "#" accepts digits only, so the last path segment spliced into "_id=" below is always a
        // number.
        uriMatcher.addURI(authority, tablename + "/#", 20);
    }

    /**
     * Any requested column outside this list throws before a query runs. A null projection (all
     * columns) passes.
     */
    private void checkProjection(String[] projection) {
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(validprojs));
            // For example the ages provider rejects {"value", "abbrev"}, since abbrev is not among
            // its columns; duplicates in the request are harmless because both sides become sets.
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
                rowsDeleted = sqlDB.delete(tablename, selection, selectionArgs);
                break;
            case 20:
                String identifier = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(tablename, "_id=" + identifier, null);
                } else {
                    // Wrapping the caller's selection in parentheses keeps an OR inside it from
                    // widening the delete beyond the one _id.
                    rowsDeleted = sqlDB.delete(tablename, "_id=" + identifier + " and (" + selection + ")", selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Notifies even when no row was deleted.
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
                // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that -1
                // then ends the returned Uri.
                id = sqlDB.insert(tablename, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(contentUri(getClass(), tablename) + "/" + id);
    }

    @Override
    public boolean onCreate() {
        // The helper is kept for all later calls; each operation asks it for the writable database
        // only when it runs.
        dbHelper = XemaDatabaseHelper.getInstance(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // The projection is checked before the Uri is matched, so an unknown column throws even
        // for a Uri this provider does not serve.
        checkProjection(projection);
        queryBuilder.setTables(tablename);
        int uritype = uriMatcher.match(uri);
        switch (uritype) {
            case 20:
                // The builder ANDs this clause with any caller selection.
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 10:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Insert, update and delete notify the Uri they were given, so a cursor from that same Uri
        // hears those changes.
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
                rowsUpdated = sqlDB.update(tablename, values, selection, selectionArgs);
                break;
            case 20:
                String identifier = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = sqlDB.update(tablename, values, "_id=" + identifier, null);
                } else {
                    // As in delete, the parentheses keep the caller's selection confined to the
                    // one _id.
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
