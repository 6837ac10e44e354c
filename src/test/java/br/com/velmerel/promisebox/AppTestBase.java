package br.com.velmerel.promisebox;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.velmerel.promisebox.dao.PromiseService;
import br.com.velmerel.promisebox.iab.Iab;
import br.com.velmerel.promisebox.service.GCMService;
import br.com.velmerel.promisebox.ui.ActivityMain;
import br.com.velmerel.promisebox.ui.fragments.FragmentBuy;
import br.com.velmerel.promisebox.ui.fragments.FragmentSchedule;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import restserver.RestServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (PromiseBoxApplication, then ActivityMain from the launcher
 * intent) against the REST stand-in on a free port. The app keeps state in statics, which outlive
 * a test in Robolectric's class loader: they are set back to their first values before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected RestServer server;
    protected ActivityController<ActivityMain> controller;
    protected ActivityMain activity;

    @Before
    public void setUpApp() throws Exception {
        server = RestServer.start(0);
        System.setProperty("promisebox.api", "http://localhost:" + server.port());
        setStatic(ActivityMain.class, "prefs", null);
        setStatic(ActivityMain.class, "showActions", false);
        setStatic(ActivityMain.class, "lastToolbarTitle", null);
        setStatic(ActivityMain.class, "selectedFragment", R.id.navigation_sub_item_1);
        setStatic(ActivityMain.class, "shouldKeepDeletedPray", false);
        ActivityMain.isComfortLoaded = false;
        ActivityMain.loadedFromFavorite = false;
        ActivityMain.loadedFromMyPrayer = false;
        ActivityMain.loadedFromPrayerList = false;
        ActivityMain.loadedFromAnsweredPrayers = false;
        setStatic(FragmentBuy.class, "prefs", null);
        setStatic(FragmentSchedule.class, "am", null);
        setStatic(FragmentSchedule.class, "alarmReceiver", null);
        setStatic(PromiseService.class, "rand", null);
        Iab.mHelper = null;
        Iab.hasPremium = false;
        // The tutorials run on a first start; tests of other jobs start as a returning user.
        prefs().edit().putBoolean("showTutorial", false).putBoolean("showPrayerTutorial", false).commit();
    }

    @After
    public void tearDownApp() {
        server.stop();
    }

    /**
     * Registers this device as the app does when GET_ACCOUNTS is granted: GCMService gets a token
     * and POSTs /users/. Returns the access key stored in prefs.
     */
    protected String register() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        activity.onRequestPermissionsResult(ActivityMain.REQUEST_GET_EMAIL,
                new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        final Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(GCMService.class, service).create().handleIntent();
        waitUntil(() -> prefs().getString("api_access_key", null) != null);
        return prefs().getString("api_access_key", null);
    }

    /** Calls the REST stand-in directly, as another user's device would; returns the body. */
    protected String http(final String method, final String path, final String key, final String json) throws Exception {
        final HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (key != null) {
            c.setRequestProperty("AppAuthentication", key);
        }
        if (json != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        final int status = c.getResponseCode();
        final InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        final String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return status + " " + body;
    }

    /** The body of an answer from http(), after its status. */
    protected static JsonElement json(final String answer) {
        return new Gson().fromJson(answer.substring(answer.indexOf(' ') + 1), JsonElement.class);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("promiseboxprefs", Context.MODE_PRIVATE);
    }

    protected static Intent launchIntent() {
        final Context app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    protected ActivityMain launch() {
        return launch(launchIntent());
    }

    /** Recreates the activity, as a rotation does, keeping the screen shown. */
    protected void recreate() {
        activity = controller.recreate().get();
        idle();
    }

    protected ActivityMain launch(final Intent intent) {
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, including Retrofit callbacks that have arrived. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most five seconds. */
    protected static void waitUntil(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Taps a drawer item as a user does. */
    protected void select(final int itemId) {
        ((NavigationView) activity.findViewById(R.id.menu_drawer)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(final int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(final int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static String str(final int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The list, laid out so its rows exist, as a drawn window would. */
    protected RecyclerView laidOut(final int list) {
        final RecyclerView rv = view(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Lets time pass on the main looper, running what falls due, as a snackbar's timeout. */
    protected static void pass(final long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected CharSequence toolbarTitle() {
        return activity.getSupportActionBar().getTitle();
    }

    protected static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
