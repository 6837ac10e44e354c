/*
 * Runs the prayer screens of ActivityMain against a live server: creating, validating, editing and
 * deleting the user's own prayers, browsing and praying for other users' prayers, listing answered
 * ones, opening one from a notification intent, and coping with replies that arrive late or not at
 * all. Setup goes through the UI where the screens own it (signIn, saveProfile, the forms) and
 * straight to the server over http() where only data is needed (prayer, otherUser, mine). Because
 * loads are asynchronous, tests wait on visible state with waitUntil and read lists through rows()
 * and row().
 */
package br.com.velmerel.promisebox.ui;

import android.app.Fragment;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.ui.fragments.FragmentAnsweredPrayerView;
import br.com.velmerel.promisebox.ui.fragments.FragmentAnsweredPrayers;
import br.com.velmerel.promisebox.ui.fragments.FragmentFather;
import br.com.velmerel.promisebox.ui.fragments.FragmentMyPrayer;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerFormEdit;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerFormNew;
import br.com.velmerel.promisebox.ui.fragments.FragmentPrayerView;
import br.com.velmerel.promisebox.ui.fragments.FragmentProfile;
import br.com.velmerel.promisebox.utils.UiUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import retrofit.Callback;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My prayers, the prayer list, answered prayers and opening one from a notification. */
public class PrayerJobsTest extends AppTestBase {

    @Test
    public void myPrayerIsCreatedAndListed() throws Exception {
        launch();
        final String key = register();
        select(R.id.navigation_sub_item_7);
        // No profile yet: the prayer screens send the user to the profile, which comes back here.
        assertTrue(ShadowToast.showedToast(str(R.string.loader_no_access_key)));
        assertTrue(fragment() instanceof FragmentProfile);
        saveProfile();
        // Saving the profile sends the user back to my prayers, which with nothing stored shows
        // its empty text.
        waitUntil(() -> fragment() instanceof FragmentMyPrayer
                && str(R.string.my_prayers_no_pray).equals(text(R.id.fragment_my_prayer_loader_text)));

        view(R.id.fragment_my_prayer_add).performClick();
        idle();
        assertTrue(fragment() instanceof FragmentPrayerFormNew);
        type(R.id.fragment_prayer_form_new_title, "Work");
        type(R.id.fragment_prayer_form_new_description, "A new job");
        view(R.id.fragment_my_prayer_form_new_save).performClick();
        // The save goes to the server and the list reloads; waiting for exactly one row covers
        // both.
        waitUntil(() -> fragment() instanceof FragmentMyPrayer && rows(R.id.fragment_my_prayer_list) == 1);
        assertTrue(ShadowToast.showedToast(str(R.string.prayer_form_success_create)));
        assertEquals("Work", text(row(R.id.fragment_my_prayer_list, 0), R.id.prayer_list_item_title));
        final JsonObject created = mine(key).get(0).getAsJsonObject();
        assertEquals("Work", created.get("title").getAsString());
        // The server copy carries the language the app runs in, as UiUtils.language() reports it.
        assertEquals(UiUtils.language(), created.get("language").getAsString());
    }

    @Test
    public void newFormRefusesBlankTitleOrDescription() throws Exception {
        final String key = signIn();
        select(R.id.navigation_sub_item_7);
        // signIn has already saved a profile, so the screen loads straight away instead of
        // redirecting.
        waitUntil(() -> str(R.string.my_prayers_no_pray).equals(text(R.id.fragment_my_prayer_loader_text)));
        view(R.id.fragment_my_prayer_add).performClick();
        idle();
        // The title is checked before the description, and whitespace alone counts as blank.
        refusesNew("", "Text", R.string.prayer_form_validation_message_title);
        refusesNew("   ", "Text", R.string.prayer_form_validation_message_title);
        refusesNew("Title", " ", R.string.prayer_form_validation_message_description);
        // None of the refused forms reached the server.
        assertEquals(0, mine(key).size());
    }

