/*
 * Lets the signed-in user set an mPIN. On tap, the entered value must be at least six characters
 * and the device must be online. Then a background task posts the user ID from the "UserDetails"
 * preferences, the mPIN, a status of "1" and the stored password to Utility.urlMpinCreation. The
 * raw response is kept in a field and examined on the main thread. A reply with statuscode 200
 * replaces the local login details with the returned user, the SHA-512 of the returned mPIN and
 * its status. These are mirrored into the "MPINDetails" preferences before Login opens. Back
 * always returns to NewLoginPager, and the toolbar's up button depends on the isFromLoginAuth
 * extra.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class MPINCreation  extends AppCompatActivity {

    Toolbar mToolbar;
    TextView toolbar_title;
    EditText ed_mpin;
    TextView txt_userName;
    Button btn_createMPIN;
    /**
     * Written by the create button's handler before the task starts and read inside
     * doInBackground, so that order of steps must hold.
     */
    String mpin="";
    ImageView txt_exit;
    private DatabaseHandler db;
    /**
     * Stays empty when the intent carries no extras; in that case the up button goes to Login.
     */
    String isFromLoginAuth="";


    /**
     * Tracks whether the mPIN is shown in plain text; the touch listener flips it.
     */
    boolean mpinVisible=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_mpin_creation);


        if(getIntent().getExtras()!=null)
        {
            isFromLoginAuth=getIntent().getStringExtra("isFromLoginAuth");
        }

        db = new DatabaseHandler(getApplicationContext());
        // The database is opened here because onPostExecute writes the new login details through
        // it.
        db.openDB();

        ed_mpin=findViewById(R.id.ed_mpin);
        btn_createMPIN=findViewById(R.id.btn_createMPIN);
        txt_exit=findViewById(R.id.txt_exit);

        txt_userName=findViewById(R.id.txt_userName);
        SharedPreferences pref = getSharedPreferences("UserDetails", MODE_PRIVATE);
        txt_userName.setText(pref.getString("userID",""));

        mToolbar = findViewById(R.id.toolbar);

        toolbar_title=findViewById(R.id.toolbar_title);
        toolbar_title.setText("Create mPIN");

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ed_mpin.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // In getCompoundDrawables the order is left, top, right, bottom, so index 2 is the
                // right-hand icon whose width sets the touch zone.
                final int DRAWABLE_RIGHT = 2;
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // touch on the right-hand visibility icon toggles showing the mPIN
                    if(event.getX() >= (ed_mpin.getWidth() - ed_mpin.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // The caret position is saved here and restored after the transformation
                        // method is swapped, so the caret stays where the user left it.
                        int cursorPosition=ed_mpin.getSelectionEnd();
                        if(mpinVisible)
                        {
                            // Going from shown to hidden puts back the visibility-off icon and
                            // masks the characters.
                            ed_mpin.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.key_new, 0, R.drawable.ic_baseline_visibility_off_24, 0);
                            ed_mpin.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            mpinVisible=false;
                        }
                        else {
                            ed_mpin.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.key_new, 0, R.drawable.ic_baseline_visibility_24, 0);
                            ed_mpin.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            mpinVisible=true;
                        }
                        ed_mpin.setSelection(cursorPosition);

                        // Consuming the touch stops the field from also treating the icon tap as a
                        // normal tap. Any other touch returns false, so editing still works as
                        // usual.
                        return true;
                    }
                }
                return false;
            }
        });

        btn_createMPIN.setOnClickListener(v -> {
            // Only the length of the trimmed text is checked. For example, "12345" gets the
            // six-digit error and "123456" passes on to the network check.
            mpin = ed_mpin.getText().toString().trim();
            if (mpin.length() == 0) {
                ed_mpin.requestFocus();
                ed_mpin.setError("Please enter mPIN");
            } else if (mpin.length()<6) {
                ed_mpin.requestFocus();
                ed_mpin.setError("Please enter atleast 6 digit mPIN");
            }else {
                if (Utility.isConnectingToInternet(getApplicationContext())) {
                    // The task reads mpin, which has just been set, so it must not be started
                    // before the assignment above.
                    new AsyncTask_MPINCreate().execute();
                } else {
                    Utility.getAlertNetNotConneccted(MPINCreation.this);
                }
            }
        });
        txt_exit.setOnClickListener(v -> {
            // The exit icon only shows the sign-out confirmation; any navigation after that is up
            // to Utility.
            Utility.callSignOutCustomAlert(MPINCreation.this, MPINCreation.class);
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The hardware back key is routed through onBackPressed, so both kinds of back go to
            // NewLoginPager.
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), NewLoginPager.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // "yes" in any letter case returns to NewLoginPager, and any other value,
                // including the empty default, opens Login.
                if (isFromLoginAuth.equalsIgnoreCase("yes")) {
                    startActivity(new Intent(getApplicationContext(), NewLoginPager.class));
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), Login.class));
                    finish();

                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    // MPIN creation
    private class AsyncTask_MPINCreate extends AsyncTask<String, String, String> {
        /**
         * The dialog cannot be cancelled, so the screen is blocked until the request ends.
         */
        private ProgressDialog progressDialog;
        private String statusCode = "";
        private String statusMessage = "";
        /**
         * Starts empty. If the request throws before this is set, onPostExecute splits "" into
         * [""], the JSON parse of "" fails, and the JSONException toast appears.
         */
        private String response_mpin="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MPINCreation.this);
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                JSONObject params_mpin = new JSONObject();
                SharedPreferences pref = getSharedPreferences("UserDetails", MODE_PRIVATE);
                params_mpin.put("UserId", pref.getString("userID",""));
                params_mpin.put("mPin", mpin);
                // mpin_status is always sent as "1".
                params_mpin.put("mpin_status", "1");
                // the login tab keeps the password as its SHA-512 hex
                params_mpin.put("Password", pref.getString("pwd", ""));
                if(Utility.showFlags==1) {
                    Log.i("response_mpin after url",""+params_mpin.optString("UserId"));
                }
                // The reply, or whatever text executePostHttps returns, is kept here.
                // onPostExecute reads it, because this method returns null and its result is not
                // used.
                response_mpin = WsUtility.executePostHttps(Utility.urlMpinCreation, params_mpin.toString().trim(), "POST");

                if(Utility.showFlags==1) {
                    Log.i("response_mpin after url",""+response_mpin);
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
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            try {
                // Only the text before the first colon is compared. For example,
                // "java.net.SocketTimeoutException: timeout" yields the exception name and gives
                // the network alert, while a JSON body such as {"statuscode":...} yields
                // {"statuscode" and falls through to the JSON parse.
                String[] parts = response_mpin.split(":");
                String part1 = parts[0];

                Log.i("part1==",""+part1);

                if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    Utility.getAlertMsg_Technical(MPINCreation.this);
                }
                else if (part1.equalsIgnoreCase("java.net.ConnectException") ||
                        part1.equalsIgnoreCase("java.net.SocketTimeoutException") ||
                        part1.equalsIgnoreCase("java.net.SocketException")) {

                    Utility.getAlertMsg_Network(MPINCreation.this);

                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response_mpin);
                        Log.i("jsonObject length==",""+jsonObject.length());
                        // An empty object {} skips everything below, so no alert, toast or
                        // navigation follows.
                        if (jsonObject.length() > 0) {

                            // getString throws JSONException if any of these five keys is missing,
                            // which ends in the toast below.
                            statusCode = jsonObject.getString("statuscode");
                            statusMessage = jsonObject.getString("statusmsg");
                            String mPin_Status = jsonObject.getString("mPin_Status");
                            String mPin = jsonObject.getString("mPin");
                            String UserId = jsonObject.getString("UserId");

                            Log.i("mpin_status server==",""+mPin_Status);


                            if (statusCode.equalsIgnoreCase("200")) {

                                mPin_Status=Utility.isNullString(mPin_Status);
                                // The mPIN is stored locally only as the SHA-512 hash of the
                                // server's value, after it passes through isNullString.
                                mPin=Utility.encryptStringToSHA512(Utility.isNullString(mPin));
                                UserId=Utility.isNullString(UserId);

                                // NewLoginPager decides by the row count of getLoginDetails
                                // whether to skip the login tab, so after this insert later
                                // launches go straight to Login.
                                db.deleteLoginDetails();
                                db.insertLoginDetails_fromLoginAuth(UserId,getSharedPreferences("UserDetails", MODE_PRIVATE).getString("pwd", ""), mPin, mPin_Status);

                                SharedPreferences pref;
                                SharedPreferences.Editor editor;
                                pref = getSharedPreferences("MPINDetails", MODE_PRIVATE);
                                editor = pref.edit();

                                editor.putString("userID", UserId);
                                editor.putString("mpin", mPin);
                                editor.putString("mpin_status", mPin_Status);
                                editor.putString("pwd", getSharedPreferences("UserDetails", MODE_PRIVATE).getString("pwd", ""));
                                // commit() writes the preferences synchronously, so Login sees
                                // them when it starts on the next line.
                                editor.commit();
                                startActivity(new Intent(getApplicationContext(), Login.class));
                                finish();
                            } else {

                                // Any status other than 200 shows the server's statusmsg and stays
                                // on this screen.
                                Utility.get_AlertWithoutClass(MPINCreation.this, statusMessage, true);
                            }
                        }
                    } catch (JSONException e) {
                        // statusCode is still "" when parsing fails before the statuscode key is
                        // read, and that empty value is what gets passed to jsonExceptionMessage.
                        Toast.makeText(getApplicationContext(), Utility.jsonExceptionMessage(statusCode), Toast.LENGTH_LONG).show();
                    }
                }
            }catch(Exception e)
            {
                // Any other runtime failure while handling the response ends in this generic
                // toast.
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

    }



}
