/*
 * Runs once when the app process starts and prepares the Facebook SDK, the shared database access
 * in DbService and the ad exception handler.
 */
package br.com.velmerel.promisebox.application;

import android.app.Application;

import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.iab.AdMobExceptionHandler;

import com.facebook.FacebookSdk;

public class PromiseBoxApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Must run before any DbService call, because the fallback init there builds its helper
        // from the context stored here.
        DbService.init(getApplicationContext());
        AdMobExceptionHandler.registerExceptionHandler();
    }

}
