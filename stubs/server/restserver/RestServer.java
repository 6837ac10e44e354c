/*
 * Stand-in for the prayer circle's REST server that the app reaches through rest.PromiseBoxAPI:
 * users, their prayers and who prays for which, kept in memory. Run alone with the port as the
 * first argument, or from a test with start(0) and the endpoint "http://localhost:" + port().
 */
package restserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * One instance owns one HttpServer on loopback, and every request goes through handle.
 * Registration needs no key; every other call needs an AppAuthentication header equal to a stored
 * access key. No executor is set, so requests run one at a time on the server's own thread, which
 * is the only thread that touches the maps.
 */
public class RestServer {

    /** Dates going out, as dao.PrayerService.formatDate parses them. */
    private static final String OUT_DATE = "yyyy-MM-dd'T'HH:mm:ss.S";
    /** Dates coming in, as the app stores them. */
    private static final String IN_DATE = "yyyy-MM-dd HH:mm:ss.S";
    /**
     * Matches /prayers/7/ and /prayers/7/praying_for/ but not either without the trailing slash;
     * group 2 is non-null only for the praying_for form.
     */
    private static final Pattern PRAYER_PATH = Pattern.compile("/prayers/(\\d+)/(praying_for/)?");

    /** JSON names as in the app's rest.model classes. */
    static class User {
        String access_key;
        int user_id;
        String name;
        String email;
        String token;
        /**
         * Gson skips transient fields, so this set is neither sent nor read; as a set it holds
         * each prayer id once, in ascending order.
         */
        transient Set<Integer> prays = new TreeSet<>();
    }

    static class Prayer {
        int id;
        String name;
        String title;
        String description;
        boolean published;
        boolean answered;
        String testimony;
        String answered_at;
        int praying_for;
        int language;
        String created_at;
        String updated_at;
        int user_id;
        /**
         * Millisecond stamp of the last change, compared with the client's date in list queries
         * and kept out of the JSON.
         */
        transient long changed;
    }

    /**
     * Body of the list queries: the date of the client's last sync and the language to match.
     */
    static class Body {
        String date;
        int language;
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Prayer> prayers = new LinkedHashMap<>();
    /**
     * Newest stamp given out by touch, shared by all prayers.
     */
    private long lastChange;

