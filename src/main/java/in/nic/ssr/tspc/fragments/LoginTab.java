/*
 * Shows a username and password login form only when the local database holds no saved login
 * details, and otherwise forwards straight to the Login activity. On submit, the fields are
 * checked in order and an AsyncTask posts the user id and a SHA-512 hash of the password as JSON
 * to the login web service. The reply is first matched against exception class names to choose a
 * technical or network alert, and is otherwise parsed as JSON. A status code of "200" saves the
 * user id and password hash to the "UserDetails" preferences and opens MPIN creation.
 */
package in.nic.ssr.tspc.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.authentication.ChangeMPIN;
import in.nic.ssr.tspc.authentication.Login;
import in.nic.ssr.tspc.authentication.MPINCreation;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginTab extends Fragment {
    EditText ed_username, ed_password;
    private DatabaseHandler db;
    private Cursor cur;
    TextView txt_change_mpin;
    Button btn_submit;
    /**
     * Written by the submit handler just before the task starts, then read by AsyncTask_Login on
     * its background thread.
     */
    String username="", password="";

    public LoginTab() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_login_tab, container, false);

        // The database is opened for each view creation and closed at the end of this method,
        // after the cursor is closed.
        db = new DatabaseHandler(getContext());
        db.openDB();
        try {
            cur = db.getLoginDetails();
            if(Utility.showFlags==1) {
                Log.i("cursorcount", "" + cur.getCount());
            }
        }
        catch (Exception e)
        { }
        // The row count picks the flow: zero means no saved login, so the form is wired up; one or
        // more rows send the user to the Login activity.
        if (cur.getCount() == 0)
        {
            initViewControls(root);

            txt_change_mpin.setOnClickListener(view -> {
                txt_change_mpin.setTextColor(getResources().getColor(R.color.colorPrimary));
                startActivity(new Intent(getContext(), ChangeMPIN.class));
                // Finishing the host activity keeps Back from returning to this tab after
                // switching screens.
                getActivity().finish();

            });

            btn_submit.setOnClickListener(view -> {
                username = ed_username.getText().toString().trim();
                password = ed_password.getText().toString().trim();
                // Checks stop at the first failure, focusing that field and showing its error, so
                // only one error appears per tap.
                if (ed_username.length() == 0)
                {
                    ed_username.requestFocus();
                    ed_username.setError("Please enter Username");
                }
                else if (ed_password.length() == 0)
                {
                    ed_password.requestFocus();
                    ed_password.setError("Please enter Password");
                }
                else if (ed_password.length() < 4 || ed_password.length() > 15)
                {
                    ed_password.requestFocus();
                    ed_password.setError("Please enter valid password");
                }
                else {
                    if (Utility.isConnectingToInternet(getContext()))
                    {
                        new AsyncTask_Login().execute();
                    }
                    else {
                        Utility.getAlertNetNotConneccted(getContext());
                    }
                }
            });
        }
        else if (cur.getCount() > 0)
        {
            if (Utility.showFlags==1) {
                Log.i("cursorcount", "==hai==" + cur.getCount());
            }
            startActivity(new Intent(getContext(), Login.class));
            getActivity().finish();
        }
        else {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
        cur.close();
        db.close();
        return root;
    }

    private void initViewControls(View root) {

        txt_change_mpin = root.findViewById(R.id.txt_change_mpin);
        ed_username = root.findViewById(R.id.ed_username);
        ed_password = root.findViewById(R.id.ed_password);
        btn_submit = root.findViewById(R.id.btn_submit);
    }

    public interface OnFragmentInteractionListener {
    }

    /**
     * A non-static inner class, so it reads username, password and the context straight from the
     * enclosing fragment; the lint warning about leaking that reference is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncTask_Login extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        /**
         * Filled in onPostExecute; statusCode stays "" if parsing fails before it is read, and
         * that value is then passed to jsonExceptionMessage.
         */
        private String transNO = "", statusCode = "", statusMessage="";
        private String response_login = "";
        private int responseCode=0;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginTab.this.getContext());
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("UserId", username);
                // Only the SHA-512 hash of the password goes into the request body.
                jsonObject.put("Password", Utility.encryptStringToSHA512(password));
                if (Utility.showFlags == 1) {
                    Log.i("response_login url", "" + jsonObject);
                }
                // The raw reply is kept in a field for onPostExecute; the task's own result is
                // always null.
                response_login = WsUtility.executePostHttps(Utility.urlLogin, jsonObject.toString().trim(), "POST");
                if (Utility.showFlags == 1) {
                    Log.i("response_login  url", "" + response_login);
                }
                // The dialog is dismissed on both the success and exception paths, so it never
                // stays on screen.
                progressDialog.dismiss();
                return null;
            } catch (Exception e) {
                progressDialog.dismiss();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.i("response_change", response_login);
                // Only the text before the first ':' is compared; for example,
                // "java.net.ConnectException: failed to connect" yields
                // "java.net.ConnectException" and shows the network alert.
                String first[] = response_login.split(":");
                String str1 = first[0];
                Log.i("part1==", "" + str1);
                if (str1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                    Utility.getAlertMsg_Technical(getContext());
                } else if (str1.equalsIgnoreCase("java.net.ConnectException") ||
                        str1.equalsIgnoreCase("java.net.SocketTimeoutException") ||
                        str1.equalsIgnoreCase("java.net.SocketException")) {
                    Utility.getAlertMsg_Network(getContext());
                } else {
                    try {
                        // Any other text must be valid JSON; otherwise the JSONException handler
                        // below shows a toast.
                        JSONObject jsonObject = new JSONObject(response_login);

                        Log.i("jsonObject length==", "" + jsonObject.length());
                        if (jsonObject.length() > 0) {
                            // getString throws when a key is missing, so statuscode, statusmsg,
                            // mPin_Status, mPin and UserId must all be present before the status
                            // is checked.
                            statusCode = jsonObject.getString("statuscode");
                            statusMessage = jsonObject.getString("statusmsg");
                            String mpin_status = jsonObject.getString("mPin_Status");
                            // required field; a missing value is treated as a malformed response
                            jsonObject.getString("mPin");
                            String userId = jsonObject.getString("UserId");

                            Log.i("mpin_status==", "" + mpin_status);

                            // The status is compared to "200" as a string, ignoring case.
                            if(statusCode.equalsIgnoreCase("200")) {
                                SharedPreferences.Editor editor=getContext().getSharedPreferences("UserDetails", Context.MODE_PRIVATE).edit();
                                editor.putString("userID", userId);
                                editor.putString("pwd", Utility.encryptStringToSHA512(password));
                                // commit writes synchronously, so the values are stored before
                                // MPINCreation starts.
                                editor.commit();
                                startActivity(new Intent(getContext(), MPINCreation.class));
                                getActivity().finish();
                            }
                            else {
                                Utility.get_AlertWithoutClass(getContext(),statusMessage,true);
                            }
                        }
                        else {
                            // An empty JSON object is treated as an unknown user.
                            Utility.get_New_Alert_Info(getContext(), "Not a Valid User", false, Login.class);
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getContext(), Utility.jsonExceptionMessage(statusCode), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // Other runtime failures while handling the reply fall back to a generic toast.
                Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
