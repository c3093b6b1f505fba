package app.notifications.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.notifications.core.model.NotificationRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One shared SQLite store for the notification blocker: caught notifications in tbl_notification
 * and the per-package allowed state in tbl_allow_notification. The screens and services open and
 * close the one instance at overlapping times, so open() and close() are counted and the
 * connection is closed only when the last user closes it.
 */
public class NotificationDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "notifications.db";
    private static final int DATABASE_VERSION = 1;
    // Rows returned by one getRecords call.
    private static final int PAGE_SIZE = 50;

    private static NotificationDatabase instance;

    private SQLiteDatabase database;
    private int openCount = 0;

    private NotificationDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Keeps the application context, so the shared instance holds no screen; later calls with any
     * context change nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null)
            instance = new NotificationDatabase(context.getApplicationContext());
    }

    /**
     * Returns null until init has been called.
     */
    public static synchronized NotificationDatabase getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_notification (id INTEGER PRIMARY KEY AUTOINCREMENT, notificationid INTEGER,"
                + " packagename TEXT, title TEXT, subtitle TEXT, datetime TEXT)");
        db.execSQL("CREATE TABLE tbl_allow_notification (id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT,"
                + " allowed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every open() needs a matching close(); only the first one actually opens the connection.
     */
    public synchronized void open() {
        if (openCount++ == 0)
            database = getWritableDatabase();
    }

    /**
     * Calls beyond the open count do nothing, so the count never goes below zero.
     */
    @Override
    public synchronized void close() {
        // Only the last of the overlapping users really closes the connection.
        if (openCount > 0 && --openCount == 0) {
            super.close();
            database = null;
        }
    }

    /**
     * This and the other queries need the store opened first; before open() or after the last
     * close() database is null.
     */
    public long getCount(String table) {
        return DatabaseUtils.queryNumEntries(database, table);
    }

    /**
     * Returns the page of up to 50 rows that starts at offset, in the order the rows were stored,
     * so rows added meanwhile do not shift the pages already shown.
     */
    public List<NotificationRecord> getRecords(String table, int offset) {
        List<NotificationRecord> records = new ArrayList<>();
        // Example: offset 100 gives the 101st to 150th rows by id, and an offset past the end
        // gives an empty list. Only limit and offset are bound; the table name goes into the text.
        try (Cursor cursor = database.rawQuery("SELECT id, notificationid, packagename, title, subtitle, datetime FROM "
                + table + " ORDER BY id LIMIT ? OFFSET ?", new String[]{String.valueOf(PAGE_SIZE), String.valueOf(offset)})) {
            while (cursor.moveToNext()) {
                records.add(new NotificationRecord(cursor.getInt(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        }
        return records;
    }

    public long insert(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    /**
     * Matches rows whose column equals value exactly and returns how many were removed.
     */
    public int delete(String table, String column, String value) {
        return database.delete(table, column + " = ?", new String[]{value});
    }

    public int deleteAll(String table) {
        return database.delete(table, null, null);
    }

    public boolean exists(String table, String column, String value) {
        return DatabaseUtils.queryNumEntries(database, table, column + " = ?", new String[]{value}) > 0;
    }

    /**
     * Returns the column's value in the first row where whereColumn equals whereValue, or -1 when
     * there is no such row.
     */
    public long getLongValue(String table, String column, String whereColumn, String whereValue) {
        try (Cursor cursor = database.rawQuery("SELECT " + column + " FROM " + table + " WHERE " + whereColumn
                + " = ? LIMIT 1", new String[]{whereValue})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    /**
     * Maps every stored package name to its allowed value (1 allowed, 0 blocked).
     */
    public HashMap<String, Integer> getAllowedStates(String table) {
        HashMap<String, Integer> states = new HashMap<>();
        try (Cursor cursor = database.rawQuery("SELECT packagename, allowed FROM " + table, null)) {
            while (cursor.moveToNext()) {
                // If a package has several rows, the one read last wins in the map.
                states.put(cursor.getString(0), cursor.getInt(1));
            }
        }
        return states;
    }
}
