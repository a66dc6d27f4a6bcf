/*
 * Shows one pharmacist's record, received as Intent extras from the search screen. The raw state
 * and district codes are replaced with names looked up in the local SQLite tables, and the Base64
 * photo is decoded into the image view. The database is opened at the start of onCreate, one
 * cursor is reused for both lookups, and the database is closed before onCreate ends. Back and the
 * up icon reopen the search screen that matches the "role" extra.
 */
package in.nic.ssr.tspc.dashboard;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;

public class PharmacistDetails extends AppCompatActivity {

    private TextView txt_Name, txt_category, txt_state, txt_district, txt_dor, txt_addtl_qual, txt_valid_upto, txt_pharmacist_status, txt_registration,
            txt_working_address, txt_remark;

    private Toolbar toolbar;
    private TextView toolbar_title;
    private ImageView txt_exit, img_photo;
    private String role = "", photo = "";
    private DatabaseHandler db;
    private Cursor cur;
    private String scode = "", dcode = "", register_no = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pharmacist_details);

        // The handler is used only inside onCreate, and it is closed right after both lookups.
        db = new DatabaseHandler(getApplicationContext());
        db.openDB();

        txt_exit = findViewById(R.id.txt_exit);
        txt_Name = findViewById(R.id.txt_Name);
        txt_category = findViewById(R.id.txt_category);
        txt_state = findViewById(R.id.txt_state);
        txt_district = findViewById(R.id.txt_district);
        txt_dor = findViewById(R.id.txt_dor);
        txt_addtl_qual = findViewById(R.id.txt_addtl_qual);
        txt_valid_upto = findViewById(R.id.txt_valid_upto);
        txt_pharmacist_status = findViewById(R.id.txt_pharmacist_status);
        txt_working_address = findViewById(R.id.txt_working_address);
        txt_remark = findViewById(R.id.txt_remark);

        toolbar_title = findViewById(R.id.toolbar_title);
        img_photo = findViewById(R.id.img_photo);
        txt_registration = findViewById(R.id.txt_registration);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_title.setText("Search Pharmacist");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (getIntent() != null) {
            role = getIntent().getStringExtra("role");
            txt_Name.setText(getIntent().getStringExtra("name"));
            txt_category.setText(getIntent().getStringExtra("category"));
            // State and district are first shown as the codes that arrived. They are overwritten
            // only if the lookups below return rows.
            txt_state.setText(getIntent().getStringExtra("state"));
            txt_district.setText(getIntent().getStringExtra("district"));
            txt_dor.setText(getIntent().getStringExtra("org_valid_from"));
            txt_addtl_qual.setText(getIntent().getStringExtra("adq_category"));
            txt_valid_upto.setText(getIntent().getStringExtra("ren_valid_to"));
            txt_pharmacist_status.setText(getIntent().getStringExtra("pharmacist_status"));
            txt_working_address.setText(getIntent().getStringExtra("working_address"));
            txt_remark.setText(getIntent().getStringExtra("remarks"));
            // The same "state" and "district" extras shown above also serve as the lookup keys.
            scode = getIntent().getStringExtra("state");
            dcode = getIntent().getStringExtra("district");
            register_no = getIntent().getStringExtra("registration_no");
            txt_registration.setText(register_no);

            photo = getIntent().getStringExtra("pharmacistPhoto");
            Log.i("photo==", "" + photo);

            Log.i("scode==", "" + scode);
            Log.i("dcode==", "" + dcode);
            // The photo extra holds a Base64 string, which Utility.getBase64ToBitmap decodes into
            // the bitmap.
            img_photo.setImageBitmap(Utility.getBase64ToBitmap(photo));


            //state
            cur = db.getStateName(scode);
            // The name is read from the column at index 1. Every row sets the text, so the last
            // row wins. With no rows, the raw code stays on screen.
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        txt_state.setText(cur.getString(cur.getColumnIndex(cur.getColumnName(1))).trim());
                    } while (cur.moveToNext());
                }
            }
            // Closed before the variable is reassigned to the district query, so the state cursor
            // is not left open.
            cur.close();
            //district
            cur = db.getDistrictName(scode, dcode);
            if (cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        txt_district.setText(cur.getString(cur.getColumnIndex(cur.getColumnName(2))).trim());
                        Log.i("=1=", "" + cur.getString(cur.getColumnIndex(cur.getColumnName(0))).trim());
                        Log.i("=2=", "" + cur.getString(cur.getColumnIndex(cur.getColumnName(1))).trim());
                        Log.i("=3=", "" + cur.getString(cur.getColumnIndex(cur.getColumnName(2))).trim());

                    } while (cur.moveToNext());
                }
            }
            cur.close();


        }
        db.close();

        txt_exit.setOnClickListener(view -> Utility.callSignOutCustomAlert(PharmacistDetails.this, PharmacistDetails.class));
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
        // role is passed back as "isFrom", so the search screen's own back action opens the
        // matching dashboard. Roles other than "pharm" or "admin" get only the default back
        // behaviour.
        if (role.equalsIgnoreCase("pharm")) {
            startActivity(new Intent(getApplicationContext(), Pharm_SearchByRegno.class).putExtra("isFrom", role));
            finish();
        } else if (role.equalsIgnoreCase("admin")) {
            startActivity(new Intent(getApplicationContext(), Admin_SearchByRegno.class).putExtra("isFrom", role));
            finish();
        }
    }

    //custom back icon
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                if (role.equalsIgnoreCase("pharm")) {
                    startActivity(new Intent(getApplicationContext(), Pharm_SearchByRegno.class).putExtra("isFrom", role));
                    finish();
                } else if (role.equalsIgnoreCase("admin")) {
                    startActivity(new Intent(getApplicationContext(), Admin_SearchByRegno.class).putExtra("isFrom", role));
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
