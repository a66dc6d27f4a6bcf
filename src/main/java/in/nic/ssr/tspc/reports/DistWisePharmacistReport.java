/*
 * Shows the pharmacists of one district, taken from the launching Intent, and lets the user narrow
 * the list by registration number. onCreate wires the views and starts
 * AsyncTask_DistWisePharmacistDetails only when a network connection exists. That task posts a
 * JSON request in the background and, on the UI thread, parses the JSON array reply into ten
 * parallel lists, zips them into DistWisePharmacist objects and binds them through MyAdapter.
 * MyAdapter shares arraylist_server by reference and keeps its own full copy, so each filter call
 * rewrites the shared list from that copy. Back and Home both return to TSWiseReport, passing
 * isFrom along.
 */
package in.nic.ssr.tspc.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import in.nic.ssr.tspc.beans.DistWisePharmacist;
import in.nic.ssr.tspc.dashboard.TSWiseReport;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistWisePharmacistReport extends AppCompatActivity {
    Toolbar mToolbar;
    TextView toolbar_title;
    EditText ed_regno;
    ListView list_view_districtwise;
    TextView txt_no_report;
    /**
     * Parallel lists filled only in onPostExecute; index k in each of them describes the same
     * record.
     */
    ArrayList<String> list_distId;
    ArrayList<String> list_regno;
    ArrayList<String> list_name;
    ArrayList<String> list_orgCategory;
    ArrayList<String> list_dor;
    ArrayList<String> list_renupto;
    ArrayList<String> list_mobno;
    ArrayList<String> list_status;
    ArrayList<String> list_distname;
    ArrayList<String> list_sno;
    /**
     * Created empty here and handed to MyAdapter as its dist_pojo, so MyAdapter.filter clears and
     * refills this very list.
     */
    List<DistWisePharmacist> arraylist_server;
    /**
     * Stays null until a non-empty report has been parsed; the search watcher checks for that.
     */
    MyAdapter myAdapter;
    /**
     * getStringExtra returns null when an extra is absent, which replaces these defaults.
     */
    String distcode="";
    String dist_name="";
    String isFrom="";
    TextView txt_dname;
    private ImageView txt_exit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dist_wise_pharmacist_report);
        if (getIntent() != null) {
            distcode=getIntent().getStringExtra("dist_code");
            dist_name=getIntent().getStringExtra("dist_name");
            isFrom=getIntent().getStringExtra("isFrom");
            Log.i("distcode====",""+distcode);
        }
        mToolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("District Wise Pharmacist Report");
        ed_regno = findViewById(R.id.ed_regno);
        // Input is forced to upper case, but the watcher and filter lowercase both sides, so
        // matching ignores case either way.
        ed_regno.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        txt_exit=findViewById(R.id.txt_exit);
        list_view_districtwise = findViewById(R.id.list_view_districtwise);
        list_view_districtwise.setOnItemClickListener(listener);
        txt_dname = findViewById(R.id.txt_dname);
        txt_no_report = findViewById(R.id.txt_no_report);
        txt_dname.setText(dist_name);
        arraylist_server = new ArrayList<>();
        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.callSignOutCustomAlert(DistWisePharmacistReport.this, DistWisePharmacistReport.class);
            }
        });
        ed_regno.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String text = ed_regno.getText().toString().toLowerCase(Locale.getDefault());
                if (Utility.showFlags == 1) {
                    Log.i("searching...", "" + text);
                }
                // The adapter exists only once the report has been loaded
                if (myAdapter != null) {
                    myAdapter.filter(text);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Without a connection only an alert is shown; the list stays empty and myAdapter stays
        // null, so typing in the search box has no effect.
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            new AsyncTask_DistWisePharmacistDetails().execute();
        } else {
            Utility.getAlertNetNotConneccted(DistWisePharmacistReport.this);
        }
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
        // After the default back handling, TSWiseReport is opened with the same isFrom value this
        // screen received.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), TSWiseReport.class).putExtra("isFrom",isFrom);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Up arrow does the same navigation as Back, without calling
                // super.onBackPressed.
                Intent intent = new Intent(getApplicationContext(), TSWiseReport.class).putExtra("isFrom",isFrom);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Fetches the report in doInBackground and stores the raw reply in response_tsdist.
     * onPostExecute parses that field, so the null returned by doInBackground is never used.
     */
    private class AsyncTask_DistWisePharmacistDetails extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String statusCode = "";
        private String statusMessage = "";
        private String response_tsdist = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DistWisePharmacistReport.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body holds fixed tenant and state values plus the district code from
                // the Intent.
                jsonObject.put("tenent_id", "1");
                jsonObject.put("state_name", "TELANGANA");
                jsonObject.put("dist_code", distcode);
                if (Utility.showFlags == 1) {
                    Log.i("response_mpin after url", "" + jsonObject);
                }
                // The reply is kept as text. onPostExecute recognises failures by the exception
                // class name at the start of that text.
                response_tsdist = WsUtility.executePostHttps(Utility.urlDistWisePharmacistReport, jsonObject.toString().trim(), "POST");
                if (Utility.showFlags == 1) {
                    Log.i("response_tsdist after==", "" + response_tsdist);
                }
            } catch (final Exception e) {
                // The dialog is dismissed on both paths here, and onPostExecute dismisses it again
                // only if it is still showing.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Takes the text before the first colon. For "java.net.SocketTimeoutException:
                // timeout" it is "java.net.SocketTimeoutException", which selects the network
                // alert. For a JSON reply such as [{"ind_district_one":...}] it is
                // [{"ind_district_one", which matches no name and falls through to parsing.
                String part1=response_tsdist.split(":")[0];
                Log.i("part1==",""+part1);
                if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    Utility.getAlertMsg_Technical(DistWisePharmacistReport.this);
                } else if (part1.equalsIgnoreCase("java.net.ConnectException") ||
                        part1.equalsIgnoreCase("java.net.SocketTimeoutException") ||
                        part1.equalsIgnoreCase("java.net.SocketException")) {
                    Utility.getAlertMsg_Network(DistWisePharmacistReport.this);
                } else {
                    try {
                        // A reply that is not a JSON array throws here and ends in the no-report
                        // message.
                        JSONArray jsonarray = new JSONArray(response_tsdist);
                        Log.i("jsonarray==", "" + jsonarray.length());
                        // An empty array hides the list and shows the no-report text instead.
                        if (jsonarray.length() > 0) {
                            list_distId = new ArrayList<>();
                            list_regno = new ArrayList<>();
                            list_name = new ArrayList<>();
                            list_orgCategory = new ArrayList<>();
                            list_dor = new ArrayList<>();
                            list_renupto = new ArrayList<>();
                            list_mobno = new ArrayList<>();
                            list_status = new ArrayList<>();
                            list_distname = new ArrayList<>();
                            list_sno = new ArrayList<>();
                            // getString throws when any key is missing, so a single incomplete
                            // record sends the whole report to the catch below. arraylist_server
                            // is still untouched at that point.
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);
                                list_distId.add(jsonobject.getString("ind_district_one"));
                                list_regno.add(jsonobject.getString("registration_no"));
                                list_name.add(jsonobject.getString("app_name"));
                                list_orgCategory.add(jsonobject.getString("org_category"));
                                list_dor.add(jsonobject.getString("org_valid_from"));
                                list_renupto.add(jsonobject.getString("ren_valid_to"));
                                list_mobno.add(jsonobject.getString("mobileno"));
                                list_status.add(jsonobject.getString("pharmacist_status"));
                                list_distname.add(jsonobject.getString("distname"));
                                // The serial number is 1-based from the array position, so the
                                // third element gets "3". It is stored in the record, so filtered
                                // rows keep their original numbers.
                                list_sno.add(String.valueOf(i + 1));
                            }
                            // Second pass: it combines the k-th entry of every parallel list into
                            // one DistWisePharmacist and appends it to arraylist_server.
                            for (int k = 0; k < list_sno.size(); k++) {
                                String sno=list_sno.get(k);
                                String dist_id = list_distId.get(k);
                                String regno = list_regno.get(k);
                                String name = list_name.get(k);
                                String orgCat = list_orgCategory.get(k);
                                String dor = list_dor.get(k);
                                String renovalTo = list_renupto.get(k);
                                String mobileNo = list_mobno.get(k);
                                String pharmStatus = list_status.get(k);
                                String distname = list_distname.get(k);
                                DistWisePharmacist districtwise_pojo = new DistWisePharmacist(sno,dist_id, regno, name, orgCat, dor, renovalTo, mobileNo, pharmStatus, distname);
                                arraylist_server.add(districtwise_pojo);
                            }

                            // The adapter receives arraylist_server itself; its constructor takes
                            // the backup copy before any filtering happens.
                            myAdapter = new MyAdapter(DistWisePharmacistReport.this, arraylist_server);

                            list_view_districtwise.setAdapter(myAdapter);

                        } else {
                            list_view_districtwise.setVisibility(View.GONE);
                            txt_no_report.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        list_view_districtwise.setVisibility(View.GONE);
                        txt_no_report.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                list_view_districtwise.setVisibility(View.GONE);
                txt_no_report.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Displays dist_pojo, the list it shares with the activity. arraylist_dist is the full
     * snapshot from construction, and filter rebuilds dist_pojo from it.
     */
    public class MyAdapter extends BaseAdapter {
        private ArrayList<DistWisePharmacist> arraylist_dist;
        private List<DistWisePharmacist> dist_pojo;
        private Context context;
        LayoutInflater inflater;
        public class ViewHolder {
            TextView txt_list_regno,txt_list_name,txt_list_org_category,txt_list_dor,txt_list_valid_upto,txt_list_mobile,txt_list_pharm_status;
        }
        @Override
        public int getCount() {
            return dist_pojo.size();
        }
        @Override
        public DistWisePharmacist getItem(int i) {
            return dist_pojo.get(i);
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        public MyAdapter(Context context, List<DistWisePharmacist> dist_pojo) {
            this.context = context;
            this.dist_pojo = dist_pojo;
            inflater = LayoutInflater.from(context);
            // This copy is what lets filter clear dist_pojo and still restore every record later.
            this.arraylist_dist = new ArrayList<DistWisePharmacist>();
            this.arraylist_dist.addAll(dist_pojo);
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A recycled row already carries its ViewHolder in the tag, so findViewById runs only
            // for newly inflated rows.
            if(view==null){
                holder=new ViewHolder();
                view=inflater.inflate(R.layout.list_distwise_pharmacist_report_list,null);
                holder.txt_list_regno=view.findViewById(R.id.txt_list_regno);
                holder.txt_list_name=view.findViewById(R.id.txt_list_name);
                holder.txt_list_org_category=view.findViewById(R.id.txt_list_org_category);
                holder.txt_list_dor=view.findViewById(R.id.txt_list_dor);
                holder.txt_list_valid_upto=view.findViewById(R.id.txt_list_valid_upto);
                holder.txt_list_mobile=view.findViewById(R.id.txt_list_mobile);
                holder.txt_list_pharm_status=view.findViewById(R.id.txt_list_pharm_status);
                view.setTag(holder);
            } else {
                holder=(ViewHolder)view.getTag();
            }
            holder.txt_list_regno.setText(dist_pojo.get(i).getRegno());
            holder.txt_list_name.setText(dist_pojo.get(i).getName());
            holder.txt_list_org_category.setText(dist_pojo.get(i).getOrgCategory());
            // Both date fields pass through Utility.reverse_dateConversion for display; the record
            // keeps the raw server value.
            holder.txt_list_dor.setText(Utility.reverse_dateConversion(dist_pojo.get(i).getDor()));
            holder.txt_list_valid_upto.setText(Utility.reverse_dateConversion(dist_pojo.get(i).getRenupto()));
            holder.txt_list_mobile.setText(dist_pojo.get(i).getMobno());
            holder.txt_list_pharm_status.setText(dist_pojo.get(i).getStatus());
            return view;
        }
        /**
         * Keeps the records whose registration number contains the text, ignoring case, then
         * refreshes the list. For example, "ph12" matches "TSPH123". Empty text restores every
         * record.
         */
        public void filter(String charText) {
            String name_text = charText.toLowerCase(Locale.getDefault());
            dist_pojo.clear();
            if (name_text.length() == 0) {
                dist_pojo.addAll(arraylist_dist);
            } else {
                for (DistWisePharmacist dist_pojo2 : arraylist_dist) {
                    if (dist_pojo2.getRegno().toLowerCase(Locale.getDefault()).contains(name_text)) {
                        dist_pojo.add(dist_pojo2);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Tapping a row only shows a toast with its position.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(DistWisePharmacistReport.this, "Position==" + position, Toast.LENGTH_SHORT).show();
        }
    };
}
