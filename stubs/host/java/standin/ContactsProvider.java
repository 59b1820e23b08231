/*
 * A plain stand-in for the device's contacts provider (ContactsContract), used by the start command
 * and the tests. Under Robolectric there is no contacts provider; this one keeps raw contacts and
 * their data rows in an in-memory SQLite database and answers the queries the app makes.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * Keeps raw contacts and their data rows in an in-memory SQLite database and matches only five
 * ContactsContract paths, where the platform contacts provider also answers many others, such as
 * single-row and lookup URIs.
 */
public class ContactsProvider extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int EMAILS = 4;
    private static final int RAW_CONTACTS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
    }

    private SQLiteOpenHelper helper;

    public static ContactsProvider register() {
        return Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /**
     * Adds a contact the way an app on a phone would: one batch with the raw contact and its data
     * rows, the data rows pointing back at the raw contact. Returns the new contact id.
     */
    public static long addContact(ContentResolver resolver, String name, String[] emails, String[] phones) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name)
                .build());
        for (String email : emails) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email)
                    .withValue(Email.TYPE, Email.TYPE_HOME)
                    .build());
        }
        for (String phone : phones) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, phone)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                    .build());
        }
        try {
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            return ContentUris.parseId(results[0].uri);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database: each registered provider starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT,"
                        + " account_type TEXT)");
                // Only data1 to data4 exist here, where the platform's data rows carry data1 to
                // data15, so an insert that sets any other data column fails in insertOrThrow.
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)");
                // Each raw contact is its own contact. The CAST gives has_phone_number INTEGER
                // affinity, so the app's "has_phone_number = '1'" matches.
                db.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id,"
                        + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
                        + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY n._id LIMIT 1) AS display_name,"
                        + " CAST(EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number,"
                        + " NULL AS photo_id"
                        + " FROM raw_contacts r");
                // photo_id comes from view_contacts and is always NULL in this stub, unlike the
                // platform provider, which gives the photo row of a contact that has one.
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
                        + " d.data2 AS data2, d.data3 AS data3, d.data4 AS data4,"
                        + " c.display_name AS display_name, c.photo_id AS photo_id"
                        + " FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
                db.execSQL("CREATE VIEW view_phones AS SELECT * FROM view_data WHERE mimetype = '"
                        + Phone.CONTENT_ITEM_TYPE + "'");
                db.execSQL("CREATE VIEW view_emails AS SELECT * FROM view_data WHERE mimetype = '"
                        + Email.CONTENT_ITEM_TYPE + "'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(view(uri));
        // The SQLite under Robolectric registers the LOCALIZED collation like the device's, so the
        // app's "display_name COLLATE LOCALIZED ASC" runs as it is.
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                result = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                        db.insertOrThrow("raw_contacts", RawContacts.ACCOUNT_NAME, values));
                break;
            case DATA:
                if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))
                        && values.getAsString(Phone.NORMALIZED_NUMBER) == null) {
                    values = new ContentValues(values);
                    values.put(Phone.NORMALIZED_NUMBER,
                            PhoneNumberUtils.normalizeNumber(values.getAsString(Phone.NUMBER)));
                }
                result = ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, values));
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri for insert: " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    /** The app updates no rows here. */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, while the platform provider updates contacts, raw
        // contacts and data rows.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only data rows can be deleted here; the platform provider also deletes contacts and raw
        // contacts through their own URIs.
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unsupported uri for delete: " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("data", dataRows(selection), selectionArgs);
        // A raw contact left with no data rows is removed as well, which the platform provider
        // does not do when data rows are deleted.
        db.delete("raw_contacts", "_id NOT IN (SELECT raw_contact_id FROM data)", null);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** The data rows matching a selection over the joined columns (display_name, contact_id, ...). */
    private static String dataRows(String selection) {
        return "_id IN (SELECT _id FROM view_data" + (selection == null ? "" : " WHERE " + selection) + ")";
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, where the platform provider answers the MIME type of the
        // directory or item the URI names.
        return null;
    }

    private static String view(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return "view_contacts";
            case DATA:
                return "view_data";
            case PHONES:
                return "view_phones";
            case EMAILS:
                return "view_emails";
            case RAW_CONTACTS:
                return "raw_contacts";
            default:
                throw new IllegalArgumentException("Unsupported uri: " + uri);
        }
    }
}
