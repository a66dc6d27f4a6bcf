/*
 * Opens the dashboard against the service and waits until the update button has a click listener.
 * Having a listener marks that the version reply was handled. The visibility of the button then
 * tells whether the version in the reply matched the app's. In the last test the button's dialog
 * is confirmed and the started store intent is checked.
 */
package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    @Rule
    public final Screens.Service service = new Screens.Service();

    private View checkedUpdateButton() throws Exception {
        Activity dashboard = Screens.open(new Intent(Screens.app(), Pharm_DashboardActivity.class));
        View update = dashboard.findViewById(R.id.btn_update);
        // the button gets its click handler once the service's reply is read
        Screens.waitFor(update::hasOnClickListeners);
        return update;
    }

    @Test
    public void sameVersionAsTheServiceKeepsUpdateHidden() throws Exception {
        assertEquals(View.GONE, checkedUpdateButton().getVisibility());
    }

    @Test
    public void theVersionIsReadFromTheLastItemOfAShorterReply() throws Exception {
        // Drops record 10 together with the version record that follows it and puts back a changed
        // version line. The reply is one item shorter, and the version is still its last item.
        service.replace("10|Change of address|200|\n11|App version||1.0", "11|App version||1.1");
        assertEquals(View.VISIBLE, checkedUpdateButton().getVisibility());
    }

    @Test
    public void otherVersionShowsUpdateWhichOpensTheStore() throws Exception {
        // A version other than 1.0 differs from the app's, so the button is shown.
        service.replace("11|App version||1.0", "11|App version||1.1");
        View update = checkedUpdateButton();
        assertEquals(View.VISIBLE, update.getVisibility());

        update.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the main looper run what the button posted before the started intent is read.
        Screens.idle();
        Intent store = shadowOf(Screens.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=in.nic.ssr.tspc", store.getDataString());
    }
}
