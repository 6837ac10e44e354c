/*
 * Exercises the promise card on the main screen: the random passage and message it shows, its
 * background colour, the favourite toggle and list, and the copy, share and Facebook actions. Each
 * test starts with launch, reads the card through view ids, and checks the effects through
 * Robolectric shadows of toasts, the clipboard, started activities and drawables, plus DbService
 * for stored favourites. The passage text must be "Passage " followed by three digits. The same
 * digits key the message, the favourite id and the shared link, so several helpers cut the text at
 * index 8.
 */
package br.com.velmerel.promisebox.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.dao.PromiseService;
import br.com.velmerel.promisebox.ui.fragments.FragmentFavorite;
import br.com.velmerel.promisebox.ui.fragments.FragmentPromise;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promise card, favourites, copy, share and Facebook. */
public class PromiseJobsTest extends AppTestBase {

    /** The card's passage "Passage NNN" must come with message NNN. */
    private String assertCardPaired() {
        final String passage = text(R.id.fragment_promise_passage);
        assertTrue(passage, passage.matches("Passage \\d{3}"));
        // substring(8) drops the eight characters of "Passage ", so "Passage 042" yields "042" and
        // the message must begin "Promise message 042:".
        assertTrue(text(R.id.fragment_promise_message).startsWith("Promise message " + passage.substring(8) + ":"));
        return passage;
    }

    private int cardColor() {
        // The card background must be a plain ColorDrawable, because any other drawable type fails
        // the cast.
        return ((ColorDrawable) view(R.id.fragment_promise_card).getBackground()).getColor();
    }

    private int favoriteIcon() {
        // getCreatedFromResId names the icon resource that was set, which tells the filled heart
        // from the outlined one without comparing bitmaps.
        return shadowOf(((ImageView) view(R.id.fragment_promise_add_favorite_icon)).getDrawable()).getCreatedFromResId();
    }

    private String passageId() {
        // Builds the favourite key that DbService is checked against; for example, "Passage 042"
        // gives "passage_042".
        return "passage_" + text(R.id.fragment_promise_passage).substring(8);
    }

    private void tapAction(final int id) {
        final Toolbar toolbar = view(R.id.app_bar);
        // Checks that the item is visible before triggering it, so the test fails on a screen that
        // hides the action.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private ClipData clip() {
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
    }

    @Test
    public void startShowsRandomPromiseCard() {
        launch();
        assertTrue(fragment() instanceof FragmentPromise);
        assertEquals("Promise", toolbarTitle());
        assertCardPaired();
        // Putting the ten palette colours into a set proves they are distinct before the test
        // checks that the card uses one of them.
        final Set<Integer> cards = new HashSet<>();
        for (final int c : new int[]{R.color.card01, R.color.card02, R.color.card03, R.color.card04, R.color.card05,
                R.color.card06, R.color.card07, R.color.card08, R.color.card09, R.color.card10}) {
            cards.add(activity.getResources().getColor(c));
        }
        assertEquals(10, cards.size());
        assertTrue(cards.contains(cardColor()));
    }

    @Test
    public void readShowsOtherPromisesInRandomColours() throws Exception {
        launch();
        final Set<String> passages = new HashSet<>();
        final Set<Integer> colours = new HashSet<>();
        // Twelve reads make it very unlikely that every draw repeats one passage or colour, and
        // each read must still keep passage and message paired.
        for (int i = 0; i < 12; i++) {
            view(R.id.fragment_promise_read).performClick();
            passages.add(assertCardPaired());
            colours.add(cardColor());
        }
        assertTrue(passages.size() > 1);
        assertTrue(colours.size() > 1);

        // The lowest draw still names a row, as every draw must.
        setStatic(PromiseService.class, "rand", new Random() {
            @Override
            public int nextInt(final int bound) {
                return 0;
            }
        });
        assertNotNull(DbService.readPromise());
    }

