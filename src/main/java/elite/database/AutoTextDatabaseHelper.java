/*
 * Opens the autotext SQLite database at schema version 1 and leaves table creation and upgrades to
 * AutoTextTable; raising DATABASE_VERSION makes SQLiteOpenHelper call AutoTextTable.onUpgrade on
 * the next open.
 */
package elite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AutoTextDatabaseHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "autotext";
	private static final int DATABASE_VERSION = 1;
	
	public AutoTextDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		AutoTextTable.onCreate(database);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		AutoTextTable.onUpgrade(database, oldVersion, newVersion);

	}	
}
