/*
 * Defines the autotext table, where each row holds a display name, an email address, a phone
 * number and an enabled flag that defaults to 1. It also rebuilds that table when the schema is
 * upgraded.
 */
package elite.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AutoTextTable {

    private static final String DATABASE_CREATE = "create table autotext "
	    + "(_id integer primary key autoincrement, displayname text not null, "
	    + "emailaddress text not null,"
	    + "phonenumber text not null, " + "enabled INTEGER DEFAULT 1);";

    public static void onCreate(SQLiteDatabase database) {
	database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
	    int newVersion) {
	Log.w(AutoTextTable.class.getName(), "Upgrading database from version "
	        + oldVersion + " to " + newVersion
	        + ", which will destroy all old data");
	// Any upgrade drops the table and creates it again empty, so every stored row is lost whatever
	// the two version numbers are.
	database.execSQL("DROP TABLE IF EXISTS autotext");
	onCreate(database);
    }
}
