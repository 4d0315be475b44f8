/*
 * Owns the single SQLiteOpenHelper for the app's database file. It creates every table on first
 * open and migrates each table when the stored version is older. SQLiteOpenHelper compares the
 * file's version with DATABASE_VERSION and calls onCreate or onUpgrade, which fan out in a fixed
 * order to each schema class's createTable or upgradeTable.
 */
package fi.iki.z7.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class XemaDatabaseHelper extends SQLiteOpenHelper {
    
    
    private static final String DATABASE_NAME = "xematables.db";
    /**
     * Raising this number requires adding the new version's steps to each affected upgradeTable
     * and the same columns to its createTable, so fresh and upgraded databases end up with
     * matching tables.
     */
    private static final int DATABASE_VERSION = 7;
    
    private static XemaDatabaseHelper sInstance;
    
    // This constructor is private because Singleton pattern is used.
    private XemaDatabaseHelper(Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static XemaDatabaseHelper getInstance(Context context) {
    	
    	if (sInstance == null){
    		// The helper is built from the application context, so the shared static instance
    		// holds that long-lived context rather than the caller's own.
    		sInstance = new XemaDatabaseHelper(context.getApplicationContext());
    	}
    	
    	return sInstance;
    }
    
    
    @Override
    public void onCreate(SQLiteDatabase database ) {
    	ObserversSchema.createTable(database);
    	LocationsSchema.createTable(database);
    	SpeciesSchema.createTable(database);
    	StatusesSchema.createTable(database);
    	AgesSchema.createTable(database);
    	DressesSchema.createTable(database);
    	AtlasIndexesSchema.createTable(database);
    	SexesSchema.createTable(database);
    	RecordsSchema.createTable(database);
    	RecordRowsSchema.createTable(database);
    	Observer2RecordSchema.createTable(database);
    	StatusRecordRowSchema.createTable(database);
    	DirectionsSchema.createTable(database);
    	AssociationsSchema.createTable(database);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	Log.v("XemaDatabaseHelper", "update db from " + oldVersion + " to " + newVersion);
    	// Each schema receives the old version and applies only the steps newer than it. For
    	// example, from version 6 only SpeciesSchema does work, adding old_abbrev.
    	ObserversSchema.upgradeTable( database, oldVersion, newVersion);
    	LocationsSchema.upgradeTable( database, oldVersion, newVersion);
    	SpeciesSchema.upgradeTable( database, oldVersion, newVersion);
    	StatusesSchema.upgradeTable( database, oldVersion, newVersion);
    	AgesSchema.upgradeTable( database, oldVersion, newVersion);
    	DressesSchema.upgradeTable( database, oldVersion, newVersion);
    	AtlasIndexesSchema.upgradeTable( database, oldVersion, newVersion);
    	SexesSchema.upgradeTable( database, oldVersion, newVersion);
    	RecordsSchema.upgradeTable( database, oldVersion, newVersion);
    	RecordRowsSchema.upgradeTable( database, oldVersion, newVersion);
    	Observer2RecordSchema.upgradeTable( database, oldVersion, newVersion);
    	StatusRecordRowSchema.upgradeTable( database, oldVersion, newVersion);
    	DirectionsSchema.upgradeTable( database, oldVersion, newVersion);
    	AssociationsSchema.upgradeTable(database, oldVersion, newVersion);
	}
}
