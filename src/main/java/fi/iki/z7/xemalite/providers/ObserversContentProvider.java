/*
 * Exposes the "observers" table through a content provider, with each call routed by matching its
 * URI to either the whole table or one row whose numeric id ends the path. query, insert, update
 * and delete all get their database from the XemaDatabaseHelper stored in onCreate, so onCreate
 * must run before any of them. query checks the requested columns against a fixed list before it
 * builds SQL. Each write notifies observers of the URI it was given, and query cursors register on
 * that same URI, so open cursors learn of those writes.
 */
package fi.iki.z7.xemalite.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import fi.iki.z7.database.XemaDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class ObserversContentProvider extends ContentProvider 
	{
    //Used for the UriMatcher
    private static final int OBSERVERS = 10;
    /**
     * These codes only need to differ from each other and from UriMatcher.NO_MATCH, because the
     * switch statements compare them and nothing else.
     */
    private static final int OBSERVER_ID = 20;
    private static final String AUTHORITY = "fi.iki.z7.xemalite.providers.ObserversContentProvider";
    /**
     * Collection URI for the whole table; insert appends the new row id to it, so id 7 yields the
     * path "observers/7" under this authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/observers");
    
    private static final UriMatcher uriMatcher;

    // Helper variables to access database
    private XemaDatabaseHelper databaseHelper;

    static 
    	{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "observers", OBSERVERS);
        // The "#" wildcard matches only a numeric segment, so a path like "observers/abc" gives
        // NO_MATCH and every method throws IllegalArgumentException for it.
        uriMatcher.addURI(AUTHORITY, "observers/#", OBSERVER_ID);
    	} 	
    
    /*
     * Assert that requested columns exist in the database
     */
    private void checkProjection(String[] projection) 
    	{
        // Allowed projection columns; a null projection skips the check, and SQLite then returns
        // every column of the table.
        String[] availableColumns = new String[] { "firstName", "saver" , "lastName", "registered", "defaultName" , BaseColumns._ID };
		if (projection != null) 
			{
            // Both arrays become sets, so order and repeats do not matter:
            // {"firstName","firstName"} passes, while any one name not listed, such as "email",
            // makes containsAll false and the call fails.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumnsCollection = new HashSet<String>(Arrays.asList(availableColumns));
            if (!availableColumnsCollection.containsAll(requestedColumns)) 
				{
                throw new IllegalArgumentException("Unknown columns in projection");
				}
			}
    	}
    
    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     * Method for deleting database rows
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) 
    	{
        int uriType = uriMatcher.match(uri);
        // The writable database is requested before the URI is checked, so an unknown URI still
        // opens it before the default branch throws.
        SQLiteDatabase sqlDB = this.databaseHelper.getWritableDatabase();
        int rowsDeleted = 0;
        String idString;
    	switch (uriType) 
			{
        	case OBSERVERS:
            	rowsDeleted = sqlDB.delete("observers", selection, selectionArgs);
            break;
        	case OBSERVER_ID:
        		// The id from the path goes into the clause text; a caller selection is ANDed in
        		// parentheses, e.g. id 5 with "saver=?" becomes "_id=5 and (saver=?)", and
        		// selectionArgs fill only the caller's placeholders.
        		idString = uri.getLastPathSegment();
	            if (TextUtils.isEmpty(selection))
					{
	                // No arguments are passed here because the only condition is the id already
	                // written into the clause.
	                rowsDeleted = sqlDB.delete("observers", BaseColumns._ID + "=" + idString, null);
					}
				else 
					{
	                rowsDeleted = sqlDB.delete("observers", BaseColumns._ID + "=" + idString + " and (" + selection + ")",  selectionArgs);
					}
            break;
        	default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
			}
    	// The notification is sent even when zero rows were deleted.
    	this.getContext().getContentResolver().notifyChange(uri, null);
    	return rowsDeleted;
    	}

    @Override
    public String getType(Uri uri) 
    	{
    	// No MIME type is reported for any URI.
    	return null;
    	}

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    	{
    	int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = this.databaseHelper.getWritableDatabase();
        long id;
        switch(uriType) 
			{
	        // Only the collection URI accepts inserts; a row URI such as "observers/3" falls to
	        // the default branch and throws.
	        case OBSERVERS:
	            id = sqlDB.insert("observers", null, values);
	            break;
	        default:
	        	throw new IllegalArgumentException("Unknown URI: " + uri);
			}
        this.getContext().getContentResolver().notifyChange(uri, null);
        // SQLiteDatabase.insert returns -1 when the row is not inserted, and whatever id comes
        // back is appended here as the last path segment.
        return Uri.parse(CONTENT_URI + "/" + id);
    	}

    @Override
    public boolean onCreate() 
    	{
        // The helper comes from its static getInstance and is kept for every later call; the
        // database itself is opened lazily by getWritableDatabase in each method.
        this.databaseHelper = XemaDatabaseHelper.getInstance(this.getContext());
        return false;
    	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    	{        
    	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The projection is checked before the URI is matched, so an unknown column throws even
        // when the URI is valid.
        checkProjection(projection);
        queryBuilder.setTables("observers");

        int uriType = uriMatcher.match(uri);
        switch (uriType) 
			{
	        case OBSERVERS:
	            break;
	        case OBSERVER_ID:
	            // Adding the ID to the original query
	            queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI: " + uri);
			}

        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        // No GROUP BY or HAVING is used; a null projection selects all columns and sortOrder is
        // passed through unchanged.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    	}

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    	{
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsUpdated = 0;
        String idString;
        switch (uriType) 
			{
        	case OBSERVERS:
            	rowsUpdated = sqlDB.update("observers", values, selection, selectionArgs);
            break;
        	case OBSERVER_ID:
        		// Built the same way as in delete: the id is written into the clause, and the
        		// caller's selection is ANDed in parentheses when it is not empty.
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection)) 
					{
	                rowsUpdated = sqlDB.update("observers", values, BaseColumns._ID + "=" + idString, null);
					} 
				else 
					{
	                rowsUpdated = sqlDB.update("observers", values, BaseColumns._ID + "=" + idString + " and (" + selection + ")", selectionArgs);
					}
            break;
        	default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
			}
        // Observers are notified even if no row matched, so listeners may re-query when nothing
        // changed.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    	}
	}
