package br.com.velmerel.promisebox.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.velmerel.promisebox.dao.model.Promise;
import br.com.velmerel.promisebox.utils.ResourceUtils;

import java.util.Random;

import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.MESSAGE_COLUMN_NAME_MESSAGE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.MESSAGE_COLUMN_NAME_PASSAGE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.TABLE_MESSAGE;

/**
 * Loads promises from the "message" table, either at random or by passage. Each promise loaded
 * also stores its passage id suffix in shared preferences.
 */
public class PromiseService {

    /**
     * Row count cached for the life of the process. Zero means "not counted yet", so an empty
     * table is counted again on every call.
     */
    private static int count = 0;

    private static Random rand;

    private static final String SHARED_PREFS = "promiseboxprefs";

    private static final String IDENTIFIER = "i";

    /**
     * Load a random Promise from the local database
     * @param context current context
     * @param db database
     * @return a Promise object
     */
    public static Promise readPromise(Context context, SQLiteDatabase db) {
        // The count must be known before newRandom picks an id within it.
        countPromises(db);
        Cursor c = loadRandomPromise(db);
        Promise promise = null;
        // If the random id matches no row, the cursor is empty and null is returned.
        if (c.moveToFirst()) {
            promise = buildPromiseObject(context, c.getString(0), c.getString(1));
        }
        c.close();
        return promise;
    }

    /**
     * Count total of promises
     * @param db sqlite database
     */
    private static void countPromises(SQLiteDatabase db) {
        if (count == 0) {
            String[] projection = {
                "count(1) as x"
            };

            Cursor c = db.query(
                    TABLE_MESSAGE,  // The table to query
                    projection,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    null               // The sort order
            );

            if (c.moveToFirst()) {
                // Read through the "x" alias given to count(1) in the projection.
                count = (int) c.getLong(c.getColumnIndexOrThrow("x"));
                c.close();
            }
        }
    }

    /**
     * Load a random promise and its passage
     * @param db database to query
     * @return a cursor with the random promise
     */
    private static Cursor loadRandomPromise(SQLiteDatabase db) {
        // Picked from 1 to count inclusive and matched against _id, which the seeding numbers
        // from 1 with no gaps.
        int randomId = newRandom();
        // Define which columns from the database you will actually use after this query.
        String[] projection = {
                MESSAGE_COLUMN_NAME_PASSAGE,
                MESSAGE_COLUMN_NAME_MESSAGE
        };

        String selection = "_id = ?";
        String[] selectionArgs = {
                String.valueOf(randomId)
        };

        Cursor c = db.query(
                TABLE_MESSAGE,  // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        return c;
    }

    /**
     * Create a new random number
     * @return a random number between 1 and the total of promises, inclusive
     */
    private static int newRandom() {
        // Created lazily and shared by all calls.
        if (rand == null) {
            rand = new Random();
        }
        // nextInt is exclusive of its bound, so a count of 10 yields 1 through 10.
        return rand.nextInt(count) + 1;
    }

    /**
     * Find a promise by its passage
     * @param context current context
     * @param db database
     * @param passage passage identifier
     * @return a Promise object
     */
    public static Promise findPromiseByPassage(Context context, SQLiteDatabase db, String passage) {
        Cursor c = loadPromiseByPassage(db, passage);
        Promise promise = null;
        if (c.moveToFirst()) {
            promise = buildPromiseObject(context, c.getString(0), c.getString(1));
        }
        c.close();
        return promise;
    }

    /**
     * Load a promise by its passage
     * @param db database to query
     * @param passage passage identifier
     * @return a cursor with the found promise
     */
    private static Cursor loadPromiseByPassage(SQLiteDatabase db, String passage) {
        // Define which columns from the database you will actually use after this query.
        String[] projection = {
                MESSAGE_COLUMN_NAME_PASSAGE,
                MESSAGE_COLUMN_NAME_MESSAGE
        };

        // Matches the passage value exactly, bound as an argument.
        String selection = "passage = ?";
        String[] selectionArgs = {
                passage
        };

        Cursor c = db.query(
                TABLE_MESSAGE,  // The table to query
                projection,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null         // sort order
        );
        return c;
    }

    /**
     * The passage and message values are passed to ResourceUtils as resource names.
     */
    private static Promise buildPromiseObject(Context context, String passageId, String messageId) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        // The second "_" segment becomes the stored identifier, e.g. "abc_12" gives "12". A
        // passage without "_" throws ArrayIndexOutOfBoundsException.
        String[] ids = passageId.split("_");
        String id = ids[1];
        // apply() writes asynchronously. The key "i" is overwritten by each promise loaded.
        prefs.edit().putString(IDENTIFIER, id).apply();

        String psg = ResourceUtils.getResourceByString(context, passageId);
        String msg = ResourceUtils.getResourceByString(context, messageId);
        return new Promise(msg, psg, messageId, passageId);
    }
}
