package in.nic.ssr.tspc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.CouncilService;

/** How the tests drive the app's screens as a person would. */
public final class Screens {

    private Screens() {
    }

    /** The stand-in for the council's web service, at the address of Utility's base URL. */
    public static HttpServer service() throws Exception {
        return CouncilService.start(8085, Path.of("stubs/council.txt"));
    }

    /** Runs the stand-in around each test of a class that holds it as a rule. */
    public static class Service extends ExternalResource {
        private HttpServer server;

        @Override
        protected void before() throws Exception {
            server = service();
        }

        @Override
        protected void after() {
            server.stop(0);
        }

        /** Restarts the stand-in with one line of its records replaced. */
        public void replace(String line, String replacement) throws Exception {
            server.stop(0);
            server = service(line, replacement);
        }
    }

    /** The stand-in, its records with one line replaced. */
    public static HttpServer service(String line, String replacement) throws Exception {
        Path records = Files.createTempFile("council", ".txt");
        records.toFile().deleteOnExit();
        Files.writeString(records, Files.readString(Path.of("stubs/council.txt")).replace(line, replacement));
        return CouncilService.start(8085, records);
    }

    /** Opens the activity that the intent names, as the system would. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the activity that the app itself started last. */
    public static Activity next() throws Exception {
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started == null) {
            fail("no screen was started");
        }
        return open(started);
    }

    public static void waitForNextScreen() throws InterruptedException {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /** The class name of the activity that the app started last. */
    public static String started() {
        return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
    }

    public static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Runs the main looper until the condition holds, as background tasks finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a dialog other than the progress dialog and returns its message. */
    public static String alert() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
