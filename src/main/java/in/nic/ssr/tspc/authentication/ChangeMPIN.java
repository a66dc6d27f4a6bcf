/*
 * Lets a user replace their mPIN. The click handler checks the three fields in order: all are
 * filled, the new and confirm entries match, and the old entry hashes to the value in the
 * "MPINDetails" preferences. Only then, and only with a network connection, does an AsyncTask post
 * the user ID, the new mPIN and the stored password to the change-mPIN endpoint. On status "200"
 * the response's mPIN is hashed and written to both the database and "MPINDetails", and control
 * returns to Login.
 */
package in.nic.ssr.tspc.authentication;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMPIN extends AppCompatActivity {
    EditText ed_old_mpin, ed_new_mpin, ed_confirm_mpin;
    TextView btn_change_pin, txt_userName, toolbar_title;
    ImageView txt_exit;
    /**
     * Filled from the form on each button click; the background task reads new_mPIN from here, so
     * execute() must only run after these are set.
     */
    String old_mPIN = "", new_mPIN = "", confirm_mPIN = "";

    Toolbar mToolbar;
    /**
     * Tracks whether the new-mPIN field shows plain text; it starts false to match the masked
     * state, and only the new-mPIN field has this toggle.
     */
    boolean mpinVisible = false;
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_changempin);

        //initlialize db
        db = new DatabaseHandler(getApplicationContext());
        // The handler stays open so onPostExecute can call updateLoginDetails on it after a
        // successful change.
        db.openDB();

        //initialize layout
        ed_old_mpin = findViewById(R.id.ed_old_mpin);
        ed_new_mpin = findViewById(R.id.ed_new_mpin);
        ed_confirm_mpin=findViewById(R.id.ed_confirm_mpin);
        btn_change_pin=findViewById(R.id.btn_change_pin);
        txt_exit=findViewById(R.id.txt_exit);
        txt_userName=findViewById(R.id.txt_userName);

        //fetch data from preferences
        SharedPreferences pref = getSharedPreferences("UserDetails", MODE_PRIVATE);
        // Falls back to an empty string when no user has been saved; the same key supplies UserId
        // in the request.
        String user_id = pref.getString("userID", "");
        txt_userName.setText(user_id);

        //initiallize toolbar
        mToolbar=findViewById(R.id.toolbar);
        toolbar_title=findViewById(R.id.toolbar_title);
        toolbar_title.setText("Change MPIN");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //mpin show and hide
        ed_new_mpin.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Index 2 of getCompoundDrawables is the end-side icon, so the tap counts only
                // when the finger lifts within one icon width of the right edge; for example, a
                // width of 600 and an icon width of 48 give x >= 552.
                if (event.getX() >= (ed_new_mpin.getWidth() - ed_new_mpin.getCompoundDrawables()[2].getBounds().width())) {
                    // Swapping the transformation method moves the cursor, so the selection end is
                    // saved here and restored after the swap.
                    int selection = ed_new_mpin.getSelectionEnd();
                    // Entry is visible
                    if (mpinVisible) {
                        ed_new_mpin.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.key_new, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                        ed_new_mpin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mpinVisible = false;
                    } else {
                        ed_new_mpin.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.key_new, 0, R.drawable.ic_baseline_visibility_24, 0);
                        ed_new_mpin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mpinVisible = true;
                    }
                    ed_new_mpin.setSelection(selection);
                    // Consumes the tap on the icon so the field does not also handle it as a
                    // normal touch.
                    return true;
                }
            }
            // Touches outside the icon, and actions other than lifting the finger, fall through to
            // default EditText handling.
            return false;
        });


        btn_change_pin.setOnClickListener(v -> {
            old_mPIN=ed_old_mpin.getText().toString().trim();
            new_mPIN=ed_new_mpin.getText().toString().trim();
            confirm_mPIN=ed_confirm_mpin.getText().toString().trim();

            // Only the first failing check gets focus and an error, so the stored-hash comparison
            // runs only when all three fields are filled and the new entries match.
            if (old_mPIN.length() == 0) {
              ed_old_mpin.requestFocus();
              ed_old_mpin.setError("Please enter Old mPIN");
            }
            else if (new_mPIN.length() == 0) {
                ed_new_mpin.requestFocus();
                ed_new_mpin.setError("Please enter New mPIN");
            }
            else if (confirm_mPIN.length() == 0) {
                ed_confirm_mpin.requestFocus();
                ed_confirm_mpin.setError("Please confirm your mPIN");
            }
            else if (!new_mPIN.equalsIgnoreCase(confirm_mPIN)) {
                ed_confirm_mpin.requestFocus();
                ed_confirm_mpin.setError("New and Confirm mPIN not matched");
            }
            else if (!isOldMpinValid(old_mPIN)) {
                ed_old_mpin.requestFocus();
                ed_old_mpin.setError("Old mPIN is incorrect");
            } else {
                // Connectivity is checked only after every local check has passed, so invalid
                // input never triggers the network alert.
                if (Utility.isConnectingToInternet(getApplicationContext())) {
                    new AsyncTask_ChangeMPIN().execute();
                } else {
                    Utility.getAlertNetNotConneccted(ChangeMPIN.this);
                }
            }
        });



        txt_exit.setOnClickListener(v -> {
            Utility.callSignOutCustomAlert(ChangeMPIN.this, Pharm_DashboardActivity.class);
        });


    }
    /**
     * Returns true when no mPIN is stored yet (the empty default), so any old entry is accepted;
     * otherwise the hashed entry must equal the stored string exactly.
     */
    private boolean isOldMpinValid(String oldMpin) {
        String storedMpin = getSharedPreferences("MPINDetails", MODE_PRIVATE).getString("mpin", "");
        return storedMpin.isEmpty() || storedMpin.equals(Utility.encryptStringToSHA512(oldMpin));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through onBackPressed, so it returns to Login the same way
        // the toolbar arrow does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           onBackPressed();
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes this screen; Login is then started explicitly, because this
        // screen was opened from Login after Login finished itself.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), Login.class));
        finish();

    }
    //calling back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the toolbar up arrow enabled in onCreate.
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(), Login.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class AsyncTask_ChangeMPIN extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String transNO = "";
        private String statusCode = "";
        private String statusMessage = "";
        /**
         * Raw server text written in doInBackground and parsed in onPostExecute; it stays "" if
         * the request throws.
         */
        private String response_change = "";
        private int responseCode = 0;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ChangeMPIN.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot edit or resubmit the form while the request is
            // running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                JSONObject jsonObjLoginCheck = new JSONObject();
                SharedPreferences pref_user = getSharedPreferences("UserDetails", MODE_PRIVATE);
                jsonObjLoginCheck.put("UserId", pref_user.getString("userID", ""));
                // The new mPIN is sent as typed; hashing is applied only to the mPin value
                // returned in the response.
                jsonObjLoginCheck.put("mPin", new_mPIN);
                // the login tab keeps the password as its SHA-512 hex
                jsonObjLoginCheck.put("Password", pref_user.getString("pwd", ""));

                if (Utility.showFlags == 1)
                    Log.i("response_change url", "" + Utility.urlChangeMPIN);

                response_change = WsUtility.executePostHttps(Utility.urlChangeMPIN, jsonObjLoginCheck.toString().trim(), "POST");

                if (Utility.showFlags == 1)
                    Log.i("response_change  url", "" + response_change.length());

            } catch (Exception e) {
                // On any exception response_change stays "", so in onPostExecute split gives "",
                // no exception name matches, new JSONObject("") throws, and the JSONException
                // toast is shown.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                Log.i("response_change", "" + response_change.length());
                // Takes the text before the first colon to detect an exception name in the
                // response; for example, "java.net.ConnectException: failed" gives
                // "java.net.ConnectException".
                String part1 = response_change.split(":")[0];
                Log.i("part1==", "" + part1);
                if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    Utility.getAlertMsg_Technical(ChangeMPIN.this);
                } else if (part1.equalsIgnoreCase("java.net.ConnectException")
                        || part1.equalsIgnoreCase("java.net.SocketTimeoutException")
                        || part1.equalsIgnoreCase("java.net.SocketException")) {
                    Utility.getAlertMsg_Network(ChangeMPIN.this);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response_change);
                        Log.i("jsonObject length==", "" + jsonObject.length());
                        // An empty object such as {} produces no alert and leaves the screen as it
                        // is.
                        if (jsonObject.length() > 0) {
                            // getString throws if any of the five keys is missing, which jumps to
                            // the JSONException toast before anything is saved.
                            statusCode = jsonObject.getString("statuscode");
                            statusMessage = jsonObject.getString("statusmsg");
                            String mpin_status=jsonObject.getString("mPin_Status");
                            String mpin_value=Utility.encryptStringToSHA512(jsonObject.getString("mPin"));
                            String userID_value=jsonObject.getString("UserId");

                            Log.i("mpin_status==",""+mpin_status);

                            // The status code is compared as text, so the server must send "200"
                            // under the key "statuscode".
                            if (statusCode.equalsIgnoreCase("200")) {

                                /*1. update mpin value in database*/
                                db.updateLoginDetails(userID_value,mpin_value);

                                /*2. save the updated data into prefs*/
                                SharedPreferences  pref_mpin = getSharedPreferences("MPINDetails", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref_mpin.edit();
                                editor.putString("userID", userID_value);
                                editor.putString("mpin", mpin_value);
                                editor.putString("mpin_status", mpin_status);
                                SharedPreferences pref_user = getSharedPreferences("UserDetails", MODE_PRIVATE);
                                // Copies the stored password from "UserDetails" into "MPINDetails"
                                // alongside the new mPIN.
                                editor.putString("pwd", pref_user.getString("pwd", ""));
                                // commit writes synchronously, so Login sees the new "mpin" as
                                // soon as it starts on the next line.
                                editor.commit();

                                startActivity(new Intent(getApplicationContext(), Login.class));
                                finish();

                            } else {
                                // Any non-200 status shows the server's own message and leaves the
                                // form open for another try.
                                Utility.get_AlertWithoutClass(ChangeMPIN.this, statusMessage, true);
                            }
                        }
                        } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), Utility.jsonExceptionMessage(statusCode), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // Catches anything outside JSON parsing, such as a null response_change, with a
                // generic toast.
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
