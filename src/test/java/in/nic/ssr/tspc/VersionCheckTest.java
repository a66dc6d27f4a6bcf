package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    private View checkedUpdateButton() throws Exception {
        Activity dashboard = Screens.open(new Intent(Screens.app(), Pharm_DashboardActivity.class));
        View update = dashboard.findViewById(R.id.btn_update);
        // the button gets its click handler once the service's reply is read
        Screens.waitFor(update::hasOnClickListeners);
        return update;
    }

    @Test
    public void sameVersionAsTheServiceKeepsUpdateHidden() throws Exception {
        HttpServer service = Screens.service();
        try {
            assertEquals(View.GONE, checkedUpdateButton().getVisibility());
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void theVersionIsReadFromTheLastItemOfAShorterReply() throws Exception {
        HttpServer service = Screens.service("10|Change of address|200|\n11|App version||1.0", "11|App version||1.1");
        try {
            assertEquals(View.VISIBLE, checkedUpdateButton().getVisibility());
        } finally {
            service.stop(0);
        }
    }

    @Test
    public void otherVersionShowsUpdateWhichOpensTheStore() throws Exception {
        HttpServer service = Screens.service("11|App version||1.0", "11|App version||1.1");
        try {
            View update = checkedUpdateButton();
            assertEquals(View.VISIBLE, update.getVisibility());

            update.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.idle();
            Intent store = shadowOf(Screens.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=in.nic.ssr.tspc", store.getDataString());
        } finally {
            service.stop(0);
        }
    }
}
