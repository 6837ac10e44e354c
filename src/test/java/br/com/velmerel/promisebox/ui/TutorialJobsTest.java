/*
 * Drives the app's two guided tours under Robolectric. Each test opens a tour at first start or
 * from a drawer item and answers its AlertDialogs by button. It then steps through the showcase
 * overlays with gotIt, asserting each overlay's text and the screen, orientation or stored data
 * the tour leaves. dialog() takes the newest dialog from ShadowDialog and checks its message,
 * overlays() walks the window's view tree for MaterialShowcaseView instances, and times() turns
 * the stored schedules into one sorted string. After each tap gotIt waits for the step's time, so
 * the next overlay is expected to be up once that wait ends.
 */
package br.com.velmerel.promisebox.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.model.Schedule;
import br.com.velmerel.promisebox.ui.fragments.FragmentFavorite;
import br.com.velmerel.promisebox.ui.fragments.FragmentMyPrayer;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerFormNew;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerList;
import br.com.velmerel.promisebox.ui.fragments.FragmentProfile;
import br.com.velmerel.promisebox.ui.fragments.FragmentPromise;
import br.com.velmerel.promisebox.ui.fragments.FragmentSchedule;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tutorial and the prayer tutorial, from a first start and from the drawer. */
public class TutorialJobsTest extends AppTestBase {

