/*
 * Opens the adunitdata SQLite database at schema version 3 and hands table creation and upgrades
 * to AdUnitTable. Raising DATABASE_VERSION makes AdUnitTable.onUpgrade drop every ad table and
 * create it again.
 */
package elite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdUnitDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "adunitdata";
	private static final int DATABASE_VERSION = 3;
	
	public AdUnitDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		AdUnitTable.onCreate(database);

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		AdUnitTable.onUpgrade(database, oldVersion, newVersion);

	}	
}
