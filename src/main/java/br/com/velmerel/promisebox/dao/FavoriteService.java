/*
 * Keeps favorite promises as message/passage string pairs in the favorite table, with the passage
 * string used as the lookup key. handleFavorite toggles a favorite: it checks isFavorite, then
 * calls addFavorite or deleteFavorite. listFavorite reads every row back into Promise objects. The
 * class holds no state, and every method works on the database handle given by the caller, which
 * in this program is DbService.
 */
package br.com.velmerel.promisebox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.velmerel.promisebox.dao.model.Promise;
import br.com.velmerel.promisebox.utils.ResourceUtils;

import java.util.ArrayList;

import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.MESSAGE_COLUMN_NAME_MESSAGE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.MESSAGE_COLUMN_NAME_PASSAGE;
import static br.com.velmerel.promisebox.dao.MessageContract.MessageEntry.TABLE_FAVORITE;

public class FavoriteService {

    /**
     * Toggle trace: if passage "p1" has no row, a row is inserted and true is returned. A second
     * call finds that row, deletes it and returns false.
     */
    public static boolean handleFavorite(SQLiteDatabase db, String messageId, String passageId) {
        boolean result;
        if (isFavorite(db, passageId)) {
            deleteFavorite(db, passageId);
            result = false;
        } else {
            addFavorite(db, messageId, passageId);
            result = true;
        }
        return result;
    }

    /**
     * MESSAGE_COLUMN_NAME_MESSAGE and MESSAGE_COLUMN_NAME_PASSAGE hold the same text as the
     * favorite column names, so they name the favorite table's columns.
     */
    private static void addFavorite(SQLiteDatabase db, String message, String passage) {
        ContentValues values = new ContentValues();
        values.put(MESSAGE_COLUMN_NAME_MESSAGE, message);
        values.put(MESSAGE_COLUMN_NAME_PASSAGE, passage);
        db.insert(TABLE_FAVORITE, null, values);
    }

    /**
     * Deletes every row whose passage matches, so duplicate rows for the same passage are all
     * removed at once.
     */
    private static void deleteFavorite(SQLiteDatabase db, String passageId) {
        String where = MESSAGE_COLUMN_NAME_PASSAGE + " = ?";
        String[] args = {passageId};
        db.delete(TABLE_FAVORITE, where, args);
    }

    /**
     * True as soon as one matching row exists. The cursor is closed before the return in both
     * cases.
     */
    public static boolean isFavorite(SQLiteDatabase db, String passageId) {
        boolean result = false;
        String where = MESSAGE_COLUMN_NAME_PASSAGE + " = ?";
        String[] args = {passageId};
        Cursor c = db.query(TABLE_FAVORITE, null, where, args, null, null, null);
        if (c.moveToFirst()) {
            result = true;
        }
        c.close();
        return result;
    }

    public static ArrayList<Promise> listFavorite(SQLiteDatabase db, Context context) {
        ArrayList<Promise> result = new ArrayList<>();
        // There is no selection and no ORDER BY, so every favorite comes back in whatever order
        // SQLite returns the rows.
        Cursor c = db.query(TABLE_FAVORITE, null, null, null, null, null, null);
        while (c.moveToNext()) {
            result.add(buildPromise(context, c));
        }
        if (c != null) {
            c.close();
        }
        return result;
    }

    private static Promise buildPromise(Context context, Cursor c) {
        // Each column is read twice. It is resolved through ResourceUtils to get the display text,
        // and it is kept raw as the id that isFavorite and deleteFavorite match on later.
        String message = ResourceUtils.getResourceByString(context, c.getString(c.getColumnIndex(MESSAGE_COLUMN_NAME_MESSAGE)));
        String passage = ResourceUtils.getResourceByString(context, c.getString(c.getColumnIndex(MESSAGE_COLUMN_NAME_PASSAGE)));
        String messageId = c.getString(c.getColumnIndex(MESSAGE_COLUMN_NAME_MESSAGE));
        String passageId = c.getString(c.getColumnIndex(MESSAGE_COLUMN_NAME_PASSAGE));
        return new Promise(message, passage, messageId, passageId);
    }

}
