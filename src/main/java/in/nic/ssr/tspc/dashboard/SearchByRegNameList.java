/*
 * Fetches pharmacist records from a web service and shows them in a list that can be narrowed by
 * registration number. onCreate reads the name, gender, role and tenant values from the launching
 * intent. It starts AsyncTask_SearchByName only when Utility reports a connection. The task posts
 * those values as JSON, parses the array reply into PharmaName objects in arraylist_server and
 * installs MyAdapter over that list. Text typed into ed_regno goes to MyAdapter.filter, which
 * rebuilds the shared list from the adapter's snapshot, while back and the toolbar home button
 * return to a search screen chosen by role.
 */
package in.nic.ssr.tspc.dashboard;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.beans.PharmaName;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByRegNameList extends AppCompatActivity {
    Toolbar toolbar;
    TextView toolbar_title;
    private ImageView txt_exit;
    /**
     * Filled once by the search task. The same list object becomes the adapter's working list, so
     * filtering clears and refills it in place.
     */
    List<PharmaName> arraylist_server;
    ListView list_view_pharmacist;
    TextView txt_no_pharmacist;
    EditText ed_regno;
    MyAdapter myAdapter;
    /**
     * Parallel column lists rebuilt for each reply; index i in every list belongs to the same JSON
     * record. They are only read back to build PharmaName objects.
     */
    private List<String> list_sno, list_regno, list_name, list_father_name, list_orgcategory,
             list_dor, list_pharmacist_Status, list_ren_valid_to;


    /**
     * Set from intent extras in onCreate and sent as the request fields; role also picks where
     * back navigation goes.
     */
    private String pharmacist_name="",gender="",role="",tenent_id="";
    private String isFrom="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_reg_name_list);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Pharmacist List");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        txt_exit=findViewById(R.id.txt_exit);

        arraylist_server = new ArrayList<>();
        list_view_pharmacist=findViewById(R.id.list_view_pharmacist);
        txt_no_pharmacist=findViewById(R.id.txt_no_pharmacist);
        ed_regno=findViewById(R.id.ed_regno);
        // AllCaps uppercases typed characters, but matching lowercases both the query and the
        // registration number. The displayed case therefore never changes which rows match.
        ed_regno.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        ed_regno.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // the adapter only exists once the search results have been loaded
                if(editable!=null && myAdapter!=null) {
                    // Example: typing "ab1" shows as "AB1" and is filtered as "ab1", which matches
                    // a registration number such as "TS/AB12" through its lowercased form.
                    String text = ed_regno.getText().toString().toLowerCase(Locale.getDefault());
                    if (Utility.showFlags == 1) {
                        Log.i("searching...", "" + text);
                    }
                    // Filtering reuses the existing adapter rather than building a new one, so
                    // each keystroke re-filters from the full snapshot taken when the results
                    // loaded.
                    myAdapter.filter(text);
                }
            }
        });

        if(getIntent()!=null){
            pharmacist_name=getIntent().getStringExtra("pharmacist_name");
            gender=getIntent().getStringExtra("gender");
            role=getIntent().getStringExtra("role");
            tenent_id=getIntent().getStringExtra("tenent_id");
        }
        // The exit icon hands off to Utility's sign-out dialog, passing this activity's class.
        txt_exit.setOnClickListener(view ->  Utility.callSignOutCustomAlert(SearchByRegNameList.this,SearchByRegNameList.class));


        // Without a connection no request is sent and no adapter is created, so typing in the
        // search box has no effect.
        if (Utility.isConnectingToInternet(this)) {
            new AsyncTask_SearchByName().execute();
        } else {
            Utility.getAlertNetNotConneccted(this);
        }

    }

    /**
     * Adapter over the PharmaName list. dist_pojo is what the ListView shows, and arraylist_dist
     * is the full set captured at construction, which filter rebuilds from.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        LayoutInflater inflater;
        private List<PharmaName> dist_pojo;
        private ArrayList<PharmaName> arraylist_dist;




        /**
         * dist_pojo keeps the caller's list by reference, so arraylist_server is what gets cleared
         * and refilled. arraylist_dist is a separate ArrayList holding the same element
         * references, so later changes to dist_pojo leave it intact.
         */
        public MyAdapter(Context context, List<PharmaName> dist_pojo) {
            this.context = context;
            this.dist_pojo = dist_pojo;
            inflater = LayoutInflater.from(context);
            arraylist_dist = new ArrayList<>();
            arraylist_dist.addAll(dist_pojo);


        }

        @Override
        public int getCount() {

            return dist_pojo.size();
        }

        @Override
        public PharmaName getItem(int position) {
            return dist_pojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow the filtered order and change whenever
            // the filter changes.
            return position;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the tag, so the findViewById lookups run
            // only when a row is first inflated.
            if (view == null) {
                holder = new ViewHolder();
                // Inflating with a null parent means the ListView does not supply layout params
                // for the row's root.
                view = inflater.inflate(R.layout.list_pharma_name_list, null);


                holder.txt_list_regno = view.findViewById(R.id.txt_list_regno);
                holder.txt_list_name = view.findViewById(R.id.txt_list_name);
                holder.txt_list_org_category=view.findViewById(R.id.txt_list_org_category);
                holder.txt_list_dor=view.findViewById(R.id.txt_list_dor);
                holder.txt_list_pharmacist_status=view.findViewById(R.id.txt_list_pharmacist_status);
                holder.txt_list_father_name=view.findViewById(R.id.txt_list_father_name);
                holder.txt_list_renewal=view.findViewById(R.id.txt_list_renewal);
                holder.linear_pharmacist_status=view.findViewById(R.id.linear_pharmacist_status);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The status strip colour comes from a case-insensitive match on the status text.
            // PENDING, REFUND, FAILED, ABORT and SUCCESS each get their own colour, and any other
            // value gets btn_fh_info_st. For example, "success" gives Success3.
            if(dist_pojo.get(position).getPharmacist_Status().equalsIgnoreCase("PENDING")){
                holder.linear_pharmacist_status.setBackgroundColor(getColor(R.color.dash_board_text));
            } else if(dist_pojo.get(position).getPharmacist_Status().equalsIgnoreCase("REFUND")){
                holder.linear_pharmacist_status.setBackgroundColor(getColor(R.color.title_background));
            } else if(dist_pojo.get(position).getPharmacist_Status().equalsIgnoreCase("FAILED")){
                holder.linear_pharmacist_status.setBackgroundColor(getColor(R.color.red1));
            } else if(dist_pojo.get(position).getPharmacist_Status().equalsIgnoreCase("ABORT")){
                holder.linear_pharmacist_status.setBackgroundColor(getColor(R.color.grey_90));
            } else if(dist_pojo.get(position).getPharmacist_Status().equalsIgnoreCase("SUCCESS")){
                holder.linear_pharmacist_status.setBackgroundColor(getColor(R.color.Success3));
            }else{
                holder.linear_pharmacist_status.setBackgroundColor(getColor(R.color.btn_fh_info_st));
            }

            holder.txt_list_regno.setText(dist_pojo.get(position).getRegno());
            holder.txt_list_name.setText(dist_pojo.get(position).getName());
            holder.txt_list_org_category.setText(dist_pojo.get(position).getOrgcategory());
            // Both date fields pass through Utility.reverse_dateConversion before display. The raw
            // values come from org_valid_from and ren_valid_to in the reply.
            holder.txt_list_dor.setText(Utility.reverse_dateConversion(dist_pojo.get(position).getDor()));
            holder.txt_list_pharmacist_status.setText(dist_pojo.get(position).getPharmacist_Status());
            holder.txt_list_renewal.setText(Utility.reverse_dateConversion(dist_pojo.get(position).getRen_valid_to()));
            holder.txt_list_father_name.setText(dist_pojo.get(position).getFather_name());

            return view;
        }
        public class ViewHolder {
            TextView txt_list_regno,txt_list_name,txt_list_org_category,txt_list_dor,txt_list_pharmacist_status,txt_list_father_name,txt_list_renewal;
            LinearLayout linear_pharmacist_status;

        }

        /**
         * Substring match on the registration number only, case-insensitive under the default
         * locale. An empty query restores every record. Example: query "12" over "A12", "B3" and
         * "C120" keeps A12 and C120, in that order.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // Clearing first means each call starts from the full snapshot, not from the previous
            // result, so deleting characters widens the match again.
            dist_pojo.clear();
            if (charText.length() == 0) {
                dist_pojo.addAll(arraylist_dist);
            } else {
                for (PharmaName wp : arraylist_dist) {
                    if (wp.getRegno().toLowerCase(Locale.getDefault()).contains(charText)) {
                        dist_pojo.add(wp);
                    }
                }
            }
            // Makes the ListView re-query getCount and getView against the refilled list.
            notifyDataSetChanged();
        }
    }

    private AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
            Toast.makeText(SearchByRegNameList.this,"Position=="+position,Toast.LENGTH_SHORT).show();

        }
    };






    /**
     * Runs the search request off the main thread. onPreExecute and onPostExecute run on the UI
     * thread, before and after doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTask_SearchByName extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        /**
         * response_search carries the reply from doInBackground to onPostExecute. The String
         * result is always null and is not used.
         */
        private String response_search = "", statusCode = "", statusMessage = "";

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SearchByRegNameList.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A non-cancelable dialog blocks interaction until it is dismissed after the request.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        /**
         * Builds the request body from the four intent extras. If building the request or the call
         * throws, response_search keeps its initial empty string, and onPostExecute then takes the
         * no-results path.
         */
        protected String doInBackground(String... urls) {
            try {
                JSONObject req_log = new JSONObject();
                req_log.put("pharmacist_name", pharmacist_name);
                req_log.put("gender", gender);
                req_log.put("role", role);
                req_log.put("tenent_id", tenent_id);

                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + req_log);
                }
                // The JSON text is sent as a POST to Utility.urlSearchByPharmaByName.
                response_search = WsUtility.executePostHttps(Utility.urlSearchByPharmaByName, req_log.toString().trim(), "POST");
                if (Utility.showFlags == 1) {
                    Log.i("response_search url", "" + response_search);
                }

            } catch (Exception e) {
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

            // the response starts with the exception class name when the request failed
            String part1 = response_search.split(":")[0];
            // Splitting on ':' keeps the text before the first colon. For a reply like
            // "java.net.SocketTimeoutException: ..." that is the exception class name. A JSON
            // array reply yields a leading fragment that matches none of the names below and goes
            // on to parsing.
            Log.i("part1==", "" + part1);
            // FileNotFoundException leads to the technical alert, and the three connection or
            // socket exceptions lead to the network alert. Anything else is parsed as JSON.
            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(SearchByRegNameList.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException")
                    || part1.equalsIgnoreCase("java.net.SocketTimeoutException")
                    || part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(SearchByRegNameList.this);
            } else {
                try {
                    // Any reply that is not a JSON array, including an empty string, throws
                    // JSONException and shows the no-pharmacist text instead of the list.
                    JSONArray jsonarray = new JSONArray(response_search);
                    Log.i("jsonarray==", "" + jsonarray.length());
                    if (jsonarray.length() > 0) {
                        // Fresh column lists are made for each parse, so nothing from an earlier
                        // reply leaks into the zip step below.
                        list_sno = new ArrayList<>();
                        list_regno = new ArrayList<>();
                        list_name = new ArrayList<>();
                        list_orgcategory = new ArrayList<>();
                        list_dor = new ArrayList<>();
                        list_pharmacist_Status = new ArrayList<>();
                        list_ren_valid_to = new ArrayList<>();
                        list_father_name= new ArrayList<>();


                        if (jsonarray.length() > 0) {
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject jsonObject = jsonarray.getJSONObject(i);
                                // getString throws JSONException when a key is missing, so one
                                // incomplete record sends the whole reply to the no-results
                                // branch. In that case nothing has yet been added to
                                // arraylist_server.
                                list_regno.add(jsonObject.getString("registration_no"));
                                list_name.add(jsonObject.getString("app_name"));
                                list_father_name.add(jsonObject.getString("father_name"));
                                list_orgcategory.add(jsonObject.getString("org_category"));
                                list_dor.add(jsonObject.getString("org_valid_from"));
                                list_pharmacist_Status.add(jsonObject.getString("pharmacist_status"));
                                list_ren_valid_to.add(jsonObject.getString("ren_valid_to"));


                                // Serial numbers are 1-based positions in the reply; for example,
                                // the third record gets "3".
                                list_sno.add(String.valueOf(i + 1));
                            }
                        }
                        // A second pass zips the column lists back into records. The PharmaName
                        // constructor takes its arguments in the order sno, regno, name, org
                        // category, dor, status, renewal date, father name.
                        for (int i = 0; i < list_regno.size(); i++) {
                            String sno = list_sno.get(i);
                            String regno = list_regno.get(i);
                            String name = list_name.get(i);
                            String ordcategory = list_orgcategory.get(i);
                            String dor = list_dor.get(i);
                            String pharmacist_status = list_pharmacist_Status.get(i);
                            String ren_valid_to = list_ren_valid_to.get(i);
                            String father_name = list_father_name.get(i);

                            PharmaName pharmaName = new PharmaName(sno,regno, name,ordcategory,dor,pharmacist_status, ren_valid_to,father_name);
                            // Records are appended to arraylist_server, which onCreate created
                            // empty.
                            arraylist_server.add(pharmaName);
                        }

                        // Pass results to the list adapter
                        myAdapter = new MyAdapter(SearchByRegNameList.this, arraylist_server);
                        // Installing the adapter here is what turns filtering on, since
                        // afterTextChanged does nothing while myAdapter is null.
                        list_view_pharmacist.setAdapter(myAdapter);
                    } else {
                        // An empty array hides the list and shows the no-pharmacist message, and
                        // no adapter is created.
                        list_view_pharmacist.setVisibility(View.GONE);
                        txt_no_pharmacist.setVisibility(View.VISIBLE);
                    }
                }
                catch (JSONException e) {
                    list_view_pharmacist.setVisibility(View.GONE);
                    txt_no_pharmacist.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Back goes through onBackPressed; other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routing the back key through onBackPressed gives it the same role-based navigation as
        // the system back action.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. For the "pharm" or "admin" role the matching
        // search screen is then started with role passed as "isFrom". Any other role gets only the
        // default behaviour.
        super.onBackPressed();
        if (role.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_SearchByRegno.class).putExtra("isFrom",role));
            finish();
        }else  if (role.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_SearchByRegno.class).putExtra("isFrom",role));
            finish();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow repeats onBackPressed's role routing but skips the default back
            // handling. It reports the event as handled even when role matches neither value.
            case android.R.id.home:
                if (role.equalsIgnoreCase("pharm")) {
                    startActivity(new Intent(getApplicationContext(), Pharm_SearchByRegno.class).putExtra("isFrom",role));
                    finish();
                }else  if (role.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getApplicationContext(), Admin_SearchByRegno.class).putExtra("isFrom",role));
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
