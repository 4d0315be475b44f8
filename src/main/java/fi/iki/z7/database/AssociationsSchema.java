/*
 * Creates the associations table, which stores names keyed by a unique abbreviation, and adds it
 * to databases older than version 5.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

public class AssociationsSchema {
	
	public static void createTable(SQLiteDatabase database){
		String create = 
			"create table associations" +
			"(_id integer primary key autoincrement," +
			" name text," +
			" abbrev text unique);";
		
		database.execSQL(create);
	}
	
	public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion){
		// Databases at versions 1 to 4 lack this table, so the cases fall through to create it.
		// From version 5 on, nothing runs.
		switch (currentVersion) {
		case 1:
		case 2:
		case 3:
		case 4:
			createTable( database );
		}
	}
}
