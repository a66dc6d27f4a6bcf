/*
 * Serves as the admin home screen, where five tiles each open a report or search screen with the
 * extra "isFrom" set to "admin", then finish this activity. A menu icon shows a popup, built once
 * in onCreate, that either closes itself or returns to the login screen. The back button must be
 * pressed twice within three seconds to finish, using a flag that a delayed handler clears.
 */
package in.nic.ssr.tspc.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.authentication.Login;
import in.nic.ssr.tspc.dashboard.Admin_SearchByRegno;
import in.nic.ssr.tspc.dashboard.PharmacistStatus;
import in.nic.ssr.tspc.dashboard.StateWiseReport;
import in.nic.ssr.tspc.dashboard.TSWiseReport;
import in.nic.ssr.tspc.reports.SearchByCategory;

public class Admin_DashboardActivity extends AppCompatActivity {

    private LinearLayoutCompat linear_searchRegno, linear_pharmacist_status,linear_statewise,linear_ts_distwise,linear_searchByCat;
    private ImageView txt_menu;
    /**
     * Built by setPopUpWindow before any listener is set, so every click handler that uses it
     * finds it non-null.
     */
    PopupWindow mypopupWindow;
    /**
     * True only during the three seconds after a first back press.
     */
    private Boolean exit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dashboard);

        linear_searchRegno = findViewById(R.id.linear_searchRegno);
        linear_pharmacist_status = findViewById(R.id.linear_pharmacist_status);
        txt_menu = findViewById(R.id.txt_menu);
        linear_statewise = findViewById(R.id.linear_statewise);
        linear_ts_distwise = findViewById(R.id.linear_ts_distwise);
        linear_searchByCat = findViewById(R.id.linear_searchByCat);

        setPopUpWindow();

        // The x offset of -153 pixels shifts the dropdown left of the icon rather than aligning it
        // with the icon's left edge.
        txt_menu.setOnClickListener(v -> {
            mypopupWindow.showAsDropDown(v, -153, 0);
            mypopupWindow.setWidth(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
            mypopupWindow.setHeight(LinearLayoutCompat.LayoutParams.WRAP_CONTENT);
        });

        // Finishing here keeps this dashboard off the back stack behind the opened screen; the
        // same pattern repeats for every tile below.
        linear_searchRegno.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), Admin_SearchByRegno.class).putExtra("isFrom", "admin"));
            finish();
        });

        linear_pharmacist_status.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), PharmacistStatus.class).putExtra("isFrom", "admin"));
            finish();
        });

        linear_statewise.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), StateWiseReport.class).putExtra("isFrom", "admin"));
            finish();
        });

        linear_ts_distwise.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), TSWiseReport.class).putExtra("isFrom", "admin"));
            finish();
        });

        linear_searchByCat.setOnClickListener(v -> {
            startActivity(new Intent(getApplicationContext(), SearchByCategory.class).putExtra("isFrom", "admin"));
            finish();
        });
    }

    private void setPopUpWindow() {
        // Inflating with a null parent drops the root's layout params from the XML, so the popup's
        // size comes from the PopupWindow constructor instead.
        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.admin_dsb_custom_menu, null);
        LinearLayoutCompat quit = customView.findViewById(R.id.linear_quit);
        LinearLayoutCompat close = customView.findViewById(R.id.linear_Close);
        TextView txt_quit = customView.findViewById(R.id.txt_quit);

        close.setOnClickListener(v -> mypopupWindow.dismiss());
        quit.setOnClickListener(v -> {
            txt_quit.setTextColor(getResources().getColor(R.color.dsb1));
            mypopupWindow.dismiss();
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
        });

        // The final true makes the popup focusable, so it takes input focus while shown.
        mypopupWindow = new PopupWindow(customView, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void onBackPressed() {
        // For example, a press at 0 s shows the toast and sets exit, and a second press at 2 s
        // finishes; a second press at 4 s only repeats the toast.
        if (exit) {
            finish();
        } else {
            Toast.makeText(Admin_DashboardActivity.this, "Press back again to Exit", Toast.LENGTH_SHORT).show();
            exit = true;
            // The no-argument Handler binds to the calling thread's looper, which is the main
            // thread here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }
}
