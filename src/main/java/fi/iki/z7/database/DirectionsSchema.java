/*
 * Creates the directions lookup table, whose text value must be present and unique, with names in
 * three languages. Upgrades change nothing.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

import fi.iki.z7.util.XemaUtils;

public class DirectionsSchema {

	/**
	 * Computed once when the class loads. It matches a column only when the language code is fi,
	 * sv or en.
	 */
	public static String namePrefix= "name_" + XemaUtils.getUiLanguage();
	
	public static void createTable(SQLiteDatabase database){
		String create = 
			"create table directions" +
			"(_id integer primary key autoincrement," +
			" name_fi text," +
			" name_sv text," +
			" name_en text," +
			" value text unique not null);";
		
		database.execSQL(create);
	}
	
	public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion){
		// No upgrade steps for this table
	}
	
}
