/*
 * Looks up a pharmacist application's status by reference ID through a web service and fills a
 * panel of status text views from the reply. onCreate binds the views, opens the local database
 * and wires the search button, which checks the input and connectivity and then starts an
 * AsyncTask. The task posts a JSON request off the UI thread, keeps the raw reply in a field, and
 * onPostExecute splits that reply into the displayed fields. The database opened in onCreate is
 * closed in onDestroy, and back or toolbar-home navigation picks a dashboard from the "isFrom"
 * extra.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import org.json.JSONObject;

public class PharmacistStatus extends AppCompatActivity {

    /**
     * regno is written on each search click and read later by the background task, so it holds
     * whatever was typed at the last click.
     */
    private String regno = "", isFrom = "";
    private Toolbar toolbar;
    private TextInputEditText ed_refno;
    private ImageView txt_exit;
    private TextInputLayout txtInputlay_refno;
    private Button btn_search;
    private TextView toolbar_title, txt_purpose, txt_attendence, txt_cash, txt_org_verf,
            txt_univ_verf, txt_rereg_verf, txt_renewal_verf, txt_reg_approv, txt_dist_verf;

    private DatabaseHandler db;
    private LinearLayoutCompat linear_pharmacist_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacist_status);

        // isFrom decides where back and home navigation go; it is read once here from the
        // launching intent.
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }

        txt_exit = findViewById(R.id.txt_exit);
        ed_refno = findViewById(R.id.ed_refno);

        // AllCaps upper-cases typed characters, so the reference ID always reaches the service in
        // upper case.
        ed_refno.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        txtInputlay_refno = findViewById(R.id.txtInputlay_refno);
        btn_search = findViewById(R.id.btn_search);
        linear_pharmacist_status = findViewById(R.id.linear_pharmacist_status);

        toolbar_title = findViewById(R.id.toolbar_title);
        txt_purpose = findViewById(R.id.txt_purpose);
        txt_attendence = findViewById(R.id.txt_attendence);
        txt_cash = findViewById(R.id.txt_cash);
        txt_org_verf = findViewById(R.id.txt_org_verf);
        txt_univ_verf = findViewById(R.id.txt_univ_verf);
        txt_rereg_verf = findViewById(R.id.txt_rereg_verf);
        txt_renewal_verf = findViewById(R.id.txt_renewal_verf);
        txt_reg_approv = findViewById(R.id.txt_reg_approv);
        txt_dist_verf = findViewById(R.id.txt_dist_verf);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title.setText("Pharmacist Status");
        setSupportActionBar(toolbar);
        // setSupportActionBar just installed the toolbar, so getSupportActionBar returns it here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        db = new DatabaseHandler(getApplicationContext());
        // The handle opened here stays open for the activity's lifetime and is released in
        // onDestroy.
        db.openDB();

        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.callSignOutCustomAlert(PharmacistStatus.this, PharmacistStatus.class);
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Trimming makes input of only spaces count as empty, which shows the toast
                // instead of sending a request.
                regno = ed_refno.getText().toString().trim();

                if (regno.length() > 0) {

                    // Connectivity is checked before any task is created; the task's
                    // non-cancelable dialog blocks further clicks while a request runs.
                    if (Utility.isConnectingToInternet(PharmacistStatus.this)) {
                        new AsyncTask_PharmacistStatus().execute();
                    } else {
                        Utility.getAlertNetNotConneccted(PharmacistStatus.this);
                    }
                } else {

                    Toast.makeText(getApplicationContext(), "Please enter Reference ID.",
                            Toast.LENGTH_LONG)
                            .show();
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
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed has already finished this activity, so the dashboard is started on
        // top; for an isFrom other than "pharm" or "admin" the screen just closes.
        if (isFrom.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class)
                    .putExtra("isFrom", isFrom));
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class)
                    .putExtra("isFrom", isFrom));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Same targets as onBackPressed but without the default back handling, so for any
            // other isFrom value the item is consumed and the screen stays open.
            case android.R.id.home:
                if (isFrom.equalsIgnoreCase("pharm")) {
                    startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class)
                            .putExtra("isFrom", isFrom));
                    finish();
                } else if (isFrom.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class)
                            .putExtra("isFrom", isFrom));
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private class AsyncTask_PharmacistStatus extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        /**
         * response_status starts empty, so if the request throws, onPostExecute parses "" and
         * lands in its catch branch. statusCode is not assigned in the shown code and reaches
         * jsonExceptionMessage as "".
         */
        private String response_status = "", statusCode = "", statusMessage = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(PharmacistStatus.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject req_json = new JSONObject();
                req_json.put("referenceid", regno);
                // The tenant id is sent as the fixed string "1" with every request.
                req_json.put("tenent_id", "1");

                if (Utility.showFlags == 1)
                    Log.i("req_log after url", "" + req_json);

                // The reply is kept in the field rather than returned, because doInBackground
                // returns null and onPostExecute reads the field instead.
                response_status = WsUtility.executePostHttps(Utility.urlPharmaStatus, req_json.toString().trim(), "POST");

                if (Utility.showFlags == 1)
                    Log.i("response_status url", "" + response_status);

            } catch (Exception e) {
                progressDialog.dismiss();
                return null;
            }

            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            // The dialog may already be dismissed by doInBackground, so it is dismissed again only
            // if still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The text before the first ':' is checked against exception class names; any other
            // reply is parsed whole.
            String[] part = response_status.split(":");
            // split always yields at least one element, so part[0] exists even for an empty reply.
            // A reply of "java.net.ConnectException: failed to connect" gives part1
            // "java.net.ConnectException" and the network alert; a reply without ':' makes part1
            // the whole reply.
            String part1 = part[0];
            Log.i("part1==", "" + part1);

            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {

                Utility.getAlertMsg_Technical(PharmacistStatus.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException")
                    || part1.equalsIgnoreCase("java.net.SocketTimeoutException")
                    || part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(PharmacistStatus.this);
            } else {

                try {

                    // Response fields are separated by "||": code, message, then status values
                    String[] val = response_status.split("\\|\\|");

                    // For a reply such as "200||OK||p||a||c||…", indexes 2 to 4 fill purpose,
                    // attendance and cash, and 9 to 14 fill the verification and approval views; 5
                    // to 8 are skipped. Fewer than 15 fields throws an index error, which the
                    // catch below handles. Any code other than "200" shows val[1] as the message.
                    if (val[0].equalsIgnoreCase("200")) {
                        linear_pharmacist_status.setVisibility(View.VISIBLE);

                        txt_purpose.setText(val[2]);
                        txt_attendence.setText(val[3]);
                        txt_cash.setText(val[4]);

                        txt_org_verf.setText(val[9]);
                        txt_univ_verf.setText(val[10]);
                        txt_dist_verf.setText(val[11]);
                        txt_rereg_verf.setText(val[12]);
                        txt_renewal_verf.setText(val[13]);
                        txt_reg_approv.setText(val[14]);
                    } else {
                        Toast.makeText(getApplicationContext(), val[1], Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Hiding the panel keeps results from an earlier successful search from
                    // staying on screen beside the error toast. An empty reply splits to one
                    // element, so val[1] fails and this branch runs.
                    linear_pharmacist_status.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(),
                            Utility.jsonExceptionMessage(statusCode),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }
}
