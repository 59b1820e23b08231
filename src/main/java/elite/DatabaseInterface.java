/*
 * Opens the SQLite database dbFlags at version 1. On first creation it makes one table with an
 * autoincrement _id and non-null title and url text columns.
 */
package elite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseInterface extends SQLiteOpenHelper {

	public static final String COL_TITLE = "title";
	public static final String COL_URL = "url";

	static final String DATABASE_NAME = "dbFlags";

	public static final String TABLE_TUTORIALS = "tutorials";

	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String VALUE = "value";

	private static final String CREATE_TABLE_TUTORIALS = "create table "
			+ DATABASE_NAME + " (" + ID
			+ " integer primary key autoincrement, " + COL_TITLE
			+ " text not null, " + COL_URL + " text not null" + ");";

	/**
	 * The table is named after the database itself; this is the schema that onCreate runs.
	 */
	private static final String DB_SCHEMA = 
			"create table "
			+ DATABASE_NAME + " (" + ID
			+ " integer primary key autoincrement, " + COL_TITLE
			+ " text not null, " + COL_URL + " text not null" + ");";

	public DatabaseInterface(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseInterface(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// create table
		db.execSQL(DB_SCHEMA);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored rows are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
		// create fresh table
		this.onCreate(db);
	}
}
