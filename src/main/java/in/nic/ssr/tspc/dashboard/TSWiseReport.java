/*
 * Shows a per-district report for Telangana, fetched from a web service, with a search box that
 * narrows the rows by district name. onCreate wires up the views and, if a connection is
 * available, starts AsyncTask_TSDistWise. That task posts a fixed JSON request off the main
 * thread, then on the main thread parses the reply into parallel lists, turns them into TSDistWise
 * beans and hands them to MyAdapter. The parallel lists stay as activity state so that a tapped
 * row can be mapped back to its district code before DistWisePharmacistReport opens. The isFrom
 * extra decides which dashboard back and up return to.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.beans.TSDistWise;
import in.nic.ssr.tspc.reports.DistWisePharmacistReport;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSWiseReport extends AppCompatActivity {

    Toolbar mToolbar;
    TextView toolbar_title;
    private ImageView txt_exit;
    /**
     * Origin supplied by the caller, "pharm" or "admin". It picks the dashboard that back and up
     * return to, and it is passed on to the next screen.
     */
    String isFrom = "";
    ListView list_view_districtwise;
    /**
     * Rows the adapter shows. MyAdapter keeps this same list, and its filter clears and refills it
     * in place.
     */
    List<TSDistWise> arraylist_server;
    /**
     * Parallel lists filled from the reply, with one entry per district at the same index in every
     * list. list_stateId holds the dist_code values and list_sno holds the 1-based position as
     * text. They stay null until a non-empty reply is parsed.
     */
    ArrayList<String> list_statename, list_dpharm, list_bpharm, list_pharmd, list_qc, list_qp,
            list_entrycount, list_sno, list_stateId;

    TextView txt_no_report;
    EditText ed_regno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_wise_report);

        if(getIntent() != null) {
            // getStringExtra returns null when the extra is absent, and the back and up handlers
            // call equalsIgnoreCase on isFrom, so callers must supply it.
            isFrom = getIntent().getStringExtra("isFrom");
        }
        //initialize ui variables
        mToolbar =  findViewById(R.id.toolbar);
        toolbar_title =  findViewById(R.id.toolbar_title);
        toolbar_title.setText("TS District Wise Report");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txt_exit = findViewById(R.id.txt_exit);
        list_view_districtwise = findViewById(R.id.list_view_districtwise);
        // Rows exist only after the load sets the adapter, so by the time a row can be tapped the
        // parallel lists the listener reads are filled.
        list_view_districtwise.setOnItemClickListener(listener);
        txt_no_report = findViewById(R.id.txt_no_report);
        ed_regno =  findViewById(R.id.ed_regno);
        arraylist_server = new ArrayList<>();
        //set click listener
        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utility.callSignOutCustomAlert(TSWiseReport.this, TSWiseReport.class);

            }
        });

        ed_regno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                String text = ed_regno.getText().toString().toLowerCase(Locale.getDefault());
                if (Utility.showFlags == 1)
                    Log.i("searching...", "" + text);
                // adapter exists only once the report has loaded
                if (myAdapter != null)
                    myAdapter.filter(text);
            }
        });
        //check net connection
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            //call async task
            new AsyncTask_TSDistWise().execute();
        } else {
            //show net not connected msg
            Utility.getAlertNetNotConneccted(TSWiseReport.this);
        }

    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Passes the tapped row's district code and name, found in the full lists by the name
            // of the row shown (the shown list may be filtered), and isFrom for the way back; this
            // activity is finished so back from the next screen does not return here.
            int row = list_statename.indexOf(myAdapter.getItem(position).getStatename());
            // indexOf returns the first index whose name matches, so if two districts shared a
            // name, the first one's code would be sent. With unique names, row is the district's
            // position in the unfiltered reply, where the code and name sit at the same index.
            startActivity(new Intent(getApplicationContext(), DistWisePharmacistReport.class).putExtra("dist_code",list_stateId.get(row)).putExtra("dist_name",list_statename.get(row)).putExtra("isFrom",isFrom));
            finish();

        }
    };

    /**
     * Null until a non-empty reply is parsed, which is why the search watcher checks it before
     * filtering.
     */
    MyAdapter myAdapter;
    /**
     * List adapter over TSDistWise rows with a name filter. It shows whatever list it was given
     * and keeps its own copy of the starting rows so that filtering can bring them back.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<TSDistWise> dist_pojo;
        private ArrayList<TSDistWise> arraylist_dist;
        private Context context;

        /**
         * dist_pojo is the caller's list used directly, so filter changes that list.
         * arraylist_dist is a snapshot of every row taken at construction, and it is the source
         * for every later filter.
         */
        public MyAdapter(Context context, List<TSDistWise> dist_pojo) {

            this.context = context;
            this.dist_pojo = dist_pojo;
            inflater = LayoutInflater.from(this.context);
            this.arraylist_dist=new ArrayList<TSDistWise>();
            this.arraylist_dist.addAll(dist_pojo);
        }

        @Override
        public int getCount() {
            return dist_pojo.size();
        }

        @Override
        public TSDistWise getItem(int position) {
            return dist_pojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is inflated only when no recycled view is offered, and its TextViews are cached in
         * a ViewHolder stored as the view's tag. Every field is set again on each call, so a
         * recycled row never keeps an earlier row's values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            MyAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new MyAdapter.ViewHolder();
                rowView = inflater.inflate(R.layout.list_statewise_report_list, null);
                holder.txt_list_statename = rowView.findViewById(R.id.txt_list_statename);
                holder.txt_list_dpharm = rowView.findViewById(R.id.txt_list_dpharm);
                holder.txt_list_bpharm =  rowView.findViewById(R.id.txt_list_bpharm);
                holder.txt_list_pharmd =  rowView.findViewById(R.id.txt_list_pharmd);
                holder.txt_list_qc =  rowView.findViewById(R.id.txt_list_qc);
                holder.txt_list_qp =  rowView.findViewById(R.id.txt_list_qp);
                holder.txt_list_entrycount =  rowView.findViewById(R.id.txt_list_entrycount);

                rowView.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) convertView.getTag();
            }
            // The whole district name is underlined, from index 0 to its length.
            SpannableString content = new SpannableString(dist_pojo.get(position).getStatename());
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.txt_list_statename.setText(content);
            holder.txt_list_dpharm.setText((dist_pojo.get(position).getDpharm()));
            holder.txt_list_bpharm.setText((dist_pojo.get(position).getBpharm()));
            holder.txt_list_pharmd.setText((dist_pojo.get(position).getPharmd()));
            holder.txt_list_qc.setText((dist_pojo.get(position).getQc()));
            holder.txt_list_qp.setText((dist_pojo.get(position).getQp()));
            holder.txt_list_entrycount.setText((dist_pojo.get(position).getEntrycount()));

            return rowView;
        }
        /**
         * Rebuilds the shown list from the snapshot. Empty text restores every row in its original
         * order; otherwise only rows whose lowercased name contains the text are kept. For
         * example, "hill" keeps a district named "North Hill", because "north hill" contains
         * "hill", and emptying the box later brings all rows back.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            dist_pojo.clear();
            if (charText.length() == 0) {
                dist_pojo.addAll(arraylist_dist);
            } else {
                for (TSDistWise dist : arraylist_dist) {
                    if (dist.getStatename().toLowerCase(Locale.getDefault()).contains(charText)) {
                        dist_pojo.add(dist);
                    }
                }
            }
            // Makes the ListView redraw with the new count and rows.
            notifyDataSetChanged();
        }
        public class ViewHolder {

            TextView txt_list_statename;
            TextView txt_list_dpharm;
            TextView txt_list_bpharm;
            TextView txt_list_pharmd;
            TextView txt_list_qc;
            TextView txt_list_qp;
            TextView txt_list_entrycount;
        }
    }



    /**
     * Loads the report in three steps. onPreExecute shows a blocking spinner, doInBackground posts
     * the request and stores the raw reply in response_tsdist, and onPostExecute reads that field
     * rather than its parameter, which is always null.
     */
    private class AsyncTask_TSDistWise extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String statusCode = "";
        private String statusMessage = "";
        private String response_tsdist = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TSWiseReport.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner and use the screen before the
            // load ends.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body carries only these two fixed values, tenent_id and state_name.
                jsonObject.put("tenent_id", "1");
                jsonObject.put("state_name", "TELANGANA");

                if (Utility.showFlags == 1)
                    Log.i("response_mpin after url", "" + jsonObject);
                // Whatever text comes back is kept in response_tsdist for onPostExecute to
                // classify.
                response_tsdist = WsUtility.executePostHttps(Utility.urlTSDistrictWiseReport, jsonObject.toString().trim(), "POST");
                if (Utility.showFlags == 1)
                    Log.i("response_tsdist after==", "" + response_tsdist);

            } catch (Exception e) {
                // On any failure the field keeps its earlier value, and onPostExecute handles
                // whatever it holds.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();


            return null;
        }

        @Override
        protected void onPostExecute(String jsonObject) {
            // The spinner is also dismissed here if it is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // The text before the first colon is compared with exception class names.
                // FileNotFoundException gets the technical-problem alert; ConnectException,
                // SocketTimeoutException or SocketException get the poor-network alert. In those
                // cases the list is left empty, and anything else is parsed as a JSON array.
                String[] tempString = response_tsdist.split(":");
                String part1 = tempString[0];
                Log.i("part1==", "" + part1);

                if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    //send Technical Problem...not have proper response
                    Utility.getAlertMsg_Technical(TSWiseReport.this);
                } else if (part1.equalsIgnoreCase("java.net.ConnectException") || part1.equalsIgnoreCase("java.net.SocketTimeoutException") || part1.equalsIgnoreCase("java.net.SocketException")) {
                    //send network poor msg
                    Utility.getAlertMsg_Network(TSWiseReport.this);
                } else {

                    try {
                        // A reply that is not a JSON array throws JSONException, and the no-report
                        // text is shown instead of the list.
                        JSONArray jsonarray = new JSONArray(response_tsdist);
                        Log.i("jsonarray==", "" + jsonarray.length());
                        if (jsonarray.length() > 0) {

                            list_stateId = new ArrayList<>();
                            list_statename = new ArrayList<>();
                            list_dpharm = new ArrayList<>();
                            list_bpharm = new ArrayList<>();
                            list_pharmd = new ArrayList<>();
                            list_qc = new ArrayList<>();
                            list_qp = new ArrayList<>();
                            list_entrycount = new ArrayList<>();
                            list_sno = new ArrayList<>();

                            if (jsonarray.length() > 0) {
                                // Each object must have all eight keys. getString throws
                                // JSONException on a missing key, which abandons the load before
                                // any bean reaches arraylist_server and shows the no-report text.
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject obj = jsonarray.getJSONObject(i);
                                    list_statename.add(obj.getString("dist_name"));
                                    list_dpharm.add(obj.getString("dpharm"));
                                    list_bpharm.add(obj.getString("bpharm"));
                                    list_pharmd.add(obj.getString("pharmd"));
                                    list_qc.add(obj.getString("qc"));
                                    list_qp.add(obj.getString("qp"));
                                    list_entrycount.add(obj.getString("entrycount"));
                                    list_stateId.add(obj.getString("dist_code"));
                                    // The object at index 2, for example, gets sno "3".
                                    list_sno.add(String.valueOf(i + 1));
                                }
                            }
                            // Joins the parallel lists by index into beans, in reply order.
                            // arraylist_server is appended to, not cleared, and this task runs
                            // once per onCreate.
                            for (int i = 0; i < list_sno.size(); i++) {
                                String pointno = list_sno.get(i);
                                String distcode = list_stateId.get(i);
                                String statename = list_statename.get(i);
                                String dpharm = list_dpharm.get(i);
                                String bpharm = list_bpharm.get(i);
                                String pharmd = list_pharmd.get(i);
                                String qc = list_qc.get(i);
                                String qp = list_qp.get(i);
                                String entrycount = list_entrycount.get(i);

                                TSDistWise bean = new TSDistWise(pointno, distcode, statename, dpharm, bpharm, pharmd, qc, qp, entrycount);
                                arraylist_server.add(bean);

                            }
                            // The adapter is created only here, so search text typed before the
                            // load has no effect and is not applied afterwards.
                            myAdapter = new MyAdapter(TSWiseReport.this, arraylist_server);
                            list_view_districtwise.setAdapter(myAdapter);

                        } else {
                            //show no data found msg
                            list_view_districtwise.setVisibility(View.GONE);
                            txt_no_report.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e1) {
                        //show no data found msg
                        list_view_districtwise.setVisibility(View.GONE);
                        txt_no_report.setVisibility(View.VISIBLE);

                    }
                }
            } catch (Exception e) {
                //show no data found msg
                list_view_districtwise.setVisibility(View.GONE);
                // Any other exception while handling the reply, such as a null reply text, also
                // falls back to the no-report text.
                txt_no_report.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Back goes through onBackPressed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first. For "pharm" or "admin" the matching
        // dashboard is then started; any other value leaves only the default back behaviour.
        if (isFrom.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class));
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:
                // Up starts the matching dashboard without the default back step. With neither
                // value nothing happens, but the event is still consumed.
                if (isFrom.equalsIgnoreCase("pharm")) {
                    startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
                    finish();
                } else if (isFrom.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class));
                    finish();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
