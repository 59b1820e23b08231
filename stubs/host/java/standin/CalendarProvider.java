/*
 * A plain stand-in for the device's calendar provider (CalendarContract), used by the start command
 * and the tests. Under Robolectric there is no calendar provider; this one keeps calendars, events
 * and reminders in an in-memory SQLite database.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import org.robolectric.Robolectric;

public class CalendarProvider extends ContentProvider {

    private static final int EVENTS = 1;
    private static final int REMINDERS = 2;
    private static final String[] TABLES = { "calendars", "events", "reminders" };
    private static final Uri[] URIS = { Calendars.CONTENT_URI, Events.CONTENT_URI, Reminders.CONTENT_URI };

    // Codes 0..2 are the tables, 3..5 the item form of the same tables.
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i], i);
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i] + "/#", i + TABLES.length);
        }
    }

    private SQLiteOpenHelper helper;

    public static CalendarProvider register() {
        return Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    /** Adds a visible calendar and returns its id. */
    public static long addCalendar(ContentResolver resolver, String displayName) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CALENDAR_DISPLAY_NAME, displayName);
        values.put(Calendars.VISIBLE, 1);
        return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, values));
    }

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database: each registered provider starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT,"
                        + " account_name TEXT, account_type TEXT, visible INTEGER NOT NULL DEFAULT 1)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER NOT NULL,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL,"
                        + " minutes INTEGER, method INTEGER)");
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
        int match = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(TABLES[match % TABLES.length], projection,
                where(match, selection), args(uri, match, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match >= TABLES.length) {
            throw new IllegalArgumentException("Cannot insert into an item uri: " + uri);
        }
        // Like the device's provider, refuse events and reminders that cannot be placed.
        if (match == EVENTS) {
            if (!values.containsKey(Events.CALENDAR_ID) || !values.containsKey(Events.DTSTART)
                    || !values.containsKey(Events.EVENT_TIMEZONE)) {
                throw new IllegalArgumentException("An event needs calendar_id, dtstart and eventTimezone");
            }
            if (!exists("calendars", values.getAsString(Events.CALENDAR_ID))) {
                throw new IllegalArgumentException("No calendar " + values.getAsString(Events.CALENDAR_ID));
            }
        } else if (match == REMINDERS && !exists("events", values.getAsString(Reminders.EVENT_ID))) {
            throw new IllegalArgumentException("No event " + values.getAsString(Reminders.EVENT_ID));
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLES[match], null, values);
        Uri result = ContentUris.withAppendedId(URIS[match], id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    /** The app updates no rows here. */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws here, unlike the device's calendar provider, which updates the
        // matching rows and returns their count.
        throw new UnsupportedOperationException("update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = helper.getWritableDatabase().delete(TABLES[match % TABLES.length],
                where(match, selection), args(uri, match, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike the device's calendar provider, which returns a MIME type for
        // each uri it serves.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unsupported uri: " + uri);
        }
        return match;
    }

    /** The caller's selection, narrowed to the row of an item uri. */
    private static String where(int match, String selection) {
        return match < TABLES.length ? selection : DatabaseUtils.concatenateWhere("_id = ?", selection);
    }

    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        if (match < TABLES.length) {
            return selectionArgs;
        }
        String[] id = { uri.getLastPathSegment() };
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private boolean exists(String table, String id) {
        return id != null && DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table, "_id = ?",
                new String[] { id }) > 0;
    }
}
