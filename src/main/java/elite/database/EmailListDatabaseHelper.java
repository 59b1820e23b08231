/*
 * Opens the emaillists database at schema version 2 and hands table creation and upgrades to
 * EmailListTable, which builds the list and entry tables.
 */
package elite.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmailListDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "emaillists";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops and recreates both
     * tables.
     */
    private static final int DATABASE_VERSION = 2;

    public EmailListDatabaseHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	EmailListTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	EmailListTable.onUpgrade(db, oldVersion, newVersion);
    }

}
