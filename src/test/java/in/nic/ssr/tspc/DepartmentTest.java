/*
 * Drives the department side of the app through Robolectric, screen by screen, with a
 * Screens.Service rule in each test. The helpers build on each other: departmentLogin opens the
 * login pager from the dashboard menu, login fills and submits it, keypad carries on through mPIN
 * creation to the keypad, and press types digits on it. Tests then read the last started screen,
 * dialogs, toasts, field errors, the stored login row and the shared preferences.
 */
package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ImageView;

import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.authentication.ChangeMPIN;
import in.nic.ssr.tspc.authentication.Login;
import in.nic.ssr.tspc.authentication.MPINCreation;
import in.nic.ssr.tspc.dashboard.Admin_SearchByRegno;
import in.nic.ssr.tspc.dashboard.PharmacistStatus;
import in.nic.ssr.tspc.dashboard.StateWiseReport;
import in.nic.ssr.tspc.dashboard.TSWiseReport;
import in.nic.ssr.tspc.reports.SearchByCategory;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {

    /**
     * Indexed by digit value, so DIGITS[digit - '0'] finds the button; the order must stay 0 to 9.
     */
    private static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4,
            R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule.
     */
    @Rule
    public final Screens.Service service = new Screens.Service();

    /** The dashboard's menu, department login. */
    private Activity departmentLogin() throws Exception {
        Activity dashboard = Screens.open(new Intent(Screens.app(), Pharm_DashboardActivity.class));
        // The department item is looked up in the latest popup window, so no other popup may open
        // between the two clicks.
        Screens.click(dashboard.findViewById(R.id.txt_menu));
        Screens.click(shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_dept));
        return Screens.next();
    }

    /**
     * Returns the pager, not the next screen, so callers can read its field errors or wait for the
     * screen that follows.
     */
    private Activity login(String user, String password) throws Exception {
        Activity pager = departmentLogin();
        Screens.type(pager, R.id.ed_username, user);
        Screens.type(pager, R.id.ed_password, password);
        Screens.click(pager.findViewById(R.id.btn_submit));
        return pager;
    }

    /** Logs in and creates the mPIN: the keypad that opens then. */
    private Activity keypad(String mpin) throws Exception {
        // The first test shows that these credentials lead to mPIN creation. One wait follows the
        // login and another the creation before the keypad is taken.
        login("DEPT01", "Council@123");
        Screens.waitForNextScreen();
        Activity creation = Screens.next();
        Screens.type(creation, R.id.ed_mpin, mpin);
        Screens.click(creation.findViewById(R.id.btn_createMPIN));
        Screens.waitForNextScreen();
        return Screens.next();
    }

    private static void press(Activity keypad, String digits) {
        for (char digit : digits.toCharArray()) {
            // A character other than 0 to 9 indexes outside DIGITS and throws.
            Screens.click(keypad.findViewById(DIGITS[digit - '0']));
        }
    }

    @Test
    public void loginWithTheServiceUserOpensMpinCreation() throws Exception {
        login("DEPT01", "Council@123");
        Screens.waitForNextScreen();
        assertEquals(MPINCreation.class.getName(), Screens.started());
    }

    @Test
    public void loginShowsTheFormsChecksAndTheServicesMessage() throws Exception {
        // The empty password is refused on the form itself, as an error on the field. The second
        // submit reaches the service, whose message is shown as an alert.
        Activity pager = login("DEPT01", "");
        assertEquals("Please enter Password", ((EditText) pager.findViewById(R.id.ed_password)).getError().toString());

        Screens.type(pager, R.id.ed_password, "Wrong@123");
        Screens.click(pager.findViewById(R.id.btn_submit));
        assertEquals("Invalid User ID or Password", Screens.alert());
    }

    @Test
    public void creatingTheMpinStoresTheLoginRowAndOpensTheKeypad() throws Exception {
        Activity keypad = keypad("123456");

        assertTrue(keypad instanceof Login);
        DatabaseHandler db = new DatabaseHandler(Screens.app());
        db.openDB();
        db.openDB();
        // One creation leaves exactly one login row.
        Cursor row = db.getLoginDetails();
        assertEquals(1, row.getCount());

        // neither the password nor the mPIN is kept as typed
        row.moveToFirst();
        // Mode 0 is Context.MODE_PRIVATE. The row's columns 1 and 2 and three preference values
        // are each compared with both the typed password and the typed mPIN.
        SharedPreferences user = Screens.app().getSharedPreferences("UserDetails", 0);
        SharedPreferences mpin = Screens.app().getSharedPreferences("MPINDetails", 0);
        for (String kept : new String[]{row.getString(1), row.getString(2), user.getString("pwd", ""),
                mpin.getString("pwd", ""), mpin.getString("mpin", "")}) {
            assertNotEquals("Council@123", kept);
            assertNotEquals("123456", kept);
        }
    }

    @Test
    public void theStoredMpinOpensTheDepartmentDashboard() throws Exception {
        // The keypad was created with 123456, and the same six digits are pressed.
        press(keypad("123456"), "123456");
        assertEquals(Admin_DashboardActivity.class.getName(), Screens.started());
    }

    @Test
    public void aWrongMpinIsRefused() throws Exception {
        press(keypad("123456"), "654321");
        // Login, the keypad itself, is still the last started screen, so the wrong mPIN opened
        // nothing.
        assertEquals("Wrong mPIN, Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), Screens.started());
    }

    @Test
    public void theBackKeyOfThePadRemovesADigit() throws Exception {
        Activity keypad = keypad("123456");
        // After 1 and 9, back removes the 9: the first dot shows the filled star and the second
        // the empty frame. Pressing 23456 then completes 123456, the stored mPIN.
        press(keypad, "19");
        Screens.click(keypad.findViewById(R.id.btn_back));
        assertEquals(R.drawable.star_black, shadowOf(((ImageView) keypad.findViewById(R.id.txt_dot1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.rectangle_mpin_normal, shadowOf(((ImageView) keypad.findViewById(R.id.txt_dot2)).getDrawable()).getCreatedFromResId());

        press(keypad, "23456");
        assertEquals(Admin_DashboardActivity.class.getName(), Screens.started());
    }

    @Test
    public void onceALoginRowExistsDepartmentLoginOpensTheKeypad() throws Exception {
        keypad("123456");
        // The keypad() call has already stored a login row, so this second department login lands
        // on the keypad instead of the pager.
        departmentLogin();
        assertEquals(Login.class.getName(), Screens.started());
    }

    @Test
    public void changingTheMpinMakesTheNewOneOpenTheDashboard() throws Exception {
        Screens.click(keypad("123456").findViewById(R.id.txt_change_mpin));
        Activity change = Screens.next();
        assertTrue(change instanceof ChangeMPIN);

        // 111111 is not the stored mPIN, so the form refuses it with a field error.
        Screens.type(change, R.id.ed_old_mpin, "111111");
        Screens.type(change, R.id.ed_new_mpin, "654321");
        Screens.type(change, R.id.ed_confirm_mpin, "654321");
        Screens.click(change.findViewById(R.id.btn_change_pin));
        assertEquals("Old mPIN is incorrect", ((EditText) change.findViewById(R.id.ed_old_mpin)).getError().toString());

        Screens.type(change, R.id.ed_old_mpin, "123456");
        Screens.click(change.findViewById(R.id.btn_change_pin));
        Screens.waitForNextScreen();
        Activity keypad = Screens.next();
        // After the change, the old 123456 no longer opens the dashboard and Login stays the last
        // started screen; a fresh keypad then accepts 654321.
        press(keypad, "123456");
        assertEquals(Login.class.getName(), Screens.started());
        press(Screens.open(new Intent(Screens.app(), Login.class)), "654321");
        assertEquals(Admin_DashboardActivity.class.getName(), Screens.started());
    }

    @Test
    public void departmentDashboardTilesOpenTheirScreensAsAdminAndQuitGoesToTheKeypad() throws Exception {
        Activity dashboard = Screens.open(new Intent(Screens.app(), Admin_DashboardActivity.class));
        int[] tiles = {R.id.linear_searchRegno, R.id.linear_pharmacist_status, R.id.linear_statewise,
                R.id.linear_ts_distwise, R.id.linear_searchByCat};
        Class<?>[] screens = {Admin_SearchByRegno.class, PharmacistStatus.class, StateWiseReport.class,
                TSWiseReport.class, SearchByCategory.class};
        for (int i = 0; i < tiles.length; i++) {
            Screens.click(dashboard.findViewById(tiles[i]));
            // getNextStartedActivity takes intents from a queue in order, so each click's intent
            // is read before the next click.
            Intent started = shadowOf(Screens.app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Each tile passes isFrom "admin" to its screen.
            assertEquals("admin", started.getStringExtra("isFrom"));
        }

        Screens.click(dashboard.findViewById(R.id.txt_menu));
        // Quit in the same menu goes back to the keypad.
        Screens.click(shadowOf(Screens.app()).getLatestPopupWindow().getContentView().findViewById(R.id.linear_quit));
        assertEquals(Login.class.getName(), Screens.started());
    }
}
