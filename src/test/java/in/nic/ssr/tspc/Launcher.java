/*
 * Drives the app from its manifest entry point with the Screens helpers and waits until no
 * progress dialog is showing. It then paints the activity window, and any dialog still showing,
 * into one bitmap. Last it prints their visible texts, so a startup alert appears in both the
 * image and the printed output.
 */
package in.nic.ssr.tspc;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the README says (not run by the plain test
 * command): opens the manifest's launcher activity from the package's launch intent, lets its
 * background task finish, writes target/launcher.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Screens.open takes the activity class from the intent's component, so a package with no
        // launcher activity gives a null intent and fails here.
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Activity screen = Screens.open(launch);
        // This holds at once if no dialog was ever shown; otherwise Screens.waitFor idles the
        // looper for up to 15 s until the progress dialog is dismissed.
        Screens.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // Gives background threads real time to post their results, which idle then runs on the
        // main looper.
        Thread.sleep(500);
        Screens.idle();

        View root = screen.getWindow().getDecorView();
        // At the configured w360dp-h640dp-xhdpi (2 px per dp) a full-width decor view gives a shot
        // 720 px wide.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(shot);
            // The dialog's decor view is not a child of the activity's, so it is drawn on its own,
            // centred: a 640 px dialog on a 720 px root is offset by (720 - 640) / 2 = 40 px.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory, so the target folder must already exist
        // or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("== " + screen.getClass().getName());
        print(root);
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        System.out.println("== screenshot: target/launcher.png");
    }

    private static void print(View view) {
        // Buttons and fields are TextViews too; hidden views and empty texts are skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first, so texts print in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
