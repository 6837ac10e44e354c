/*
 * Holds the table and column names that MessageDbHelper puts into its CREATE and DROP statements
 * and that the services use in queries, so changing a value here changes the schema. MessageEntry
 * gets _ID from BaseColumns, and every table uses it as its INTEGER PRIMARY KEY.
 */
package br.com.velmerel.promisebox.dao;

import android.provider.BaseColumns;

public class MessageContract {

    /* Inner class that defines the table contents */
    public static class MessageEntry implements BaseColumns {
        /**
         * The message table's column names are the same strings as the favorite table's, which is
         * why either set of constants can be used for both tables.
         */
        public static final String TABLE_MESSAGE = "message";
        public static final String MESSAGE_COLUMN_NAME_MESSAGE = "message";
        public static final String MESSAGE_COLUMN_NAME_PASSAGE = "passage";

        /**
         * Column types are set in MessageDbHelper: all three schedule columns are INT.
         */
        public static final String TABLE_SCHEDULE = "schedule";
        public static final String SCHEDULE_COLUMN_NAME_ID = "unique_id";
        public static final String SCHEDULE_COLUMN_NAME_HOUR = "hour_of_day";
        public static final String SCHEDULE_COLUMN_NAME_MINUTE = "minute_of_day";

        /**
         * One row per favorite passage, written and toggled by FavoriteService.
         */
        public static final String TABLE_FAVORITE = "favorite";
        public static final String FAVORITE_COLUMN_NAME_MESSAGE = "message";
        public static final String FAVORITE_COLUMN_NAME_PASSAGE = "passage";

        /**
         * The prayer table holds id as its own INT column next to the local _ID key. Published,
         * answered, praying_for, language and user_id are stored as INT, and the rest as TEXT.
         */
        public static final String TABLE_PRAYER = "prayer";
        public static final String PRAYER_COLUMN_DB_ID = "id";
        public static final String PRAYER_COLUMN_TITLE = "title";
        public static final String PRAYER_COLUMN_NAME = "name";
        public static final String PRAYER_COLUMN_DESCRIPTION = "description";
        public static final String PRAYER_COLUMN_PUBLISHED = "published";
        public static final String PRAYER_COLUMN_ANSWERED = "answered";
        public static final String PRAYER_COLUMN_TESTIMONY = "testimony";
        public static final String PRAYER_COLUMN_ANSWERED_AT = "answered_at";
        public static final String PRAYER_COLUMN_PRAYING_FOR = "praying_for";
        public static final String PRAYER_COLUMN_LANGUAGE = "language";
        public static final String PRAYER_COLUMN_CREATED_AT = "created_at";
        public static final String PRAYER_COLUMN_UPDATED_AT = "updated_at";
        public static final String PRAYER_COLUMN_USER_ID = "user_id";
    }
}