    private RestServer(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Closing in finally ends every exchange even when handle throws, so the client does not
        // hang waiting for an answer.
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Serves on the loopback address; port 0 takes a free one. */
    public static RestServer start(final int port) throws IOException {
        return new RestServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(final String[] args) throws IOException {
        System.out.println("Serving on port " + start(Integer.parseInt(args[0])).port());
    }

    private void handle(final HttpExchange exchange) throws IOException {
        final String method = exchange.getRequestMethod();
        final String path = exchange.getRequestURI().getPath();
        if (method.equals("POST") && path.equals("/users/")) {
            final User user = read(exchange, User.class);
            // Ids count from 1 by map size, and each POST makes a new user with a new key, even
            // for an email already registered.
            user.user_id = users.size() + 1;
            user.access_key = UUID.randomUUID().toString();
            users.put(user.access_key, user);
            send(exchange, 201, user);
            return;
        }
        // With no header getFirst gives null, and no stored key is null, so the answer is 401.
        final User user = users.get(exchange.getRequestHeaders().getFirst("AppAuthentication"));
        if (user == null) {
            send(exchange, 401, null);
            return;
        }
        final Matcher matcher = PRAYER_PATH.matcher(path);
        if (matcher.matches()) {
            // An id with no stored prayer gives null here, which handlePrayer answers with 404.
            handlePrayer(exchange, user, prayers.get(Integer.valueOf(matcher.group(1))), matcher.group(2) != null);
            return;
        }
        switch (method + " " + path) {
            case "GET /users/":
                send(exchange, 200, user);
                break;
            case "PUT /users/":
                final User sent = read(exchange, User.class);
                user.name = sent.name;
                user.email = sent.email;
                send(exchange, 200, user);
                break;
            case "GET /users/praying_for":
                // Sent as an object whose user_prays member holds the prayer ids.
                send(exchange, 200, Collections.singletonMap("user_prays", user.prays));
                break;
            case "GET /prayers/":
                send(exchange, 200, list(p -> p.user_id == user.user_id));
                break;
            case "POST /prayers/":
                final Prayer asked = read(exchange, Prayer.class);
                final Prayer prayer = new Prayer();
                // Prayers are never removed from the map, since DELETE only unpublishes, so size
                // plus one stays unused.
                prayer.id = prayers.size() + 1;
                prayer.user_id = user.user_id;
                prayer.name = user.name;
                prayer.title = asked.title;
                prayer.description = asked.description;
                prayer.language = asked.language;
                prayer.published = true;
                touch(prayer);
                // touch has just set updated_at, so a new prayer starts with both stamps equal.
                prayer.created_at = prayer.updated_at;
                prayers.put(prayer.id, prayer);
                send(exchange, 201, prayer);
                break;
            case "POST /prayers/list/":
            case "POST /prayers/answered/":
                final Body body = read(exchange, Body.class);
                final boolean answered = path.equals("/prayers/answered/");
                // No date lists every change, since no stamp is below Long.MIN_VALUE; a date that
                // does not parse makes parse return null, answered with 400.
                final Date after = body.date == null ? new Date(Long.MIN_VALUE)
                        : new SimpleDateFormat(IN_DATE).parse(body.date, new ParsePosition(0));
                if (after == null) {
                    send(exchange, 400, null);
                    break;
                }
                // Only other users' prayers in the asked state and language, changed strictly
                // after the date: if the date parses to t, a prayer stamped t + 1 is listed and
                // one stamped t is not.
                send(exchange, 200, list(p -> p.user_id != user.user_id && p.answered == answered
                        && p.language == body.language && p.changed > after.getTime()));
                break;
            default:
                send(exchange, 404, null);
        }
    }

    /** /prayers/{id}/: the owner's PUT and DELETE; /prayers/{id}/praying_for/: anyone's GET. */
    private void handlePrayer(final HttpExchange exchange, final User user, final Prayer prayer,
                              final boolean prayingFor) throws IOException {
        final String method = exchange.getRequestMethod();
        // && binds before ||, so without praying_for anyone but the owner gets 404, as if the id
        // were not stored.
        if (prayer == null || !prayingFor && prayer.user_id != user.user_id) {
            send(exchange, 404, null);
        } else if (prayingFor && method.equals("GET")) {
            // add gives false on a repeat, so the count and stamp move only the first time a user
            // prays for a prayer, while the answer is 204 either way.
            if (user.prays.add(prayer.id)) {
                prayer.praying_for++;
                touch(prayer);
            }
            send(exchange, 204, null);
        } else if (!prayingFor && method.equals("PUT")) {
            final Prayer sent = read(exchange, Prayer.class);
            prayer.title = sent.title;
            prayer.description = sent.description;
            prayer.testimony = sent.testimony;
            // touch comes first so answered_at can take the new updated_at; two PUTs with answered
            // true keep the first stamp, and one with answered false clears it.
            touch(prayer);
            if (!sent.answered) {
                prayer.answered_at = null;
            } else if (!prayer.answered) {
                prayer.answered_at = prayer.updated_at;
            }
            prayer.answered = sent.answered;
            send(exchange, 204, null);
        } else if (!prayingFor && method.equals("DELETE")) {
            // The prayer stays in the map with its id, and touch makes the change show up in list
            // queries.
            prayer.published = false;
            touch(prayer);
            send(exchange, 204, null);
        } else {
            send(exchange, 404, null);
        }
    }

    /** Stamps a change; stamps only grow, so "changed after" never misses one. */
    private void touch(final Prayer prayer) {
        // Two touches in the same millisecond T get T and T + 1; after the clock goes back,
        // lastChange + 1 still wins.
        lastChange = Math.max(System.currentTimeMillis(), lastChange + 1);
        prayer.changed = lastChange;
        prayer.updated_at = new SimpleDateFormat(OUT_DATE).format(new Date(lastChange));
    }

    private List<Prayer> list(final Predicate<Prayer> filter) {
        // Streaming the LinkedHashMap keeps creation order in every list.
        return prayers.values().stream().filter(filter).collect(Collectors.toList());
    }

    private <T> T read(final HttpExchange exchange, final Class<T> type) {
        // Gson ignores unknown JSON fields and leaves missing ones at their Java defaults.
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
    }

    private void send(final HttpExchange exchange, final int status, final Object answer) throws IOException {
        if (answer == null) {
            // A length of -1 tells HttpServer there is no body at all.
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        final byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The length is the UTF-8 byte count, not the character count, so names with non-ASCII
        // letters are framed correctly.
        exchange.sendResponseHeaders(status, json.length);
        exchange.getResponseBody().write(json);
    }
}
