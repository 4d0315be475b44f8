/*
 * Creates and migrates the recordrows table. Each row points to a record through record_id and
 * holds the individual count, times, sex, dress, age, extra info, and flock, twitched and nesting
 * flags.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

public class RecordRowsSchema {
		
    public static void createTable(SQLiteDatabase database) { 
    	
    	String create =
    		"create table recordrows" +
    		"(_id integer primary key autoincrement," +
    		" record_id integer not null," +
    		" individuals integer not null," +
    		" time_bird_start text," +
    		" time_bird_stop text," +
    		" sex_id sex_id," +
    		" dress_id integer," +
    		" age_id integer," +
    		" moreinfo_row text," +
    		" flock integer," +
    		" twitched boolean," +
    		" nesting boolean," +
    		" exported_to_tiira integer default 0" + 
    		");";

        database.execSQL(create);

    }
    
    public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
    	switch (currentVersion) {
		case 1:
		case 2:
		case 3://When update from 1, 2 or 3
			// Rows already present first get the default 0 and are then overwritten to 1 below.
			// Rows inserted afterwards keep 0, so only they count as not exported to Tiira.
			database.execSQL("ALTER TABLE recordrows ADD COLUMN exported_to_tiira integer default 0;");
	    	database.execSQL("UPDATE recordrows SET exported_to_tiira=1;");//set all as already exported
		}
    	
    }
}
