/*
 * Drives the main activity under Robolectric through the accounts permission request, device
 * registration and the profile screen. It checks each step against shared preferences, toasts and
 * the user record that the http helper fetches for an access key. Each test calls launch first,
 * then answers the permission request through answerPermission, which feeds the activity a result
 * for REQUEST_GET_EMAIL and idles the looper so the follow-up work runs. Registration shows up as
 * a started GCMService intent, and the key it leaves under "api_access_key" authenticates
 * serverUser and the profile's requests. Preference keys such as "emailPermission" and "user_id"
 * carry state from one launch to the next within a test.
 */
package br.com.velmerel.promisebox.ui;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.R;
import br.com.velmerel.promisebox.service.GCMService;
import br.com.velmerel.promisebox.ui.fragments.FragmentPromise;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Permission and registration at start, the profile, and their rules. */
public class ProfileJobsTest extends AppTestBase {
    /**
     * Shared by every test to add accounts and to read back the services the app started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startAsksForAccountsAndRegistersTheDevice() throws Exception {
        // An account must exist before launch, because the server record checked at the end must
        // carry this address.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@example.com", "com.google"));
        launch();
        // With no stored permission flag, launch itself asks for the permission;
        // getLastRequestedPermission is null when nothing was asked, which the fourth test relies
        // on.
        final ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ActivityMain.REQUEST_GET_EMAIL, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.GET_ACCOUNTS}, asked.requestedPermissions);

        // Granting makes the activity start GCMService, but Robolectric does not run started
        // services by itself, so the test builds the service from the captured intent and calls
        // handleIntent.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        final Intent service = shadowOf(app).getNextStartedService();
        assertEquals(GCMService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(GCMService.class, service).create().handleIntent();
        // The key is stored asynchronously, so the test polls preferences until it appears instead
        // of reading it at once.
        waitUntil(() -> prefs().getString("api_access_key", null) != null);

        final JsonObject user = serverUser(prefs().getString("api_access_key", null));
        // The id stored locally must equal the one the server holds for that key; getInt falls
        // back to 0, so a missing id fails unless the server also answered 0.
        assertEquals(prefs().getInt("user_id", 0), user.get("user_id").getAsInt());
        assertEquals("ana@example.com", user.get("email").getAsString());
    }

    @Test
    public void profileLoadsValidatesAndSaves() throws Exception {
        launch();
        // register returns the key that every later request uses; the PUT then seeds the server
        // record so the profile has a name and email to load.
        final String key = register();
        final int userId = prefs().getInt("user_id", 0);
        http("PUT", "/users/", key, "{\"name\":\"Ana\",\"email\":\"ana@example.com\"}");
        // This menu item opens the profile, which loads its record asynchronously, so the test
        // waits until the name field fills.
        select(R.id.navigation_sub_item_6);
        assertEquals("Profile", toolbarTitle());
        final EditText name = view(R.id.fragment_profile_name);
        final EditText email = view(R.id.fragment_profile_email);
        waitUntil(() -> "Ana".equals(name.getText().toString()));
        assertEquals("ana@example.com", email.getText().toString());
        assertToast(R.string.profile_success_load);

        // An empty name with a valid email must give the name message, and a half-typed email with
        // a valid name must give the email message.
        save("", "bia@example.com");
        assertToast(R.string.profile_validation_message_name);
        save("Bia", "bia@");
        assertToast(R.string.profile_validation_message_email);
        // A failed check leaves the save button shown and sends nothing, so the server still holds
        // the original name.
        assertEquals(View.VISIBLE, view(R.id.fragment_profile_save).getVisibility());
        assertEquals("Ana", serverUser(key).get("name").getAsString());

        save("Bia", "bia@example.com");
        // A successful save is reported with the create message, which arrives only after the
        // server answers.
        waitUntil(() -> str(R.string.profile_success_create).equals(ShadowToast.getTextOfLatestToast()));
        final JsonObject user = serverUser(key);
        assertEquals("Bia", user.get("name").getAsString());
        assertEquals("bia@example.com", user.get("email").getAsString());
        // A save copies the new name and email into preferences under userName and userEmail,
        // while the key and user id stay as they were, so saving never registers again.
        assertEquals("Bia", prefs().getString("userName", null));
        assertEquals("bia@example.com", prefs().getString("userEmail", null));
        assertEquals(key, prefs().getString("api_access_key", null));
        assertEquals(userId, prefs().getInt("user_id", 0));
        assertEquals(View.VISIBLE, view(R.id.fragment_profile_save).getVisibility());
    }

    @Test
    public void refusingTwiceMakesTheProfileShowTheDeniedMessage() {
        launch();
        answerPermission(PackageManager.PERMISSION_DENIED);
        // Keeps the dialog that was latest after the first refusal; opening the profile must not
        // raise a new one, so the same instance must still be latest.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        select(R.id.navigation_sub_item_6);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // The next start asks again, here over the answered prayers, and a refusal leaves them.
        launch(launchIntent().putExtra("openAnsweredPrayers", true));
        answerPermission(PackageManager.PERMISSION_DENIED);
        // A second refusal leaves the promise screen in place instead of switching away.
        assertTrue(fragment() instanceof FragmentPromise);
        select(R.id.navigation_sub_item_6);
        final AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        // Only after two refusals does the profile answer with the denied dialog.
        assertEquals(str(R.string.email_permission_denied), shadowOf(denied).getMessage().toString());
        // Confirming the dialog keeps the current fragment and starts no registration service.
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fragment() instanceof FragmentPromise);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void grantedPermissionWithStoredKeyDoesNotRegisterAgain() {
        // Seeding both flags stands for a device that granted and registered earlier; commit
        // writes synchronously, so launch reads them.
        prefs().edit().putBoolean("emailPermission", true).putString("api_access_key", "stored").commit();
        launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Even an explicit grant does not register again while a key is stored.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNull(shadowOf(app).getNextStartedService());

        // Granted before, but no key came back: the next start registers without asking.
        prefs().edit().remove("api_access_key").commit();
        launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(GCMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Until the key comes, the profile sends nothing and shows its form, not the wait.
        select(R.id.navigation_sub_item_6);
        assertEquals(View.VISIBLE, view(R.id.fragment_profile_save).getVisibility());
        assertEquals(View.GONE, view(R.id.fragment_profile_progress_horizontal).getVisibility());
    }

    @Test
    public void unknownAccessKeyShowsTheServerError() {
        // The server does not know this key, so the profile's load fails with the generic API
        // error toast and leaves the form empty and usable.
        prefs().edit().putBoolean("emailPermission", true).putString("api_access_key", "unknown").commit();
        launch();
        select(R.id.navigation_sub_item_6);
        waitUntil(() -> str(R.string.loader_api_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, view(R.id.fragment_profile_save).getVisibility());
        assertEquals(View.GONE, view(R.id.fragment_profile_progress_horizontal).getVisibility());
        assertEquals("", ((EditText) view(R.id.fragment_profile_name)).getText().toString());

        // Counting toasts lets the wait see the save's own toast, even though its text equals the
        // load error already shown.
        final int toasts = ShadowToast.shownToastCount();
        save("Ana", "ana@example.com");
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertToast(R.string.loader_api_error);
        assertEquals(View.VISIBLE, view(R.id.fragment_profile_save).getVisibility());
        // A failed save leaves the stored key untouched.
        assertEquals("unknown", prefs().getString("api_access_key", null));
    }

    /**
     * Stands in for the system callback for the accounts request, with one permission and one
     * result; idle runs the work that the callback posts.
     */
    private void answerPermission(final int result) {
        activity.onRequestPermissionsResult(ActivityMain.REQUEST_GET_EMAIL,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{result});
        idle();
    }

    /**
     * Fills both fields, taps save and idles; validation toasts are already posted when this
     * returns, while server replies still need waitUntil.
     */
    private void save(final String name, final String email) {
        ((EditText) view(R.id.fragment_profile_name)).setText(name);
        ((EditText) view(R.id.fragment_profile_email)).setText(email);
        view(R.id.fragment_profile_save).performClick();
        idle();
    }

    /**
     * The answer must start with "200 "; the whole answer is the assertion message, so a failure
     * shows what the server said.
     */
    private JsonObject serverUser(final String key) throws Exception {
        final String answer = http("GET", "/users/", key, null);
        assertTrue(answer, answer.startsWith("200 "));
        return json(answer).getAsJsonObject();
    }

    /**
     * Compares only the most recent toast, so earlier toasts do not matter.
     */
    private void assertToast(final int id) {
        assertEquals(str(id), ShadowToast.getTextOfLatestToast());
    }
}
