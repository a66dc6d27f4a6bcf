/*
 * Collects a district and a pharmacy category, saves both to the "SearchByCategory"
 * SharedPreferences file, and then opens SearchByCategoryReport. Districts come from the local
 * SQLite DatabaseHandler through the Get_District background task, and categories come from a
 * fixed list. Both dropdowns start with a placeholder at position 0, which the item listeners
 * skip. Submitting without a choice therefore stores the initial empty strings. Back and Home
 * return to Admin_DashboardActivity.
 */
package in.nic.ssr.tspc.reports;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;

import java.util.ArrayList;
import java.util.List;

public class SearchByCategory extends AppCompatActivity {
    private ImageView txt_exit;
    private AutoCompleteTextView spin_district, spin_category;
    private Toolbar toolbar;
    private TextView toolbar_title;

    private Button btn_submit;
    private String isFrom = "";
    Cursor cur;
    /**
     * Opened in onCreate before Get_District runs, because the task queries it.
     */
    DatabaseHandler db;
    /**
     * Parallel lists: position p in the district dropdown maps to list_dist_code.get(p), with
     * "0"/"Select District" as the placeholder at position 0.
     */
    private List<String> list_dist_code;
    private List<String> list_dist_name;
    /**
     * These remain empty until the user picks a non-placeholder item.
     */
    private String selected_dist_code = "";
    private String selected_category = "";
    private String district = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_category);
        db = new DatabaseHandler(getApplicationContext());
        db.openDB();

        txt_exit = findViewById(R.id.txt_exit);
        spin_district = findViewById(R.id.spin_district);
        // TYPE_NULL blocks typing, so the field acts only as a dropdown picker.
        spin_district.setInputType(InputType.TYPE_NULL);

        spin_category = findViewById(R.id.spin_category);
        spin_category.setInputType(InputType.TYPE_NULL);

        btn_submit = findViewById(R.id.btn_submit);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("Search By Category");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The district adapter is attached later, in Get_District.onPostExecute; until then the
        // district field has no items.
        new Get_District().execute();

        List<String> list_category = new ArrayList<String>();
        list_category.add("Select Category");
        list_category.add("BPharm");
        list_category.add("DPharm");
        list_category.add("PharmD");
        ArrayAdapter<String> adapter_status = new ArrayAdapter<String>(SearchByCategory.this, R.layout.spinner_text, list_category);
        adapter_status.setDropDownViewResource(R.layout.spinner_text);
        spin_category.setAdapter(adapter_status);


        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.callSignOutCustomAlert(SearchByCategory.this, SearchByCategory.class);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the values are stored before the report screen
                // starts.
                SharedPreferences preferences = getSharedPreferences("SearchByCategory", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dcode", selected_dist_code);
                editor.putString("category", selected_category);
                editor.putString("district", district);
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), SearchByCategoryReport.class);
                startActivity(intent);
                finish();
            }
        });
        spin_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skipping position 0 keeps the placeholder code "0" from ever being saved.
                if (position > 0) {
                    selected_dist_code = list_dist_code.get(position).trim();
                    district = list_dist_name.get(position).trim();
                }
            }
        });
        spin_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The category is read from the text the field shows after selection, for
                    // example "DPharm", rather than from the list.
                    selected_category = spin_category.getText().toString().trim();
                }
            }
        });
    }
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
        super.onBackPressed();
        // Leaving this screen by Back or by the Up arrow always goes to Admin_DashboardActivity.
        Intent intent = new Intent(getApplicationContext(), Admin_DashboardActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), Admin_DashboardActivity.class);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds the district lists on a background thread and binds them to spin_district in
     * onPostExecute.
     */
    public class Get_District extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String address_db;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SearchByCategory.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // Rows come from getAllDistricts with a fixed argument. Column 1 is read as the
                // code and column 2 as the name, each located by looking up its own column name.
                cur = db.getAllDistricts("37");
                list_dist_code = new ArrayList<String>();
                list_dist_name = new ArrayList<String>();
                list_dist_code.add("0");
                list_dist_name.add("Select District");
                // An empty cursor leaves only the placeholder entry in both lists.
                if (cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        do {
                            list_dist_code.add(cur.getString(cur.getColumnIndex(cur.getColumnName(1))));
                            list_dist_name.add(cur.getString(cur.getColumnIndex(cur.getColumnName(2))));
                        } while (cur.moveToNext());
                    }
                }
                cur.close();
            } catch (Exception e) {
                progressDialog.dismiss();
                Log.i("ERRRORRYUUI", e.toString());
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
                // Only the names are shown; the listener maps the picked position back into
                // list_dist_code.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text, list_dist_name);
                spin_district.setAdapter(adapter);
            } catch (NullPointerException e) {
            }
        }
    }
}
