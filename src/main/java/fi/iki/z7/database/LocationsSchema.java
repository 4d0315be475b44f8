/*
 * Creates and migrates the locations table, which stores each place's town, place and country
 * names per language together with coordinate fields and Tiira-related ids. The upgrade switch
 * relies on case fall-through, so a database at any older version receives every later column in
 * turn.
 */
package fi.iki.z7.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import fi.iki.z7.util.XemaUtils;

public class LocationsSchema {

	/**
	 * All three are computed once when the class loads. Each names a real column only when the
	 * language code is fi, sv or en.
	 */
	public static String townPrefix = "town_" + XemaUtils.getUiLanguage();
	public static String placePrefix = "place_" + XemaUtils.getUiLanguage();
	public static String countryPrefix = "country_" + XemaUtils.getUiLanguage();
	
    public static void createTable(SQLiteDatabase database) { 
       
    	String create = 
    		"create table locations" +
    		"(_id integer primary key autoincrement," + 
    		" town_fi text," +
            " place_fi text," +
            " country_fi text," + 
            " town_sv text," +
            " place_sv text," +
            " country_sv text," +
            " town_en text," +
            " place_en text," +
            " country_en text," +
            " coordinate_wgs text," +
            " coordinate_ykj text," +
            " coordinate_filter text," +
            " modified boolean," +
            " tiira_paikka_id integer," +
            " tiira_yhdistys text," +
            " tiira_yhdlyh text," + 
            " coordinate_wgs_lat real," +
            " coordinate_ykj_lon real" +
            " );";
        
    	 Log.v("luodaan locations db", create);

        database.execSQL(create);

    }
    
    public static void upgradeTable(SQLiteDatabase database, int currentVersion, int neededVersion) {
    	// For example, from version 3 the yhdlyh column and both coordinate columns are added, and
    	// from 6 on nothing runs. There is no break, and each ADD COLUMN must run only once
    	// because adding an existing column fails.
    	switch (currentVersion) {
		case 1:
		case 2:
			database.execSQL("ALTER TABLE locations ADD COLUMN tiira_paikka_id integer;");
	    	database.execSQL("ALTER TABLE locations ADD COLUMN tiira_yhdistys text;");
		case 3:
	    	database.execSQL("ALTER TABLE locations ADD COLUMN tiira_yhdlyh text;");
		case 4:
		case 5:
    		database.execSQL("ALTER TABLE locations ADD COLUMN coordinate_wgs_lat real;");
	    	database.execSQL("ALTER TABLE locations ADD COLUMN coordinate_ykj_lon real;");
		}
    }
	
}
