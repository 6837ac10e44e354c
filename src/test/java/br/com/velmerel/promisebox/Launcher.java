/*
 * Runs as one JUnit test that starts the REST server on port 0, so the system picks a free port,
 * and points the app's API property at it. It builds the launcher activity with extras parsed from
 * a system property and can tap one drawer item. It then renders the window and the last showing
 * dialog into one PNG and writes the visible texts in tree order. The server is stopped in finally
 * even when a step throws.
 */
package br.com.velmerel.promisebox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.PrintWriter;

import restserver.RestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, on Robolectric, against the REST stand-in on a free port:
 *   mvn test -Dtest=Launcher [-Dextras=from_push=true,passage_id=passage_007] [-Ditem=navigation_sub_item_2]
 * Extras are strings, or booleans and ints where they read as such. Writes target/screen.png and
 * target/screen.txt (the texts on screen), the topmost showing dialog drawn and listed over the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        final RestServer server = RestServer.start(0);
        // Must be set before the activity is built, because the API client reads this property
        // when it is created.
        System.setProperty("promisebox.api", "http://localhost:" + server.port());
        try {
            final Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // An empty property splits into one empty string, which has no "=" and is skipped;
            // "a=b=c" gives key "a" and value "b=c", since the split is at the first "=".
            for (final String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    final String key = pair.substring(0, pair.indexOf('='));
                    final String value = pair.substring(pair.indexOf('=') + 1);
                    // Only lowercase "true" or "false" become booleans; "count=-3" becomes int -3,
                    // "passage_id=passage_007" stays a String, and "n=99999999999" matches the
                    // digit pattern but makes Integer.parseInt throw NumberFormatException.
                    if (value.equals("true") || value.equals("false")) {
                        intent.putExtra(key, Boolean.parseBoolean(value));
                    } else if (value.matches("-?\\d+")) {
                        intent.putExtra(key, Integer.parseInt(value));
                    } else {
                        intent.putExtra(key, value);
                    }
                }
            }
            // The class comes from the launch intent's component, so whatever the manifest marks
            // as launcher is started.
            final Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            idle();
            final String item = System.getProperty("item", "");
            if (!item.isEmpty()) {
                // getIdentifier returns 0 when no id has that name.
                final int id = activity.getResources().getIdentifier(item, "id", activity.getPackageName());
                ((NavigationView) activity.findViewById(R.id.menu_drawer)).getMenu().performIdentifierAction(id, 0);
                idle();
            }
            final View decor = activity.getWindow().getDecorView();
            // Sized from the decor view after setup laid it out; a zero width or height makes
            // createBitmap throw IllegalArgumentException.
            final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            Dialog dialog = null;
            for (final Dialog shown : ShadowDialog.getShownDialogs()) {
                // The last showing dialog in the shown list wins and is taken as topmost.
                dialog = shown.isShowing() ? shown : dialog;
            }
            if (dialog != null) {
                final View window = dialog.getWindow().getDecorView();
                // Paints the dialog's dim over the activity: a dimAmount of 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (255 * dialog.getWindow().getAttributes().dimAmount), 0, 0, 0));
                // Centres the dialog: a 1080 px wide screen and a 900 px dialog shift it right by
                // 90.
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            try (PrintWriter out = new PrintWriter("target/screen.txt")) {
                writeTexts(decor, out);
                if (dialog != null) {
                    writeTexts(dialog.getWindow().getDecorView(), out);
                }
            }
            System.out.println("Wrote target/screen.png and target/screen.txt");
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        // About one second of repeated idling, so responses arriving from network threads can post
        // to the main looper and run.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void writeTexts(final View view, final PrintWriter out) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Pre-order walk, so a parent's text comes before its children's; empty texts are left
        // out, and buttons count because they are TextViews.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
