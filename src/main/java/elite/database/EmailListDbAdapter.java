/*
 * Gives callers access to the emaillists database. open() must run before any other method,
 * because it sets the db handle that every query, insert, update and delete uses. close() releases
 * that handle through the helper. Lists live in one table and their entries in another, linked by
 * emaillist_id. The create and rename methods check their input first and show empty or duplicate
 * values as toasts, returning -1 or false instead of writing. The fetch methods return cursors
 * that the caller owns, and most of them are moved to their first row before returning.
 */
package elite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.cyralin.R;

public class EmailListDbAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_EMAILLISTNAME = "emaillistname";
    public static final String KEY_DISPLAYNAME = "displayname";
    public static final String KEY_EMAILADDRESS = "emailaddress";
    public static final String KEY_EMAILLIST_ID = "emaillist_id";

    private static final String DB_EMAILLIST_TABLE = "emaillists";
    private static final String DB_EMAILLISTENTRIES_TABLE = "emaillistentries";

    /**
     * Used both to build the helper and to load the strings shown in toasts.
     */
    private Context context = null;

    /**
     * Set by open() and null until then, so any call made before open() has no database to work
     * on.
     */
    private SQLiteDatabase db;

    private EmailListDatabaseHelper dbHelper;

    public EmailListDbAdapter(Context context) {
	this.context = context;
    }

    public EmailListDbAdapter open() throws SQLException {
	Log.v("query", "open1");
	dbHelper = new EmailListDatabaseHelper(context);
	db = dbHelper.getWritableDatabase();
	Log.v("query", "open2");
	return this;
    }

    public void close() {
	dbHelper.close();
    }

    /**
     * Create a new email list with the given name. If the list is successfully
     * created return the new rowId, otherwise return a -1 to indicate failure
     * (empty or duplicate name).
     * 
     * @param emaillistname
     * @return rowId or -1 if failed
     */

    public long createEmailList(String emaillistname) {
	// An empty name is rejected before the database is touched.
	if (emaillistname.length() == 0) {
	    Toast.makeText(
		    context,
		    context.getString(R.string.auto_text_empty),
		    Toast.LENGTH_SHORT)
		    .show();
	    return -1;
	}
	Log.v("query", "createEmailList");
	// Any row with exactly this name makes the new name a duplicate.
	Cursor mCursor = db.query(true, DB_EMAILLIST_TABLE, new String[] {
		KEY_ROWID, KEY_EMAILLISTNAME }, KEY_EMAILLISTNAME + "=?",
		new String[] { emaillistname }, null, null, null, null);
	if (mCursor != null && mCursor.getCount() > 0) {
	    mCursor.close();
	    Toast.makeText(
		    context,
		    context.getString(R.string.email_list_duplicate),
		    Toast.LENGTH_SHORT)
		    .show();
	    // Two toasts follow each other: a general duplicate message, then one that names the list.
	    Toast.makeText(
		    context,
		    context.getString(R.string.email_list_entry_exist) + " "
			    + emaillistname + " " + context.getString(R.string.exists),
		    Toast.LENGTH_SHORT)
		    .show();
	    return -1;
	} else {
	    mCursor.close();
	    ContentValues initialValues = createContentValues(emaillistname);
	    Log.v("query", "createEmailList");
	    // insert returns the new row id, or -1 when SQLite rejects the row, so callers see the
	    // same failure value as from the checks above.
	    return db.insert(DB_EMAILLIST_TABLE, null, initialValues);
	}
    }

    /**
     * Duplicates are judged per list: the same address may sit in two lists, but a second copy in
     * one list is refused with -1. list_id is stored as given, and no lookup confirms that the
     * list exists.
     */
    public long createEmailListEntry(long list_id, String displayname,
	    String emailaddress) {
	if (emailaddress.length() == 0) {
	    Toast.makeText(context,
		    context.getString(R.string.email_list_address_empty),
		    Toast.LENGTH_SHORT).show();
	    return -1;
	}

	Log.v("query", "createEmailListEntry1");
	Cursor mCursor = db.query(true, DB_EMAILLISTENTRIES_TABLE, new String[] {
		KEY_EMAILLIST_ID, KEY_EMAILADDRESS }, KEY_EMAILADDRESS + "=? and " + KEY_EMAILLIST_ID +"=?",
		new String[] { emailaddress, Long.toString(list_id) }, null, null, null, null);
	if (mCursor != null && mCursor.getCount() > 0) {
	    mCursor.close();
	    Toast.makeText(
		    context,
		    context.getString(R.string.email_list_entry_duplicate),
		    Toast.LENGTH_SHORT)
		    .show();
	    Toast.makeText(
		    context,
		    emailaddress + " "+context.getString(R.string.email_list_entry_exist) + " "
			    + context.getString(R.string.exists),
		    Toast.LENGTH_SHORT)
		    .show();
	    return -1;
	} else {
	    mCursor.close();
	    ContentValues initialValues = createContentValues(list_id,
		    displayname, emailaddress);
	    Log.v("query", "createEmailListEntry2");
	    return db.insert(DB_EMAILLISTENTRIES_TABLE, null, initialValues);
	}
    }

    /**
     * Rename the email list with the given rowId
     */
    public boolean updateEmailListName(long rowId, String emaillistname) {
	// The values are built before the empty check but used only for a non-empty name. False comes
	// back both for an empty name and when no row has this rowId. Unlike creation, renaming does
	// not check for another list with the same name.
	ContentValues args = createContentValues(emaillistname);
	if (emaillistname.length() == 0) {
	    Toast.makeText(
		    context,
		    context.getString(R.string.auto_text_empty),
		    Toast.LENGTH_SHORT)
		    .show();
	} else if (db.update(DB_EMAILLIST_TABLE, args, KEY_ROWID + "=" + rowId,
		null) > 0) {
	    return true;
	}
	return false;
    }

    /**
     * Returns true only when the address is non-empty and a row with emaillistentry_id was
     * changed. No per-list duplicate check is made here, unlike createEmailListEntry.
     */
    public boolean updateEmailListEntry(long list_id,
	    long emaillistentry_id, String displayname, String emailaddress) {

	if (emailaddress.length() == 0) {
	    Toast.makeText(context,
		    context.getString(R.string.email_list_address_empty),
		    Toast.LENGTH_SHORT).show();
	} else {
	    ContentValues args = createContentValues(list_id, displayname,
		    emailaddress);
	    // The update also rewrites emaillist_id, so passing a different list_id moves the entry
	    // into that list.
	    if (db.update(DB_EMAILLISTENTRIES_TABLE, args, KEY_ROWID + "="
		    + emaillistentry_id, null) > 0) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Update the email list row with the given values
     * 
     * @param rowId
     * @param args
     * @return true if a row was updated
     */
    public boolean updateEmailList(long rowId, ContentValues args) {
	return db.update(DB_EMAILLIST_TABLE, args, KEY_ROWID + "=" + rowId,
		null) > 0;
    }

    /**
     * Delete the email list with the given rowId
     * 
     * @param rowId
     * @return true if deleted, false otherwise
     */
    public boolean deleteEmailList(long rowId) {
	// Removes only the list row. Its entries stay until deleteAllEntriesForList is called with the
	// same id.
	return db.delete(DB_EMAILLIST_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    public boolean deleteAllEntriesForList(long rowId) {
	// Returns false when the list had no entries, as well as when the id matches nothing.
	return db.delete(DB_EMAILLISTENTRIES_TABLE, KEY_EMAILLIST_ID + "=" + rowId,
		null) > 0;
    }
    
    public boolean deleteEntry(long rowId) {
	return db.delete(DB_EMAILLISTENTRIES_TABLE, KEY_ROWID + "=" + rowId,
		null) > 0;
    }    
    

    /**
     * Return a Cursor positioned at the email list with the given rowId
     * 
     * @return Cursor over the matching list
     */
    public Cursor fetchEmailList(long rowId) throws SQLException {
	Log.v("query", "fetchEmailList1");
	Cursor mCursor = db.query(true, DB_EMAILLIST_TABLE, new String[] {
		KEY_ROWID, KEY_EMAILLISTNAME }, KEY_ROWID + "=" + rowId,
		null, null, null, null, null);
	if (mCursor != null) {
	    // Because _id is the primary key, this lands on the single match. With no match the cursor
	    // has zero rows.
	    mCursor.moveToFirst();
	}
	Log.v("query", "fetchEmailList2");
	return mCursor;
    }

    public Cursor fetchAllEmailLists() {

	Log.v("query", "fetchAllEmailLists1");
	// Rows are sorted by name and left before the first row, unlike the other fetch methods, so
	// callers step through them with moveToNext.
	Cursor mCursor = db.query(DB_EMAILLIST_TABLE, new String[] {
		KEY_ROWID, KEY_EMAILLISTNAME }, null, null, null, null,
		KEY_EMAILLISTNAME + " asc");
	Log.v("count", "email list count: " + mCursor.getCount());
	Log.v("query", "fetchAllEmailLists2");
	return mCursor;
    }

    public Cursor fetchAllEmailEntriesForList(long rowId) {
	Log.v("query", "fetchAllEmailEntriesForList1");
	// Column 0 is _id, 1 is displayname and 2 is emailaddress. No ordering is requested, so rows
	// come back in whatever order SQLite returns them.
	Cursor mCursor = db.query(true, DB_EMAILLISTENTRIES_TABLE, new String[] {
		KEY_ROWID, KEY_DISPLAYNAME, KEY_EMAILADDRESS }, KEY_EMAILLIST_ID +"="
		+ rowId, null, null, null, null, null);
	Log.v("query", "fetchAllEmailEntriesForList2");
	if (mCursor != null) {
	    mCursor.moveToFirst();
	}
	return mCursor;
    }
    
    public Cursor fetchAllEmailEntriesForList(String listName) {
	Log.v("query", "fetchAllEmailEntriesForList1");
	
	
	// Lists are matched by exact name. If several share a name, the id of the first row returned
	// is used; with none, the id -1 matches no entries.
	Cursor emailListCursor = db.query(true, DB_EMAILLIST_TABLE, new String[] {
		KEY_ROWID, KEY_EMAILLISTNAME }, KEY_EMAILLISTNAME + "=?",
		new String[] { listName }, null, null, null, null);
	
	if (emailListCursor != null) {
	    emailListCursor.moveToFirst();
	}
	
	// Column 0 is _id from the projection above. For example, a list named Team with _id 4 gives
	// emailListId 4.
	long emailListId = emailListCursor.getCount() > 0 ? emailListCursor.getLong(0) : -1;
	// Only the id is needed, so this cursor is closed before the entry query runs.
	emailListCursor.close();
	
	Cursor mCursor = db.query(true, DB_EMAILLISTENTRIES_TABLE, new String[] {
		KEY_ROWID, KEY_DISPLAYNAME, KEY_EMAILADDRESS }, KEY_EMAILLIST_ID +"="
		+ emailListId, null, null, null, null, null);
	Log.v("query", "fetchAllEmailEntriesForList2");
	if (mCursor != null) {
	    mCursor.moveToFirst();
	}
	return mCursor;
    }    

    /**
     * Only the name column is set, so an update with these values leaves _id unchanged.
     */
    private ContentValues createContentValues(String emaillistname) {
	ContentValues values = new ContentValues();
	values.put(KEY_EMAILLISTNAME, emaillistname);
	return values;
    }

    /**
     * Includes emaillist_id, so both inserts and updates write the owning list's id.
     */
    private ContentValues createContentValues(long list_id, String displayname,
	    String emailaddress) {
	ContentValues values = new ContentValues();
	values.put(KEY_EMAILLIST_ID, list_id);
	values.put(KEY_DISPLAYNAME, displayname);
	values.put(KEY_EMAILADDRESS, emailaddress);
	return values;

    }

}
