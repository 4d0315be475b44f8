/*
 * Creates the status2recordrow link table, pairing a record_id with a status_id. With no
 * uniqueness rule, one id may appear in many rows. There are no upgrade steps.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

public class StatusRecordRowSchema {
	
	public static void createTable(SQLiteDatabase database) { 
		
		String create =
			"create table status2recordrow" +
			"(_id integer primary key autoincrement," +
			" record_id integer not null," +
			" status_id integer not null" +
			" );";
		
		database.execSQL(create);
		
	}
	
	public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
		// No upgrade steps for this table
	}
	
}
