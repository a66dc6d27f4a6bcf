/*
 * Shows a document whose address arrives in the weblink extra, rendered inside a WebView through
 * the Google Docs viewer. onCreate sets up the toolbar and, if a connection is available, calls
 * pdfOpen, which shows a spinner and starts the load. The Callback client keeps links inside the
 * WebView and closes the spinner once loading begins. Back and up both return to FeesActivity,
 * passing isFrom on.
 */
package in.nic.ssr.tspc.dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.utilities.Utility;

public class WebViewActivity extends AppCompatActivity {
    Toolbar mToolbar;
    TextView toolbar_title;
    private ImageView txt_exit;
    String weblink = "";
    WebView webView1;
    String isFrom = "";
    String referanceNo = "";
    private Toolbar toolbar;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        if (getIntent() != null) {
            isFrom = getIntent().getStringExtra("isFrom");
            weblink = getIntent().getStringExtra("weblink");
            Log.i("weblink===", "" + weblink);
        }
        txt_exit= findViewById(R.id.txt_exit);
        toolbar= findViewById(R.id.toolbar);
        toolbar_title =  findViewById(R.id.toolbar_title);
        toolbar_title.setText("Fee Structure");
        webView1 =  findViewById(R.id.webView1);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        txt_exit.setOnClickListener(view ->
                Utility.callSignOutCustomAlert(WebViewActivity.this, WebViewActivity.class)
        );
        if (Utility.isConnectingToInternet(WebViewActivity.this)) {
            // Without a connection nothing is loaded and no spinner is shown.
            pdfOpen(weblink);
        }
        else {
            Utility.getAlertNetNotConneccted(WebViewActivity.this);
        }
    }

    private void pdfOpen(String weblink) {

        progressDialog = new ProgressDialog(WebViewActivity.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView1.getSettings().setJavaScriptEnabled(true);
        webView1.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView1.setWebViewClient(new Callback());
        // Uri.encode percent-encodes the link so that its own '?', '&' or '=' stay inside the
        // viewer's url parameter instead of splitting the outer query string.
        webView1.loadUrl("https://docs.google.com/gview?embedded=true&url="+Uri.encode(weblink));

    }


    private class Callback extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The spinner closes when the page starts loading, not when it finishes, so the page
            // may still be loading after it disappears.
            progressDialog.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each link itself rather than passing it to
            // another app.
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("finished===", "" + url);

        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

        // The default back step finishes this activity, then FeesActivity is started with the same
        // isFrom value.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(), FeesActivity.class).putExtra("isFrom",isFrom));
        finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            case android.R.id.home:

                // Up skips the default back step and goes straight to FeesActivity, keeping
                // isFrom.
                startActivity(new Intent(getApplicationContext(), FeesActivity.class).putExtra("isFrom",isFrom));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