    @Test
    public void favouriteButtonAddsThenRemoves() {
        launch();
        // A fresh card starts outlined; one tap stores the favourite and fills the icon, and a
        // second tap removes it and restores the outline.
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favoriteIcon());
        view(R.id.fragment_promise_add_favorite).performClick();
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_white_24dp, favoriteIcon());
        assertTrue(DbService.isFavorite(passageId()));

        view(R.id.fragment_promise_add_favorite).performClick();
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_border_white_24dp, favoriteIcon());
        assertFalse(DbService.isFavorite(passageId()));
    }

    @Test
    public void favouritesListOpensPromiseAndBackReturns() {
        launch();
        final String message = text(R.id.fragment_promise_message);
        // The card is saved as a favourite and then replaced by read, so the list holds exactly
        // one entry, and tapping it must bring back the first message.
        view(R.id.fragment_promise_add_favorite).performClick();
        view(R.id.fragment_promise_read).performClick();

        select(R.id.navigation_sub_item_2);
        assertEquals("Favourites", toolbarTitle());
        RecyclerView list = view(R.id.fragment_favorite_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The single entry is the list's first child, and tapping it opens that promise on the
        // card.
        list.getChildAt(0).performClick();
        idle();
        assertTrue(fragment() instanceof FragmentPromise);
        assertEquals(message, text(R.id.fragment_promise_message));
        assertEquals(R.drawable.ic_favorite_white_24dp, favoriteIcon());

        // Removing it from its card empties the list that back returns to.
        view(R.id.fragment_promise_add_favorite).performClick();
        // Back from a card opened from the list returns to the list, which must already show the
        // removal made on the card.
        activity.onBackPressed();
        idle();
        assertTrue(fragment() instanceof FragmentFavorite);
        assertEquals("Favourites", toolbarTitle());
        list = view(R.id.fragment_favorite_list);
        assertEquals(0, list.getAdapter().getItemCount());

        // A second back goes to the promise screen instead of finishing the activity.
        activity.onBackPressed();
        idle();
        assertTrue(fragment() instanceof FragmentPromise);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void copyPutsShownTextOnClipboard() {
        launch();
        final String message = text(R.id.fragment_promise_message);
        final String passage = text(R.id.fragment_promise_passage);
        tapAction(R.id.toolbar_action_copy);
        assertEquals("Text copied", ShadowToast.getTextOfLatestToast());
        assertEquals(passage, clip().getDescription().getLabel().toString());
        // The copied text joins message and passage with one space, and the clip label is the
        // passage.
        assertEquals(message + " " + passage, clip().getItemAt(0).getText().toString());

        // A long press on the message copies the same text with the app's signature added, which
        // the toolbar copy leaves out.
        view(R.id.fragment_promise_message).performLongClick();
        assertEquals(message + " " + passage + " - sent from my promise app", clip().getItemAt(0).getText().toString());

        // Screens without a shown text hide copy and share.
        select(R.id.navigation_sub_item_2);
        assertFalse(((Toolbar) view(R.id.app_bar)).getMenu().findItem(R.id.toolbar_action_copy).isVisible());
        assertFalse(((Toolbar) view(R.id.app_bar)).getMenu().findItem(R.id.toolbar_action_share).isVisible());
    }

    @Test
    public void shareSendsTextThroughChooser() {
        launch();
        final String shown = text(R.id.fragment_promise_message) + " " + text(R.id.fragment_promise_passage);
        // Clears earlier starts so that getNextStartedActivity returns the chooser and not
        // something launch started.
        shadowOf(activity).clearNextStartedActivities();
        tapAction(R.id.toolbar_action_share);
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps the actual send intent, whose text carries the same signature as the
        // long-press copy.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(shown + " - sent from my promise app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookButtonOpensShareDialog() {
        launch();
        // Granted before the tap so that the Facebook share path has the INTERNET permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        shadowOf(activity).clearNextStartedActivities();
        view(R.id.fragment_promise_facebook_share).performClick();
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
        final String link = started.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link");
        // The link ends with the passage digits, so it names the promise that is shown.
        assertEquals("http://share.example?l=2&i=" + text(R.id.fragment_promise_passage).substring(8), link);

        // After a rotation the card comes back from saved state and shares the same link.
        recreate();
        // recreate rebuilds the activity, so earlier starts are cleared again; an equal link
        // proves the card came back from saved state instead of drawing a new promise.
        shadowOf(activity).clearNextStartedActivities();
        view(R.id.fragment_promise_facebook_share).performClick();
        assertEquals(link, shadowOf(activity).getNextStartedActivity()
                .getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params").getString("link"));
    }
}
