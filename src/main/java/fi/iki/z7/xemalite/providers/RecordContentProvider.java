/*
 * Serves records, their rows, status links and observer links through one content provider, plus
 * four read-only views built with raw joined SQL: per date, per place, a per-record species
 * summary, and an export listing. A static UriMatcher turns each path into a code. Plain table
 * codes go through SQLiteQueryBuilder or direct insert, update and delete calls, while the view
 * codes paste the caller's projection into a SELECT over records joined with species, locations
 * and, in some views, recordrows or atlasindexes, and return from query early. Each write notifies
 * the given URI and also the species, dates and places view URIs, so cursors on those views
 * refresh. Every method uses the database helper stored in onCreate.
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
import android.util.Log;

import fi.iki.z7.database.LocationsSchema;
import fi.iki.z7.database.SpeciesSchema;
import fi.iki.z7.database.XemaDatabaseHelper;

import java.util.Arrays;
import java.util.HashSet;

public class RecordContentProvider extends ContentProvider 
	{
    //Used for the UriMatcher
    private static final int RECORDS = 10;
    /**
     * Each code only needs to be unique among these and different from UriMatcher.NO_MATCH; the
     * switches compare them for equality and nothing else.
     */
    private static final int RECORD_ID = 20;
    
    private static final int RECORDROWS = 40;
    private static final int RECORDROW_ID = 80;
    
    private static final int STATUSES2RECORDROW = 160;
    private static final int STATUS2RECORDROW_ID = 320;
    
    private static final int OBSERVERS2RECORD = 640;
    private static final int OBSERVER2RECORD_ID = 1280;
    
    private static final int RECORDSDATES = 2560;
    private static final int RECORDPLACES = 5120;
    /**
     * Code for the path "recordspecies", which recordsSpeciesUri points at, even though the
     * constant is named for a summary.
     */
    private static final int RECORDSUMMARY = 12040;
    private static final int RECORDSEXPORT = 20480;
    
    private static final String AUTHORITY = "fi.iki.z7.xemalite.providers.RecordContentProvider";
    
    /**
     * Collection URIs; insert appends the new row id to the one matching the table, and query
     * cursors register on whichever URI they were requested with.
     */
    public static final Uri recordsUri = Uri.parse("content://" + AUTHORITY + "/records");
    public static final Uri recordRowsUri = Uri.parse("content://" + AUTHORITY + "/recordrows");
    public static final Uri status2RecordRowUri = Uri.parse("content://" + AUTHORITY + "/status2recordrow");
    public static final Uri observer2RecordUri = Uri.parse("content://" + AUTHORITY + "/observer2record");
    public static final Uri recordsDatesUri = Uri.parse("content://" + AUTHORITY + "/recordsdates");
    public static final Uri recordsPlacesUri = Uri.parse("content://" + AUTHORITY + "/recordsplaces");
    /**
     * Writes notify this URI, recordsDatesUri and recordsPlacesUri; recordExportUri is not among
     * the URIs they notify.
     */
    public static final Uri recordsSpeciesUri = Uri.parse("content://" + AUTHORITY + "/recordspecies");
    public static final Uri recordExportUri = Uri.parse("content://" + AUTHORITY + "/recordexport");
    
    private static final UriMatcher uriMatcher;

    // Helper variables to access database
    private XemaDatabaseHelper databaseHelper;

    static 
    	{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "records", RECORDS);
        // Only the four base tables have a "/#" row form; the four view paths match only without
        // an id.
        uriMatcher.addURI(AUTHORITY, "records/#", RECORD_ID);
        uriMatcher.addURI(AUTHORITY, "recordrows", RECORDROWS);
        uriMatcher.addURI(AUTHORITY, "recordrows/#", RECORDROW_ID);
        uriMatcher.addURI(AUTHORITY, "status2recordrow", STATUSES2RECORDROW);
        uriMatcher.addURI(AUTHORITY, "status2recordrow/#", STATUS2RECORDROW_ID);
        uriMatcher.addURI(AUTHORITY, "observer2record", OBSERVERS2RECORD);
        uriMatcher.addURI(AUTHORITY, "observer2record/#", OBSERVER2RECORD_ID );
        uriMatcher.addURI(AUTHORITY, "recordsdates", RECORDSDATES);
        uriMatcher.addURI(AUTHORITY, "recordsplaces", RECORDPLACES);
        uriMatcher.addURI(AUTHORITY, "recordspecies", RECORDSUMMARY);
        uriMatcher.addURI(AUTHORITY, "recordexport", RECORDSEXPORT);
    	} 	
    
    
    /*
     * Assert that requested columns exist in the database
     */
    private void checkProjection(String[] projection) 
    	{
		// Besides plain column names, the list holds the exact expressions the view queries
		// accept, such as "COUNT(records._id) AS RECORDCOUNT". A requested entry must equal one of
		// these strings character for character, so an extra space gets it rejected. This list is
		// the only filter on the text the view branches paste into their SELECT. Entries built
		// from SpeciesSchema and LocationsSchema prefixes must match strings that callers build
		// from those same constants. Repeated entries are harmless because the list becomes a set.
		String[] availableColumns = new String[] 	{ 
		                                      		//Allowed columns in records (table records fetch)
		                                      		"_id", 
		                                      		"species_id",
		                                      		"date_start",
		                                      		"date_stop",
		                                      		"time_start",
		                                      		"time_stop",
		                                      		"location_id",
		                                      		"location_acc",
		                                      		"bird_coords",
		                                      		"bird_acc",
		                                      		"located",	
		                                      		"moreinfo",
		                                      		"atlasindex_id",
		                                      		"saver",
		                                      		"savingtime",
		                                      		"hidden",
		                                      		"cumulative",
		                                      		"belongsto",
		                                      		"indirect",
		                                      		"weather",
		                                      		"exported",
		                                      		"records.exported_to_tiira",
		                                      		"recordrows",
		                                      		//Allowed columns in recordrows (table recordrows fetch) 
		                                      		"_id", 
		                                      		"record_id",
		                                      		"individuals",
		                                      		"sex_id",
		                                      		"age_id",
		                                      		"dress_id",
		                                      		"time_bird_start",
		                                      		"time_bird_stop",
		                                      		"flock",
		                                      		"twitched",
		                                      		"nesting",
		                                      		"moreinfo_row",
		                                      		//Allowed columns in status2recordrow (table status2recordrow fetch)
		        									"_id",
		        									"record_id",
		        									"status_id",
		        									//Allowed columns in observer2record (table observer2record fetch)
		        									"_id",
		        									"observer_id",
		        									"record_id",
		        									//Allowed columns during record date table fetch
													"COUNT(records._id) AS RECORDCOUNT",
													"SUBSTR(GROUP_CONCAT(species." + SpeciesSchema.namePrefix + ", \", \"),1,100) AS SPECIESLIST",
													"records._id",
													"locations." + LocationsSchema.placePrefix,
													"locations." + LocationsSchema.townPrefix,
													"locations.place_fi",
													"locations.town_fi",
													"locations.country_fi",
													"locations.country_en",
													"locations.country_sv",
													"locations.town_fi",
													"locations.place_fi",
													"locations.coordinate_ykj",
													"locations.coordinate_wgs",
													"locations.coordinate_wgs_lat",
													"locations.coordinate_ykj_lon",
													//Allowed columns during record summary table fetch (species etc)
		                                            "SUM(recordrows.individuals) AS RECORDCOUNT",
		                                            "species." + SpeciesSchema.namePrefix,
		                                            "species.name_fi",
		                                            "species.name_en",
		                                            "species.name_sv",
		                                            "species.name_la",
		                                            "species.abbrev",
		                                            //Allowed in record export table query:
		                                            "tiira_uploadid",     
		                                            "exported_to_tiira",
		                                            "notiiraexp",           
		                                            "atlasindexes.value"          
		                                    		};
		
		// A null projection passes this check, but the view branches of query loop over the
		// projection, so those URIs need a non-null array.
		if (projection != null) 
			{
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            // Set containment ignores order and repeats, so a projection passes only when every
            // entry appears somewhere in the list above, whatever table the URI names.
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
        // The same helper serves all four tables; each pair of cases deletes either by caller
        // selection or by the id from the path.
        SQLiteDatabase sqlDB = this.databaseHelper.getWritableDatabase();
        int rowsDeleted = 0;
        String idString;
    	switch (uriType) 
			{
        	case RECORDS:
            	rowsDeleted = sqlDB.delete("records", selection, selectionArgs);
            break;
        	case RECORD_ID:
        		// The numeric last segment becomes part of the clause; e.g. "records/12" with
        		// selection "hidden=?" deletes where "_id=12 and (hidden=?)", and selectionArgs
        		// bind only the caller's placeholder.
        		idString = uri.getLastPathSegment();
	            if (TextUtils.isEmpty(selection))
					{
	                rowsDeleted = sqlDB.delete("records", BaseColumns._ID + "=" + idString, null);
					}
				else 
					{
	                rowsDeleted = sqlDB.delete("records", BaseColumns._ID + "=" + idString + " and (" + selection + ")",  selectionArgs);
					}
            break;
        	case RECORDROWS:
            	// A collection delete with null selection removes every row of the table,
            	// following SQLiteDatabase.delete.
            	rowsDeleted = sqlDB.delete("recordrows", selection, selectionArgs);
        	break;
        	case RECORDROW_ID:
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection))
        			{
	                rowsDeleted = sqlDB.delete("recordrows", BaseColumns._ID + "=" + idString, null);
        			}
				else 
					{
	                rowsDeleted = sqlDB.delete("recordrows", BaseColumns._ID + "=" + idString + " and (" + selection + ")",  selectionArgs);
					}
        	break;
        	case STATUSES2RECORDROW:
            	rowsDeleted = sqlDB.delete("status2recordrow", selection, selectionArgs);
        	break;
        	case STATUS2RECORDROW_ID:
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection))
        			{
	                rowsDeleted = sqlDB.delete("status2recordrow", BaseColumns._ID + "=" + idString, null);
        			}
				else
					{
	                rowsDeleted = sqlDB.delete("status2recordrow", BaseColumns._ID + "=" + idString + " and (" + selection + ")",  selectionArgs);
					}
        	break;
        	case OBSERVERS2RECORD:
        		rowsDeleted = sqlDB.delete("observer2record", selection, selectionArgs);
        	break;
        	case OBSERVER2RECORD_ID:
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection))
        			{
        			rowsDeleted = sqlDB.delete("observer2record", BaseColumns._ID + "=" + idString, null);
        			}
				else
					{
					rowsDeleted = sqlDB.delete("observer2record", BaseColumns._ID + "=" + idString + " and (" + selection + ")",  selectionArgs);
					}
        	break;
        	// The view URIs (dates, places, species, export) have no case here, so deleting
        	// through them throws.
        	default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
			}
    	
    	Log.d("RecordContentProvider", "Notify uri: " + uri);
    	this.getContext().getContentResolver().notifyChange(uri, null);
    	
    	// The three view queries are built from records and linked tables, so any write to any
    	// table notifies their URIs and their open cursors re-query.
    	this.getContext().getContentResolver().notifyChange(recordsSpeciesUri, null);
    	this.getContext().getContentResolver().notifyChange(recordsDatesUri, null);
    	this.getContext().getContentResolver().notifyChange(recordsPlacesUri, null);
    	
    	return rowsDeleted;
    	}

    @Override
    public String getType(Uri uri) 
    	{
    	return null;
    	}

    @Override
    public Uri insert(Uri uri, ContentValues values) 
    	{
    	int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = this.databaseHelper.getWritableDatabase();
        long id;
        // Only the four base-table collection URIs accept inserts; row-id URIs and view URIs reach
        // the default branch and throw.
        switch(uriType) 
			{
	        case RECORDS:
	            id = sqlDB.insert("records", null, values);
	            break;
	        case RECORDROWS:
	            id = sqlDB.insert("recordrows", null, values);
	            break;
	        case STATUSES2RECORDROW:
	        	id = sqlDB.insert("status2recordrow", null, values);
	            break;
	        case OBSERVERS2RECORD:
	        	id = sqlDB.insert("observer2record", null, values);
	            break;
	        default:
	        	throw new IllegalArgumentException("Unknown URI: " + uri);
			}
        Uri newUri = null;
        // Every uriType reaching this point is one of the four insert codes, so exactly one branch
        // sets newUri; e.g. a recordrows insert returning id 12 yields recordRowsUri with "/12"
        // appended.
        if(uriType == RECORDS)
        	newUri = Uri.parse(recordsUri + "/" + id);
    	if(uriType == RECORDROWS)
    		newUri = Uri.parse(recordRowsUri + "/" + id);
    	if(uriType == STATUSES2RECORDROW)
    		newUri = Uri.parse(status2RecordRowUri + "/" + id);
    	if(uriType == OBSERVERS2RECORD)
    		newUri = Uri.parse(observer2RecordUri + "/" + id);
    	// The caller's URI is notified first, then the same three view URIs that delete and update
    	// notify.
    	this.getContext().getContentResolver().notifyChange(uri, null);
    	
    	this.getContext().getContentResolver().notifyChange(recordsSpeciesUri, null);
    	this.getContext().getContentResolver().notifyChange(recordsDatesUri, null);
    	this.getContext().getContentResolver().notifyChange(recordsPlacesUri, null);
    	
    	return newUri;
    	}

    @Override
    public boolean onCreate() 
    	{
        // The helper is fetched once through its static getInstance and reused by every later
        // call.
        this.databaseHelper = XemaDatabaseHelper.getInstance(this.getContext());
        return false;
    	}

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
    	{        
    	SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // The whitelist check runs before URI matching and covers the view branches too, since
        // they insert the projection text directly into SQL.
        checkProjection(projection);
        
        int uriType = uriMatcher.match(uri);
        switch (uriType) 
			{
	        case RECORDS:
	        	
	        	// Base-table cases only choose the table and break to the shared query at the end
	        	// of the method; the view cases return their own cursor from inside the switch.
	        	queryBuilder.setTables("records");
	            break;
	        case RECORD_ID:
	            // Adding the ID to the original query
	        	queryBuilder.setTables("records");
	            // SQLiteQueryBuilder ANDs this id condition with the caller's selection when the
	            // final query is built.
	            queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
	            break;
	        case RECORDROWS:
	            queryBuilder.setTables("recordrows");
	            break;
	        case RECORDROW_ID:
	        	queryBuilder.setTables("recordrows");
	            queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
	            break;
	        case STATUSES2RECORDROW:
	            queryBuilder.setTables("status2recordrow");
	            break;
	        case STATUS2RECORDROW_ID:
	            queryBuilder.setTables("status2recordrow");
	            queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
	            break;
	        case OBSERVERS2RECORD:
	            queryBuilder.setTables("observer2record");
	            break;
	        case OBSERVER2RECORD_ID:
	            queryBuilder.setTables("observer2record");
	            queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
	            break;
	        case RECORDSDATES:
	        	// Each view branch builds raw SQL because these queries need joins and GROUP BY,
	        	// which the plain table path below does not set up.
	        	SQLiteDatabase datesDatabase = this.databaseHelper.getWritableDatabase();
	        	String columns = null;
	        	boolean firstColumn = true;
	        	// The projection entries are joined with commas, e.g.
	        	// {"records._id","COUNT(records._id) AS RECORDCOUNT"} becomes
	        	// "records._id,COUNT(records._id) AS RECORDCOUNT"; an empty array leaves columns
	        	// null, which string concatenation writes as "null".
	        	for(String singleColumn : projection)
	        		{
	        		if(firstColumn)
	        			{
	        			columns = singleColumn;
	        			firstColumn = false;
	        			}
	        		else
	        			{
	        			columns += ",";
	        			columns += singleColumn;
	        			}
	        		}
	        	// LEFT OUTER JOINs keep records that have no species or location match, and GROUP
	        	// BY(date_start) collapses them into one row per start date, so COUNT gives the
	        	// number of records for that date.
	        	String query = 
	        			"SELECT " + columns + 
	        			" FROM records " + 
	        			"LEFT OUTER JOIN species ON (records.species_id = species._id) " +
	        			"LEFT OUTER JOIN locations ON (records.location_id = locations._id)" +
	        			((selection != null) ? "WHERE (" + selection + ")" : "") +
	        			" GROUP BY(date_start)";

	        	// Selection arguments are bound by SQLite, not pasted into the statement
	            Cursor datesFetchCursor = datesDatabase.
	            		rawQuery(query + " ORDER BY " + sortOrder, selectionArgs);
	            // Registering on the incoming URI, which equals recordsDatesUri, lets the
	            // notifications that each write sends to that URI refresh this cursor.
	            datesFetchCursor.setNotificationUri(this.getContext().getContentResolver(), uri);
	            return datesFetchCursor;
	        case RECORDPLACES:            
	        	SQLiteDatabase placesDatabase = this.databaseHelper.getWritableDatabase();
	        	// The variables declared in the dates case are reused here, since all cases of the
	        	// switch share one scope.
	        	columns = null;
	        	firstColumn = true;
	        	for(String singleColumn : projection)
	        		{
	        		if(firstColumn)
	        			{
	        			columns = singleColumn;
	        			firstColumn = false;
	        			}
	        		else
	        			{
	        			columns += ",";
	        			columns += singleColumn;
	        			}
	        		}
	        	// Same joins as the dates view, but grouped by location_id so each row is one
	        	// place with its record count and species list.
	        	query = 
	        			"SELECT " + columns + 
	        			" FROM records " + 
	        			"LEFT OUTER JOIN species ON (records.species_id = species._id) " +
	        			"LEFT OUTER JOIN locations ON (records.location_id = locations._id)" +
	        			((selection != null) ? " WHERE (" + selection + ")" : "") +
	        			" GROUP BY(location_id)";	        	
	        	// sortOrder is appended after ORDER BY exactly as given, so it must be SQL
	        	// ordering text valid for these joined tables.
	        	Cursor placesFetchCursor = placesDatabase.rawQuery(query + " ORDER BY " + sortOrder, selectionArgs);
	        	placesFetchCursor.setNotificationUri(this.getContext().getContentResolver(), uri);
	        	return placesFetchCursor;
	        // Adds recordrows to the join, so SUM(recordrows.individuals) adds up the individuals
	        // per record: a record with two rows of 3 and 2 individuals gets RECORDCOUNT 5. GROUP
	        // BY(record_id) uses the recordrows column, since records has none of that name.
	        case RECORDSUMMARY: // used for species fetch
	        	SQLiteDatabase summaryDatabase = this.databaseHelper.getWritableDatabase();
	        	columns = null;
	        	firstColumn = true;
	        	for(String singleColumn : projection)
	        		{
	        		if(firstColumn)
	        			{
	        			columns = singleColumn;
	        			firstColumn = false;
	        			}
	        		else
	        			{
	        			columns += ",";
	        			columns += singleColumn;
	        			}
	        		}

	        	query = 
	        			"SELECT " + columns + 
	        			" FROM records " + 
	        			"LEFT OUTER JOIN species ON (records.species_id = species._id) " +
	        			"LEFT OUTER JOIN recordrows ON (records._id = recordrows.record_id) " +
	        			"LEFT OUTER JOIN locations ON (records.location_id = locations._id) " +
	        			((selection != null) ? "WHERE (" + selection + ") " : "") +
	        			"GROUP BY(record_id) ";	        		
	        		
	        	// Registers on the incoming URI, which equals recordsSpeciesUri, a URI every write
	        	// notifies.
	        	Cursor summaryFetchCursor = summaryDatabase.rawQuery(query + " ORDER BY " + sortOrder, selectionArgs);
	        	summaryFetchCursor.setNotificationUri(this.getContext().getContentResolver(), uri);
	        	return summaryFetchCursor;
	        // The export view has no GROUP BY, so it returns one row per joined record, with
	        // atlasindexes joined to supply atlasindexes.value.
	        case RECORDSEXPORT:
	        	SQLiteDatabase exportDatabase = this.databaseHelper.getWritableDatabase();
	        	columns = null;
	        	firstColumn = true;
	        	for(String singleColumn : projection)
	        		{
	        		if(firstColumn)
	        			{
	        			columns = singleColumn;
	        			firstColumn = false;
	        			}
	        		else
	        			{
	        			columns += ",";
	        			columns += singleColumn;
	        			}
	        		}
	        	query = 
	        			"SELECT " + columns + 
	        			" FROM records " + 
	        			"LEFT OUTER JOIN species ON (records.species_id = species._id) " +
	        			"LEFT OUTER JOIN locations ON (records.location_id = locations._id) " +
	        			"LEFT OUTER JOIN atlasindexes ON (records.atlasindex_id = atlasindexes._id)";
	        	// Unlike the other views, which test only for null, this branch also treats an
	        	// empty selection as no filter.
	        	if(selection != null)
	        		{
	        		if(selection.length() > 0)
	        			query += " WHERE (" + selection + ") ";
	        		}
	        	// Arguments only apply when a WHERE clause was added
	        	Cursor exportFetchCursor = exportDatabase.rawQuery(query + " ORDER BY " + sortOrder,
	        			(selection != null && selection.length() > 0) ? selectionArgs : null);
	        	// Writes do not notify recordExportUri, so this cursor refreshes only when
	        	// something else notifies that URI.
	        	exportFetchCursor.setNotificationUri(this.getContext().getContentResolver(), uri);
	        	return exportFetchCursor;
	        default:
	            throw new IllegalArgumentException("Unknown URI: " + uri);
			}

        // Reached only by the eight base-table cases; this path applies the caller's selection,
        // arguments and sort order through the builder without grouping.
        SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    	}

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
    	{
        int uriType = uriMatcher.match(uri);
        // Structured like delete: collection URIs update by caller selection, and row URIs write
        // the id into the clause and AND any caller selection.
        SQLiteDatabase sqlDB = this.databaseHelper.getWritableDatabase();
        int rowsUpdated = 0;
        String idString;
        switch (uriType) 
			{
        	case RECORDS:
            	rowsUpdated = sqlDB.update("records", values, selection, selectionArgs);
            break;
        	case RECORD_ID:
        		// For example "records/12" with selection "exported=?" updates where "_id=12 and
        		// (exported=?)", and selectionArgs bind only the caller's placeholder.
        		idString = uri.getLastPathSegment();
	            if (TextUtils.isEmpty(selection)) 
					{	            	
	                rowsUpdated = sqlDB.update("records", values, BaseColumns._ID + "=" + idString, null);
					} 
				else 
					{
	                rowsUpdated = sqlDB.update("records", values, BaseColumns._ID + "=" + idString + " and (" + selection + ")", selectionArgs);
					}
            break;
			case RECORDROWS:
        		// With a null selection a collection update changes every row of the table,
        		// following SQLiteDatabase.update.
        		rowsUpdated = sqlDB.update("recordrows", values, selection, selectionArgs);
        	break;
        	case RECORDROW_ID:
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection)) 
					{
	                rowsUpdated = sqlDB.update("recordrows", values, BaseColumns._ID + "=" + idString, null);
					} 
				else 
					{
	                rowsUpdated = sqlDB.update("recordrows", values, BaseColumns._ID + "=" + idString + " and (" + selection + ")", selectionArgs);
					}
        	break;
        	case STATUSES2RECORDROW:
        		rowsUpdated = sqlDB.update("status2recordrow", values, selection, selectionArgs);
        	break;
        	case STATUS2RECORDROW_ID:
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection)) 
					{
	                rowsUpdated = sqlDB.update("status2recordrow", values, BaseColumns._ID + "=" + idString, null);
					} 
				else 
					{
	                rowsUpdated = sqlDB.update("status2recordrow", values, BaseColumns._ID + "=" + idString + " and (" + selection + ")", selectionArgs);
					}
        	break;
        	case OBSERVERS2RECORD:
        		rowsUpdated = sqlDB.update("observer2record", values, selection, selectionArgs);
        	break;
        	case OBSERVER2RECORD_ID:
        		idString = uri.getLastPathSegment();
        		if (TextUtils.isEmpty(selection)) 
					{
	                rowsUpdated = sqlDB.update("observer2record", values, BaseColumns._ID + "=" + idString, null);
					} 
				else 
					{
	                rowsUpdated = sqlDB.update("observer2record", values, BaseColumns._ID + "=" + idString + " and (" + selection + ")", selectionArgs);
					}
        	break;
        	// View URIs have no update case and throw here like any unmatched URI.
        	default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
			}
    	// Notifications go out even when no row changed, first to the caller's URI and then to the
    	// species, dates and places view URIs.
    	this.getContext().getContentResolver().notifyChange(uri, null);
    	
    	this.getContext().getContentResolver().notifyChange(recordsSpeciesUri, null);
    	this.getContext().getContentResolver().notifyChange(recordsDatesUri, null);
    	this.getContext().getContentResolver().notifyChange(recordsPlacesUri, null);
    	
    	return rowsUpdated;
    	}
	}
