/*
 * Shows a Contact Us screen whose layout holds a map fragment; onCreate sets up the toolbar and
 * exit icon, then asks the fragment for its map asynchronously. When the map is ready, onMapReady
 * drops one titled marker at fixed coordinates and centres the camera on it. The isFrom extra read
 * at creation decides which dashboard the back key and the Up arrow reopen, forwarding the same
 * extra.
 */
package in.nic.ssr.tspc.bottomnavigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.utilities.Utility;

public class ContactsActivity extends AppCompatActivity implements OnMapReadyCallback {
    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageView txt_exit;

    /**
     * Overwritten by the isFrom intent extra; pharm and admin, ignoring case, are the only values
     * the navigation handlers act on.
     */
    private String isFrom = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }

        txt_exit = findViewById(R.id.txt_exit);
        toolbar = findViewById(R.id.toolbar);
        // setSupportActionBar is called again below with the same toolbar once the title is set;
        // the second call is the one in effect.
        setSupportActionBar(toolbar);
        toolbar_title = this.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Contact Us");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Opens the shared sign-out confirmation with this activity and its class.
        txt_exit.setOnClickListener(v -> Utility.callSignOutCustomAlert(ContactsActivity.this, ContactsActivity.class));

        // Looks up the map fragment declared in the layout; getMapAsync registers this activity,
        // so onMapReady is called once the map is available.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Latitude and longitude in degrees.
        LatLng latLng = new LatLng(17.4433,  78.4382);
        // Adds a single marker at the fixed point, titled with the council name shown to the user.
        googleMap.addMarker(new MarkerOptions().position(latLng).
                title("Telangana Pharmacy Council"));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Three camera steps run in sequence: an instant move, an animated zoom to level 12, then
        // an instant move to zoom 16, which sets the final view.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }


    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Sends the back key through onBackPressed so the dashboard redirect applies, and consumes
        // the key by returning true.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then the dashboard matching isFrom is launched; other
        // values launch nothing.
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
     * Up arrow reopens the matching dashboard without default handling, so an unmatched isFrom
     * leaves the screen open; the event is still reported as handled.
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
