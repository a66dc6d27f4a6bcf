/*
 * Opens each report screen with an isFrom extra and waits until its list has an adapter or its
 * no-report text shows. It then reads the rows by inflating them from the adapter. Typing into the
 * screen's filter field is checked right after setText, without waiting, so these tests rely on
 * the filtering being synchronous. The counts asserted come from the records file that the service
 * rule serves.
 */
package in.nic.ssr.tspc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.dashboard.StateWiseReport;
import in.nic.ssr.tspc.dashboard.TSWiseReport;
import in.nic.ssr.tspc.reports.DistWisePharmacistReport;
import in.nic.ssr.tspc.reports.SearchByCategory;
import in.nic.ssr.tspc.reports.SearchByCategoryReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Starts the HTTP service before each test and stops it after, so every test reads the records
     * file afresh.
     */
    @Rule
    public final Screens.Service service = new Screens.Service();

    /**
     * Either end of a load ends the wait; the list is returned even when only the no-report text
     * appeared and its adapter is still null.
     */
    private static ListView loaded(Activity report) throws InterruptedException {
        ListView list = report.findViewById(R.id.list_view_districtwise);
        Screens.waitFor(() -> list.getAdapter() != null || report.findViewById(R.id.txt_no_report).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The texts of a row's views, joined by spaces. */
    private static String row(ListView list, int position, int... views) {
        // A null convertView makes the adapter inflate a fresh row, so off-screen positions can be
        // read without scrolling.
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder texts = new StringBuilder();
        for (int view : views) {
            // With COUNTS this yields, for example, "ANDHRA PRADESH 1 1 0 0 0 2".
            texts.append(texts.length() == 0 ? "" : " ").append(Screens.text(row.findViewById(view)));
        }
        return texts.toString();
    }

    /**
     * The name, then the five category counts, then the total; the expected strings below follow
     * this order.
     */
    private static final int[] COUNTS = {R.id.txt_list_statename, R.id.txt_list_dpharm, R.id.txt_list_bpharm,
            R.id.txt_list_pharmd, R.id.txt_list_qc, R.id.txt_list_qp, R.id.txt_list_entrycount};

    @Test
    public void stateWiseCountsPerStateNarrowedByName() throws Exception {
        Activity report = Screens.open(new Intent(Screens.app(), StateWiseReport.class).putExtra("isFrom", "pharm"));
        ListView list = loaded(report);
        assertEquals(5, list.getAdapter().getCount());
        // The last figure is the total, the sum of the five categories: 1 + 1 + 0 + 0 + 0 = 2.
        assertEquals("ANDHRA PRADESH 1 1 0 0 0 2", row(list, 1, COUNTS));

        // The count is checked with no wait, so the name filter must apply within setText; 3 + 2 +
        // 1 + 1 + 1 = 8.
        Screens.type(report, R.id.ed_regno, "tel");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("TELANGANA 3 2 1 1 1 8", row(list, 0, COUNTS));
    }

    @Test
    public void districtWiseCountsAndTheTappedDistrictsPharmacistsAndBackToThePublicDashboard() throws Exception {
        Activity report = Screens.open(new Intent(Screens.app(), TSWiseReport.class).putExtra("isFrom", "pharm"));
        ListView list = loaded(report);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("HYDERABAD 2 1 0 0 0 3", row(list, 1, COUNTS));

        Screens.type(report, R.id.ed_regno, "war");
        // Position 0 is taken in the filtered list, so the tap lands on the one district matching
        // "war".
        list.performItemClick(null, 0, 0);
        Activity district = Screens.next();
        assertTrue(district instanceof DistWisePharmacistReport);
        assertEquals("WARANGAL", Screens.text(district.findViewById(R.id.txt_dname)));
        ListView pharmacists = loaded(district);
        assertEquals(2, pharmacists.getAdapter().getCount());
        Screens.type(district, R.id.ed_regno, "04");
        // The row is read before the count, but both reflect the "04" filter already applied.
        assertEquals("TS10004 ANITHA RANI 18-04-2015", row(pharmacists, 0, R.id.txt_list_regno, R.id.txt_list_name, R.id.txt_list_dor));
        assertEquals(1, pharmacists.getAdapter().getCount());

        // Screens.next fails if nothing was started, so each back press here must start a screen;
        // the second start is the dashboard.
        district.onBackPressed();
        Screens.next().onBackPressed();
        assertEquals(Pharm_DashboardActivity.class.getName(), Screens.started());
    }

    /** Chooses the item of a dropdown as a tap in its list would. */
    private static void choose(Activity screen, int dropdown, int position) {
        AutoCompleteTextView view = screen.findViewById(dropdown);
        // performCompletion picks the item at the list selection, which needs the dropdown popup
        // shown first.
        view.showDropDown();
        Screens.idle();
        view.setListSelection(position);
        view.performCompletion();
        // Runs what the completion posted, such as the screen's item listener.
        Screens.idle();

    }

    /** The report for the district and the category at those places of their dropdowns. */
    private static Activity categoryReport(int district, int category) throws Exception {
        Activity search = Screens.open(new Intent(Screens.app(), SearchByCategory.class).putExtra("isFrom", "admin"));
        AutoCompleteTextView districts = search.findViewById(R.id.spin_district);
        // The district names arrive from a background load, so the adapter is null until then.
        Screens.waitFor(() -> districts.getAdapter() != null);
        ListAdapter names = districts.getAdapter();
        // Positions passed to choose index this adapter: 2 is HYDERABAD, and 1 gives ADILABAD in
        // the last test.
        assertEquals(11, names.getCount());
        assertEquals("HYDERABAD", names.getItem(2));

        choose(search, R.id.spin_district, district);
        choose(search, R.id.spin_category, category);
        Screens.click(search.findViewById(R.id.btn_submit));
        Activity report = Screens.next();
        assertTrue(report instanceof SearchByCategoryReport);
        return report;
    }

    @Test
    public void searchByCategoryListsTheDistrictsPharmacistsOfThatCategory() throws Exception {
        // The district at place 2 is HYDERABAD; the category is the one at place 2 of its
        // dropdown.
        Activity report = categoryReport(2, 2);
        ListView list = loaded(report);
        assertEquals("HYDERABAD", Screens.text(report.findViewById(R.id.txt_district)));
        assertEquals("2", Screens.text(report.findViewById(R.id.txt_tot_count)));
        // Both rows are read, in the adapter's order, and joined for one comparison.
        assertEquals("TS10001 TS10008", row(list, 0, R.id.txt_list_regno) + " " + row(list, 1, R.id.txt_list_regno));
    }

    @Test
    public void searchByCategoryForADistrictWithNoneShowsTheNoReportText() throws Exception {
        // No pharmacist in the records matches ADILABAD with category 3, so loaded ends on the
        // no-report text.
        Activity report = categoryReport(1, 3);
        loaded(report);
        assertEquals("ADILABAD", Screens.text(report.findViewById(R.id.txt_district)));
        assertEquals(View.VISIBLE, report.findViewById(R.id.txt_no_report).getVisibility());
    }
}
