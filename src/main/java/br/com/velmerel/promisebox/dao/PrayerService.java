package br.com.velmerel.promisebox.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import br.com.velmerel.promisebox.rest.model.Prayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_ANSWERED;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_ANSWERED_AT;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_CREATED_AT;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_DB_ID;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_DESCRIPTION;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_LANGUAGE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_NAME;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_PRAYING_FOR;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_PUBLISHED;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_TESTIMONY;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_TITLE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_UPDATED_AT;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.PRAYER_COLUMN_USER_ID;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.TABLE_PRAYER;

/**
 * Static helpers that map Prayer objects to rows of the "prayer" table. Dates are stored as
 * "yyyy-MM-dd HH:mm:ss.S" and are turned into a day-only screen format only when rows are read
 * back.
 */
public class PrayerService {

    /**
     * Handle new or updated prayers
     * Delete the prayer, if it is not published
     * Insert a new prayer into database, if not exists
     * Update the prayer data, if it exists
     * @param db database
     * @param prayer object coming from server
     */
    public static void handlePrayer(SQLiteDatabase db, Prayer prayer) {
        // Only whether this lookup returns null matters. It decides between insert and update for
        // published prayers.
        Prayer p = readPrayer(db, prayer.getId());
        // An unpublished prayer is removed even if it was never stored locally. A delete on an
        // absent id changes no rows.
        if (!prayer.isPublished()) {
            deletePrayer(db, prayer.getId());
        } else if (p == null) {
            createPrayer(db, prayer);
        } else {
            updatePrayer(db, prayer);
        }
    }

    /**
     * Create a new prayer into the database, copying all info from the $prayer object.
     * @param db database
     * @param prayer source object for data
     */
    private static void createPrayer(SQLiteDatabase db, Prayer prayer) {
        // Unlike updatePrayer, this also writes "name". An update keeps the name stored at insert
        // time.
        ContentValues values = new ContentValues();
        values.put(PRAYER_COLUMN_DB_ID, prayer.getId());
        values.put(PRAYER_COLUMN_NAME, prayer.getName());
        values.put(PRAYER_COLUMN_TITLE, prayer.getTitle());
        values.put(PRAYER_COLUMN_DESCRIPTION, prayer.getDescription());
        values.put(PRAYER_COLUMN_LANGUAGE, prayer.getLanguage());
        // The boolean is stored as 1/0. buildPrayer and the list queries compare against those
        // values.
        values.put(PRAYER_COLUMN_PUBLISHED, prayer.isPublished());
        values.put(PRAYER_COLUMN_ANSWERED, prayer.isAnswered());
        // formatDate returns null for a missing or unparseable date, so the column is stored as
        // NULL.
        values.put(PRAYER_COLUMN_ANSWERED_AT, formatDate(prayer.getAnsweredAt()));
        values.put(PRAYER_COLUMN_TESTIMONY, prayer.getTestimony());
        values.put(PRAYER_COLUMN_PRAYING_FOR, prayer.getPrayingFor());
        values.put(PRAYER_COLUMN_CREATED_AT, formatDate(prayer.getCreatedAt()));
        values.put(PRAYER_COLUMN_UPDATED_AT, formatDate(prayer.getUpdatedAt()));
        values.put(PRAYER_COLUMN_USER_ID, prayer.getUserId());
        db.insert(TABLE_PRAYER, null, values);
    }

    /**
     * Update a prayer into the database, copying all info from the $prayer object.
     * @param db database
     * @param prayer source object for data
     */
    private static void updatePrayer(SQLiteDatabase db, Prayer prayer) {
        // The same columns as createPrayer except "name". Dates are converted the same way, so the
        // row keeps one stored format.
        ContentValues values = new ContentValues();
        values.put(PRAYER_COLUMN_DB_ID, prayer.getId());
        values.put(PRAYER_COLUMN_TITLE, prayer.getTitle());
        values.put(PRAYER_COLUMN_DESCRIPTION, prayer.getDescription());
        values.put(PRAYER_COLUMN_LANGUAGE, prayer.getLanguage());
        values.put(PRAYER_COLUMN_PUBLISHED, prayer.isPublished());
        values.put(PRAYER_COLUMN_ANSWERED, prayer.isAnswered());
        values.put(PRAYER_COLUMN_ANSWERED_AT, formatDate(prayer.getAnsweredAt()));
        values.put(PRAYER_COLUMN_TESTIMONY, prayer.getTestimony());
        values.put(PRAYER_COLUMN_PRAYING_FOR, prayer.getPrayingFor());
        values.put(PRAYER_COLUMN_CREATED_AT, formatDate(prayer.getCreatedAt()));
        values.put(PRAYER_COLUMN_UPDATED_AT, formatDate(prayer.getUpdatedAt()));
        values.put(PRAYER_COLUMN_USER_ID, prayer.getUserId());
        // The id is bound as an argument. If no row has it, nothing is updated and nothing is
        // inserted.
        String selection = "id = ?";
        String[] selectionArgs = { Integer.toString(prayer.getId()) };
        db.update(TABLE_PRAYER, values, selection, selectionArgs);
    }

