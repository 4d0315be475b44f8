/*
 * Creates and migrates the observers table: people with a required first name, flags for
 * registered, default name and saver, and Tiira friend id and municipality fields.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

public class ObserversSchema {
	
    public static void createTable(SQLiteDatabase database) { 
        
        
    	String create =
    		"create table observers" +
    		"(_id integer primary key autoincrement," +
    		" firstName text not null," +
    		" lastName text," +
    		"registered boolean," +
    		"defaultName boolean, " +
    		"tiira_kaveri_id integer, " +
    		"tiira_kaveri_kunta text, " +
    		"saver boolean " +
    		");";

        database.execSQL(create);

    }
    
    public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
		
		// Cases fall through, so from 1 or 2 both Tiira columns and saver are added, and from 3
		// only saver. The new saver column starts NULL, so the UPDATE marks only default-name
		// observers as savers.
		switch (currentVersion) {
		case 1:
		case 2:
	    	database.execSQL("ALTER TABLE observers ADD COLUMN tiira_kaveri_id integer;");
	    	database.execSQL("ALTER TABLE observers ADD COLUMN tiira_kaveri_kunta text;");
		case 3: 
			database.execSQL("ALTER TABLE observers ADD COLUMN saver boolean;");
			database.execSQL("UPDATE observers SET saver = 1 WHERE( defaultName = 1 );");
		}
    }
		
}
