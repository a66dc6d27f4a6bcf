/*
 * Screen for finding a pharmacist either by registration number plus date of birth, or by name
 * plus gender. The first path posts a JSON request to the search web service in the background and
 * opens PharmacistDetails with fields taken from a "||"-separated reply. The second path passes
 * name and gender straight to SearchByRegNameList without calling the service here. The click
 * handler fills the shared fields name, reg_no, dob and gender, and AsyncTask_SearchBy reads them
 * afterwards. Back and the toolbar up icon return to the pharmacist or admin dashboard, chosen by
 * the "isFrom" extra.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.DatePicker;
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

import java.util.Calendar;

import org.json.JSONObject;

public class Pharm_SearchByRegno extends AppCompatActivity {

    private EditText ed_name, ed_regno;
    /**
     * These start as empty strings so the length checks in the search handler work before any
     * input. gender stays empty until a radio button is checked, so a name search is refused until
     * a gender is chosen.
     */
    private String searchBy = "", name = "", reg_no = "", gender = "", dob = "", isFrom = "";

    private Button btn_search, btn_date_of_birth;
    private Toolbar toolbar;
    private TextView toolbar_title;
    private RadioGroup rg_gender;
    private RadioButton rb_male, rb_female;

    /**
     * Passed to showDialog and also stored in date_cur, so onDateSet only rewrites the button
     * label when this picker was the one shown.
     */
    static final int DATE_DIALOG_ID = 101;
    int date_cur = 0;
    /**
     * The 1985 defaults are overwritten in onCreate with today's date. myear, mmonth and mday seed
     * the picker, while year, month and day hold the date the user confirms.
     */
    private int year = 1985, month, day, myear = 1985, mmonth, mday = 1;
    private ImageView txt_exit;

    private TextInputLayout txtInputlay_name, txtInputlay_regno;
    private LinearLayoutCompat linear_serachBy;
    private TextView txt_searchPharma, txt_searchName, txt_searchRegno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharm_search_by_regno);

        // isFrom decides which dashboard the back and up actions open; it is expected to be
        // "pharm" or "admin".
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }
        txt_exit = findViewById(R.id.txt_exit);
        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utility.callSignOutCustomAlert(Pharm_SearchByRegno.this, Pharm_SearchByRegno.class);
            }
        });

        //initialize datepicker variable ID
        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        month = ca.get(Calendar.MONTH);
        day = ca.get(Calendar.DAY_OF_MONTH);


        // The picker opens on today's date, because onCreateDialog reads myear, mmonth and mday.
        myear = ca.get(Calendar.YEAR);//  to display calender year
        mmonth = ca.get(Calendar.MONTH);
        mday = ca.get(Calendar.DAY_OF_MONTH);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Search Pharmacist");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ed_name = findViewById(R.id.ed_name);
        ed_regno = findViewById(R.id.ed_regno);
        // The registration number is uppercased as it is typed, so the request always carries
        // capitals.
        ed_regno.setFilters(new InputFilter[]{new InputFilter.AllCaps()});// to convert lowercase to uppercase
        btn_date_of_birth = findViewById(R.id.btn_date_of_birth);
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

        // The three labels only change visibility. The name mode hides the registration and date
        // inputs, and the registration mode hides the name and gender inputs, without clearing
        // them.
        txt_searchPharma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_serachBy.setVisibility(View.VISIBLE);
            }
        });
        txt_searchName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtInputlay_name.setVisibility(View.VISIBLE);
                rg_gender.setVisibility(View.VISIBLE);
                btn_search.setVisibility(View.VISIBLE);
                txtInputlay_regno.setVisibility(View.GONE);
                btn_date_of_birth.setVisibility(View.GONE);
            }
        });
        txt_searchRegno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                txtInputlay_name.setVisibility(View.GONE);
                rg_gender.setVisibility(View.GONE);
                btn_search.setVisibility(View.VISIBLE);
                btn_date_of_birth.setVisibility(View.VISIBLE);
                txtInputlay_regno.setVisibility(View.VISIBLE);
            }
        });

        rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.rb_male) {
                    gender = "Male";
                } else if (i == R.id.rb_female) {
                    gender = "Female";
                }
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                name = ed_name.getText().toString().trim();
                reg_no = ed_regno.getText().toString().trim();
                // The date of birth is read back from the button's own label, which
                // updateDateOfBirth writes once a date is picked.
                dob = btn_date_of_birth.getText().toString().trim();
                Log.i("gender", "" + gender);

                // The registration path wins whenever a number is entered, even if name and gender
                // are also filled. The date of birth is not checked here.
                if (reg_no.length() > 0) {
                    if (Utility.isConnectingToInternet(Pharm_SearchByRegno.this)) {
                        new AsyncTask_SearchBy().execute();
                    } else {
                        Utility.getAlertNetNotConneccted(Pharm_SearchByRegno.this);
                    }
                } else if (name.length() > 0 && gender.length() > 0) {
                    // The name search sends a fixed role "pharm" and tenent_id "1". This activity
                    // then finishes, so back from the list does not return here.
                    Intent in = new Intent(getApplicationContext(), SearchByRegNameList.class);
                    in.putExtra("pharmacist_name", name);
                    in.putExtra("gender", gender);
                    in.putExtra("role", "pharm");
                    in.putExtra("tenent_id", "1");
                    startActivity(in);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Please search by valid details", Toast.LENGTH_LONG).show();
                }

            }
        });

        btn_date_of_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                date_cur = DATE_DIALOG_ID;
                // A managed dialog is built once through onCreateDialog and reused on later
                // showDialog calls.
                showDialog(DATE_DIALOG_ID);

            }
        });
    }

    // date of birth picker dialog
    @Override
    protected Dialog onCreateDialog(int id) {

        switch (id) {
            case DATE_DIALOG_ID:

                date_cur = id;

                // The empty onDateChanged override means nothing happens while the user scrolls.
                // The date is taken only when it is confirmed through mDateSetListenerid.
                return new DatePickerDialog(this, mDateSetListenerid, myear, mmonth, mday) {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                    }
                };
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListenerid = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            if (date_cur == DATE_DIALOG_ID) {
                updateDateOfBirth();
            }

        }
    };

    private void updateDateOfBirth() {
        // For example, picking 5 January 1990 gives day 5, month index 0 and year 1990, which are
        // written as Utility.day(5), Utility.pad(1) and Utility.pad(1990), joined by dashes.
        btn_date_of_birth.setText(new StringBuilder()
                // Month is 0 based so add 1
                .append(Utility.day(day)).append("-")
                .append(Utility.pad(month + 1)).append("-")
                .append(Utility.pad(year)));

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
        // in build  phone back icon
        super.onBackPressed();
        // Any isFrom value other than "pharm" or "admin" only gets the default back behaviour,
        // with no dashboard started.
        if (isFrom.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class));
            finish();
        }
    }

    @Override //custom back icon
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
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
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the registration-number search. doInBackground stores the raw reply in response_search
     * instead of returning it, and onPostExecute parses that reply on the main thread.
     */
    private class AsyncTask_SearchBy extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        /**
         * Starts empty. If the request throws before assignment, onPostExecute sees "": the split
         * on "||" gives a one-element array, the status is not "200", reading index 1 throws, and
         * the catch shows "Something went wrong."
         */
        private String response_search = "";

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Pharm_SearchByRegno.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot dismiss the spinner while the request is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        protected String doInBackground(String... urls) {
            try {

                JSONObject jsonObject = new JSONObject();
                // The request body always carries registration_no, dateofbirth and a fixed role
                // "pharm", taken from the fields set in the click handler.
                jsonObject.put("registration_no", reg_no);
                jsonObject.put("dateofbirth", dob);
                jsonObject.put("role", "pharm");

                // Request and response are logged only when Utility.showFlags equals 1.
                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + jsonObject);
                }
                response_search = WsUtility.executePostHttps(Utility.urlSearchByPharma, jsonObject.toString().trim(), "POST");

                if (Utility.showFlags == 1) {
                    Log.i("response_search url", "" + response_search);
                }
            } catch (Exception e) {
                // Both paths return null. The result travels only through response_search.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();
            return null;
        }

        protected void onPostExecute(String unused) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The text before the first colon is examined; a reply starting with one of the
            // listed exception class names raises an alert, anything else is parsed whole as a record.
            String[] part = response_search.split(":");
            // For example, "java.net.ConnectException: failed to connect" gives part1
            // "java.net.ConnectException", which shows the network alert.
            String part1 = part[0];
            Log.i("part1==", "" + part1);
            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(Pharm_SearchByRegno.this);
            } else if ((part1.equalsIgnoreCase("java.net.ConnectException") || (part1.equalsIgnoreCase("java.net.SocketTimeoutException")) || (part1.equalsIgnoreCase("java.net.SocketException")))) {
                Utility.getAlertMsg_Network(Pharm_SearchByRegno.this);
            } else {
                try {
                    // The pipes are escaped because "|" means alternation in a regex. In a reply
                    // of the form "200||x||Name||...", index 0 is the status and index 2 is the
                    // name.
                    String[] part_response = response_search.split("\\|\\|");

                    String status = part_response[0];

                    // On success the reply must hold at least 19 fields, because index 18 is read.
                    // A shorter reply throws, and the catch at the end shows the generic toast.
                    if (status.equalsIgnoreCase("200")) {
                        Intent in = new Intent(getApplicationContext(), PharmacistDetails.class);
                        in.putExtra("role", "pharm");
                        in.putExtra("registration_no", reg_no);
                        in.putExtra("name", part_response[2]);
                        in.putExtra("fathername", part_response[3]);
                        in.putExtra("dob", part_response[4]);
                        in.putExtra("category", part_response[5]);
                        in.putExtra("state", part_response[7]);
                        in.putExtra("district", part_response[8]);
                        in.putExtra("org_valid_from", part_response[11]);
                        in.putExtra("adq_category", part_response[12]);
                        in.putExtra("ren_valid_to", part_response[13]);
                        in.putExtra("pharmacist_status", part_response[15]);
                        in.putExtra("status_reason", part_response[16]);
                        // The working address comes from index 6, out of sequence with the other
                        // fields. Indexes 1, 9, 10 and 14 are not forwarded.
                        in.putExtra("working_address", part_response[6]);
                        in.putExtra("remarks", part_response[17]);
                        in.putExtra("pharmacistPhoto", part_response[18]);
                        startActivity(in);
                        finish();
                    } else {
                        // For any status other than "200", the second field is shown as the
                        // message.
                        Toast.makeText(getApplicationContext(), part_response[1], Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
