package br.com.velmerel.promisebox.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.velmerel.promisebox.dao.model.Schedule;

import java.util.ArrayList;

import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.SCHEDULE_COLUMN_NAME_HOUR;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.SCHEDULE_COLUMN_NAME_ID;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.SCHEDULE_COLUMN_NAME_MINUTE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.TABLE_SCHEDULE;

/**
 * Stores reminder times keyed by a caller-supplied unique_id, with hour and minute in separate
 * columns.
 */
public class ScheduleService {

    /**
     * Insert a new schedule
     * @param db database
     * @param id unique identifier for the schedule
     * @param hour hour of day
     * @param minute minute of the hour
     */
    public static void addSchedule(SQLiteDatabase db, int id, int hour, int minute) {
        ContentValues values = new ContentValues();
        // The id comes from the caller. No check is made for an existing row with the same id.
        values.put(SCHEDULE_COLUMN_NAME_ID, id);
        values.put(SCHEDULE_COLUMN_NAME_HOUR, hour);
        values.put(SCHEDULE_COLUMN_NAME_MINUTE, minute);
        db.insert(TABLE_SCHEDULE, null, values);
    }

    /**
     * Update a schedule
     * @param db database
     * @param id unique identifier for the schedule
     * @param hour hour of day
     * @param minute minute of the hour
     */
    public static void updateSchedule(SQLiteDatabase db, int id, int hour, int minute) {
        ContentValues values = new ContentValues();
        // unique_id is rewritten with the same value, so only the hour and minute change.
        values.put(SCHEDULE_COLUMN_NAME_ID, id);
        values.put(SCHEDULE_COLUMN_NAME_HOUR, hour);
        values.put(SCHEDULE_COLUMN_NAME_MINUTE, minute);
        String selection = "unique_id = ?";
        String[] selectionArgs = { Integer.toString(id) };
        // If no row has this id, nothing is updated and no row is inserted.
        db.update(TABLE_SCHEDULE, values, selection, selectionArgs);
    }

    /**
     * Delete the schedule with the given identifier
     * @param db database
     * @param id identifier of the schedule
     */
    public static void deleteSchedule(SQLiteDatabase db, int id) {
        String selection = "unique_id = ?";
        String[] selectionArgs = { Integer.toString(id) };
        // Deleting an id that is not stored changes nothing.
        db.delete(TABLE_SCHEDULE, selection, selectionArgs);
    }

    /**
     * Read all stored schedules
     * @param db database
     * @return an ArrayList with saved schedules, or empty
     */
    public static ArrayList<Schedule> listSchedule(SQLiteDatabase db) {
        ArrayList<Schedule> result = new ArrayList<>();

        // No order is given, so rows come back in whatever order SQLite returns them.
        Cursor c = db.query(
                TABLE_SCHEDULE, // table
                null,                       // columns, null to all
                null,                       // where
                null,                       // arguments
                null,                       // don't group the rows
                null,                       // don't filter
                null                        // order
        );
        while (c.moveToNext()) {
            result.add(buildSchedule(c));
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Build Schedule object
     * @param c cursor with schedule data
     * @return an instance of schedule
     */
    private static Schedule buildSchedule(Cursor c) {
        int id = c.getInt(c.getColumnIndex(SCHEDULE_COLUMN_NAME_ID));
        int hour = c.getInt(c.getColumnIndex(SCHEDULE_COLUMN_NAME_HOUR));
        int minute = c.getInt(c.getColumnIndex(SCHEDULE_COLUMN_NAME_MINUTE));
        return new Schedule(id, hour, minute);
    }
}
