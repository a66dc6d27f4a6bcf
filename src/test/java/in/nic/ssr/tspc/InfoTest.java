/*
 * Opens the public information screens, each with isFrom "pharm" and a Screens.Service rule, and
 * checks what they show. List screens are read through their adapters once loaded, with row views
 * built directly rather than taken from the visible list. The rule can edit the service's replies
 * during a test before a screen is opened again.
 */
package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.SupportMapFragment;

import in.nic.ssr.tspc.bottomnavigation.AboutUsActivity;
import in.nic.ssr.tspc.bottomnavigation.ContactsActivity;
import in.nic.ssr.tspc.bottomnavigation.NewsMediaActivity;
import in.nic.ssr.tspc.dashboard.CouncilActivity;
import in.nic.ssr.tspc.dashboard.FeesActivity;
import in.nic.ssr.tspc.dashboard.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

    @Rule
    public final Screens.Service service = new Screens.Service();

    private static Activity open(Class<? extends Activity> screen) throws Exception {
        return Screens.open(new Intent(Screens.app(), screen).putExtra("isFrom", "pharm"));
    }

    private static ListView loaded(Activity screen, int list) throws InterruptedException {
        // Waits until the list has an adapter, so the rows read afterwards hold the loaded items.
        ListView view = screen.findViewById(list);
        Screens.waitFor(() -> view.getAdapter() != null);
        return view;
    }

    private static View row(ListView list, int position) {
        // A null recycled view makes the adapter build a fresh row on each call.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void newsListsTheItemsDayFirstNarrowedByDate() throws Exception {
        Activity news = open(NewsMediaActivity.class);
        ListView list = loaded(news, R.id.list_view_news);
        assertEquals(4, list.getAdapter().getCount());
        // The first item's date is shown day first, as dd-MM-yyyy.
        assertEquals("05-01-2026", Screens.text(row(list, 0).findViewById(R.id.txt_list_date)));

        // Typing a month and year into the date field narrows the four items to two.
        Screens.type(news, R.id.ed_date, "03-2026");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Council election notification published.", Screens.text(row(list, 0).findViewById(R.id.txt_list_news)));
    }

    @Test
    public void councilListsItsMembersWithTheirPhotos() throws Exception {
        ListView list = loaded(open(CouncilActivity.class), R.id.list_view_news);
        assertEquals(4, list.getAdapter().getCount());
        View member = row(list, 0);
        assertEquals("A. RAMESH", Screens.text(member.findViewById(R.id.txt_name)));
        assertEquals("President", Screens.text(member.findViewById(R.id.txt_designation)));
        assertEquals(Screens.app().getString(R.string.str_council3), Screens.text(member.findViewById(R.id.txt_council)));
        // The member's photo is decoded into a bitmap 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) ((ImageView) member.findViewById(R.id.img_photo)).getDrawable()).getBitmap().getWidth());

        // a member without a photo is listed all the same
        service.replace("D. FARHANA|Member|#E65100", "D. FARHANA|Member|");
        list = loaded(open(CouncilActivity.class), R.id.list_view_news);
        assertEquals(4, list.getAdapter().getCount());
        assertNull(((BitmapDrawable) ((ImageView) row(list, 3).findViewById(R.id.img_photo)).getDrawable()).getBitmap());
    }

    @Test
    public void feeStructureListsTenRowsAndItsDocumentOpensInTheWebView() throws Exception {
        ListView list = loaded(open(FeesActivity.class), R.id.list_view_fees);
        assertEquals(10, list.getAdapter().getCount());
        // Row 4 pairs the name of a fee item with its fee.
        assertEquals("Renewal of registration 500", Screens.text(row(list, 4).findViewById(R.id.txt_list_structure))
                + " " + Screens.text(row(list, 4).findViewById(R.id.txt_list_fees)));

        // the document row's view, reused for a fee row, no longer opens the document
        assertFalse(list.getAdapter().getView(1, row(list, 0), list).findViewById(R.id.txt_list_fees).hasOnClickListeners());

        // Row 0 is the document row; its fee cell opens WebViewActivity, which loads the
        // document's address, encoded with Uri.encode, inside a viewer URL.
        Screens.click(row(list, 0).findViewById(R.id.txt_list_fees));
        Activity document = Screens.next();
        assertTrue(document instanceof WebViewActivity);
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.encode("https://www.example.org/fee-structure.pdf"),
                shadowOf((WebView) document.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void contactUsOpensWithItsTitleAndTheMap() throws Exception {
        // The cast gives access to the support fragment manager, which holds the map fragment in
        // R.id.map.
        AppCompatActivity contacts = (AppCompatActivity) open(ContactsActivity.class);
        assertEquals("Contact Us", Screens.text(contacts.findViewById(R.id.toolbar_title)));
        assertTrue(contacts.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
    }

    @Test
    public void aboutUsOpensWithItsText() throws Exception {
        Activity about = open(AboutUsActivity.class);
        assertEquals("About Us", Screens.text(about.findViewById(R.id.toolbar_title)));
        ArrayList<View> shown = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, and
        // exactly one view shows about1.
        about.getWindow().getDecorView().findViewsWithText(shown, Screens.app().getString(R.string.about1), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void theExitIconAsksFirstAndYesClosesTheApp() throws Exception {
        Activity about = open(AboutUsActivity.class);
        Screens.click(about.findViewById(R.id.txt_exit));
        // No closes the dialog and leaves the screen running.
        Screens.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(about.isFinishing());

        Screens.click(about.findViewById(R.id.txt_exit));
        // Yes finishes the screen, so isFinishing turns true.
        Screens.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(about.isFinishing());
    }
}
