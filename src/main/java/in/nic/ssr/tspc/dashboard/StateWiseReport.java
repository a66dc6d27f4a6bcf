/*
 * Fetches state-wise counts from a web service on a background task and turns the returned JSON
 * array into TSDistWise rows shown in a ListView. The search field narrows those rows by state
 * name. onCreate checks connectivity and starts the task. onPostExecute builds the rows and the
 * adapter, and the text watcher filters only once that adapter exists. The adapter works directly
 * on the activity's arraylist_server and keeps its own full copy so a filter can be undone. Back
 * and toolbar-up navigation reopen a dashboard chosen by the "isFrom" intent extra.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.beans.TSDistWise;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateWiseReport extends AppCompatActivity {

    private ImageView txt_exit;
    ListView list_view_districtwise;
    /**
     * Same list instance later handed to MyAdapter, so each filter call clears and refills it in
     * place; after filtering it holds only the matching rows.
     */
    List<TSDistWise> arraylist_server;
    TextView txt_no_report;
    EditText ed_regno;
    Toolbar mToolbar;
    TextView toolbar_title;
    MyAdapter myAdapter;

    /**
     * Compared case-insensitively with "pharm" and "admin" to pick the dashboard to return to; any
     * other value leaves back and up navigation without a dashboard launch.
     */
    String isFrom="";
    /**
     * Parallel lists, one entry per JSON object at the same index; they are rebuilt for each
     * non-empty response and then merged into TSDistWise rows.
     */
    ArrayList<String> list_stateId,list_dpharm,list_bpharm,list_pharmd,list_qc,list_qp,list_entrycount,list_sno,list_statename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_wise_report);


        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }

        mToolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("State Wise Report");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txt_exit = findViewById(R.id.txt_exit);
        list_view_districtwise = findViewById(R.id.list_view_districtwise);
        txt_no_report = findViewById(R.id.txt_no_report);

        ed_regno = findViewById(R.id.ed_regno);
        arraylist_server=new ArrayList<>();


        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.callSignOutCustomAlert(StateWiseReport.this, StateWiseReport.class);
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
                // Search logging is written only when Utility.showFlags equals 1, the same switch
                // used for the request and response logs below.
                if (Utility.showFlags == 1) {
                    Log.i("searching...", "" + text);
                }
                // The adapter only exists once the report has been loaded
                if (myAdapter != null) {
                    myAdapter.filter(text);
                }
            }
        });
        // Without a connection only the alert is shown, the task never runs and myAdapter stays
        // null, so typing in the search field does nothing.
        if (!Utility.isConnectingToInternet(getApplicationContext())) {
            Utility.getAlertNetNotConneccted(StateWiseReport.this);
        } else {
            new AsyncTask_StateWiseReport().execute();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through onBackPressed so it gets the same dashboard routing
        // as a back gesture, and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling; a matching "isFrom" value also starts the
        // corresponding dashboard and finishes this screen.
        if(isFrom.equalsIgnoreCase("pharm")){
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
            finish();
        }else if(isFrom.equalsIgnoreCase("admin")){
            startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class));
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Toolbar up mirrors the back routing. It returns true even when "isFrom" matches
                // neither value, in which case nothing happens and the screen stays open.
                if(isFrom.equalsIgnoreCase("pharm")){
                    startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
                    finish();
                }else if(isFrom.equalsIgnoreCase("admin")){
                    startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class));
                    finish();
                }
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * The result is not passed through the AsyncTask return value: doInBackground stores the raw
     * response in response_tsdist and returns null, and onPostExecute reads the field.
     */
    private class AsyncTask_StateWiseReport extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String statusCode = "";
        private String statusMessage = "";
        private String response_tsdist = "";

        //..........Start onPreExecute Method
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(StateWiseReport.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the request is in
            // flight.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        //..........End onPreExecute Method

        //..........Start doInBackground Method
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject json_obj_tenant = new JSONObject();
                // The request body is a one-key JSON object, sent as its string form to
                // Utility.urlStateWiseReport.
                json_obj_tenant.put("tenent_id", "1");

                if (Utility.showFlags == 1) {
                    Log.i("response_mpin after url", "" + json_obj_tenant);
                }
                response_tsdist = WsUtility.executePostHttps(Utility.urlStateWiseReport, json_obj_tenant.toString().trim(), "POST");
                if (Utility.showFlags == 1) {
                    Log.i("response_tsdist after==", "" + response_tsdist);
                }

            } catch (Exception e) {
                // On failure response_tsdist stays "", so in onPostExecute the split gives "", no
                // error name matches, new JSONArray("") throws JSONException, and the no-report
                // text is shown.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();

            return null;
        }

        //..........End doInBackground Method
        //..........Start onPostExecute Method
        @Override
        protected void onPostExecute(final String response) {
            // The dialog may already have been dismissed in doInBackground, so it is dismissed
            // here only if it is still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            try {
                // Takes the text before the first colon to detect an exception name in the
                // response, e.g. "java.net.SocketTimeoutException: timeout" gives
                // "java.net.SocketTimeoutException". A JSON array body gives a fragment that
                // matches none of the names and goes on to parsing.
                String error_status = response_tsdist.split(":")[0];
                Log.i("part1==", "" + error_status);
                // A FileNotFoundException prefix gets the technical-error alert, and the list is
                // left as it was.
                if (error_status.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    Utility.getAlertMsg_Technical(StateWiseReport.this);
                } else {
                    // Connection, socket-timeout and socket error prefixes all get the same
                    // network alert instead of an attempt to parse.
                    if (error_status.equalsIgnoreCase("java.net.ConnectException") || error_status.equalsIgnoreCase("java.net.SocketTimeoutException") || error_status.equalsIgnoreCase("java.net.SocketException")) {
                        Utility.getAlertMsg_Network(StateWiseReport.this);
                    } else {
                        try {
                            // Any body that is not a JSON array throws JSONException, which hides
                            // the list and shows the no-report text.
                            JSONArray arr= new JSONArray(response_tsdist);
                            Log.i("jsonarray==",""+arr.length());
                            // An empty array "[]" skips all row building and shows the no-report
                            // text instead of an empty list.
                            if(arr.length()>0){
                                list_stateId=new ArrayList<>();
                                list_statename=new ArrayList<>();
                                list_dpharm=new ArrayList<>();
                                list_bpharm=new ArrayList<>();
                                list_pharmd=new ArrayList<>();
                                list_qc=new ArrayList<>();
                                list_qp=new ArrayList<>();
                                list_entrycount=new ArrayList<>();
                                list_sno=new ArrayList<>();
                                if(arr.length()>0){
                                    JSONObject obj_d;
                                    for (int i = 0; i < arr.length(); i++) {
                                        obj_d = arr.getJSONObject(i);
                                        // getString throws JSONException if a key is missing. The
                                        // catch below then shows no-report, and arraylist_server
                                        // gets none of the partly read rows, since rows are added
                                        // only after this loop ends.
                                        list_statename.add(obj_d.getString("state_name"));
                                        list_dpharm.add(obj_d.getString("dpharm"));
                                        list_bpharm.add(obj_d.getString("bpharm"));
                                        list_pharmd.add(obj_d.getString("pharmd"));
                                        list_qc.add(obj_d.getString("qc"));
                                        list_qp.add(obj_d.getString("qp"));
                                        list_entrycount.add(obj_d.getString("entrycount"));
                                        // Both the id and the serial number come from the
                                        // one-based array index, so the third object gets "3" for
                                        // each.
                                        list_stateId.add(String.valueOf(i+1));
                                        list_sno.add(String.valueOf(i+1));
                                    }
                                }

                                // Zips the parallel lists by index into TSDistWise objects; the
                                // constructor argument order must match sno, stateId, name,
                                // dpharm, bpharm, pharmd, qc, qp, entrycount.
                                for(int m1=0;m1<list_sno.size();m1++) {

                                    String sno = list_sno.get(m1);
                                    String stateID = list_stateId.get(m1);
                                    String stateName = list_statename.get(m1);
                                    String dpharm = list_dpharm.get(m1);
                                    String bpharm = list_bpharm.get(m1);
                                    String pharmd = list_pharmd.get(m1);
                                    String qc = list_qc.get(m1);
                                    String qp = list_qp.get(m1);
                                    String entrycount = list_entrycount.get(m1);

                                    TSDistWise dp = new TSDistWise(sno,stateID,stateName,dpharm,bpharm,pharmd,qc,qp,entrycount);
                                    // Appends to the existing list without clearing it first.
                                    arraylist_server.add(dp);
                                }

                                // The adapter is created only after all rows are added, because
                                // its constructor copies the list into the snapshot that filter
                                // restores from.
                                myAdapter = new MyAdapter(StateWiseReport.this, arraylist_server);
                                list_view_districtwise.setAdapter(myAdapter);
                            }else{
                                list_view_districtwise.setVisibility(View.GONE);
                                txt_no_report.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            list_view_districtwise.setVisibility(View.GONE);
                            txt_no_report.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception ex) {
                list_view_districtwise.setVisibility(View.GONE);
                txt_no_report.setVisibility(View.VISIBLE);
            }
        }
    }
    public class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * The currently visible rows, the same object as the activity's arraylist_server;
         * getCount, getItem and getView all read from it.
         */
        private List<TSDistWise> dist_pojo;
        /**
         * Full snapshot taken at construction; filter always selects from this, never from the
         * narrowed list.
         */
        private ArrayList<TSDistWise> arraylist_dist;
        LayoutInflater inflater;

        public MyAdapter(Context context, List<TSDistWise> dist_pojo) {
            this.context = context;
            this.dist_pojo = dist_pojo;
            inflater = LayoutInflater.from(context);
            this.arraylist_dist=new ArrayList<>();
            this.arraylist_dist.addAll(dist_pojo);
        }

        public class ViewHolder {
            TextView txt_list_statename,txt_list_dpharm,txt_list_bpharm,txt_list_pharmd,txt_list_qc,txt_list_qp,txt_list_entrycount;
        }

        @Override
        public int getCount() {
            // Follows the filtered list, so the row count shrinks and grows with each search.
            return dist_pojo.size();
        }

        @Override
        public TSDistWise getItem(int position) {
            return dist_pojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position in the current filtered list, so an id does not identify
            // one state across searches.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and looks up the seven text views only for a new row view. Recycled views
            // reuse the holder stored in the tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_statewise_report_list, null);
                holder.txt_list_statename = view.findViewById(R.id.txt_list_statename);
                holder.txt_list_dpharm = view.findViewById(R.id.txt_list_dpharm);
                holder.txt_list_bpharm = view.findViewById(R.id.txt_list_bpharm);
                holder.txt_list_pharmd = view.findViewById(R.id.txt_list_pharmd);
                holder.txt_list_qc = view.findViewById(R.id.txt_list_qc);
                holder.txt_list_qp = view.findViewById(R.id.txt_list_qp);
                holder.txt_list_entrycount = view.findViewById(R.id.txt_list_entrycount);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Every field is set on each call because a recycled view still shows the previous
            // row's text.
            holder.txt_list_statename.setText(dist_pojo.get(position).getStatename());
            holder.txt_list_dpharm.setText(dist_pojo.get(position).getDpharm());
            holder.txt_list_bpharm.setText(dist_pojo.get(position).getBpharm());
            holder.txt_list_pharmd.setText(dist_pojo.get(position).getPharmd());
            holder.txt_list_qc.setText(dist_pojo.get(position).getQc());
            holder.txt_list_qp.setText(dist_pojo.get(position).getQp());
            holder.txt_list_entrycount.setText(dist_pojo.get(position).getEntrycount());

            return view;
        }

        /**
         * Rebuilds the visible list from the snapshot by case-insensitive substring match on state
         * name. For example, "SS" becomes "ss" and keeps "Assam". An empty string restores every
         * row.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first is required because matches are appended; without it, rows from
            // earlier searches would stay and repeat.
            dist_pojo.clear();
            if (charText.length() == 0) {
                dist_pojo.addAll(arraylist_dist);
            } else {
                for (TSDistWise wp : arraylist_dist) {
                    if (wp.getStatename().toLowerCase(Locale.getDefault()).contains(charText)) {
                        dist_pojo.add(wp);
                    }
                }
            }
            // Tells the ListView the backing list changed so it requeries getCount and redraws.
            notifyDataSetChanged();
        }


    }
    private AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Shows the tapped row's zero-based position, e.g. "Position==0" for the first row.
            Toast.makeText(StateWiseReport.this,"Position=="+position,Toast.LENGTH_SHORT).show();
        }
    };
}
