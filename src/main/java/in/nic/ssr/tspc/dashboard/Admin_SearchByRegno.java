/*
 * Lets the user look up a pharmacist either by registration number or by name plus gender. Three
 * tappable labels switch which inputs are visible, and the search button reads whatever is filled
 * in, with a non-empty registration number taking precedence. A registration search posts a JSON
 * request on a background task. On a "200" reply split on "||", it opens PharmacistDetails with
 * fields picked by position. A name search instead passes name and gender to SearchByRegNameList,
 * and back or the toolbar home arrow returns to the dashboard named by the isFrom extra.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import org.json.JSONObject;

public class Admin_SearchByRegno extends AppCompatActivity {

    /**
     * reg_no and name are filled when the search button is pressed, and the background task reads
     * reg_no from here. gender stays empty until a radio button is checked, and the name search
     * needs it.
     */
    private String name = "", reg_no = "", gender = "", isFrom = "";
    private TextInputLayout txtInputlay_name, txtInputlay_regno;
    private EditText ed_name, ed_regno;
    private Button btn_search;
    private RadioGroup rg_gender;
    private Toolbar toolbar;
    private RadioButton rb_male, rb_female;
    private TextView toolbar_title, txt_searchPharma, txt_searchName, txt_searchRegno;
    private ImageView txt_exit;
    private LinearLayoutCompat linear_serachBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharm_search_by_regno);

        if (getIntent() != null) {
            // isFrom decides which dashboard the back key and the home arrow open.
            isFrom = getIntent().getStringExtra("isFrom");
        }

        txt_exit = findViewById(R.id.txt_exit);
        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.callSignOutCustomAlert(Admin_SearchByRegno.this, Admin_SearchByRegno.class);
            }
        });
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Search Pharmacist");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        ed_name = findViewById(R.id.ed_name);
        ed_regno = findViewById(R.id.ed_regno);
        // AllCaps upper-cases registration numbers as they are typed, so the request always
        // carries capitals.
        ed_regno.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btn_search = findViewById(R.id.btn_search);
        rg_gender = findViewById(R.id.rg_gender);
        rb_male = findViewById(R.id.rb_male);
        rb_female = findViewById(R.id.rb_female);

        linear_serachBy = findViewById(R.id.linear_serachBy);
        txt_searchPharma = findViewById(R.id.txt_searchPharma);
        txt_searchName = findViewById(R.id.txt_searchName);
        txt_searchRegno = findViewById(R.id.txt_searchRegno);
        txtInputlay_name = findViewById(R.id.txtInputlay_name);
        txtInputlay_regno = findViewById(R.id.txtInputlay_regno);


        txt_searchPharma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only reveals the row that chooses between name and registration search; no
                // input becomes visible until one of those is tapped.
                linear_serachBy.setVisibility(View.VISIBLE);

            }
        });


        txt_searchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the registration field does not clear its text. A number typed before
                // switching to name mode still wins when the button is pressed.
                txtInputlay_name.setVisibility(View.VISIBLE);
                rg_gender.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.VISIBLE);
                txtInputlay_regno.setVisibility(View.GONE);

            }
        });

        txt_searchRegno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtInputlay_name.setVisibility(View.GONE);
                rg_gender.setVisibility(View.GONE);
                btn_search.setVisibility(View.VISIBLE);
                txtInputlay_regno.setVisibility(View.VISIBLE);

            }
        });

        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Only the two known buttons set gender; any other checked id leaves the previous
                // value in place.
                if (checkedId == R.id.rb_male) {
                    gender = "Male";
                } else if (checkedId == R.id.rb_female) {
                    gender = "Female";
                }

            }
        });


        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                name = ed_name.getText().toString().trim();
                reg_no = ed_regno.getText().toString().trim();
                Log.i("gender", "" + gender);
                // Registration number is checked first. For example, reg "AB12" with a name also
                // filled runs the network lookup and ignores the name.
                if (reg_no.length() > 0) {

                    if (Utility.isConnectingToInternet(Admin_SearchByRegno.this)) {
                        // The task reads reg_no from the field assigned just above, so the
                        // assignment must come before execute.
                        new AsyncTask_SearchBy().execute();
                    } else {
                        Utility.getAlertNetNotConneccted(Admin_SearchByRegno.this);
                    }

                } else {
                    // A name search needs both a name and a chosen gender; if either is missing,
                    // only the toast is shown.
                    if (name.length() > 0 && gender.length() > 0) {
                        Intent intent = new Intent(getApplicationContext(), SearchByRegNameList.class);
                        intent.putExtra("pharmacist_name", name);
                        intent.putExtra("gender", gender);
                        intent.putExtra("role", "admin");
                        // Role and tenant id are fixed values for this screen, whichever dashboard
                        // it came from.
                        intent.putExtra("tenent_id", "1");
                        startActivity(intent);
                        // Finishing here means back from the result list does not return to this
                        // form.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please search by valid details", Toast.LENGTH_LONG).show();
                    }
                }

            }

        });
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
        // super.onBackPressed already finishes this screen. The dashboard is then started only
        // when isFrom is "pharm" or "admin", compared ignoring case.
        super.onBackPressed();
        if (isFrom.equalsIgnoreCase("pharm")) {
            Intent intent = new Intent(getApplicationContext(), Pharm_DashboardActivity.class);
            startActivity(intent);
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            Intent intent = new Intent(getApplicationContext(), Admin_DashboardActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home arrow was enabled in onCreate. Unlike the back path there is no super call,
            // so an unmatched isFrom leaves the screen open but still consumes the event.
            case android.R.id.home:
                if (isFrom.equalsIgnoreCase("pharm")) {
                    Intent intent = new Intent(getApplicationContext(), Pharm_DashboardActivity.class);
                    startActivity(intent);
                    finish();
                } else if (isFrom.equalsIgnoreCase("admin")) {
                    Intent intent = new Intent(getApplicationContext(), Admin_DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The task's String result is always null; the reply travels through the response_search field
     * from doInBackground to onPostExecute.
     */
    private class AsyncTask_SearchBy extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String response_search = "", statusCode = "", statusMessage = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Admin_SearchByRegno.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                JSONObject jsonObject_pharma = new JSONObject();

                jsonObject_pharma.put("registration_no", reg_no);
                // Each request sends the registration number with a fixed date of birth and the
                // admin role.
                jsonObject_pharma.put("dateofbirth", "01-01-1900");
                jsonObject_pharma.put("role", "admin");

                // Request and reply are logged only when Utility.showFlags is 1.
                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + jsonObject_pharma);
                }

                // The raw reply text is stored as is; onPostExecute first checks it for an
                // exception name, then splits it on "||".
                response_search = WsUtility.executePostHttps(Utility.urlSearchByPharma, jsonObject_pharma.toString().trim(), "POST");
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

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed again here, but only if it still exists and is showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The text before the first colon names the exception of a failed call. For example
            // "java.net.ConnectException: failed" gives "java.net.ConnectException".
            String part1 = response_search.split(":")[0];
            Log.i("part1==", "" + part1);
            // A FileNotFoundException prefix gets the technical alert. The three
            // connection-related prefixes get the network alert, and anything else is treated as a
            // server reply.
            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(Admin_SearchByRegno.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException") || part1.equalsIgnoreCase("java.net.SocketTimeoutException") || part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(Admin_SearchByRegno.this);
            } else {

                try {
                    // split takes a regex, so the pipes are escaped to match the literal "||". For
                    // example "200||x||ASHA||..." gives [0]="200" and [2]="ASHA".
                    String response_search1[] = response_search.split("\\|\\|");
                    // The first field is the status code, compared as text; only "200" counts as
                    // found.
                    if (response_search1[0].equalsIgnoreCase("200")) {
                        Intent intent = new Intent(getApplicationContext(), PharmacistDetails.class);
                        intent.putExtra("role", "admin");
                        intent.putExtra("registration_no", reg_no);
                        // Fields are taken by fixed position: 2 to 8, 11 to 13 and 15 to 18, with
                        // 6 as the working address. Positions 0, 1, 9, 10 and 14 are not passed
                        // on.
                        intent.putExtra("name", response_search1[2]);
                        intent.putExtra("fathername", response_search1[3]);
                        intent.putExtra("dob", response_search1[4]);
                        intent.putExtra("category", response_search1[5]);
                        intent.putExtra("state", response_search1[7]);
                        intent.putExtra("district", response_search1[8]);
                        intent.putExtra("org_valid_from", response_search1[11]);
                        intent.putExtra("adq_category", response_search1[12]);
                        intent.putExtra("ren_valid_to", response_search1[13]);
                        intent.putExtra("pharmacist_status", response_search1[15]);
                        intent.putExtra("status_reason", response_search1[16]);
                        intent.putExtra("working_address", response_search1[6]);
                        intent.putExtra("remarks", response_search1[17]);
                        intent.putExtra("pharmacistPhoto", response_search1[18]);
                        startActivity(intent);
                        finish();
                    } else {
                        // For any non-200 code, the second field is shown as the message.
                        Toast.makeText(getApplicationContext(), response_search1[1], Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A success reply with fewer than 19 fields, or one with no second field,
                    // throws on indexing and ends up here with the generic message.
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }

            }

        }

    }


}
