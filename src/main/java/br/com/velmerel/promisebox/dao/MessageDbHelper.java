/*
 * Defines the schema of the four tables, creates them, and fills the message table from
 * MessageSource when the database file is first made. SQLiteOpenHelper calls onCreate, onUpgrade
 * or onDowngrade when DbService opens the database and the stored version differs from
 * DATABASE_VERSION. On any version change, up or down, the message and prayer tables are dropped
 * and rebuilt. The favorite and schedule tables, with their rows, are left in place.
 */
package br.com.velmerel.promisebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.velmerel.promisebox.dao.MessageContract.MessageEntry;

import java.util.Map;

public class MessageDbHelper extends SQLiteOpenHelper {

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 6;
    /**
     * The name of the database file in the app's private storage. Changing it would start a new,
     * empty database and leave the old file unused.
     */
    public static final String DATABASE_NAME = "Message.db";
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Each type fragment begins with a space, so it joins straight onto a column name.
     */
    private static final String INT_TYPE = " INT";
    private static final String SQL_CREATE_MESSAGE =
            "CREATE TABLE IF NOT EXISTS " + MessageEntry.TABLE_MESSAGE + " (" +
                    MessageEntry._ID + " INTEGER PRIMARY KEY," +
                    MessageEntry.MESSAGE_COLUMN_NAME_MESSAGE + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.MESSAGE_COLUMN_NAME_PASSAGE + TEXT_TYPE + " )";
    private static final String SQL_CREATE_FAVORITE =
            "CREATE TABLE IF NOT EXISTS " + MessageEntry.TABLE_FAVORITE + " (" +
                    MessageEntry._ID + " INTEGER PRIMARY KEY," +
                    MessageEntry.FAVORITE_COLUMN_NAME_MESSAGE + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.FAVORITE_COLUMN_NAME_PASSAGE + TEXT_TYPE + " )";
    /**
     * unique_id is a separate INT column next to the local _ID key. ScheduleService passes its id
     * argument through to the database.
     */
    private static final String SQL_CREATE_SCHEDULE =
            "CREATE TABLE IF NOT EXISTS " + MessageEntry.TABLE_SCHEDULE + " (" +
                    MessageEntry._ID + " INTEGER PRIMARY KEY," +
                    MessageEntry.SCHEDULE_COLUMN_NAME_ID + INT_TYPE + COMMA_SEP +
                    MessageEntry.SCHEDULE_COLUMN_NAME_HOUR + INT_TYPE + COMMA_SEP +
                    MessageEntry.SCHEDULE_COLUMN_NAME_MINUTE + INT_TYPE + " )";
    /**
     * The CREATE statement is built by joining strings, so every column except the last needs
     * COMMA_SEP after it and the last one ends with " )".
     */
    private static final String SQL_CREATE_PRAYER =
            "CREATE TABLE IF NOT EXISTS " + MessageEntry.TABLE_PRAYER + " (" +
                    MessageEntry._ID + " INTEGER PRIMARY KEY," +
                    MessageEntry.PRAYER_COLUMN_DB_ID + INT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_TITLE + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_NAME + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_PUBLISHED + INT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_ANSWERED + INT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_TESTIMONY + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_ANSWERED_AT + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_PRAYING_FOR + INT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_LANGUAGE + INT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_CREATED_AT + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_UPDATED_AT + TEXT_TYPE + COMMA_SEP +
                    MessageEntry.PRAYER_COLUMN_USER_ID + INT_TYPE + " )";
    private static final String SQL_DELETE_MESSAGE =
            "DROP TABLE IF EXISTS " + MessageEntry.TABLE_MESSAGE;
    private static final String SQL_DELETE_FAVORITE =
            "DROP TABLE IF EXISTS " + MessageEntry.TABLE_FAVORITE;
    private static final String SQL_DELETE_SCHEDULE =
            "DROP TABLE IF EXISTS " + MessageEntry.TABLE_SCHEDULE;
    private static final String SQL_DELETE_PRAYER =
            "DROP TABLE IF EXISTS " + MessageEntry.TABLE_PRAYER;

    /**
     * The version passed here is compared with the one stored in the file to decide which
     * lifecycle callback runs.
     */
    public MessageDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS matters when onUpgrade calls this method: it skips the favorite and
        // schedule tables that still exist instead of failing on them.
        db.execSQL(SQL_CREATE_MESSAGE);
        db.execSQL(SQL_CREATE_FAVORITE);
        db.execSQL(SQL_CREATE_SCHEDULE);
        db.execSQL(SQL_CREATE_PRAYER);
        // Messages are filled in every time this runs, so both a fresh install and a rebuild after
        // a version change get the full set from MessageSource.
        populateDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Favorites and schedules are kept; messages and prayers are rebuilt
        db.execSQL(SQL_DELETE_MESSAGE);
        // Only these two tables are dropped. onCreate then recreates them, refills the messages,
        // and leaves the prayer table empty.
        db.execSQL(SQL_DELETE_PRAYER);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws, so passing downgrades on to onUpgrade
        // makes a lower version rebuild the same way instead of failing to open.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Create a new map of values, where column names are the keys, and insert them
     * in the database. Passage is KEY, Message is VALUE in the map. Iterate though it
     * and insert the values in the database.
     **/
    private void populateDatabase(SQLiteDatabase db) {
        // One ContentValues object is reused for every row. clear() after each insert stops one
        // row's values from carrying over into the next.
        ContentValues values = new ContentValues();
        Map<String, String> data = MessageSource.getInstance().getData();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            // For example, the map entry ("A", "B") becomes a row with passage "A" and message
            // "B".
            values.put(MessageEntry.MESSAGE_COLUMN_NAME_PASSAGE, entry.getKey());
            values.put(MessageEntry.MESSAGE_COLUMN_NAME_MESSAGE, entry.getValue());
            db.insert(MessageEntry.TABLE_MESSAGE, null, values);
            values.clear();
        }
    }
}
