/*
 * Shows the pharmacist dashboard, where each tile opens another screen and closes this one. It
 * also has an overflow popup menu for department login or sign-out, and an update button driven by
 * a version check. onCreate builds the views and wires their listeners through initViewControls,
 * which calls setPopUpWindow before the menu icon's listener can ever fire. When the device is
 * online, onCreate then starts AsyncTask_VersionDetails. That task posts a request off the UI
 * thread and keeps the raw reply in a field. On the UI thread it parses the reply, compares the
 * last record with the installed version, and shows the update button on any mismatch; the
 * button's dialog leads to openPlayStore.
 */
package in.nic.ssr.tspc.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.authentication.NewLoginPager;
import in.nic.ssr.tspc.bottomnavigation.AboutUsActivity;
import in.nic.ssr.tspc.bottomnavigation.ContactsActivity;
import in.nic.ssr.tspc.bottomnavigation.NewsMediaActivity;
import in.nic.ssr.tspc.dashboard.CouncilActivity;
import in.nic.ssr.tspc.dashboard.FeesActivity;
import in.nic.ssr.tspc.dashboard.Pharm_SearchByRegno;
import in.nic.ssr.tspc.dashboard.PharmacistStatus;
import in.nic.ssr.tspc.dashboard.StateWiseReport;
import in.nic.ssr.tspc.dashboard.TSWiseReport;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pharm_DashboardActivity extends AppCompatActivity {
    private LinearLayoutCompat
            linear_searchRegno, linear_pharmacist_status, linear_statewise, linear_ts_distwise, linear_council,
            linear_info, linear_contact, linear_news, linear_fees, linear_home;
    private ImageView txt_menu;
    private AppCompatTextView btn_update;
    private String version = "";

    /**
     * Built once by setPopUpWindow and shared by the menu icon, which shows it, and by the popup's
     * own items, which dismiss it.
     */
    PopupWindow mypopupWindow;
    /**
     * True only during the three seconds after a first back press; a second press in that window
     * closes the screen.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewControls();
        // The version check runs only when a connection is reported; otherwise only the offline
        // alert is shown, and the update button keeps whatever visibility the layout gives it.
        if (Utility.isConnectingToInternet(getApplicationContext())) {
            new AsyncTask_VersionDetails().execute();
        } else {
            Utility.getAlertNetNotConneccted(Pharm_DashboardActivity.this);
        }
    }

    /**
     * Opens this app's store page by package name, as read from getPackageName.
     */
    private void openPlayStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        // The market scheme needs a store app to handle it; without one, startActivity throws
        // ActivityNotFoundException and the https page is opened instead, normally in a browser.
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    private void initViewControls() {
        // The layout must be set before any findViewById call, or every lookup returns null.
        setContentView(R.layout.activity_pharmacist_dashboard);
        linear_searchRegno = findViewById(R.id.linear_searchRegno);
        linear_pharmacist_status = findViewById(R.id.linear_pharmacist_status);
        linear_statewise = findViewById(R.id.linear_statewise);
        linear_ts_distwise = findViewById(R.id.linear_ts_distwise);
        txt_menu = findViewById(R.id.txt_menu);
        btn_update = findViewById(R.id.btn_update);
        linear_council = findViewById(R.id.linear_council);
        linear_info = findViewById(R.id.linear_info);
        linear_contact = findViewById(R.id.linear_contact);
        linear_news = findViewById(R.id.linear_news);
        linear_fees = findViewById(R.id.linear_fees);
        linear_home = findViewById(R.id.linear_home);

        // The popup is created here, before the menu listener is attached, so mypopupWindow is
        // already set when the icon is first tapped.
        setPopUpWindow();
        txt_menu.setOnClickListener(view -> {
            // Anchors the popup under the menu icon, shifted 153 pixels to the left.
            mypopupWindow.showAsDropDown(view, -153, 0);
            mypopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            mypopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        });

        // Each tile passes isFrom with the value pharm and then finishes this activity, so this
        // screen is not left underneath the one it opens.
        linear_searchRegno.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Pharm_SearchByRegno.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_pharmacist_status.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PharmacistStatus.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_statewise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), StateWiseReport.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_ts_distwise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), TSWiseReport.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_news.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), NewsMediaActivity.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_contact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ContactsActivity.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });

        linear_council.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), CouncilActivity.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });
        linear_fees.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), FeesActivity.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });
        // The home tile starts a fresh copy of this same dashboard and finishes the current one,
        // which reruns onCreate and with it the version check.
        linear_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class).putExtra("isFrom", "pharm"));
                finish();
            }
        });
    }

    private void setPopUpWindow() {
        // Inflates the menu layout with a null parent, so the popup window alone decides its size.
        LayoutInflater inflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = inflater.inflate(R.layout.pharm_dsb_custom_menu, null);
        LinearLayoutCompat linear_quit = customView.findViewById(R.id.linear_quit);
        LinearLayoutCompat linear_Close = customView.findViewById(R.id.linear_Close);
        LinearLayoutCompat linear_dept = customView.findViewById(R.id.linear_dept);

        TextView txt_quit = customView.findViewById(R.id.txt_quit);
        TextView txt_deptLogin = customView.findViewById(R.id.txt_deptLogin);

        linear_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's text is tinted before the popup is dismissed and the login screen
                // starts; this dashboard then finishes.
                txt_deptLogin.setTextColor(getResources().getColor(R.color.dsb1));
                mypopupWindow.dismiss();
                startActivity(new Intent(getApplicationContext(), NewLoginPager.class));
                finish();
            }
        });

        linear_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
            }
        });

        // Quit only tints its text and hands off to the shared sign-out alert, passing this class;
        // it does not dismiss the popup itself.
        linear_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_quit.setTextColor(getResources().getColor(R.color.dsb1));
                Utility.callSignOutCustomAlert(Pharm_DashboardActivity.this, Pharm_DashboardActivity.class);
            }
        });

        // Created with the focusable flag set to true, so the popup takes input focus while it is
        // shown.
        mypopupWindow = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and arms the flag for 3000 ms; only a press within that
        // time reaches finish.
        if (exit) {
            finish(); // finish activity
        } else {
            Toast.makeText(this, "Press back again to Exit", Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is created on the UI thread, so the reset runs there and the flag is
            // cleared three seconds after each arming press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3 * 1000);
        }
    }


    //------------------Start Version Details Task
    private class AsyncTask_VersionDetails extends AsyncTask<String, String, String> {
        /**
         * The dialog is shown in onPreExecute and dismissed either at the end of the background
         * work or in onPostExecute, whichever finds it still showing.
         */
        private ProgressDialog progressDialog;
        /**
         * Starts empty and keeps that value if the request throws. The post-execute parse then
         * fails on the empty text and shows the second error toast.
         */
        private String response_version = "";
        private String versionFromServer = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(Pharm_DashboardActivity.this);
            progressDialog.setMessage("Loading....");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject entObj_Version = new JSONObject();
                // The request body is a single JSON object whose tenent_id is 1.
                entObj_Version.put("tenent_id", "1");

                // Request and response are logged only when Utility.showFlags is 1.
                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + entObj_Version);
                }

                response_version = WsUtility.executePostHttps(Utility.url_FeeStructure, entObj_Version.toString().trim(), "POST");
                if (Utility.showFlags == 1) {
                    Log.i("response_version url", "" + response_version);
                }
            } catch (Exception ex) {
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();
            // The result is always null; onPostExecute reads response_version instead of its
            // parameter.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Takes the text before the first colon. A reply that begins with one of the exception
            // class names checked below is shown as an alert instead of being parsed; a reply with
            // no colon is used whole.
            String[] parts = response_version.split(":");
            String part1 = parts[0];
            Log.i("part1==", "" + part1);

            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(Pharm_DashboardActivity.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException") || part1.equalsIgnoreCase("java.net.SocketTimeoutException") || part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(Pharm_DashboardActivity.this);
            } else {
                try {
                    // Anything that is not a JSON array, such as an empty reply, throws here and
                    // falls to the catch below.
                    JSONArray jsonArray = new JSONArray(response_version);
                    Log.i("jsonarray==", jsonArray.length() + "");

                    if (jsonArray.length() > 0) {
                        if (jsonArray.length() > 0) {
                            // the last item carries the app's current version
                            JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                            // The version to compare is read from the web_link field of that last
                            // record.
                            versionFromServer = jsonObject.getString("web_link");

                            Log.i("versionFromServer===", "" + versionFromServer);

                            String currentVersion = Utility.getAppVersion(Pharm_DashboardActivity.this);
                            // Any non-zero result from compareVersions shows the button, whichever
                            // side is higher; only an exact match hides it.
                            int update = Utility.compareVersions(currentVersion, versionFromServer);
                            if (update < 0) {
                                btn_update.setVisibility(View.VISIBLE);
                            } else if (update > 0) {
                                btn_update.setVisibility(View.VISIBLE);
                            } else {
                                btn_update.setVisibility(View.GONE);
                            }

                            // The listener is set only after a successful parse, so a failed check
                            // leaves the button without a click action.
                            btn_update.setOnClickListener(view -> {
                                View customAlertTitle = View.inflate(Pharm_DashboardActivity.this, R.layout.custom_alert_title, null);
                                // The dialog cannot be cancelled by tapping outside it or by
                                // pressing back, so the user must choose Update or Cancel.
                                new AlertDialog.Builder(Pharm_DashboardActivity.this)
                                        .setCustomTitle(customAlertTitle)
                                        .setMessage("A newer version of this app is available. Please update to continue.")
                                        .setCancelable(false)
                                        .setPositiveButton("Update", (dialog, id) -> {
                                            openPlayStore();
                                        })
                                        .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss()).show();
                            });
                        }
                    } else {
                        // An empty array means the server returned no version records.
                        Toast.makeText(getApplicationContext(), "Something went wrong-1.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.i("Exception", e.toString());
                    Toast.makeText(getApplicationContext(), "Something went wrong-2.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    //------------------End Version Details Task
}
