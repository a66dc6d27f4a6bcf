/*
 * Loads the news list from a web service and shows it in a ListView with a text field that filters
 * entries by date. onCreate wires the toolbar and, when the device is online, starts a background
 * task that posts a request, parses the JSON array reply into News objects in arraylist_server and
 * then attaches MyAdapter to the list. Typing in the date field calls the adapter's filter, which
 * rebuilds that same shared list in place from the adapter's unfiltered copy. Back and Up reopen
 * the dashboard chosen by the isFrom extra.
 */
package in.nic.ssr.tspc.bottomnavigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMediaActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbar_title;
    TextView txt_no_news;
    private ImageView txt_exit;
    private String isFrom = "";
    EditText ed_date;
    ListView list_view_news;
    MyAdapter myAdapter;
    List<News> arraylist_server;
    /**
     * Parallel lists filled in the same loop, so index i in each describes the same news entry.
     */
    ArrayList<String> list_sno, list_seqno, list_news, list_date;

    /**
     * Shows a toast with the tapped row's position.
     */
    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Toast.makeText(NewsMediaActivity.this, "Position==" + position, Toast.LENGTH_SHORT).show();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_media);
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
        }


        txt_exit = findViewById(R.id.txt_exit);
        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("News and Media");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        arraylist_server = new ArrayList<>();
        list_view_news = findViewById(R.id.list_view_news);
        txt_no_news = findViewById(R.id.txt_no_news);
        ed_date = findViewById(R.id.ed_date);

        // The fetch starts only when online; otherwise an alert is shown, no adapter is created
        // and the list stays empty.
        if (Utility.isConnectingToInternet(NewsMediaActivity.this)) {
            new AsyncTask_NewsMedia().execute();
        } else {
            Utility.getAlertNetNotConneccted(NewsMediaActivity.this);
        }

        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.callSignOutCustomAlert(NewsMediaActivity.this, NewsMediaActivity.class);
            }
        });

        ed_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale; filter lowercases again, so both sides of
                // the match use the same case.
                String text = ed_date.getText().toString().toLowerCase(Locale.getDefault());
                if (Utility.showFlags == 1) {
                    Log.i("searching...", "" + text);
                }

                // The adapter only exists once news has been loaded
                if (myAdapter != null) {
                    myAdapter.filter(text);
                }
            }
        });
    }


    /**
     * Adapter over a list of News that shows the date and text of each entry and supports
     * filtering by date substring.
     */
    public class MyAdapter extends BaseAdapter {
        private Context context;
        private List<News> dist_pojo;
        private ArrayList<News> arraylist_dist;
        LayoutInflater inflater;

        /**
         * dist_pojo is the displayed list and is changed in place by filter. arraylist_dist is the
         * unfiltered source. Items added to dist_pojo after construction never enter the copy.
         */
        public MyAdapter(Context context, List<News> dist_pojo) {
            this.context = context;
            this.dist_pojo = dist_pojo;
            inflater = LayoutInflater.from(context);
            this.arraylist_dist = new ArrayList<>();
            arraylist_dist.addAll(dist_pojo);
        }

        public class ViewHolder {
            TextView txt_list_date, txt_list_news;
        }

        @Override
        public int getCount() {
            // Counts the current, possibly filtered list, so the ListView shows only matching rows
            // after a filter.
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


        /**
         * Reuses a recycled row when one is passed in, looking up its views through the ViewHolder
         * stored as its tag instead of searching again.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                View item;
                item = inflater.inflate(R.layout.list_news_list, null);
                holder.txt_list_news = item.findViewById(R.id.txt_list_news);
                holder.txt_list_date = item.findViewById(R.id.txt_list_date);
                item.setTag(holder);
                view = item;
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.txt_list_date.setText(dist_pojo.get(position).getDate());
            holder.txt_list_news.setText(dist_pojo.get(position).getNews());

            return view;
        }


        /**
         * Example: typing ab keeps only entries whose date text contains ab in any case; clearing
         * the field restores every entry from the unfiltered copy.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());
            // dist_pojo is the same list object as the activity's arraylist_server, so clearing
            // and refilling it also changes that list.
            dist_pojo.clear();
            if (charText.length() == 0) {
                dist_pojo.addAll(arraylist_dist);
            } else {
                for (News pn : arraylist_dist) {
                    if (pn.getDate().toLowerCase(Locale.getDefault()).contains(charText)) {
                        dist_pojo.add(pn);
                    }
                }
            }
            // Tells the ListView to redraw from the rebuilt list.
            notifyDataSetChanged();
        }
    }


    //==============Async Task
    private class AsyncTask_NewsMedia extends AsyncTask<String, String, String> {
        /**
         * Runs the network call off the UI thread and leaves the reply in response_news, which
         * onPostExecute reads instead of the returned result.
         */
        private ProgressDialog progressDialog;
        /**
         * response_news starts empty so it is never null; if the request throws, it stays empty,
         * its first split piece is empty, no error branch matches, and parsing an empty string
         * throws JSONException, which shows the no-news message.
         */
        private String response_news = "", seq_no = "", news = "", cur_date = "";

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(NewsMediaActivity.this);
            progressDialog.setMessage("Loading..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Request body is a JSON object with tenent_id set to 1, sent by POST to the news
                // URL.
                JSONObject request = new JSONObject();
                request.put("tenent_id", "1");
                if (Utility.showFlags == 1) {
                    Log.i("req_log after url", "" + request);
                }
                response_news = WsUtility.executePostHttps(Utility.urlNewsMedia, request.toString().trim(), "POST");
                if (Utility.showFlags == 1) {
                    Log.i("response_news url", "" + response_news);
                }
            } catch (Exception e) {
                // Returns null on both paths; the outcome is carried only by response_news.
                progressDialog.dismiss();
                return null;
            }
            progressDialog.dismiss();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog may already be dismissed in doInBackground, so it is dismissed here only
            // if still showing.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // The reply is classified by the text before its first colon; a value naming one of
            // these exception classes selects an alert, and anything else is parsed as a JSON
            // array.
            String part1 = response_news.split(":")[0];
            Log.i("part1==", "" + part1);

            if (part1.equalsIgnoreCase("java.io.FileNotFoundException")) {
                Utility.getAlertMsg_Technical(NewsMediaActivity.this);
            } else if (part1.equalsIgnoreCase("java.net.ConnectException") || part1.equalsIgnoreCase("java.net.SocketTimeoutException") || part1.equalsIgnoreCase("java.net.SocketException")) {
                Utility.getAlertMsg_Network(NewsMediaActivity.this);
            } else {
                try {
                    JSONArray jsonArray = new JSONArray(response_news);
                    Log.i("jsonarray==", "" + jsonArray.length());
                    if (jsonArray.length() > 0) {
                        list_sno = new ArrayList<>();
                        list_seqno = new ArrayList<>();
                        list_news = new ArrayList<>();
                        list_date = new ArrayList<>();
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each element must have seq_no, news and cur_date; one missing
                                // key throws JSONException and the whole list falls back to the
                                // no-news message.
                                list_seqno.add(jsonObject.getString("seq_no"));
                                list_news.add(jsonObject.getString("news"));
                                // The date is converted by a shared helper before storage, and sno
                                // is the 1-based position in the reply, not a server value.
                                list_date.add(Utility.reverse_dateConversion(jsonObject.getString("cur_date")));
                                list_sno.add(String.valueOf(i + 1));
                            }
                        }
                        // Builds one News per index from the parallel lists and appends it to
                        // arraylist_server.
                        for (int i = 0; i < list_sno.size(); i++) {
                            String sno = list_sno.get(i);
                            String seqno = list_seqno.get(i);
                            String news = list_news.get(i);
                            String date = list_date.get(i);
                            News data_news = new News(sno, seqno, news, date);
                            arraylist_server.add(data_news);
                        }
                        // Created after the list is full, so the adapter's unfiltered copy holds
                        // every entry; text typed before this point filters nothing.
                        myAdapter = new MyAdapter(NewsMediaActivity.this, arraylist_server);
                        list_view_news.setAdapter(myAdapter);
                    } else {
                        // An empty array hides the list and shows the no-news text.
                        list_view_news.setVisibility(View.GONE);
                        txt_no_news.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException je) {
                    // A reply that is not a valid JSON array is treated the same as an empty one.
                    list_view_news.setVisibility(View.GONE);
                    txt_no_news.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Sends the back key through onBackPressed so the dashboard redirect runs, and returns
        // true to consume it.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onBackPressed() {
        // Default back handling first, then the dashboard matching isFrom is started; other values
        // start nothing.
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
     * Up arrow reopens the matching dashboard without default handling; with an unmatched isFrom
     * the screen stays open though the event is reported as handled.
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
