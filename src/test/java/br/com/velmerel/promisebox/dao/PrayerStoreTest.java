/*
 * Tests the local prayer store by handing DbService.handlePrayer the same Prayer objects Gson
 * builds from server JSON, then reading them back through the single-prayer lookup, the three
 * lists and the newest-date queries. prayer() builds each input with the server's snake_case keys,
 * and ids() reduces a list to its order of ids so orderings can be compared directly.
 */
package br.com.velmerel.promisebox.dao;

import br.com.velmerel.promisebox.AppTestBase;
import br.com.velmerel.promisebox.rest.model.Prayer;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The local prayer store through DbService: merging server prayers, its lists and its dates. */
public class PrayerStoreTest extends AppTestBase {

    @Test
    public void handlePrayerInsertsUpdatesAndDropsUnpublished() {
        DbService.handlePrayer(prayer(1, 7, "Ana", 1, "2024-03-09T10:00:00.0", "2024-03-09T10:00:00.0", null));
        Prayer stored = DbService.readPrayer(1);
        assertEquals("Ana", stored.getTitle());
        // Dates are stored as "yyyy-MM-dd HH:mm:ss.S" and shown day first for language 1.
        assertEquals("2024-03-09 10:00:00.0", stored.getUpdatedAt());
        assertEquals("09/03/2024", stored.getCreatedAt());
        assertNull(stored.getAnsweredAt());

        // The same id 1 comes in again, so handlePrayer updates the row instead of adding one:
        // title and language change, language 2 turns the dates month first, and an answered date
        // now shows.
        final Prayer answered = prayer(1, 7, "Bia", 2, "2024-03-09T10:00:00.0", "2024-03-10T08:30:00.0", "2024-03-10T08:30:00.0");
        answered.setName("Other");
        DbService.handlePrayer(answered);
        stored = DbService.readPrayer(1);
        assertEquals("Bia", stored.getTitle());
        // The stored name stays "Ana" although the update carries "Other", so an update keeps the
        // name as first stored.
        assertEquals("Ana", stored.getName());
        assertEquals("03/09/2024", stored.getCreatedAt());
        assertEquals("03/10/2024", stored.getAnsweredAt());

        answered.setPublished(false);
        // Only the published flag changes, yet the row is gone: an unpublished prayer is deleted
        // rather than updated.
        DbService.handlePrayer(answered);
        assertNull(DbService.readPrayer(1));
    }

    @Test
    public void listsFilterAndOrder() {
        DbService.handlePrayer(prayer(1, 7, "mine old", 2, "2024-03-01T10:00:00.0", "2024-03-05T10:00:00.0", null));
        DbService.handlePrayer(prayer(2, 7, "mine new", 2, "2024-03-02T10:00:00.0", "2024-03-06T10:00:00.0", null));
        DbService.handlePrayer(prayer(3, 8, "open old", 2, "2024-03-03T10:00:00.0", "2024-03-07T10:00:00.0", null));
        DbService.handlePrayer(prayer(4, 8, "open new", 2, "2024-03-04T10:00:00.0", "2024-03-04T10:00:00.0", null));
        DbService.handlePrayer(prayer(5, 8, "answered", 2, "2024-03-01T09:00:00.0", "2024-03-08T10:00:00.0", "2024-03-08T10:00:00.0"));
        DbService.handlePrayer(prayer(6, 7, "mine answered", 2, "2024-03-01T08:00:00.0", "2024-03-09T10:00:00.0", "2024-03-09T10:00:00.0"));

        // User 7's list holds only prayers 1, 2 and 6, answered 6 included, newest update first: 6
        // (the 9th), 2 (the 6th), 1 (the 5th).
        assertEquals(List.of(6, 2, 1), ids(DbService.listMyPrayers(7)));
        // The full list leaves out answered 5 and 6 but keeps user 7's own, and orders by
        // creation: prayer 4 has the oldest update but the newest creation, so it leads.
        assertEquals(List.of(4, 3, 2, 1), ids(DbService.listAllPrayers()));
        assertEquals(List.of(5, 6), ids(DbService.listAnsweredPrayers()));

        // The newest change of each kind is what the next list request asks the server after.
        assertEquals("2024-03-09 10:00:00.0", DbService.getNewestMyPrayer(7));
        // Prayer 3's update on the 7th wins because answered 5 and 6, though newer, are not
        // counted.
        assertEquals("2024-03-07 10:00:00.0", DbService.getNewestAllPrayer(7));
        // Prayer 5's date on the 8th wins over prayer 6's on the 9th because 6 belongs to user 7,
        // whose own answered prayers are left out.
        assertEquals("2024-03-08 10:00:00.0", DbService.getNewestAnsweredPrayer(7));
    }

    /** A prayer as the server sends it. */
    private static Prayer prayer(final int id, final int userId, final String title, final int language,
                                 final String created, final String updated, final String answeredAt) {
        final JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("user_id", userId);
        // Every prayer carries the name "Ana", which is how the update test can tell the stored
        // name was kept.
        json.addProperty("name", "Ana");
        json.addProperty("title", title);
        json.addProperty("description", "About " + title);
        json.addProperty("language", language);
        json.addProperty("published", true);
        // The answered flag follows from whether an answered date is given, so callers pass null
        // for an open prayer.
        json.addProperty("answered", answeredAt != null);
        json.addProperty("answered_at", answeredAt);
        json.addProperty("created_at", created);
        json.addProperty("updated_at", updated);
        return new Gson().fromJson(json, Prayer.class);
    }

    private static List<Integer> ids(final ArrayList<Prayer> prayers) {
        final List<Integer> ids = new ArrayList<>();
        for (final Prayer p : prayers) {
            ids.add(p.getId());
        }
        return ids;
    }
}
