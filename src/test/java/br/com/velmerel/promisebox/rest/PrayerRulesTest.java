/*
 * Runs the app's Retrofit services against a live server, creating users and prayers on both
 * sides, and stores what comes back through DbService.handlePrayer the way the screens do, so each
 * assert checks both the server's filters and the local store's reaction. call() turns each
 * asynchronous callback into a returned body after checking the status, while http() and json()
 * act as the second user outside the app's client.
 */
package br.com.velmerel.promisebox.rest;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.dao.DbService;
import br.com.velmerel.promisebox.rest.model.CustomBody;
import br.com.velmerel.promisebox.rest.model.Prayer;
import br.com.velmerel.promisebox.rest.model.User;
import br.com.velmerel.promisebox.rest.model.UserPrays;
import br.com.velmerel.promisebox.rest.service.PrayerService;
import br.com.velmerel.promisebox.rest.service.UserService;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The server rules the prayer screens rest on, as the app meets them: through its REST client,
 * handing the answers to the local store as the screens do. Other users act through http().
 */
public class PrayerRulesTest extends AppTestBase {

    @Test
    public void prayerListHandsOnOthersChangesAfterTheStoredDate() throws Exception {
        final User me = call(201, (Callback<User> cb) -> UserService.createUser(new User(), cb));
        final String theirs = otherUser();
        // Language 2 is the one every list request here asks for, so this prayer is expected and
        // the language 1 prayer that follows is not.
        final int english = prayer(theirs, 2);
        prayer(theirs, 1);
        final Prayer mine = new Prayer();
        mine.setTitle("mine");
        mine.setLanguage(2);
        call(201, (Callback<Prayer> cb) -> PrayerService.createPrayer(me.getAccessKey(), mine, cb));

        store(allPrayers(me, null));
        // Neither the other-language prayer nor the caller's own prayer reaches the shared list.
        assertEquals(Collections.singletonList(english),
                DbService.listAllPrayers().stream().map(Prayer::getId).collect(Collectors.toList()));
        final String newest = DbService.getNewestAllPrayer(me.getUserId());
        // Asking after the stored newest date returns nothing while no prayer has changed.
        assertEquals(0, allPrayers(me, newest).size());

        http("DELETE", "/prayers/" + english + "/", theirs, null);
        // The deletion comes through the same after-date request, and handing it to the store
        // removes the local copy.
        store(allPrayers(me, newest));
        assertNull(DbService.readPrayer(english));
    }

    @Test
    public void prayingForCountsOnceAndAnsweredPrayersCarryTheAnswer() throws Exception {
        final User me = call(201, (Callback<User> cb) -> UserService.createUser(new User(), cb));
        final String theirs = otherUser();
        final int id = prayer(theirs, 2);
        for (int i = 0; i < 2; i++) {
            // Praying twice answers 204 both times; the asserts below show the id listed once and
            // a count of 1.
            call(204, (Callback<Prayer> cb) -> PrayerService.addPrayingFor(id, me.getAccessKey(), cb));
        }
        final UserPrays prays = call(200, (Callback<UserPrays> cb) -> UserService.getUserPrayers(me.getAccessKey(), cb));
        assertEquals(Collections.singletonList(id), prays.getUser_prays());
        assertEquals(1, allPrayers(me, null).get(0).getPrayingFor());

        // The owner marks the prayer answered with a testimony over raw HTTP; the answered list
        // then brings both fields to the store.
        http("PUT", "/prayers/" + id + "/", theirs, "{\"title\":\"t\",\"answered\":true,\"testimony\":\"It came\"}");
        store(call(200, (Callback<List<Prayer>> cb) ->
                PrayerService.answeredPrayers(me.getAccessKey(), new CustomBody(null, 2), cb)));
        final Prayer answered = DbService.listAnsweredPrayers().get(0);
        assertEquals("It came", answered.getTestimony());
        assertNotNull(answered.getAnsweredAt());
    }

    /**
     * A null date asks for the full list, a stored newest date for changes since it; the language
     * is fixed at 2.
     */
    private List<Prayer> allPrayers(final User user, final String date) {
        return call(200, (Callback<List<Prayer>> cb) ->
                PrayerService.allPrayers(user.getAccessKey(), new CustomBody(date, 2), cb));
    }

    private static void store(final List<Prayer> prayers) {
        prayers.forEach(DbService::handlePrayer);
    }

    private String otherUser() throws Exception {
        return json(http("POST", "/users/", null, "{}")).getAsJsonObject().get("access_key").getAsString();
    }

    private int prayer(final String key, final int language) throws Exception {
        return json(http("POST", "/prayers/", key, "{\"title\":\"p\",\"description\":\"d\",\"language\":" + language + "}"))
                .getAsJsonObject().get("id").getAsInt();
    }

    /** Sends one request through the app's client; checks the status and answers the body. */
    private static <T> T call(final int status, final Consumer<Callback<T>> request) {
        final AtomicReference<Object[]> answer = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(final T body, final Response response) {
                answer.set(new Object[]{response.getStatus(), body});
            }

            @Override
            public void failure(final RetrofitError error) {
                // Without a response the error object itself is recorded, so the status assert
                // fails showing the error rather than a number.
                answer.set(new Object[]{error.getResponse() == null ? error : error.getResponse().getStatus(), null});
            }
        });
        // The callback arrives asynchronously, so waiting on the reference keeps the asserts from
        // reading before the answer exists.
        waitUntil(() -> answer.get() != null);
        assertEquals(status, answer.get()[0]);
        // The cast is unchecked, and the body is null after a failure.
        @SuppressWarnings("unchecked") final T body = (T) answer.get()[1];
        return body;
    }
}
