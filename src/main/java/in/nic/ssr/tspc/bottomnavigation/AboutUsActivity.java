/*
 * Shows a static About Us screen with a toolbar, an Up arrow and an exit icon that opens the
 * sign-out alert. The caller passes an isFrom extra, and both the back key and the Up arrow use it
 * to reopen either the pharmacist or the admin dashboard, forwarding the same extra.
 */
package in.nic.ssr.tspc.bottomnavigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.utilities.Utility;

//==================================About_US========================================================
public class AboutUsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageView txt_exit;

    /**
     * Replaced by the intent's isFrom extra in onCreate; only the values pharm and admin, compared
     * ignoring case, lead anywhere.
     */
    private String isFrom = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }

        txt_exit = findViewById(R.id.txt_exit);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("About Us");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this activity and its class to the shared sign-out alert helper.
                Utility.callSignOutCustomAlert(AboutUsActivity.this, AboutUsActivity.class);
            }
        });

    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Routes the hardware back key through onBackPressed so the dashboard redirect runs, and
        // returns true so the key is not handled again.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the matching dashboard is started; for any
        // other isFrom value nothing else is launched.
        super.onBackPressed();
        if (isFrom.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class).putExtra("isFrom", isFrom));
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class).putExtra("isFrom", isFrom));
            finish();
        }

    }

    /**
     * Handles the toolbar Up arrow; unlike back it skips the default handling, so with an
     * unmatched isFrom the screen stays open, yet the event is still reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (isFrom.equalsIgnoreCase("pharm")) {
                    startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class).putExtra("isFrom", isFrom));
                    finish();
                } else if (isFrom.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getApplicationContext(), Admin_DashboardActivity.class).putExtra("isFrom", isFrom));
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