    @Test
    public void editNeedsAnsweredAndTestimonyTogether() throws Exception {
        final String key = signIn();
        // Created straight on the server, the prayer reaches the list only through the screen's
        // own load.
        final int id = prayer(key, "Health", false);
        select(R.id.navigation_sub_item_7);
        waitUntil(() -> rows(R.id.fragment_my_prayer_list) == 1);
        row(R.id.fragment_my_prayer_list, 0).findViewById(R.id.prayer_list_item_edit_prayer).performClick();
        idle();
        assertTrue(fragment() instanceof FragmentPrayerFormEdit);
        assertEquals("Health", text(R.id.fragment_prayer_form_edit_title));

        // The answered box and the testimony must be set together; each one alone is refused with
        // its own message.
        final CheckBox answered = view(R.id.fragment_my_prayer_form_edit_answered);
        answered.setChecked(true);
        view(R.id.fragment_my_prayer_form_edit_save).performClick();
        assertEquals(str(R.string.prayer_form_validation_message_testimony), ShadowToast.getTextOfLatestToast());
        answered.setChecked(false);
        type(R.id.fragment_prayer_form_edit_testimony, "Healed");
        view(R.id.fragment_my_prayer_form_edit_save).performClick();
        assertEquals(str(R.string.prayer_form_validation_message_answered), ShadowToast.getTextOfLatestToast());
        // Both refusals left the server copy unanswered.
        assertFalse(mine(key).get(0).getAsJsonObject().get("answered").getAsBoolean());

        answered.setChecked(true);
        view(R.id.fragment_my_prayer_form_edit_save).performClick();
        waitUntil(() -> fragment() instanceof FragmentMyPrayer);
        assertTrue(ShadowToast.showedToast(str(R.string.prayer_form_success_update)));
        final JsonObject saved = mine(key).get(0).getAsJsonObject();
        // The update kept the same id, so it changed the prayer rather than adding a new one.
        assertEquals(id, saved.get("id").getAsInt());
        assertTrue(saved.get("answered").getAsBoolean());
        assertEquals("Healed", saved.get("testimony").getAsString());
    }

    @Test
    public void deleteUndoKeepsOnServerAndTimeoutDeletes() throws Exception {
        final String key = signIn();
        prayer(key, "Family", false);
        select(R.id.navigation_sub_item_7);
        waitUntil(() -> rows(R.id.fragment_my_prayer_list) == 1);
        // A rotation restores the list, and the delete still reaches it.
        recreate();
        waitUntil(() -> rows(R.id.fragment_my_prayer_list) == 1);

        row(R.id.fragment_my_prayer_list, 0).findViewById(R.id.prayer_list_item_delete_prayer).performClick();
        idle();
        // The row leaves the list at once, before any timeout has passed.
        assertEquals(0, rows(R.id.fragment_my_prayer_list));
        final View snack = snackbar();
        assertEquals(str(R.string.snackbar_prayer_removed),
                text(snack, android.support.design.R.id.snackbar_text));
        snack.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Undo puts the row back; waiting 4000 ms shows that no delete follows it.
        pass(4000);
        assertNull(snackbar());
        assertEquals(1, rows(R.id.fragment_my_prayer_list));
        assertTrue(mine(key).get(0).getAsJsonObject().get("published").getAsBoolean());

        row(R.id.fragment_my_prayer_list, 0).findViewById(R.id.prayer_list_item_delete_prayer).performClick();
        pass(4000);
        // Without undo the delete reaches the server once time passes, and it unpublishes the
        // prayer rather than removing it, since mine() still finds it at index 0.
        waitUntil(() -> !mine(key).get(0).getAsJsonObject().get("published").getAsBoolean());
        // The unpublished prayer comes back from the server and leaves the local store.
        select(R.id.navigation_sub_item_7);
        waitUntil(() -> str(R.string.my_prayers_no_pray).equals(text(R.id.fragment_my_prayer_loader_text)));
    }

