/*
 * Creates and migrates the species table. It holds names and group names in Finnish, Swedish,
 * English and Latin, a required abbreviation, a category, a modified flag, a Tiira species id and
 * an old abbreviation.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;

import fi.iki.z7.util.XemaUtils;

public class SpeciesSchema {

	/**
	 * Both are computed once when the class loads. They name real columns only when the language
	 * code is fi, sv, en or la.
	 */
	public static String namePrefix= "name_" + XemaUtils.getUiLanguage();
	public static String groupPrefix= "group_" + XemaUtils.getUiLanguage();
	
	public static void createTable(SQLiteDatabase database){
		String create = 
			"create table species" +
			"(_id integer primary key autoincrement," +
		    " name_fi text," +
		    " group_fi text," +
		    " name_sv text," +
		    " group_sv text," +
		    " name_en text," +
		    " group_en text," +
		    " name_la text," +
		    " group_la text," +
		    " abbrev text not null," +
		    " category text," +
		    " modified boolean," +
		    " tiira_laji_id integer," +
		    " old_abbrev text" +
		    ");";
		
		database.execSQL(create);
	}
	
	public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
		// From 1 to 3, both columns are added through fall-through. From 4 to 6, only old_abbrev
		// is added, and at 7 nothing runs.
		switch (currentVersion) {
		case 1:
		case 2:
		case 3:
			database.execSQL("ALTER TABLE species ADD COLUMN tiira_laji_id integer;");
		case 4:
		case 5:
		case 6:
			database.execSQL("ALTER TABLE species ADD COLUMN old_abbrev text;");
		}
	}
	
	
}
