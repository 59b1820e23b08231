/*
 * Holds the schema for email lists and their entries. emaillists stores an id and a name.
 * emaillistentries stores a display name and an address per row, with emaillist_id holding the
 * owning list's _id. No foreign key is declared, so deleting a list row leaves its entry rows in
 * place.
 */
package elite.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EmailListTable {

    private static final String DATABASE_CREATE = "create table emaillists "
	    + "(_id integer primary key autoincrement, emaillistname text not null);";

    private static final String DATABASE2_CREATE = "create table emaillistentries "
	    + "(_id integer primary key autoincrement, emaillist_id integer not null, displayname text not null, emailaddress text not null);";

    public static void onCreate(SQLiteDatabase database) {
	database.execSQL(DATABASE_CREATE);
	database.execSQL(DATABASE2_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
	    int newVersion) {
	Log.w(EmailListTable.class.getName(), "Upgrading database from version "
	        + oldVersion + " to " + newVersion
	        + ", which will destroy all old data");
	// Any upgrade drops both tables and then rebuilds them empty, so all lists and entries are
	// lost.
	database.execSQL("DROP TABLE IF EXISTS emaillists");
	database.execSQL("DROP TABLE IF EXISTS emaillistentries");
	onCreate(database);
    }
}