    @Test
    public void firstStartTutorialNoAddsDefaultRemindersOnceThenPrayerTutorial() {
        // Clearing both flags gives the first-start state, so the tutorial question is expected at
        // launch with no drawer tap.
        prefs().edit().remove("showTutorial").remove("showPrayerTutorial").commit();
        launch();
        final Dialog tutorial = dialog(R.string.tutorial_text_01);
        button(tutorial, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(tutorial.isShowing());
        // Declining the tour still leaves three default reminders, compared as a sorted list of
        // strings.
        assertEquals("[10:30, 15:30, 18:00]", times());
        button(dialog(R.string.prayer_tutorial_text), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());

        // The drawer's tutorial item asks again; "no" adds no second set and no prayer tutorial.
        select(R.id.navigation_sub_item_14);
        final Dialog again = dialog(R.string.tutorial_text_01);
        button(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[10:30, 15:30, 18:00]", times());
        // The declined dialog is still the newest one, so declining from the drawer opened no
        // prayer-tutorial dialog after it.
        assertSame(again, ShadowDialog.getLatestDialog());

        // Back on the second dialog ends the tour there and lets the screen turn again.
        select(R.id.navigation_sub_item_14);
        // The orientation is locked while the tutorial's dialogs are up; the back press below must
        // give it back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, activity.getRequestedOrientation());
        button(dialog(R.string.tutorial_text_01), DialogInterface.BUTTON_POSITIVE);
        dialog(R.string.tutorial_text_02).onBackPressed();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void tutorialStepsVisitTheScreensAndEndOnPromise() {
        launch();
        select(R.id.navigation_sub_item_14);
        button(dialog(R.string.tutorial_text_01), DialogInterface.BUTTON_POSITIVE);
        button(dialog(R.string.tutorial_text_02), DialogInterface.BUTTON_POSITIVE);
        // From here each step is a showcase overlay rather than a dialog, and the number is the
        // time before the next overlay is expected.
        gotIt(R.string.tutorial_text_03, 3500);
        gotIt(R.string.tutorial_text_04, 0);
        gotIt(R.string.tutorial_text_05, 0);
        gotIt(R.string.tutorial_text_06, 2000);
        // The tour itself stores one favorite by the time step six is done.
        assertEquals(1, DbService.listFavorite().size());
        gotIt(R.string.tutorial_text_07, 500);
        // Here -500 means the drawer this step opens is checked visible after 200 ms, and then 300
        // ms more pass.
        gotIt(R.string.tutorial_text_08, -500);
        gotIt(R.string.tutorial_text_09, 500);
        assertTrue(fragment() instanceof FragmentFavorite);
        gotIt(R.string.tutorial_text_10, -1000);
        assertTrue(fragment() instanceof FragmentSchedule);
        gotIt(R.string.tutorial_text_11, 0);
        gotIt(R.string.tutorial_text_12, 2000);
        // The schedule steps leave exactly one reminder, at 13:30.
        assertEquals("[13:30]", times());
        gotIt(R.string.tutorial_text_13, 0);
        gotIt(R.string.tutorial_text_14, -500);
        gotIt(R.string.tutorial_text_15, -500);
        gotIt(R.string.tutorial_text_16, 0);
        assertTrue(fragment() instanceof FragmentPromise);
        assertEquals("Promise", toolbarTitle());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void prayerTutorialStopsWithoutNameAndResumesOnMyPrayers() {
        launch();
        select(R.id.navigation_sub_item_15);
        button(dialog(R.string.prayer_tutorial_text), DialogInterface.BUTTON_POSITIVE);
        gotIt(R.string.prayer_tutorial_step01, -1000);
        assertTrue(fragment() instanceof FragmentProfile);
        gotIt(R.string.prayer_tutorial_step02, 0);
        gotIt(R.string.prayer_tutorial_step03, 0);
        gotIt(R.string.prayer_tutorial_step04, 0);
        gotIt(R.string.prayer_tutorial_step05, 0);
        // No overlay after step five: without a user name the tour stops, and the flag records
        // that it is still owed.
        assertTrue(overlays().isEmpty());
        assertTrue(prefs().getBoolean("shouldShowPrayerTutorial", false));

        // With a saved name, my prayers takes the tour up again at step 6, once.
        prefs().edit().putString("userName", "Ana").commit();
        // Opening my prayers with a name saved clears the flag at once, so a later visit does not
        // start the tour again.
        select(R.id.navigation_sub_item_7);
        assertFalse(prefs().getBoolean("shouldShowPrayerTutorial", false));
        gotIt(R.string.prayer_tutorial_step06, 0);
        gotIt(R.string.prayer_tutorial_step07, 500);
        assertTrue(fragment() instanceof FragmentPrayerFormNew);
        // Steps 8 to 11 need no wait, so their string ids are looked up by name instead of being
        // listed.
        for (int step = 8; step <= 11; step++) {
            gotIt(stepText(step), 0);
        }
        gotIt(R.string.prayer_tutorial_step12, -1000);
        assertTrue(fragment() instanceof FragmentMyPrayer);
        gotIt(R.string.prayer_tutorial_step13, 0);
        gotIt(R.string.prayer_tutorial_step14, -1000);
        assertTrue(fragment() instanceof FragmentPrayerList);
        for (int step = 15; step <= 19; step++) {
            gotIt(stepText(step), 0);
        }
        gotIt(R.string.prayer_tutorial_step20, -500);
        assertTrue(fragment() instanceof FragmentMyPrayer);
        assertTrue(overlays().isEmpty());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    /** The tour's delayed reads on the promise card do nothing once the user has left the card. */
    @Test
    public void leavingTheCardDuringTheTourStopsItsReads() {
        launch();
        select(R.id.navigation_sub_item_14);
        button(dialog(R.string.tutorial_text_01), DialogInterface.BUTTON_POSITIVE);
        button(dialog(R.string.tutorial_text_02), DialogInterface.BUTTON_POSITIVE);
        gotIt(R.string.tutorial_text_03, 0);
        // Leaving for another drawer item right after step three; after 2600 ms the title must
        // still be that item's, so no delayed tour action has moved the app back.
        select(R.id.navigation_sub_item_5);
        pass(2600);
        assertEquals(activity.getString(R.string.menu_group1_item5), toolbarTitle());
    }

    private int stepText(final int step) {
        // Builds names such as prayer_tutorial_step08 with a two-digit, zero-padded number; a name
        // with no string resource gives 0 from getIdentifier.
        return activity.getResources().getIdentifier(String.format("prayer_tutorial_step%02d", step),
                "string", activity.getPackageName());
    }

    /** The dialog on screen, checked by its message. */
    private Dialog dialog(final int message) {
        // Only the newest dialog is checked, so a dialog already replaced by another fails the
        // message assertion instead of being found.
        final Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(activity.getString(message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    private static void button(final Dialog d, final int which) {
        ((AlertDialog) d).getButton(which).performClick();
        idle();
    }

    /**
     * Checks that the one overlay on screen shows the text, taps its button, then lets the time
     * pass (negative: the step opens the drawer first, which must then slide in).
     */
    private void gotIt(final int text, final long millis) {
        idle();
        final List<View> shown = overlays();
        // The step's text is the assertion message, so a failure names the step that found zero
        // overlays or more than one.
        assertEquals(activity.getString(text), 1, shown.size());
        final List<View> parts = new ArrayList<>();
        // The search is depth first in child order, so the content TextView comes before the
        // Button, which is itself a TextView and is caught by the same search.
        collect(shown.get(0), TextView.class, parts);
        assertEquals(activity.getString(text), ((TextView) parts.get(0)).getText().toString());
        ((Button) parts.get(1)).performClick();
        // For -1000 the drawer check below spends 200 ms, and then 800 ms more pass.
        long wait = Math.abs(millis);
        if (millis < 0) {
            // The drawer slides only as the window is drawn: it is sliding in before the step goes on.
            final View decor = activity.getWindow().getDecorView();
            // createBitmap rejects a width or height of 0, so the decor must already be laid out.
            final Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            decor.draw(canvas);
            pass(200);
            decor.draw(canvas);
            assertTrue(((DrawerLayout) view(R.id.drawer_layout)).isDrawerVisible(Gravity.START));
            // The 200 ms already spent count toward the step's wait.
            wait -= 200;
        }
        pass(wait);
    }

    private List<View> overlays() {
        final List<View> found = new ArrayList<>();
        // Searching from the decor view finds overlays wherever in the window they were attached.
        collect(activity.getWindow().getDecorView(), MaterialShowcaseView.class, found);
        return found;
    }

    private static void collect(final View v, final Class<?> type, final List<View> found) {
        // A match is still searched inside, so nested matches are all found, the outer one first.
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    private static String times() {
        final List<String> times = new ArrayList<>();
        for (final Schedule s : DbService.listSchedule()) {
            // 13 hours and 30 minutes give 13:30; only the minutes are zero padded.
            times.add(String.format("%d:%02d", s.getHour(), s.getMinute()));
        }
        // A null comparator sorts in natural String order, so the result does not depend on the
        // order listSchedule returns.
        times.sort(null);
        return times.toString();
    }
}