    @Test
    public void othersPrayerOpensAndIsPrayedFor() throws Exception {
        // The other user's prayer is created before signIn, so it is already on the server when
        // the list first loads.
        final int id = prayer(otherUser(), "Exams", false);
        final String key = signIn();
        select(R.id.navigation_sub_item_8);
        waitUntil(() -> rows(R.id.fragment_prayer_list_public_list) == 1);
        View row = row(R.id.fragment_prayer_list_public_list, 0);
        // With nobody praying yet, the count line shows the be-the-first text.
        assertEquals(str(R.string.praying_for_be_the_first), text(row, R.id.all_prayers_list_item_praying_for));
        row.performClick();
        idle();
        assertTrue(fragment() instanceof FragmentPrayerView);
        assertEquals("Exams", text(R.id.fragment_prayer_view_title));
        // The name line formats the owner's name, "Ana", as set by otherUser().
        assertEquals(activity.getString(R.string.praying_for, "Ana"), text(R.id.fragment_prayer_view_name));

        view(R.id.fragment_prayer_view_add_praying_for).performClick();
        // Success swaps the add button for the already-praying mark, with a toast built from the
        // same name line.
        waitUntil(() -> view(R.id.fragment_prayer_view_already_praying).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.praying_for_message, activity.getString(R.string.praying_for, "Ana")),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.fragment_prayer_view_add_praying_for).getVisibility());
        // The body is checked as text containing a one-element array with this id.
        assertTrue(http("GET", "/users/praying_for", key, null).contains("[" + id + "]"));

        activity.onBackPressed();
        idle();
        // Back reloads the list, which now marks the row as one the user prays for, with a count
        // of 1.
        waitUntil(() -> rows(R.id.fragment_prayer_list_public_list) == 1);
        row = row(R.id.fragment_prayer_list_public_list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.all_prayers_list_item_you_are_praying).getVisibility());
        assertEquals(activity.getString(R.string.praying_for_one, 1), text(row, R.id.all_prayers_list_item_praying_for));
        row.performClick();
        idle();
        // Opening the row again shows the mark without a new click.
        assertEquals(View.VISIBLE, view(R.id.fragment_prayer_view_already_praying).getVisibility());
    }

    @Test
    public void othersAnsweredPrayerIsListedAndOpens() throws Exception {
        // Answered through the helper, so its testimony is "Done".
        prayer(otherUser(), "Rain", true);
        signIn();
        select(R.id.navigation_sub_item_9);
        waitUntil(() -> rows(R.id.fragment_answered_prayers_public_list) == 1);
        final View row = row(R.id.fragment_answered_prayers_public_list, 0);
        assertEquals("Done", text(row, R.id.answered_prayers_list_item_testimony));
        row.performClick();
        idle();
        assertTrue(fragment() instanceof FragmentAnsweredPrayerView);
        assertEquals("Rain", text(R.id.fragment_answered_prayer_view_title));
        assertEquals("Done", text(R.id.fragment_answered_prayer_view_testimony));
        assertEquals(View.GONE, view(R.id.fragment_answered_prayer_view_helped_praying_for).getVisibility());
    }

    @Test
    public void answeredPrayerOpensFromNotification() throws Exception {
        final int id = prayer(otherUser(), "Rain", true);
        signIn();
        select(R.id.navigation_sub_item_9);
        waitUntil(() -> rows(R.id.fragment_answered_prayers_public_list) == 1);
        // Visiting the answered list first puts the prayer in the local store; the activity is
        // then torn down so the next launch starts from the notification intent.
        controller.pause().stop().destroy();

        launch(launchIntent().putExtra("openAnsweredPrayers", true).putExtra("prayer_id", id));
        // The extras open the answered prayer view directly, titled as a prayer view.
        assertTrue(fragment() instanceof FragmentAnsweredPrayerView);
        assertEquals("Rain", text(R.id.fragment_answered_prayer_view_title));
        assertEquals("Done", text(R.id.fragment_answered_prayer_view_testimony));
        assertEquals(str(R.string.title_activity_view_prayer), toolbarTitle());
        activity.onBackPressed();
        idle();
        // Back from it goes to the answered list, not to the promise screen.
        assertTrue(fragment() instanceof FragmentAnsweredPrayers);
        waitUntil(() -> rows(R.id.fragment_answered_prayers_public_list) == 1);
        controller.pause().stop().destroy();

        // With prayer_id 0 the same flag opens the answered list itself, under its menu title.
        launch(launchIntent().putExtra("openAnsweredPrayers", true).putExtra("prayer_id", 0));
        assertTrue(fragment() instanceof FragmentAnsweredPrayers);
        assertEquals(str(R.string.menu_group2_item4), toolbarTitle());
        waitUntil(() -> rows(R.id.fragment_answered_prayers_public_list) == 1);
    }

    /** Replies that come after the user has left a prayer screen leave the screen shown alone. */
    @Test
    public void repliesAfterLeavingAScreenAreDropped() throws Exception {
        prayer(otherUser(), "Rain", true);
        final String key = signIn();
        prayer(key, "Health", false);
        select(R.id.navigation_sub_item_9);
        waitUntil(() -> rows(R.id.fragment_answered_prayers_public_list) == 1);
        // Each step shows a screen, leaves it, then feeds its stored callback a reply of the kind
        // it expects: empty lists with 200 for the lists, no body with 204 for an update and 201
        // for a create.
        replyAfterLeaving("callbackAnsweredPrayers", new ArrayList<Prayer>(), 200);

        select(R.id.navigation_sub_item_7);
        waitUntil(() -> rows(R.id.fragment_my_prayer_list) == 1);
        replyAfterLeaving("callbackMyPrayers", new ArrayList<Prayer>(), 200);

        select(R.id.navigation_sub_item_7);
        waitUntil(() -> rows(R.id.fragment_my_prayer_list) == 1);
        // The edit form needs a row to open from, hence the wait on the list.
        row(R.id.fragment_my_prayer_list, 0).findViewById(R.id.prayer_list_item_edit_prayer).performClick();
        idle();
        replyAfterLeaving("callbackUpdatePrayer", null, 204);

        select(R.id.navigation_sub_item_7);
        view(R.id.fragment_my_prayer_add).performClick();
        idle();
        replyAfterLeaving("callbackAddPrayer", null, 201);
    }

    /** With the server gone, the prayer list and the answered prayers say so instead of loading on. */
    @Test
    public void listsShowTheLoadErrorWhenTheServerIsGone() {
        signIn();
        // Stopping the server after sign-in makes every later request fail.
        server.stop();
        select(R.id.navigation_sub_item_8);
        waitUntil(() -> str(R.string.prayer_list_load_error).equals(text(R.id.fragment_prayer_list_loader_text)));
        select(R.id.navigation_sub_item_9);
        waitUntil(() -> str(R.string.prayer_list_load_error).equals(text(R.id.fragment_answered_prayers_loader_text)));
    }

    /* Helpers */

    /** Leaves the screen for the Lord's prayer, then hands the left screen's callback a reply. */
    @SuppressWarnings("unchecked")
    private <T> void replyAfterLeaving(final String callback, final T body, final int status) throws Exception {
        final Fragment left = fragment();
        // Switching screens first makes the callback run for a fragment that is no longer shown.
        select(R.id.navigation_sub_item_5);
        // The callbacks are private fields named per screen, so reflection fetches them from the
        // left fragment.
        final Field field = left.getClass().getDeclaredField(callback);
        field.setAccessible(true);
        ((Callback<T>) field.get(left)).success(body, new Response("http://localhost/", status, "", Collections.emptyList(), null));
        idle();
        // After the reply, the Lord's prayer screen must still be the one shown.
        assertTrue(fragment() instanceof FragmentFather);
    }

    private void refusesNew(final String title, final String description, final int message) {
        type(R.id.fragment_prayer_form_new_title, title);
        type(R.id.fragment_prayer_form_new_description, description);
        view(R.id.fragment_my_prayer_form_new_save).performClick();
        // The latest toast names the refused field, and the form stays open for another try.
        assertEquals(str(message), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment() instanceof FragmentPrayerFormNew);
    }

    /** Registers this device and saves its profile through the profile screen. */
    private String signIn() {
        launch();
        // register() supplies this device's access key, which is returned so tests can check the
        // server directly.
        final String key = register();
        select(R.id.navigation_sub_item_6);
        saveProfile();
        // Waiting for the creation toast makes sure the profile exists before a test opens a
        // prayer screen.
        waitUntil(() -> str(R.string.profile_success_create).equals(ShadowToast.getTextOfLatestToast()));
        return key;
    }

    private void saveProfile() {
        // The profile screen shows its save button once loaded; typing waits for it.
        waitUntil(() -> view(R.id.fragment_profile_save).getVisibility() == View.VISIBLE);
        type(R.id.fragment_profile_name, "Me");
        type(R.id.fragment_profile_email, "me@example.com");
        view(R.id.fragment_profile_save).performClick();
    }

    /** Creates a prayer with the given key on the server, answered if asked; returns its id. */
    private int prayer(final String key, final String title, final boolean answered) throws Exception {
        // The language matches the one the app runs in, so the app's language-filtered lists
        // include the prayer.
        final String body = "{\"title\":\"" + title + "\",\"description\":\"About " + title
                + "\",\"language\":" + UiUtils.language() + "}";
        final int id = json(http("POST", "/prayers/", key, body)).getAsJsonObject().get("id").getAsInt();
        if (answered) {
            // Marking answered resends the same fields with answered and testimony spliced in
            // before the closing brace, which relies on titles holding no braces.
            http("PUT", "/prayers/" + id + "/", key, body.replace("}", ",\"answered\":true,\"testimony\":\"Done\"}"));
        }
        return id;
    }

    /** A second user's device: registers and names its user. */
    private String otherUser() throws Exception {
        final String key = json(http("POST", "/users/", null, "{\"token\":\"t2\"}")).getAsJsonObject()
                .get("access_key").getAsString();
        // Naming the user "Ana" gives the prayer view's name line a known value to check.
        http("PUT", "/users/", key, "{\"name\":\"Ana\",\"email\":\"ana@example.com\"}");
        return key;
    }

    private JsonArray mine(final String key) {
        // Checked exceptions are wrapped so mine() can be called inside waitUntil lambdas.
        try {
            return json(http("GET", "/prayers/", key, null)).getAsJsonArray();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void type(final int id, final String text) {
        ((TextView) view(id)).setText(text);
    }

    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private int rows(final int list) {
        final RecyclerView rv = view(list);
        // Returns -1 while the list or its adapter is missing, so a wait for 0 or 1 rows keeps
        // waiting instead of failing.
        return rv == null || rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private View row(final int list, final int position) {
        // Reads the row through the view holder at that adapter position.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private View snackbar() {
        final ViewGroup content = view(android.R.id.content);
        // Searches only the direct children of the content view; null means no snackbar is shown,
        // which the undo check relies on.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
                return content.getChildAt(i);
            }
        }
        return null;
    }
}
