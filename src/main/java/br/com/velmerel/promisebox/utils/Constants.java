/*
 * Holds string constants shared across the app, among them the preferences file name and the entry
 * keys used by AppUtils. As compile-time constants they are copied into each class that references
 * them, so a changed value reaches those classes only when they are recompiled.
 */
package br.com.velmerel.promisebox.utils;

public class Constants {
    public static final String PRAYER_ID = "prayer_id";
    public static final String FROM_PUSH = "from_push";
    public static final String PASSAGE_ID = "passage_id";
    public static final String NAME = "userName";
    public static final String EMAIL = "userEmail";
    public static final String EMAIL_PERMISSION = "emailPermission";
    public static final String EMAIL_PERMISSION_DENIED_COUNT = "emailPermissionDeniedCount";
    public static final String RECEIVER_ACTION = "br.com.velmerel.promisebox.schedule.PROMISE";
    /**
     * getSharedPreferences opens a file by this name, so renaming it leaves previously saved
     * preferences in the old file, where they are no longer read.
     */
    public static final String SHARED_PREFS = "promiseboxprefs";
    public static final String OPEN_ANSWERED_PRAYERS = "openAnsweredPrayers";
    public static final String FIRST_RUN = "first_run";
    public static final String SHOW_TUTORIAL = "showTutorial";
    public static final String SHOULD_SHOW_PRAYER_TUTORIAL = "shouldShowPrayerTutorial";
    public static final String SHOW_PRAYER_TUTORIAL = "showPrayerTutorial";
    public static final String HAS_PREMIUM = "everyonesingthenewhaleluia";
    public static final String HAS_LAST_PLAY_STORE = "play_store_updated";
    public static final String API_USER_ID = "user_id";
    /**
     * Entry read by AppUtils.getAccessKey, which returns null when the entry is absent.
     */
    public static final String API_ACCESS_KEY = "api_access_key";
    public static final String MENU_COPY_LABEL = "label";
    public static final String MENU_COPY_TEXT = "text";

    public static final String ADD = "ADD";

    /* SKU_PROMISE_PREMIUM - Produto Comprado APP */
    public static final String SKU_PROMISE_PREMIUM = "premium_promise_box";

    /* Push messaging sender id */
    public static final String SENDER_ID = "YOUR_SENDER_ID";
}
