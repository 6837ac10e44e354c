/*
 * Sets up in-app billing through IabHelper and records the outcome in shared preferences.
 * initIabHelper builds the public key, stores the preferences and starts setup; the setup callback
 * stores whether setup succeeded and, on success, starts an asynchronous inventory query. That
 * query's listener sets hasPremium and a stored number, reading the static prefs field, so it
 * relies on initIabHelper having assigned prefs first.
 */
package br.com.velmerel.promisebox.iab;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Iab {

    public static IabHelper mHelper;
    public static boolean hasPremium;

    // the licence key is split into parts and joined in initIabHelper
    private static String[] key = {"YOUR_PLAY_LICENSE_KEY_PART_1","YOUR_PLAY_LICENSE_KEY_PART_2"};

    private static String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEF";

    private static SharedPreferences prefs;

    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    // a failed query delivers no inventory
                    if (inventory == null) {
                        return;
                    }
                    // Do we have the premium upgrade?
                    Purchase premiumPromiseBox = inventory.getPurchase("premium_promise_box");
                    // hasPremium is true only when the inventory holds a purchase for
                    // "premium_promise_box"; 12 is stored when it does and 7 otherwise.
                    hasPremium = (premiumPromiseBox != null);
                    if (hasPremium) {
                        prefs.edit().putInt("everyonesingthenewhaleluia", 12).commit();
                    } else {
                        prefs.edit().putInt("everyonesingthenewhaleluia", 7).commit();
                    }
                }
            };


    public static void initIabHelper(final Context context, SharedPreferences preferences) {
        // The parts are appended to the static prefix string itself, so each further call appends
        // them again.
        for(int i=0; i<key.length;i++) {
            base64EncodedPublicKey += key[i];
        }
        prefs = preferences;
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    prefs.edit().putBoolean("play_store_updated", false).commit();
                } else {
                    prefs.edit().putBoolean("play_store_updated", true).commit();
                    try {
                        // Runs only after a successful setup; an exception thrown while starting
                        // the query is logged and leaves hasPremium and the stored number as they
                        // were.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (Exception e) {
                        Log.e("PromiseBox", "pmsb - " + e.getMessage());
                    }
                }
            }
        });
    }

}
