/*
 * Creates and migrates the records table. Each record needs a species id, a start date and a
 * location id, and carries timing, coordinate, saving, hiding and export fields. Upgrades use case
 * fall-through, so an older database gets every later column in order.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

public class RecordsSchema {
	
    public static void createTable(SQLiteDatabase database) { 
        
    	String create =
    		"create table records" +
    		"(_id integer primary key autoincrement," +
    		" species_id integer not null," +
    		" date_start text not null," +
    		" date_stop text," +
    		" time_start text," +
    		" time_stop text," +
    		" location_id integer not null," +
    		" location_acc integer," +
    		" bird_coords text," +
    		" bird_acc integer," +
    		" located integer," +
    		" moreinfo text," +
    		" atlasindex_id integer," +
    		" saver text," +
    		" savingtime text," +
    		" hidden integer," +
    		" cumulative integer," +
    		" belongsto integer," +
    		" indirect integer," +
    		" weather text," + 
    		" exported integer," +
    		" exported_to_tiira integer default 0," +
    		" tiiraid integer," + 
    		" tiira_uploadid text," +
    		" notiiraexp boolean" + 
    		" );";

        database.execSQL(create);

    }
    
    public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
    	// From 1 or 2, all four columns are added and old records are marked. From 3, only
    	// notiiraexp is added, and from 4 on nothing runs. Each ALTER must run only once, because
    	// adding an existing column fails.
    	switch (currentVersion) {
		case 1://when update is run from 1 or 2
		case 2://when update is run from 1 or 2
			database.execSQL("ALTER TABLE records ADD COLUMN exported_to_tiira integer default 0;");
			database.execSQL("ALTER TABLE records ADD COLUMN tiiraid integer;");
			database.execSQL("ALTER TABLE records ADD COLUMN tiira_uploadid text;");
			database.execSQL("UPDATE records SET exported_to_tiira=1;");//set all as already exported
		case 3:
			database.execSQL("ALTER TABLE records ADD COLUMN notiiraexp boolean;");
		}
    	
    }
    
}
