/*
 * Starts authentication by choosing between a login tab and the mPIN login. On create it reads the
 * app's versionName and versionCode, saves versionName to the "Version" preferences, and counts
 * the rows from the database's getLoginDetails. With no rows it inflates a one-page ViewPager
 * holding LoginTab. With any rows it starts Login and finishes, so no layout is ever set. Back
 * always leads to the pharmacy dashboard.
 */
package in.nic.ssr.tspc.authentication;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Pharm_DashboardActivity;
import in.nic.ssr.tspc.fragments.LoginTab;
import in.nic.ssr.tspc.fragments.SignupTab;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;

public class NewLoginPager extends AppCompatActivity implements LoginTab.OnFragmentInteractionListener,SignupTab.OnFragmentInteractionListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    String version="";
    int versionCode=0;
    private DatabaseHandler db;
    private Cursor cur;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView is not called here. Only the no-login branch in ifVersionHandled inflates
        // a layout, since the other branch finishes at once.
        readAppVersion();
    }

    private void readAppVersion() {

        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo pInfo = null;
        try {
            // The app's own package is asked for, so the lookup normally succeeds and pInfo is
            // set.
            pInfo = pm.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
        }
        version = pInfo.versionName;
        versionCode=pInfo.versionCode;
        Log.i("version from app==",version);
        Log.i("versionCode from app==",""+versionCode);

        ifVersionHandled();

    }

    private void ifVersionHandled() {

        SharedPreferences pref;
        SharedPreferences.Editor editor;
        // Overwritten on every launch with the current versionName, so the value stored is always
        // that of the build now running.
        pref = getSharedPreferences("Version", MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("version", version);
        Log.i("version=loginauth====",""+version);
        editor.commit();

        db = new DatabaseHandler(getApplicationContext());
        db.openDB();
        try {
            // The cursor's row count alone decides which screen follows; MPINCreation's successful
            // reply is what inserts a row.
            cur = db.getLoginDetails();

            if(Utility.showFlags==1) {
                Log.i("cursorcount", "" + cur.getCount());
            }

        } catch (Exception ex) {

        }

        // no stored login yet: show the login tab, otherwise go straight to the mPIN login
        if (cur.getCount() == 0) {

            setContentView(R.layout.new_login);

            viewPager = findViewById(R.id.pager);
            tabLayout = findViewById(R.id.tablayout);
            // One tab is requested, which matches the single entry in titles and the single case
            // in getItem.
            PageAdapter adapter = new PageAdapter(getSupportFragmentManager(), this, 1);
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            // This listener moves the tab indicator as the user swipes the pager.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        } else if (cur.getCount() > 0) {
            if(Utility.showFlags==1) {
                Log.i("cursorcount", "==hai==" + cur.getCount());
            }
            startActivity(new Intent(getApplicationContext(), Login.class));
            finish();
        }else
        {
            Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_SHORT).show();
        }
        // The cursor and database are closed after either branch, because nothing later in this
        // activity reads them.
        cur.close();
        db.close();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back leaves authentication for Pharm_DashboardActivity and finishes this activity.
        super.onBackPressed();
            startActivity(new Intent(getApplicationContext(), Pharm_DashboardActivity.class));
        finish();
    }


    public class PageAdapter extends FragmentPagerAdapter {
        private Context context;
        int totalTabs;
        /**
         * titles must have at least totalTabs entries. For example, with totalTabs of 2, position
         * 1 would index past this one-element array.
         */
        String[] titles={"Login"};

        public PageAdapter(FragmentManager fm, Context context, int totalTabs) {
            super(fm);
            this.context=context;
            this.totalTabs = totalTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the only page that has a fragment, so adding a tab needs a case here
            // as well as a title.
            switch (position) {
                case 0:
                    return new LoginTab();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The ViewPager creates pages only for positions below this count, so with 1 only
            // position 0 is requested.
            return totalTabs;
        }
    }
}
