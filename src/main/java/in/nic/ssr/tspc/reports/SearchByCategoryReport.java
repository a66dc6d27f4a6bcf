/*
 * Shows the pharmacists of one category in one district, using the district code, category and
 * district name read from the "SearchByCategory" shared preferences. onCreate wires the views and,
 * when online, starts AsyncTask_SearchByCategory. That task posts a JSON request in the background
 * and, back on the main thread, turns the returned JSON array into DistWisePharmacist objects in
 * arraylist_server, which MyAdapter shows in the list. Typing in the registration-number box
 * filters that same list in place. Back and the toolbar home arrow both open SearchByCategory and
 * finish this screen.
 */
package in.nic.ssr.tspc.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchByCategoryReport extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView toolbar_title,txt_district,txt_tot_count,txt_no_report;
    private ImageView txt_exit;



    /**
     * Each value starts as "" so a request can still be built when a preference is missing;
     * tot_count is later set to the number of returned records.
     */
    private String dcode = "", category = "", district = "",tot_count="";

    MyAdapter myAdapter;

    ListView list_view_districtwise;
    EditText ed_regno;

    /**
     * Parallel lists: index i in every list belongs to the same JSON record, and onPostExecute
     * later combines them into one DistWisePharmacist per index.
     */
    ArrayList<String> list_sno,list_name,list_distId,list_regno,list_orgCategory,list_dor,list_renupto,list_mobno,list_status,list_distname;
    /**
     * MyAdapter receives this list object itself, not a copy, so after a filter it holds only the
     * matching rows; the full set survives in the adapter's own snapshot.
     */
    List<DistWisePharmacist> arraylist_server;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_category_report);

        txt_exit=findViewById(R.id.txt_exit);
        list_view_districtwise=findViewById(R.id.list_view_districtwise);
        list_view_districtwise.setOnItemClickListener(listener);
        txt_no_report=findViewById(R.id.txt_no_report);

        ed_regno=findViewById(R.id.ed_regno);
        // Typed letters become upper case, but the search lowercases both the query and the
        // registration number, so matching ignores case either way.
        ed_regno.setFilters(new InputFilter[] { new InputFilter.AllCaps() });


        arraylist_server = new ArrayList<DistWisePharmacist>();

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        txt_district=findViewById(R.id.txt_district);
        txt_tot_count=findViewById(R.id.txt_tot_count);


        // Keys missing from the preferences come back as "", which leaves the title as "Search By
        // Category-" and the district text empty.
        SharedPreferences sp=getSharedPreferences("SearchByCategory", MODE_PRIVATE);
        dcode=sp.getString("dcode","");
        category=sp.getString("category","");
        district=sp.getString("district","");

        toolbar_title.setText("Search By Category-"+category);
        txt_district.setText(district);

        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after the setSupportActionBar call above,
        // so these lines must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txt_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Utility.callSignOutCustomAlert(SearchByCategoryReport.this,SearchByCategoryReport.class);
            }
        });

        ed_regno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The query is lowercased with the default locale here, and filter lowercases it
                // again before comparing.
                String text = ed_regno.getText().toString().toLowerCase(Locale.getDefault());
                // Search text is logged only when Utility.showFlags is 1.
                if(Utility.showFlags==1) {
                    Log.i("searching...", "" + text);
                }
                // The adapter only exists once the report has been loaded
                if (myAdapter != null) {
                    myAdapter.filter(text);
                }
            }
        });


        // Without a connection no task runs, so myAdapter stays null and the list stays empty.
        if (Utility.isConnectingToInternet(getApplicationContext())) {

            new AsyncTask_SearchByCategory().execute();
        } else {
            Utility.getAlertNetNotConneccted(SearchByCategoryReport.this);
        }


    }

    /**
     * A row tap only shows its position in the current, possibly filtered, list; for example the
     * first visible row gives "Position==0".
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {

                Toast.makeText(SearchByCategoryReport.this, "Position==" + position, Toast.LENGTH_SHORT).show();

        }
    };


    /**
     * Back goes through onBackPressed; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as handled, so it is not passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this activity; SearchByCategory is then started
        // explicitly so the user always lands on that screen.
        super.onBackPressed();


        Intent obj_intent = new Intent(getApplicationContext(), SearchByCategory.class);
        startActivity(obj_intent);
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {


            // The toolbar home arrow starts SearchByCategory and finishes this activity directly,
            // without going through onBackPressed.
            Intent obj_intent = new Intent(getApplicationContext(), SearchByCategory.class);
            startActivity(obj_intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps two lists: dist_pojo is what the ListView shows and is shared with the activity, while
     * arraylist_dist is a full copy taken once, at construction.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<DistWisePharmacist> dist_pojo;
        private ArrayList<DistWisePharmacist> arraylist_dist;
        LayoutInflater inflater;


        public MyAdapter(Context context, List<DistWisePharmacist> dist_pojo) {
            this.context = context;
            this.dist_pojo = dist_pojo;
            inflater = LayoutInflater.from(context);
            this.arraylist_dist = new ArrayList<DistWisePharmacist>();
            // The snapshot must be taken here, before any filter call, because filter clears
            // dist_pojo and rebuilds it only from this copy.
            this.arraylist_dist.addAll(dist_pojo);
        }

        @Override
        public int getCount() {
            // The count follows the current filtered list, so the ListView shrinks and grows as
            // the query changes.
            return dist_pojo.size();
        }

        @Override
        public DistWisePharmacist getItem(int position) {
            return dist_pojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MyAdapter.ViewHolder holder;


            // A new row layout is inflated only when there is no recycled view; the ViewHolder
            // kept in the tag saves repeated findViewById calls on reuse.
            if (convertView == null) {
                holder = new MyAdapter.ViewHolder();
                convertView = inflater.inflate(R.layout.list_search_cat_report_list, null);
                holder.txt_list_regno=convertView.findViewById(R.id.txt_list_regno);
                holder.txt_list_name=convertView.findViewById(R.id.txt_list_name);
                holder.txt_list_dor=convertView.findViewById(R.id.txt_list_dor);
                holder.txt_list_valid_upto=convertView.findViewById(R.id.txt_list_valid_upto);
                holder.txt_list_mobile=convertView.findViewById(R.id.txt_list_mobile);
                holder.txt_list_pharm_status=convertView.findViewById(R.id.txt_list_pharm_status);

                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) convertView.getTag();
            }

            holder.txt_list_regno.setText(dist_pojo.get(position).getRegno());
            holder.txt_list_name.setText(dist_pojo.get(position).getName());
            // Both dates pass through Utility.reverse_dateConversion before display.
            holder.txt_list_dor.setText(Utility.reverse_dateConversion(dist_pojo.get(position).getDor()));
            holder.txt_list_valid_upto.setText(Utility.reverse_dateConversion(dist_pojo.get(position).getRenupto()));
            holder.txt_list_mobile.setText(dist_pojo.get(position).getMobno());
            holder.txt_list_pharm_status.setText(dist_pojo.get(position).getStatus());




            return convertView;
        }
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // The shown list is emptied first and then rebuilt from the snapshot. For example,
            // typed "bc1" (shown as "BC1") matches a registration number "ABC123", because
            // "abc123" contains "bc1"; an empty query restores every row.
            dist_pojo.clear();
            if (charText.length() == 0) {
                dist_pojo.addAll(arraylist_dist);
            } else {
                for (DistWisePharmacist wp : arraylist_dist) {
                    if (wp.getRegno().toLowerCase(Locale.getDefault()).contains(charText)) {
                        dist_pojo.add(wp);
                    }
                }
            }
            // Without this call the ListView would keep drawing the old rows and count.
            notifyDataSetChanged();
        }

        public class ViewHolder {
            TextView txt_list_regno,txt_list_name,txt_list_dor,txt_list_valid_upto,txt_list_mobile,txt_list_pharm_status;

        }
    }


    /**
     * Builds and sends the request on a background thread and handles the reply on the main
     * thread; doInBackground always returns null, and the reply travels to onPostExecute in the
     * response_tsdist field.
     */
    private class AsyncTask_SearchByCategory extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String statusCode = "", statusMessage = "",response_tsdist="";
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SearchByCategoryReport.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so the user cannot dismiss it while the request is
            // running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {

                // Request body: tenant and state are fixed values, while the category and district
                // code come from the preferences read in onCreate.
                JSONObject json_final = new JSONObject();
                json_final.put("tenent_id","1");
                json_final.put("state_name","TELANGANA");
                json_final.put("org_category",category);
                json_final.put("dist_code",dcode);




                if(Utility.showFlags==1) {
                    Log.i("response_mpin after url", "" + json_final);
                }

                // The URL is picked by case-insensitive category name; any other category sends
                // nothing, leaves response_tsdist as "", and the JSON parse in onPostExecute then
                // fails and shows the no-report text.
                if(category.equalsIgnoreCase("BPharm")) {
                    response_tsdist = WsUtility.executePostHttps(Utility.urlBPharmReport, json_final.toString().trim(), "POST");
                }else if(category.equalsIgnoreCase("DPharm")){
                    response_tsdist = WsUtility.executePostHttps(Utility.urlDPharmtReport, json_final.toString().trim(), "POST");
                }else if(category.equalsIgnoreCase("PharmD")){
                    response_tsdist = WsUtility.executePostHttps(Utility.urlPharmDtReport, json_final.toString().trim(), "POST");
                }

                if(Utility.showFlags==1) {
                    Log.i("response_tsdist after==", "" + response_tsdist);
                }

            } catch (Exception e) {

                // Any failure while building or sending the request ends the background work;
                // onPostExecute still runs with whatever response_tsdist holds.
                progressDialog.dismiss();
                return null;
            }


            progressDialog.dismiss();

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // The dialog may already be closed by doInBackground, hence the isShowing check.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Whatever comes before the first colon is compared with exception class names.
                // For example, a reply starting "java.net.SocketTimeoutException:" gives that name
                // as part1 and shows the network alert; if response_tsdist is null, split throws
                // and the outer catch shows the no-report text.
                String part1 = response_tsdist.split(":")[0];
                Log.i("part1==", "" + part1);
                if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    Utility.getAlertMsg_Technical(SearchByCategoryReport.this);
                } else if (part1.equalsIgnoreCase("java.net.ConnectException") || part1.equalsIgnoreCase("java.net.SocketTimeoutException") || part1.equalsIgnoreCase("java.net.SocketException")) {
                    Utility.getAlertMsg_Network(SearchByCategoryReport.this);
                } else {

                    try {

                        // Only a top-level JSON array is accepted; a JSON object or an empty
                        // string throws and goes to the catch below.
                        JSONArray obj_json_array = new JSONArray(response_tsdist);

                        Log.i("jsonarray==", "" + obj_json_array.length());

                        // The count is shown only when at least one record came back.
                        tot_count=""+obj_json_array.length();

                        if(obj_json_array.length()>0){

                            list_distId = new ArrayList<String>();
                            list_regno = new ArrayList<String>();
                            list_name = new ArrayList<String>();
                            list_orgCategory = new ArrayList<String>();
                            list_dor = new ArrayList<String>();
                            list_renupto = new ArrayList<String>();
                            list_mobno = new ArrayList<String>();
                            list_status = new ArrayList<String>();
                            list_distname = new ArrayList<String>();
                            list_sno = new ArrayList<String>();

                            // getString throws if any record lacks one of these keys, and the
                            // whole load then falls to the catch. arraylist_server is still empty
                            // at that point, so no partial list appears.
                            for (int i = 0; i < obj_json_array.length(); i++) {

                                JSONObject obj_inside = obj_json_array.getJSONObject(i);

                                list_distId.add(obj_inside.getString("ind_district_one"));
                                list_regno.add(obj_inside.getString("registration_no"));
                                list_name.add(obj_inside.getString("app_name"));
                                list_orgCategory.add(obj_inside.getString("org_category"));
                                list_dor.add(obj_inside.getString("org_valid_from"));
                                list_renupto.add(obj_inside.getString("ren_valid_to"));
                                list_mobno.add(obj_inside.getString("mobileno"));
                                list_status.add(obj_inside.getString("pharmacist_status"));
                                list_distname.add(obj_inside.getString("distname"));


                                // Serial numbers start at 1, so the third record gets "3".
                                list_sno.add(String.valueOf(i + 1));


                            }

                            // Every list got exactly one entry per record in the loop above, so
                            // they all share list_sno's size and can be read by the same index.
                            for (int i = 0; i < list_sno.size(); i++) {
                                String sno = list_sno.get(i);
                                String distId = list_distId.get(i);
                                String regno = list_regno.get(i);
                                String name = list_name.get(i);
                                String orgCat = list_orgCategory.get(i);
                                String dor = list_dor.get(i);
                                String renupto = list_renupto.get(i);
                                String mobno = list_mobno.get(i);
                                String status = list_status.get(i);
                                String distName = list_distname.get(i);


                                DistWisePharmacist wp = new DistWisePharmacist(sno, distId, regno, name, orgCat, dor, renupto, mobno, status, distName);
                                // Records are appended to the existing list; it is filled only by
                                // this single task run per onCreate.
                                arraylist_server.add(wp);
                            }

                            // The adapter exists only from here on, which is why the text watcher
                            // checks it for null before filtering.
                            myAdapter = new MyAdapter(SearchByCategoryReport.this, arraylist_server);
                            list_view_districtwise.setAdapter(myAdapter);
                            txt_tot_count.setText(tot_count);


                        }else{
                            // An empty array hides the list and shows the no-report text; the
                            // total count stays blank.
                            list_view_districtwise.setVisibility(View.GONE);
                            txt_no_report.setVisibility(View.VISIBLE);
                        }

                    }catch(Exception e){
                        list_view_districtwise.setVisibility(View.GONE);
                        txt_no_report.setVisibility(View.VISIBLE);
                    }

                }


            }catch(Exception e){
                // Reached when the reply cannot even be split, for example a null response.
                list_view_districtwise.setVisibility(View.GONE);
                txt_no_report.setVisibility(View.VISIBLE);
            }

        }

    }
}