    /**
     * Format datetime for the database
     * @param dateString original date string from server
     * @return formated date
     */
    private static String formatDate(String dateString) {
        // Returns null when the input is null or does not match the server pattern.
        String dateformat = null;
        // A new formatter is made per call because SimpleDateFormat keeps mutable state. The same
        // instance is then re-patterned for output. Parse and format both use the default time
        // zone, so the wall-clock fields carry over unchanged, e.g. "yyyy-MM-ddTHH:mm:ss.S"
        // becomes "yyyy-MM-dd HH:mm:ss.S". The date and time fields have fixed width, so ORDER BY
        // on the stored string sorts by time down to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");
        if (dateString != null) {
            try {
                Date date = sdf.parse(dateString);
                sdf.applyPattern("yyyy-MM-dd HH:mm:ss.S");
                dateformat = sdf.format(date);
            } catch (ParseException e) {
                // On failure the stack trace is printed and null is returned.
                e.printStackTrace();
            }
        }
        return dateformat;
    }

    /**
     * Reads the stored database format and returns month-first "MM/dd/yyyy". Returns null for null
     * or unparseable input.
     */
    private static String formatDateToScreenEn(String dateString) {
        String dateformat = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        if (dateString != null) {
            try {
                Date date = sdf.parse(dateString);
                sdf.applyPattern("MM/dd/yyyy");
                dateformat = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateformat;
    }

    /**
     * Reads the stored database format and returns day-first "dd/MM/yyyy". Returns null for null
     * or unparseable input.
     */
    private static String formatDateToScreenPt(String dateString) {
        String dateformat = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        if (dateString != null) {
            try {
                Date date = sdf.parse(dateString);
                sdf.applyPattern("dd/MM/yyyy");
                dateformat = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return dateformat;
    }

    /**
     * Delete a specific prayer
     * @param db database
     * @param id prayer identifier
     */
    private static void deletePrayer(SQLiteDatabase db, int id) {
        String selection = "id = ?";
        String[] selectionArgs = { Integer.toString(id) };
        db.delete(TABLE_PRAYER, selection, selectionArgs);
    }

    /**
     * Load a prayer by id
     * @param db database
     * @param id prayer identifier
     * @return prayer object, or null when not found
     */
    public static Prayer readPrayer(SQLiteDatabase db, int id) {
        String selection = "id = ?";
        String[] selectionArgs = {
                String.valueOf(id)
        };
        Cursor c = db.query(
                TABLE_PRAYER, // table
                null,                       // columns, null to all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                null                // don't sort
        );
        Prayer prayer = null;
        // Only the first matching row is used.
        if (c.moveToFirst()) {
            prayer = buildPrayer(c);
        }
        c.close();
        return prayer;
    }

    /**
     * Return a list of the user prayers (only),
     * ordered from the most recently updated
     * @param db database
     * @param userId user identifier
     * @return List of user prayers
     */
    public static ArrayList<Prayer> listMyPrayers(SQLiteDatabase db, int userId) {
        ArrayList<Prayer> result = new ArrayList<>();
        String selection = "user_id = ?";
        String[] selectionArgs = {
                String.valueOf(userId)
        };
        // updated_at holds the stored "yyyy-MM-dd HH:mm:ss.S" text, so a descending string sort
        // puts the newest first.
        String orderBy = "updated_at DESC";
        Cursor c = db.query(
                TABLE_PRAYER, // table
                null,              // columns, null to all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                orderBy                // order
        );
        while (c.moveToNext()) {
            result.add(buildPrayer(c));
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Return a list of all published and not yet answered prayers,
     * ordered from the most recent
     * @param db database
     * @return List of all prayers list
     */
    public static ArrayList<Prayer> listAllPrayers(SQLiteDatabase db) {
        ArrayList<Prayer> result = new ArrayList<>();
        // Flags are stored as 1/0 and matched here with the bound strings "1" and "0".
        String selection = "published = ? AND answered = ? ";
        String[] selectionArgs = {
                "1", "0"
        };
        // created_at is still in stored form at query time. The screen format is applied only
        // later, in buildPrayer.
        String orderBy = "created_at DESC";
        Cursor c = db.query(
                TABLE_PRAYER, // table
                null,              // columns, null to all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                orderBy                // order
        );
        while (c.moveToNext()) {
            result.add(buildPrayer(c));
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Return a list of all answered prayers,
     * ordered from the most recent
     * @param db database
     * @return List of all answered prayers
     */
    public static ArrayList<Prayer> listAnsweredPrayers(SQLiteDatabase db) {
        ArrayList<Prayer> result = new ArrayList<>();
        String selection = "answered = ?";
        String[] selectionArgs = {
                "1"
        };
        String orderBy = "created_at DESC";
        Cursor c = db.query(
                TABLE_PRAYER, // table
                null,              // columns, null to all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                orderBy                // order
        );
        while (c.moveToNext()) {
            result.add(buildPrayer(c));
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Return the update date from the newest prayer of the user
     * @param db database
     * @param userId user identifier
     * @return update date of the most recently updated prayer, or null
     */
    public static String getNewestMyPrayer(SQLiteDatabase db, int userId) {
        // The limit "1" together with the descending order returns only the most recently updated
        // row.
        String selection = "user_id = ?";
        String[] selectionArgs = {
                String.valueOf(userId)
        };
        Cursor c = db.query(
                TABLE_PRAYER,               // table
                null,       // columns, null for all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                "updated_at DESC",  // order
                "1"                 // only one row
        );
        Prayer prayer = null;
        if (c.moveToFirst()) {
            prayer = buildPrayer(c);
        }

        c.close();
        // updatedAt is not reformatted by buildPrayer, so the value is returned in the stored
        // database format.
        return prayer != null ? prayer.getUpdatedAt() : null;
    }

    /**
     * Return the update date from the newest answered prayer of other users
     * @param db database
     * @param userId user identifier
     * @return update date of the most recently updated prayer, or null
     */
    public static String getNewestAnsweredPrayer(SQLiteDatabase db, int userId) {
        // Leaves out the given user's own prayers.
        String selection = "answered = ? AND user_id != ?";
        String[] selectionArgs = {
                "1", String.valueOf(userId)
        };
        Cursor c = db.query(
                TABLE_PRAYER,               // table
                null,       // columns, null for all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                "updated_at DESC",  // order
                "1"                 // only one row
        );
        Prayer prayer = null;
        if (c.moveToFirst()) {
            prayer = buildPrayer(c);
        }

        c.close();
        return prayer != null ? prayer.getUpdatedAt() : null;
    }

    /**
     * Return the update date from the newest published, not answered prayer of other users
     * @param db database
     * @param userId user identifier
     * @return update date of the most recently updated prayer, or null
     */
    public static String getNewestAllPrayer(SQLiteDatabase db, int userId) {
        // Published, not answered, and not owned by the given user.
        String selection = "published = ? AND answered = ? AND user_id != ?";
        String[] selectionArgs = {
                "1", "0", String.valueOf(userId)
        };
        Cursor c = db.query(
                TABLE_PRAYER,               // table
                null,       // columns, null for all
                selection,                  // where
                selectionArgs,              // arguments
                null,                // don't group the rows
                null,                 // don't filter
                "updated_at DESC",  // order
                "1"                 // only one row
        );
        Prayer prayer = null;
        if (c.moveToFirst()) {
            prayer = buildPrayer(c);
        }
        c.close();
        return prayer != null ? prayer.getUpdatedAt() : null;
    }

    /**
     * Build prayer object
     * @param c cursor with prayer data
     * @return an instance of the prayer object
     */
    private static Prayer buildPrayer(Cursor c) {
        // created_at and answered_at come out in screen format, which formatDate cannot parse.
        // Writing such an object back through handlePrayer would store NULL for those dates.
        // updated_at stays in database format.
        Prayer prayer = new Prayer();
        prayer.setId(c.getInt(c.getColumnIndex(PRAYER_COLUMN_DB_ID)));
        prayer.setName(c.getString(c.getColumnIndex(PRAYER_COLUMN_NAME)));
        prayer.setTitle(c.getString(c.getColumnIndex(PRAYER_COLUMN_TITLE)));
        prayer.setDescription(c.getString(c.getColumnIndex(PRAYER_COLUMN_DESCRIPTION)));
        prayer.setPublished(c.getInt(c.getColumnIndex(PRAYER_COLUMN_PUBLISHED)) == 1);
        prayer.setAnswered(c.getInt(c.getColumnIndex(PRAYER_COLUMN_ANSWERED)) == 1);
        prayer.setTestimony(c.getString(c.getColumnIndex(PRAYER_COLUMN_TESTIMONY)));
        prayer.setPrayingFor(c.getInt(c.getColumnIndex(PRAYER_COLUMN_PRAYING_FOR)));
        prayer.setLanguage(c.getInt(c.getColumnIndex(PRAYER_COLUMN_LANGUAGE)));
        prayer.setUpdatedAt(c.getString(c.getColumnIndex(PRAYER_COLUMN_UPDATED_AT)));

        String createdAt = c.getString(c.getColumnIndex(PRAYER_COLUMN_CREATED_AT));
        String answeredAt = c.getString(c.getColumnIndex(PRAYER_COLUMN_ANSWERED_AT));

        // Language 1 selects day-first dates. Any other value gets month-first.
        if (prayer.getLanguage() == 1) {
            prayer.setCreatedAt(formatDateToScreenPt(createdAt));
        } else {
            prayer.setCreatedAt(formatDateToScreenEn(createdAt));
        }

        // A null or empty answered_at leaves answeredAt unset rather than formatting it.
        if (!TextUtils.isEmpty(answeredAt)) {
            if (prayer.getLanguage() == 1) {
                prayer.setAnsweredAt(formatDateToScreenPt(answeredAt));
            } else {
                prayer.setAnsweredAt(formatDateToScreenEn(answeredAt));
            }
        }

        return prayer;
    }
}
