/*
 * Creates the statuses table of required, unique abbreviations with names in three languages and a
 * modified flag. Upgrades change nothing.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

import fi.iki.z7.util.XemaUtils;

public class StatusesSchema {
	
	/**
	 * Computed once when the class loads. It matches a column only when the language code is fi,
	 * sv or en.
	 */
	public static String namePrefix= "name_" + XemaUtils.getUiLanguage();
	
	public static void createTable(SQLiteDatabase database){
		String create = 
			"create table statuses" +
			"(_id integer primary key autoincrement," +
			" name_fi text," +
			" name_sv text," +
			" name_en text," +
			" abbrev text unique not null," +
			" modified boolean);";
			
		
		database.execSQL(create);
	}
	
	public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion){
		// No upgrade steps for this table
	}

}
