/*
 * Creates the dresses lookup table, which holds a unique text value with Finnish, Swedish and
 * English names. There are no upgrade steps.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

import fi.iki.z7.util.XemaUtils;

public class DressesSchema {

	/**
	 * Computed once when the class loads. It matches a column only when the language code is fi,
	 * sv or en.
	 */
	public static String namePrefix= "name_" + XemaUtils.getUiLanguage();
	
	public static void createTable(SQLiteDatabase database){
		String create = 
			"create table dresses" +
			"(_id integer primary key autoincrement," +
			" name_fi text," +
			" name_sv text," +
			" name_en text," +
			" value text unique);";
			
		
		database.execSQL(create);
	}
	
	public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion){
		// No upgrade steps for this table
	}
	
}
