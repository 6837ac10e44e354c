/*
 * Walks the simpler screens opened from the navigation menu: the comfort-words list and its texts,
 * the Lord's prayer, the rate and opinion entries, the about links and the terms. Each test
 * launches the activity and selects a menu item. It then checks the fragment class, the toolbar
 * title, the shown text and the toolbar actions, or else the intent the screen starts. copy reads
 * the clipboard back after the toolbar action, and tapRow drives the expandable list by flat
 * position.
 */
package br.com.velmerel.promisebox.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.ui.fragments.FragmentComfort;
import br.com.velmerel.promisebox.ui.fragments.FragmentComfortList;
import br.com.velmerel.promisebox.ui.fragments.FragmentFather;
import br.com.velmerel.promisebox.ui.fragments.FragmentPromise;
import br.com.velmerel.promisebox.ui.fragments.FragmentTerms;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comfort words, the Lord's prayer, rate/opinion, about, terms. */
public class ScreensJobsTest extends AppTestBase {

    private boolean actionShown(final int id) {
        return ((Toolbar) view(R.id.app_bar)).getMenu().findItem(id).isVisible();
    }

    /** Taps the toolbar's copy and answers the clipboard's label and text. */
    private String[] copy() {
        // Copy and share appear together on text screens, and both must be visible before copy is
        // triggered.
        assertTrue(actionShown(R.id.toolbar_action_copy));
        assertTrue(actionShown(R.id.toolbar_action_share));
        ((Toolbar) view(R.id.app_bar)).getMenu().performIdentifierAction(R.id.toolbar_action_copy, 0);
        final ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        return new String[]{clip.getDescription().getLabel().toString(), clip.getItemAt(0).getText().toString()};
    }

    /** Taps the row at a flat position of the expandable list and answers its title. */
    private String tapRow(final ExpandableListView list, final int position) {
        // getChildAt counts from the first visible row, so the flat position is shifted by
        // getFirstVisiblePosition.
        final View row = list.getChildAt(position - list.getFirstVisiblePosition());
        final String title = ((TextView) row).getText().toString();
        // performItemClick goes through the list's own click handling, which expands a group
        // header or opens a child.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        return title;
    }

    private String screenText() {
        // The prayer and terms screens are expected to put their text in the first child of the
        // fragment's root view.
        return ((TextView) ((ViewGroup) fragment().getView()).getChildAt(0)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void comfortGroupOpensTextAndBackReturnsToList() {
        launch();
        select(R.id.navigation_sub_item_4);
        assertTrue(fragment() instanceof FragmentComfortList);
        assertEquals("Comfort words", toolbarTitle());
        assertFalse(actionShown(R.id.toolbar_action_copy));

        ExpandableListView list = view(R.id.fragment_comfort_list_expandable_list);
        assertEquals("When you are afraid", tapRow(list, 0));
        assertTrue(list.isGroupExpanded(0));
        // Opening a second group closes the first: group 1 sits below group 0's two children.
        assertEquals("When you are sad", tapRow(list, 3));
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));

        // With only group 1 open, the flat positions are 0 for group 0, 1 for group 1, and 2 and 3
        // for its children, so the same position 3 now opens a text.
        assertEquals("Feeling alone", tapRow(list, 3));
        assertTrue(fragment() instanceof FragmentComfort);
        assertEquals("When you are sad", toolbarTitle());
        final String text = activity.getString(R.string.list_1_1);
        assertEquals("Feeling alone", ((TextView) view(R.id.fragment_comfort_title)).getText().toString());
        assertEquals(text, ((TextView) view(R.id.fragment_comfort_text)).getText().toString());
        final String[] clip = copy();
        assertEquals("Feeling alone", clip[0]);
        assertEquals(text, clip[1]);

        activity.onBackPressed();
        idle();
        assertTrue(fragment() instanceof FragmentComfortList);
        assertEquals("Comfort words", toolbarTitle());
        list = view(R.id.fragment_comfort_list_expandable_list);
        // Back restores the list with all four groups.
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void lordsPrayerShowsTextToCopy() {
        launch();
        select(R.id.navigation_sub_item_5);
        assertTrue(fragment() instanceof FragmentFather);
        assertEquals("Our Father", toolbarTitle());
        final String text = activity.getString(R.string.father_text);
        assertEquals(text, screenText());
        final String[] clip = copy();
        assertEquals("Our Father", clip[0]);
        assertEquals(text, clip[1]);
    }

    @Test
    public void rateAndOpinionOpenTheirPages() {
        launch();
        shadowOf(activity).clearNextStartedActivities();
        // Rate starts a market view of the app's own package; opinion opens a web form and leaves
        // the promise screen in place.
        select(R.id.navigation_sub_item_10);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=br.com.velmerel.promisebox", started.getDataString());

        select(R.id.navigation_sub_item_11);
        started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.getDataString().startsWith("https://docs.google.com/forms/"));
        assertTrue(fragment() instanceof FragmentPromise);
    }

    @Test
    public void aboutLinksOpenMailAndSite() {
        launch();
        select(R.id.navigation_sub_item_13);
        assertEquals("About", toolbarTitle());
        // Cleared after the about screen opens, so only the link taps are read back.
        shadowOf(activity).clearNextStartedActivities();
        view(R.id.fragment_about_email).performClick();
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        // The email link uses SENDTO with a mailto URI, so only mail apps answer it.
        assertEquals("mailto:contact@example.com", started.getDataString());

        view(R.id.fragment_about_site).performClick();
        started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.example.com", started.getDataString());
    }

    @Test
    public void termsShowTitleAndText() {
        launch();
        select(R.id.navigation_sub_item_16);
        assertTrue(fragment() instanceof FragmentTerms);
        assertEquals("Terms and conditions", toolbarTitle());
        assertEquals(activity.getString(R.string.terms_text), screenText());
        // Terms show text but offer no copy action.
        assertFalse(actionShown(R.id.toolbar_action_copy));
    }
}
