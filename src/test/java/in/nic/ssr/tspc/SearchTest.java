/*
 * Walks the search screens as a user would: it opens them with an isFrom extra and picks the
 * search mode by clicking its labels. It types into the fields, chooses a date in the picker
 * dialog and presses search. Results show either as a started screen, which is opened with
 * Screens.next after waiting for it, or as a toast or alert. SearchTest checks the service's
 * answers there. One test restarts the service with a changed record, and one takes the network
 * away, to reach the other paths.
 */
package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import in.nic.ssr.tspc.dashboard.Admin_SearchByRegno;
import in.nic.ssr.tspc.dashboard.PharmacistDetails;
import in.nic.ssr.tspc.dashboard.PharmacistStatus;
import in.nic.ssr.tspc.dashboard.Pharm_SearchByRegno;
import in.nic.ssr.tspc.dashboard.SearchByRegNameList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A fresh service per test, which departmentSearchNeedsNoDateOfBirth restarts with one record
     * changed.
     */
    @Rule
    public final Screens.Service service = new Screens.Service();

    /**
     * The screens read isFrom: "pharm" for the public flow, "admin" for the department's.
     */
    private static Activity open(Class<? extends Activity> screen, String isFrom) throws Exception {
        return Screens.open(new Intent(Screens.app(), screen).putExtra("isFrom", isFrom));
    }

    /** The public search by registration no., the date of birth picked in the date dialog. */
    private static void searchByRegno(String regno, int year, int month, int day) throws Exception {
        Activity search = open(Pharm_SearchByRegno.class, "pharm");
        // The first label picks the pharmacist search and the second its by-registration mode; the
        // order matters.
        Screens.click(search.findViewById(R.id.txt_searchPharma));
        Screens.click(search.findViewById(R.id.txt_searchRegno));
        Screens.type(search, R.id.ed_regno, regno);
        Screens.click(search.findViewById(R.id.btn_date_of_birth));
        // The latest dialog is the date picker the button just opened.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based in DatePickerDialog, so (1988, 2, 5) is 5 March 1988.
        picker.updateDate(year, month, day);
        // Pressing OK delivers the picked date back to the screen.
        Screens.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.click(search.findViewById(R.id.btn_search));
    }

    private static Activity details() throws Exception {
        // The reply comes from a background task, so the details screen is started later; next
        // alone would fail at once.
        Screens.waitForNextScreen();
        Activity details = Screens.next();
        assertTrue(details instanceof PharmacistDetails);
        return details;
    }

    @Test
    public void publicSearchOpensTheDetailsWithNamesFromTheAssetsAndThePhoto() throws Exception {
        searchByRegno("TS10001", 1988, 2, 5);
        Activity details = details();

        assertEquals("RAVI KUMAR", Screens.text(details.findViewById(R.id.txt_Name)));
        assertEquals("TELANGANA", Screens.text(details.findViewById(R.id.txt_state)));
        assertEquals("HYDERABAD", Screens.text(details.findViewById(R.id.txt_district)));
        // The service encodes a 48 x 48 photo, so a width of 48 shows the image was decoded from
        // the reply.
        assertEquals(48, ((BitmapDrawable) ((ImageView) details.findViewById(R.id.img_photo)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void publicSearchWithAWrongDateOfBirthShowsTheServicesMessage() throws Exception {
        // One day off the date of birth, so the service answers with its mismatch message.
        searchByRegno("TS10001", 1988, 2, 6);
        Screens.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Registration No. and Date of Birth do not match", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void departmentSearchNeedsNoDateOfBirth() throws Exception {
        // The service is restarted before the search, so the changed address proves the details
        // come from a new call.
        service.replace("City Pharmacy, Ameerpet", "Shop No: 4, Ameerpet");
        Activity search = open(Admin_SearchByRegno.class, "admin");
        Screens.click(search.findViewById(R.id.txt_searchPharma));
        Screens.click(search.findViewById(R.id.txt_searchRegno));
        // The department search hides the date button; with role admin the service skips the date
        // check.
        assertEquals(View.GONE, search.findViewById(R.id.btn_date_of_birth).getVisibility());
        Screens.type(search, R.id.ed_regno, "TS10001");
        Screens.click(search.findViewById(R.id.btn_search));

        Activity details = details();
        assertEquals("RAVI KUMAR", Screens.text(details.findViewById(R.id.txt_Name)));
        assertEquals("Shop No: 4, Ameerpet, Hyderabad", Screens.text(details.findViewById(R.id.txt_working_address)));
    }

    @Test
    public void searchByNameListsTheMatchesAndTheRegistrationNoNarrowsThem() throws Exception {
        Activity search = open(Pharm_SearchByRegno.class, "pharm");
        Screens.click(search.findViewById(R.id.txt_searchPharma));
        Screens.click(search.findViewById(R.id.txt_searchName));
        Screens.type(search, R.id.ed_name, "kumar");
        // The name and the gender must both match for a pharmacist to be listed.
        Screens.click(search.findViewById(R.id.rb_male));
        Screens.click(search.findViewById(R.id.btn_search));
        Activity list = Screens.next();
        assertTrue(list instanceof SearchByRegNameList);

        ListView rows = list.findViewById(R.id.list_view_pharmacist);
        Screens.waitFor(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        // Narrows the two matches by registration no. to the one containing "07".
        Screens.type(list, R.id.ed_regno, "07");
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("TS10007", Screens.text(row.findViewById(R.id.txt_list_regno)));
        assertEquals("03-03-2012", Screens.text(row.findViewById(R.id.txt_list_dor)));

        // keys other than back, such as volume, are left to the system
        assertFalse(list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void applicationStatusFillsThePanelOrShowsWhyNot() throws Exception {
        Activity status = open(PharmacistStatus.class, "pharm");
        Screens.click(status.findViewById(R.id.btn_search));
        // The empty field is caught on the screen itself, so its toast is there with no wait.
        assertEquals("Please enter Reference ID.", ShadowToast.getTextOfLatestToast());

        Screens.type(status, R.id.ed_refno, "ref9999");
        Screens.click(status.findViewById(R.id.btn_search));
        // A toast already exists, so the wait is on the second one rather than on any toast.
        Screens.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("No application is found with this Reference ID", ShadowToast.getTextOfLatestToast());

        Screens.type(status, R.id.ed_refno, "ref1001");
        Screens.click(status.findViewById(R.id.btn_search));
        View panel = status.findViewById(R.id.linear_pharmacist_status);
        // The panel turns visible only once a found application has been filled in.
        Screens.waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("Renewal", Screens.text(status.findViewById(R.id.txt_purpose)));
        assertEquals("Pending", Screens.text(status.findViewById(R.id.txt_reg_approv)));
    }

    @Test
    public void withNoConnectionASearchShowsTheNoConnectionAlert() throws Exception {
        // A null active network makes the app see no connection before it makes a call.
        shadowOf((ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        searchByRegno("TS10001", 1988, 2, 5);
        // Screens.alert skips the progress dialog and returns the message of the next dialog
        // shown.
        assertEquals("Please check your internet connection and try again.", Screens.alert());
    }
}
