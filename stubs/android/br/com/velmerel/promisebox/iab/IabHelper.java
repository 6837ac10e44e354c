/*
 * Stand-in for the in-app billing helper (the billing service is not rebuilt here). It answers
 * unpaid: setup succeeds, the inventory holds no purchase and a purchase flow ends in a failure
 * result. Every listener is called at once, on the caller's thread.
 */
package br.com.velmerel.promisebox.iab;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

    /**
     * What the inventory holds. Nothing in the app adds to it; only tests do, to make the helper
     * answer paid.
     */
    public static final List<Purchase> ownedForTests = new ArrayList<>();

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private boolean debugLog = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * The key would verify the store's signatures; this stand-in has no store to verify.
     */
    public IabHelper(final Context context, final String base64PublicKey) {
    }

    public void enableDebugLogging(final boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(result(RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(result(RESULT_OK, "Inventory refreshed."), new Inventory(ownedForTests));
    }

    public void launchPurchaseFlow(final Activity act, final String sku, final int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        listener.onIabPurchaseFinished(result(RESULT_BILLING_UNAVAILABLE, "Billing unavailable, " + sku + " not bought."), null);
    }

    private IabResult result(final int response, final String message) {
        final IabResult r = new IabResult(response, message);
        if (debugLog) {
            Log.d("IabHelper", r.toString());
        }
        return r;
    }
}
