/*
 * Shows the fee structure as a list fetched from a web service. onCreate sets up the toolbar and,
 * if a connection is reported, starts AsyncTask_FeeStructure. That task posts a tenant request in
 * the background and keeps the raw reply in a field. On the UI thread it turns the reply's JSON
 * array into News rows, which MyAdapter binds to the list. The isFrom extra, read once in
 * onCreate, decides which dashboard back and up navigation return to, and the row with seq_no "1"
 * carries a document link that opens WebViewActivity instead of showing a fee.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.beans.News;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeesActivity extends AppCompatActivity {


    private Toolbar toolbar;
    private ImageView txt_exit;
    private TextView toolbar_title;
    /**
     * Caller tag from the launching intent; "pharm" and "admin" each select a dashboard to return
     * to, and any other value opens nothing extra on navigation.
     */
    private String isFrom = "";

    /**
     * Parallel lists filled by the fetch task; index i in each holds one field of the same row
     * until they are merged into arraylist_server.
     */
    ArrayList<String> list_sno;
    ArrayList<String> list_seqno;
    ArrayList<String> list_news;
    ArrayList<String> list_date;
    /**
     * Rows handed to MyAdapter; the adapter keeps this same list instance, so what is appended
     * here is what the list view shows.
     */
    List<News> arraylist_server;
    ListView list_view_fees;
    MyAdapter myAdapter;
    TextView txt_no_news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_payable);

        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }

        txt_exit = findViewById(R.id.txt_exit);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Fees Structure");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        arraylist_server = new ArrayList<News>();
        list_view_fees = findViewById(R.id.list_view_fees);
        txt_no_news = findViewById(R.id.txt_no_news);

        // The fetch runs only when a connection is reported; otherwise an alert is shown and the
        // list stays empty.
        if (Utility.isConnectingToInternet(this)) {
            new AsyncTask_FeeStructure().execute();
        } else {
            Utility.getAlertNetNotConneccted(this);
        }

        txt_exit.setOnClickListener(view ->
                Utility.callSignOutCustomAlert(FeesActivity.this, FeesActivity.class));
    }

    /**
     * Back goes through onBackPressed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first and finishes this screen, then the caller's
        // dashboard is started with isFrom passed on; for any other isFrom nothing further is
        // opened.
        super.onBackPressed();

        if (isFrom.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class).putExtra("isFrom", isFrom));
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class).putExtra("isFrom", isFrom));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar up arrow opens the same dashboards as back but without the isFrom extra,
            // and the event counts as handled even when isFrom matches neither value.
            case android.R.id.home:
                if (isFrom.equalsIgnoreCase("pharm")) {
                    startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
                    finish();
                } else if (isFrom.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class));
                    finish();
                }
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each News row to a list_fees_structure item: category text, fee or document icon, and
     * the 1-based serial number.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context;
        /**
         * Same list instance passed in, so count and items follow it; arraylist_dist holds a copy
         * taken at construction.
         */
        private List<News> dist_pojo;
        LayoutInflater inflater;
        private ArrayList<News> arraylist_dist;

        public MyAdapter(Context context, List<News> dist_pojo) {
            this.context = context;
            this.dist_pojo = dist_pojo;
            this.inflater = LayoutInflater.from(context);
            this.arraylist_dist = new ArrayList<News>();
            this.arraylist_dist.addAll(dist_pojo);
        }

        @Override
        public int getCount() {
            return dist_pojo.size();
        }

        @Override
        public News getItem(int position) {
            return dist_pojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder holder = null;

            // A row view is inflated only when none is offered for reuse; the holder stored as its
            // tag spares repeated findViewById calls on recycled rows.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_fees_structure, null);
                holder.txt_list_structure = view.findViewById(R.id.txt_list_structure);
                holder.txt_list_fees = view.findViewById(R.id.txt_list_fees);
                holder.txt_list_sno = view.findViewById(R.id.txt_list_sno);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.txt_list_structure.setText(dist_pojo.get(position).getNews());
            holder.txt_list_fees.setText(dist_pojo.get(position).getDate());
            holder.txt_list_sno.setText(dist_pojo.get(position).getSno());

            // Rows are keyed on seq_no: only the entry with seq_no 1, which carries the document
            // link, gets the PDF icon and the click handler, and its fee text is cleared. A
            // recycled view loses both for any other row.
            if (dist_pojo.get(position).getSeqno().equalsIgnoreCase("1")) {

                holder.txt_list_fees.setText("");
                holder.txt_list_fees.setBackground(getResources().getDrawable(R.drawable.pdf));

                holder.txt_list_fees.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // This row's date field holds web_link, and only the text before the first
                        // comma is used, so "a.pdf,b.pdf" opens "a.pdf"; isFrom is always sent as
                        // "pharm" here.
                        startActivity(new Intent(getApplicationContext(), WebViewActivity.class).
                                putExtra("weblink", dist_pojo.get(position).getDate().split(",")[0]).
                                putExtra("isFrom", "pharm"));
                        Log.i("weblink===", "" + dist_pojo.get(position).getDate());
                    }
                });
            } else {
                holder.txt_list_fees.setBackground(null);
                holder.txt_list_fees.setOnClickListener(null);
            }
            return view;
        }

        public class ViewHolder {

            TextView txt_list_structure;
            TextView txt_list_fees;
            TextView txt_list_sno;
        }
    }

    /**
     * Fetches the fee list: the non-cancelable dialog blocks the screen while the request runs,
     * doInBackground stores the raw reply in response_fees rather than returning it, and
     * onPostExecute parses it on the UI thread.
     */
    private class AsyncTask_FeeStructure extends AsyncTask<String, String, String> {


        private ProgressDialog progressDialog = null;
        private String response_fees = "";
        private String seq_no = "";
        private String news = "";
        private String cur_date = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(FeesActivity.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                JSONObject req_feestrc = new JSONObject();
                // The request body is the single field tenent_id set to "1".
                req_feestrc.put("tenent_id", "1");

                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + req_feestrc);
                }

                // The reply is kept as text; onPostExecute treats a reply that starts with an
                // exception class name as an error.
                response_fees = WsUtility.executePostHttps(
                        Utility.url_FeeStructure, req_feestrc.toString().trim(), "POST");

                if (Utility.showFlags == 1) {
                    Log.i("response_fees url", "" + response_fees);
                }

            } catch (Exception e) {
                // On any exception response_fees keeps its empty initial value, which later fails
                // JSON parsing and shows the no-data view.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();
            return null;
        }

        protected void onPostExecute(String result) {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The text before the first colon classifies the reply: "java.net.ConnectException:
            // timeout" gives part1 "java.net.ConnectException" and a network alert, while a JSON
            // array like [{"seq_no":"1",...}] gives part1 [{"seq_no" and is parsed; an empty reply
            // gives "" and also falls through to parsing.
            String[] part_response = response_fees.split(":");

            String part1 = part_response[0];
            Log.i("part1==", "" + part1);

            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(FeesActivity.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException") ||
                    part1.equalsIgnoreCase("java.net.SocketTimeoutException") ||
                    part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(FeesActivity.this);
            } else {
                try {
                    JSONArray json_News = new JSONArray(response_fees);
                    Log.i("jsonarray==", "" + json_News.length());
                    // An empty array hides the list and shows the no-data text instead.
                    if (json_News.length() > 0) {

                        list_sno = new ArrayList<String>();
                        list_seqno = new ArrayList<String>();
                        list_news = new ArrayList<String>();
                        list_date = new ArrayList<String>();

                        if (json_News.length() > 0) {

                            // The loop stops one short of the array length, so the final element
                            // is not read; with three elements rows come from indexes 0 and 1,
                            // numbered "1" and "2".
                            for (int i = 0; i < (json_News.length() - 1); i++) {

                                JSONObject json_Newslist = json_News.getJSONObject(i);
                                list_seqno.add(json_Newslist.getString("seq_no"));
                                list_news.add(json_Newslist.getString("category"));

                                // seq_no "1" marks the document row, whose web_link fills the date
                                // slot in place of a fee; the adapter relies on the same seq_no to
                                // show the PDF icon.
                                if (json_Newslist.getString("seq_no").equalsIgnoreCase("1")) {
                                    list_date.add(json_Newslist.getString("web_link"));
                                } else {
                                    list_date.add(json_Newslist.getString("fee"));
                                }
                                list_sno.add(String.valueOf(i + 1));
                            }
                        }

                        // Rows reach arraylist_server only after every element has parsed, so a
                        // JSONException from a missing key above leaves the list untouched.
                        for (int i = 0; i < list_sno.size(); i++) {

                            String sno, seq_no, news, date;

                            sno = list_sno.get(i);
                            seq_no = list_seqno.get(i);
                            news = list_news.get(i);
                            date = list_date.get(i);

                            News fees_generation = new News(sno, seq_no, news, date);

                            arraylist_server.add(fees_generation);
                        }

                        myAdapter = new MyAdapter(FeesActivity.this, arraylist_server);
                        list_view_fees.setAdapter(myAdapter);

                    } else {
                        list_view_fees.setVisibility(View.GONE);
                        txt_no_news.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Malformed replies and missing keys both end here: the list is hidden and the
                    // no-data text shown.
                    list_view_fees.setVisibility(View.GONE);
                    txt_no_news.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
