/*
 * Drives ActivityMain through Robolectric to check the remove-ads purchase screen, back navigation
 * among drawer screens, the exit counter kept in shared preferences, the banner and interstitial
 * ads, and analytics screen tracking. Tests that need Play services install PlayServicesPresent as
 * a shadow, and owned purchases are faked through the static IabHelper.ownedForTests collection,
 * which clearPurchases empties after each test. launch(), select(), view() and prefs() drive the
 * activity and read its state.
 */
package br.com.velmerel.promisebox.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.iab.Iab;
import br.com.velmerel.promisebox.iab.IabHelper;
import br.com.velmerel.promisebox.iab.Purchase;
import br.com.velmerel.promisebox.ui.fragments.FragmentBuy;
import br.com.velmerel.promisebox.ui.fragments.FragmentFavorite;
import br.com.velmerel.promisebox.ui.fragments.FragmentPromise;
import br.com.velmerel.promisebox.utils.Screens;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The remove-ads purchase, back navigation and the exit counter, ads and analytics. */
public class NavigationJobsTest extends AppTestBase {

    /** Play services as on a phone that has them; Robolectric has none (status 1). */
    @Implements(GooglePlayServicesUtil.class)
    public static class PlayServicesPresent {
        @Implementation
        protected static int isGooglePlayServicesAvailable(final Context context) {
            // Answering success makes the activity show and load ads, as the Play-services tests
            // below expect.
            return ConnectionResult.SUCCESS;
        }
    }

    @After
    public void clearPurchases() {
        // The collection is static, so without clearing, a purchase added by one test would make
        // the next one premium.
        IabHelper.ownedForTests.clear();
    }

    @Test
    public void buyWithoutPurchaseEndsUnpaid() {
        launch();
        select(R.id.navigation_sub_item_12);
        assertTrue(fragment() instanceof FragmentBuy);
        assertEquals(activity.getString(R.string.menu_group3_item3), toolbarTitle());
        // With nothing owned the purchase flow ends at once: the spinner hides, the buy form comes
        // back, no toast shows and premium stays off.
        view(R.id.fragment_buy_button_buy).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.fragment_buy_wait_spinner).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.fragment_buy_container).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        // The key holds 7 after this unpaid attempt, against 12 in the owned-purchase test below.
        assertEquals(7, prefs().getInt("everyonesingthenewhaleluia", 0));
        assertFalse(Iab.hasPremium);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void ownedPurchaseStoresPremiumAndHidesAds() {
        IabHelper.ownedForTests.add(new Purchase("premium_promise_box"));
        launch();
        // Ads still show on the launch that finds the purchase; only the next launch reads premium
        // and hides them.
        assertEquals(View.VISIBLE, view(R.id.ad_container).getVisibility());
        select(R.id.navigation_sub_item_12);
        assertEquals(12, prefs().getInt("everyonesingthenewhaleluia", 0));
        view(R.id.fragment_buy_button_buy).performClick();
        // Buying again when the purchase is owned only shows a toast.
        assertEquals(activity.getString(R.string.already_c), ShadowToast.getTextOfLatestToast());

        // Tearing the activity down and launching again proves premium carries over into a fresh
        // activity.
        controller.pause().stop().destroy();
        launch();
        assertEquals(View.GONE, view(R.id.ad_container).getVisibility());
    }

    @Test
    public void backReturnsToPromiseAndFromFavoritePromiseToFavorites() {
        launch();
        // Each of these drawer screens returns to the promise screen on back, with the toolbar
        // title restored.
        final int[] items = {R.id.navigation_sub_item_2, R.id.navigation_sub_item_3, R.id.navigation_sub_item_4,
                R.id.navigation_sub_item_5, R.id.navigation_sub_item_12, R.id.navigation_sub_item_13,
                R.id.navigation_sub_item_16};
        for (final int item : items) {
            select(item);
            assertFalse(fragment() instanceof FragmentPromise);
            back();
            assertTrue(fragment() instanceof FragmentPromise);
            assertEquals("Promise", toolbarTitle());
        }

        // Favoriting the shown promise gives the favorites list a first row to open.
        view(R.id.fragment_promise_add_favorite).performClick();
        select(R.id.navigation_sub_item_2);
        ((RecyclerView) view(R.id.fragment_favorite_list)).getChildAt(0).performClick();
        idle();
        assertTrue(fragment() instanceof FragmentPromise);
        back();
        assertTrue(fragment() instanceof FragmentFavorite);
        // A second back lands on the promise screen instead of finishing the activity.
        back();
        assertTrue(fragment() instanceof FragmentPromise);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitsCountUpWhileAdsAreHiddenWithoutPlayServices() {
        for (int expected = 2; expected <= 4; expected++) {
            launch();
            // Without Play services a dialog shows on every launch and the banner stays hidden.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(View.GONE, view(R.id.ad_container).getVisibility());
            back();
            assertTrue(activity.isFinishing());
            // The counter climbs 2, 3, 4 over the three exits, so without Play services it does
            // not reset within them.
            assertEquals(expected, prefs().getInt("ADD", 0));
            controller.pause().stop().destroy();
        }
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void thirdExitResetsCountWithInterstitial() {
        // With Play services the counter runs 2, 3 and then back to 1 on the third exit.
        for (final int expected : new int[]{2, 3, 1}) {
            launch();
            back();
            assertTrue(activity.isFinishing());
            assertEquals(expected, prefs().getInt("ADD", 0));
            controller.pause().stop().destroy();
        }
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void adsLoadAndEveryScreenIsTracked() throws Exception {
        launch();
        assertEquals(View.VISIBLE, view(R.id.ad_container).getVisibility());
        assertTrue(((AdView) view(R.id.ad_view)).isLoading());
        // The tracker is a private field, so reflection reads it to check what analytics was
        // given.
        final Field field = ActivityMain.class.getDeclaredField("tracker");
        field.setAccessible(true);
        final Tracker tracker = (Tracker) field.get(activity);
        assertEquals("UA-XXXXXXXX-X", tracker.get("&tid"));
        select(R.id.navigation_sub_item_2);
        // Selecting a drawer screen sets its Screens name as the tracker's screen name.
        assertEquals(Screens.SCREEN_FAVORITE.toString(), tracker.get("&cd"));
    }

    private void back() {
        activity.onBackPressed();
        // idle() runs the queued fragment work so the next assert sees the screen that back
        // navigation chose.
        idle();
    }
}
