/*
 * Loads the council member list from a web service when the screen opens and shows each member
 * with name, designation, a fixed council label and a photo decoded from base64. The background
 * task posts the tenant id and parses the JSON array reply into parallel lists. It then combines
 * them into News objects in arraylist_server and binds a MyAdapter to the ListView. An empty or
 * unparsable reply shows the no-news text instead, and back or the home arrow return to the
 * dashboard named by isFrom.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.beans.News;
import in.nic.ssr.tspc.utilities.Utility;
import in.nic.ssr.tspc.utilities.WsUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouncilActivity extends AppCompatActivity {

    /**
     * Created in onCreate and filled by the task; the adapter reads this same list for its count
     * and rows.
     */
    List<News> arraylist_server;
    MyAdapter myAdapter;

    ListView list_view_news;
    TextView txt_no_news;
    /**
     * Parallel lists: index i in each one describes the same member, and all are rebuilt for each
     * reply.
     */
    ArrayList<String> list_sno, list_name, list_design, list_council;
    ArrayList<Bitmap> list_image;
    private Toolbar toolbar;
    private ImageView txt_exit;
    private TextView toolbar_title;
    private String isFrom = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_council);

        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }

        txt_exit = findViewById(R.id.txt_exit);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("TG Council");

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        txt_no_news = findViewById(R.id.txt_no_news);
        list_view_news = findViewById(R.id.list_view_news);
        txt_exit.setOnClickListener(v -> Utility.callSignOutCustomAlert(CouncilActivity.this, CouncilActivity.class));
        arraylist_server = new ArrayList<News>();

        // The request runs only when connected; otherwise the alert is shown and the list stays
        // empty.
        if (Utility.isConnectingToInternet(CouncilActivity.this)) {
            new AsyncTask_Council().execute();
        } else {
            Utility.getAlertNetNotConneccted(CouncilActivity.this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //back button of mobile
    @Override
    public void onBackPressed() {
        // After super finishes the screen, the back path forwards isFrom to the dashboard; the
        // home-arrow path below does not.
        super.onBackPressed();
        if (isFrom.equalsIgnoreCase("pharm")) {
            Intent intent = new Intent(getApplicationContext(), Pharm_DashboardActivity.class);
            intent.putExtra("isFrom",isFrom);
            startActivity(intent);
            finish();
        } else if (isFrom.equalsIgnoreCase("admin")) {
            Intent intent = new Intent(getApplicationContext(), Admin_DashboardActivity.class);
            intent.putExtra("isFrom",isFrom);
            startActivity(intent);
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                if (isFrom.equalsIgnoreCase("pharm")) {
                    Intent intent = new Intent(getApplicationContext(), Pharm_DashboardActivity.class);
                    startActivity(intent);
                    finish();
                } else if (isFrom.equalsIgnoreCase("admin")) {
                    Intent intent = new Intent(getApplicationContext(), Admin_DashboardActivity.class);
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Backs each row with the caller's list, read on every call. It also copies the elements into
     * arraylist_dist at construction.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<News> dist_pojo;
        private ArrayList<News> arraylist_dist;

        LayoutInflater inflater;

        public MyAdapter(Context context_lead, List<News> dist_pojo_lead) {
            context = context_lead;
            dist_pojo = dist_pojo_lead;
            inflater = LayoutInflater.from(context);
            this.arraylist_dist = new ArrayList<News>();
            this.arraylist_dist.addAll(dist_pojo_lead);
        }

        /**
         * Holds a row's child views as the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            TextView txt_name, txt_council, txt_designation;
            ImageView img_photo;
        }

        @Override
        public int getCount() {
            return dist_pojo.size();
        }

        @Override
        public News getItem(int position) {
            return dist_pojo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A row is inflated only when the ListView offers none to recycle; otherwise the
            // cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_council, null);
                holder.txt_name = convertView.findViewById(R.id.txt_name);
                holder.txt_designation = convertView.findViewById(R.id.txt_designation);
                holder.txt_council = convertView.findViewById(R.id.txt_council);
                holder.img_photo = convertView.findViewById(R.id.img_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All fields are set on every call, because a recycled row still shows the previous
            // item's text and image.
            holder.txt_name.setText(dist_pojo.get(position).getSeqno());
            holder.txt_designation.setText(dist_pojo.get(position).getNews());
            holder.txt_council.setText(dist_pojo.get(position).getDate());

            holder.img_photo.setImageBitmap(dist_pojo.get(position).getImage());
            Log.i("getImage=2=position==", "" + position + "====" + dist_pojo.get(position).getImage());

            return convertView;
        }
    }

    /**
     * As in the other search task, the String result is unused; the reply is kept in
     * response_news.
     */
    private class AsyncTask_Council extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        private String response_news = "", seq_no = "", news = "", cur_date = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(CouncilActivity.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                // getting JSON string from URL
                JSONObject jsonObject_news = new JSONObject();

                // The request body carries only the tenant id "1".
                jsonObject_news.put("tenent_id", "1");

                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + jsonObject_news);
                }

                response_news = WsUtility.executePostHttps(Utility.url_Council, jsonObject_news.toString().trim(), "POST");

                if (Utility.showFlags == 1) {
                    Log.i("response_news url", "" + response_news);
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
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // Only a failure string has a bare exception name before the first colon. A JSON reply
            // such as [{"name":"X"}] gives the prefix [{"name", which matches no exception and
            // goes on to parsing.
            String part1 = response_news.split(":")[0];
            Log.i("part1==", "" + part1);

            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(CouncilActivity.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException") || part1.equalsIgnoreCase("java.net.SocketTimeoutException") || part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(CouncilActivity.this);
            } else {

                try {
                    // A reply that is not a JSON array throws JSONException and lands in the
                    // no-news branch.
                    JSONArray jSONArray = new JSONArray(response_news);
                    Log.i("jsonarray==", "" + jSONArray.length());
                    if (jSONArray.length() > 0) {
                        list_sno = new ArrayList<String>();
                        list_name = new ArrayList<String>();
                        list_design = new ArrayList<String>();
                        list_council = new ArrayList<String>();
                        list_image = new ArrayList<Bitmap>();

                        if (jSONArray.length() > 0) {
                            for (int i = 0; i < jSONArray.length(); i++) {

                                JSONObject jSONobj = jSONArray.getJSONObject(i);

                                // getString throws when a key is missing. Because News objects are
                                // built only after this loop, such a reply adds nothing to
                                // arraylist_server.
                                list_name.add(jSONobj.getString("name"));
                                list_design.add(jSONobj.getString("designation"));
                                // Every row gets the same council label, taken from string
                                // resources rather than from the reply.
                                list_council.add(getResources().getString(R.string.str_council3));
                                // The image is expected as a data URI; text after the first comma
                                // (all of it when there is none) is decoded. For example
                                // "data:image/png;base64,AAAA" decodes "AAAA".
                                String image = jSONobj.getString("image");
                                list_image.add(Utility.getBase64ToBitmap(image.substring(image.indexOf(",") + 1)));
                                // Serial numbers start at 1: the element at i = 0 gets "1".
                                list_sno.add("" + (i + 1));
                            }

                        }

                        // Reads the parallel lists in the same index order, so each News keeps the
                        // member's own fields together.
                        for (int i = 0; i < list_sno.size(); i++) {
                            String sno = list_sno.get(i);
                            String name = list_name.get(i);
                            String designation = list_design.get(i);
                            String council = list_council.get(i);
                            Bitmap image = list_image.get(i);

                            News data_news = new News(sno, name, designation, council, image);
                            // Appends to the list made in onCreate, which the adapter created
                            // below reads.
                            arraylist_server.add(data_news);
                        }


                        // The adapter is attached only after the list is complete; getCount takes
                        // its size from it.
                        myAdapter = new MyAdapter(CouncilActivity.this, arraylist_server);
                        list_view_news.setAdapter(myAdapter);


                    } else {
                        // An empty array hides the list and shows the no-news text instead.
                        list_view_news.setVisibility(View.GONE);
                        txt_no_news.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    // Unparsable JSON or a missing key leads to the same empty-state view as an
                    // empty array.
                    list_view_news.setVisibility(View.GONE);
                    txt_no_news.setVisibility(View.VISIBLE);
                }


            }

        }

    }

}
