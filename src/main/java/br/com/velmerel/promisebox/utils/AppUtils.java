/*
 * Looks up the stored API access key in the private preferences file named by
 * Constants.SHARED_PREFS.
 */
package br.com.velmerel.promisebox.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppUtils {

    public static String getAccessKey(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(
                Constants.SHARED_PREFS, Context.MODE_PRIVATE);
        // Null when no key has been stored, so callers must handle a missing key.
        return preferences.getString(Constants.API_ACCESS_KEY, null);
    }

}
