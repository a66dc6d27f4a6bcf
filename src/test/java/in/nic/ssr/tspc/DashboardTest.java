/*
 * Starts the app through its package's launch intent, with no Screens.Service rule. It checks that
 * the dashboard opens, the first tile's label, the alert shown and the hidden update button.
 */
package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launchOpensDashboardAndWithNoServiceItsVersionCheckShowsTheNetworkAlert() throws Exception {
        Intent launch = Screens.app().getPackageManager().getLaunchIntentForPackage(Screens.app().getPackageName());
        Activity dashboard = Screens.open(launch);

        assertTrue(dashboard instanceof Pharm_DashboardActivity);
        assertEquals("Search Pharmacist", Screens.text(((android.view.ViewGroup) dashboard.findViewById(R.id.linear_searchRegno)).getChildAt(0)));
        // The text checked is part of Utility.getAlertMsg_Network's message.
        assertTrue(Screens.alert().contains("server could not be reached"));
        assertEquals(View.GONE, dashboard.findViewById(R.id.btn_update).getVisibility());
    }
}
