/*
 * Reads and writes autotext entries in the autotext database; each entry is a display name, an
 * email address, a phone number and an enabled flag. open() must be called before any other
 * method, and close() when done. Create and update reject an entry whose three text fields are all
 * empty. They report problems to the user with toasts rather than exceptions, so callers learn of
 * a rejection only from a row id of -1 or a false result.
 */
package elite.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.cyralin.R;

public class AutoTextDbAdapter {
	        public static final String KEY_ROWID = "_id";
	        public static final String KEY_DISPLAYNAME = "displayname";
	        public static final String KEY_EMAILADDRESS = "emailaddress";
	        public static final String KEY_PHONENUMBER = "phonenumber";
	        public static final String KEY_ENABLED = "enabled";
	        private static final String DB_TABLE = "autotext";
	        
	        private Context context;
	        /**
	         * Null until open(), so any query made before it throws NullPointerException.
	         */
	        private SQLiteDatabase db;
	        private AutoTextDatabaseHelper dbHelper;
	        
	        public AutoTextDbAdapter(Context context) {
	                this.context = context;
	        }
	        
	        public AutoTextDbAdapter open() throws SQLException {
	                dbHelper = new AutoTextDatabaseHelper(context);
	                db = dbHelper.getWritableDatabase();
	                return this; 
	        }
	        
	        public void close() {
	                dbHelper.close();
	        }
	        
	        /**
	         * Returns the new row id, or -1 when the entry is rejected; name is always
	         * dereferenced by length(), so it must not be null.
	         */
	        public long createAutoText(String name, String email, String phone, int enabled) {
	        	// Only the case where all three fields are empty is rejected, so a phone number on
	        	// its own is accepted.
	        	long rowId;
		        // Empty strings are bad!
	            if (name.length() == 0 && email.length() == 0 && phone.length() == 0 ) {
	            	Toast.makeText(context, context.getString(R.string.auto_text_empty), Toast.LENGTH_SHORT).show();
	                rowId = -1;
	            } 
	            else
	            {
	            	// A duplicate means the same email and phone pair: the name is ignored, so a
	            	// second entry with a different name but the same pair is refused, while the
	            	// same email with a different phone is accepted.
	            	Cursor mCursor =
		        	    		db.query(true, DB_TABLE,
		        	    				new String[] {KEY_ROWID, KEY_DISPLAYNAME,
		        	    				KEY_EMAILADDRESS, KEY_PHONENUMBER, KEY_ENABLED
		        	    				}, KEY_EMAILADDRESS + "=? and " + KEY_PHONENUMBER +"=?", new String[]{email, phone}, null, null, null,
		        	    				null);
		        	    
		        	    // Error? Duplicate email address and phone number
	            	if (mCursor != null && mCursor.getCount() > 0) {
	            		mCursor.close();
	            		Toast.makeText(context, context.getString(R.string.auto_text_duplicate), Toast.LENGTH_SHORT).show();
            		  	// Both toasts are shown, and the second one names the clashing email/phone
            		  	// pair.
            		  	Toast.makeText(context, context.getString(R.string.auto_text_entry_exist) + " " + email+"/"+phone + " "+ context.getString(R.string.exists), Toast.LENGTH_SHORT).show();
	            		rowId = -1;
	            	} else {
	            		mCursor.close();
	            		ContentValues initialValues = createContentValues(name, email, phone, enabled);
	            		// db.insert itself returns -1 on failure, so the caller sees the same
	            		// value as for a rejected entry.
	            		rowId = db.insert(DB_TABLE, null, initialValues);           	            		
	            	}
	            }
				return rowId;
	        }
	        
	        /**
	         * Unlike createAutoText, this does no duplicate check, so an update can give a row an
	         * email and phone pair that another row already uses; it returns false both when the
	         * entry is rejected and when no row has that id.
	         */
	        public boolean updateAutoText(long rowId, String name, String email, String phone, int enabled) {
	                ContentValues args = createContentValues(name, email, phone, enabled);    
	        		boolean updated = false;
		            if (name.length() == 0 && email.length() == 0 && phone.length() == 0 ) {
		            	Toast.makeText(context, context.getString(R.string.auto_text_update_empty), Toast.LENGTH_LONG).show();
		            } else {
	                	updated = db.update(DB_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	                }
	            return updated;
	        }
	        
	        /**
	         * Writes whatever columns the caller put in initialValues, with no empty-field or
	         * duplicate check.
	         */
	        public boolean updateEnabled(long rowId, ContentValues initialValues) {
	        	boolean updated = db.update(DB_TABLE, initialValues, KEY_ROWID + "=" + rowId, null) > 0;
	        	return updated;
	        }	     
	        
	        public boolean deleteAutoText(long rowId) {
	                // True only when a row with that id existed and was removed.
	                return db.delete(DB_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	        }

	        public Cursor fetchAllAutoTexts() {
	                // Returns all entries sorted by display name in ascending order.
	                return db.query(DB_TABLE, new String[] {KEY_ROWID, KEY_DISPLAYNAME,
	                        KEY_EMAILADDRESS, KEY_PHONENUMBER, KEY_ENABLED}, null, null, null, null, KEY_DISPLAYNAME+" asc");
	        }
	        
	        public Cursor fetchAutoText(long rowId) throws SQLException {
	                Cursor mCursor =
	                    db.query(true, DB_TABLE, new String[] {KEY_ROWID,
	                            KEY_DISPLAYNAME, KEY_EMAILADDRESS, KEY_PHONENUMBER, KEY_ENABLED}, 
	                            KEY_ROWID + "=" + rowId, null, null, null, null, null);
	                if (mCursor != null) {
	                    // Moves to the row when one exists; for an unknown id the cursor is empty
	                    // and has no current row, and in both cases the caller must close it.
	                    mCursor.moveToFirst();
	                }
	                return mCursor;
	        }

	        private ContentValues createContentValues(String name, String email,
	        		String phone, int enabled) {
	            // Shared by create and update, so both always write all four columns.
	            ContentValues values = new ContentValues();
	            values.put(KEY_DISPLAYNAME, name);
	            values.put(KEY_EMAILADDRESS, email);
	            values.put(KEY_PHONENUMBER, phone);
	            values.put(KEY_ENABLED, enabled);
	            return values;
	        }
	}
