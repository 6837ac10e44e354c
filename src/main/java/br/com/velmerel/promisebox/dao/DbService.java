/*
 * A static front door for all local database work, keeping one helper, one open database handle
 * and the application context for every caller. Each public method first makes sure the handle
 * exists, then hands the call to PromiseService, FavoriteService, ScheduleService or
 * PrayerService. It passes the shared db, and the context where stored strings have to be turned
 * into resources. The public init(Context) must be called first, as PromiseBoxApplication does at
 * startup. Otherwise the fallback has no context to build a helper with.
 */
package br.com.velmerel.promisebox.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.velmerel.promisebox.dao.model.Promise;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.rest.model.Prayer;

import java.util.ArrayList;

public class DbService {
    /**
     * The helper, handle and context below are shared by every caller in the process and are set
     * by init.
     */
    private static MessageDbHelper mDbHelper;
    private static SQLiteDatabase db;
    private static Context context;

    /**
     * Each call replaces the helper and handle and stores the context, so it should be given the
     * application context, which lives as long as the process.
     */
    public static void init(Context c) {
        context = c;
        mDbHelper = new MessageDbHelper(context);
        // Opening the database here is what makes SQLiteOpenHelper run onCreate, onUpgrade or
        // onDowngrade if the file is new or its version differs.
        db = mDbHelper.getReadableDatabase();
    }

    /**
     * A lazy fallback that opens the handle only when no helper exists yet. If a helper is already
     * set, db is left as it is. It uses the stored context, so it cannot recover if init(Context)
     * never ran.
     */
    private static void init() {
        if (mDbHelper == null) {
            mDbHelper = new MessageDbHelper(context);
            if (db == null) {
                db = mDbHelper.getReadableDatabase();
            }
        }
    }

    public static Promise readPromise() {
        init();
        return PromiseService.readPromise(context, db);
    }

    public static Promise findPromiseByPassage(String passage) {
        init();
        return PromiseService.findPromiseByPassage(context, db, passage);
    }

    /**
     * Returns the new state: true if the passage was just added as a favorite, false if it was
     * just removed.
     */
    public static boolean handleFavorite(String messageId, String passageId) {
        init();
        return FavoriteService.handleFavorite(db, messageId, passageId);
    }

    public static boolean isFavorite(String passageId) {
        init();
        return FavoriteService.isFavorite(db, passageId);
    }

    public static ArrayList<Promise> listFavorite() {
        init();
        return FavoriteService.listFavorite(db, context);
    }

    public static void addSchedule(int id, int hourOfDay, int minuteOfDay) {
        init();
        ScheduleService.addSchedule(db, id, hourOfDay, minuteOfDay);
    }

    public static void updateSchedule(int id, int hourOfDay, int minuteOfDay) {
        init();
        ScheduleService.updateSchedule(db, id, hourOfDay, minuteOfDay);
    }

    public static void deleteSchedule(int id) {
        init();
        ScheduleService.deleteSchedule(db, id);
    }

    public static ArrayList<Schedule> listSchedule() {
        init();
        return ScheduleService.listSchedule(db);
    }

    public static void handlePrayer(Prayer prayer) {
        init();
        PrayerService.handlePrayer(db, prayer);
    }

    public static Prayer readPrayer(int id) {
        init();
        return PrayerService.readPrayer(db, id);
    }

    public static ArrayList<Prayer> listMyPrayers(int userId) {
        init();
        return PrayerService.listMyPrayers(db, userId);
    }

    public static ArrayList<Prayer> listAllPrayers() {
        init();
        return PrayerService.listAllPrayers(db);
    }

    public static ArrayList<Prayer> listAnsweredPrayers() {
        init();
        return PrayerService.listAnsweredPrayers(db);
    }

    public static String getNewestMyPrayer(int userId) {
        init();
        return PrayerService.getNewestMyPrayer(db, userId);
    }

    public static String getNewestAnsweredPrayer(int userId) {
        init();
        return PrayerService.getNewestAnsweredPrayer(db, userId);
    }

    public static String getNewestAllPrayer(int userId) {
        init();
        return PrayerService.getNewestAllPrayer(db, userId);
    }

}
