/*
 * Creates the observer2record link table, where each row pairs a record id with an observer id.
 * With no uniqueness rule, one record can appear in many rows. There are no upgrade steps.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

public class Observer2RecordSchema {
	
    public static void createTable(SQLiteDatabase database) { 
        
        
    	String create =
    		"create table observer2record" +
    		"(_id integer primary key autoincrement," +
    		" record_id integer not null," +
    		" observer_id integer not null" +
    		" );";

        database.execSQL(create);

    }
    
    public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
    	// No upgrade steps for this table
    }
    
}
