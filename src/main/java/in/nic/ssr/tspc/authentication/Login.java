/*
 * Unlocks the app with a six-digit mPIN typed on an on-screen keypad. onCreate opens the database,
 * then ifVersionHandled inflates the layout, binds the ButterKnife handlers and reads the stored
 * login rows. Each digit press appends to codeString and redraws six dots. At six digits the hash
 * of the code is compared with "mpin" in the "MPINDetails" preferences: a match sets the PASS_CODE
 * flag and opens the admin dashboard, and a mismatch shakes the dots and restarts this screen.
 * Links lead to the registration pager and to ChangeMPIN.
 */
package in.nic.ssr.tspc.authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.nic.ssr.tspc.R;
import in.nic.ssr.tspc.activities.Admin_DashboardActivity;
import in.nic.ssr.tspc.sqlite.DatabaseHandler;
import in.nic.ssr.tspc.utilities.Utility;

import java.util.List;

public class Login extends AppCompatActivity {
    TextView txt_signup, txt_change_mpin, txt_userName;
    String version = "", mpin = "";
    private DatabaseHandler db;
    private Cursor cur;

    /**
     * Must equal the number of dot views, because setDotImagesState indexes dots from 0 to
     * MAX_LENGTH - 1.
     */
    private static final  int  MAX_LENGTH = 6 ;
    /**
     * Digits entered so far; it starts empty on each new Login instance, which is how a wrong
     * entry gets cleared.
     */
    private   String  codeString =  "" ;


    Button btn0 ;
    Button btn1 ;
    Button btn2 ;
    Button btn3 ;
    Button btn4 ;
    Button btn5 ;
    Button btn6 ;
    Button btn7 ;
    Button btn8;
    Button btn9 ;
    CardView btn_back;

    Button btn_clear ;
    ImageView txt_dot1 ;
    ImageView txt_dot2 ;
    ImageView txt_dot3 ;
    ImageView txt_dot4 ;
    ImageView txt_dot5 ;
    ImageView txt_dot6 ;

    /**
     * Bound during ButterKnife.bind in ifVersionHandled; dots fill in list order as digits are
     * entered.
     */
    @BindViews({R.id.txt_dot1, R.id.txt_dot2, R.id.txt_dot3, R.id.txt_dot4, R.id.txt_dot5, R.id.txt_dot6}) List<ImageView> dots ;
    @BindViews({R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8,R.id.btn9,R.id.btn_back}) List<View> btnNumPads ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // openDatabase also inflates the layout through ifVersionHandled, so views exist only
        // after this chain finishes.
        openDatabase();
    }

    private void openDatabase() {

        //create sqlite database
        db = new DatabaseHandler(getApplicationContext());
        db.openDB();
        ifVersionHandled();
    }


    private void initViewControls()
    {
        txt_signup = findViewById(R.id.txt_signup);
        txt_change_mpin = findViewById(R.id.txt_change_mpin);
        txt_userName = findViewById(R.id.txt_userName);
        btn0 = findViewById(R.id.btn0);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btn_back = findViewById(R.id.btn_back);
        btn_clear = findViewById(R.id.btn_clear);
        txt_dot1 = findViewById(R.id.txt_dot1);
        txt_dot2 = findViewById(R.id.txt_dot2);
        txt_dot3 = findViewById(R.id.txt_dot3);
        txt_dot4 = findViewById(R.id.txt_dot4);
        txt_dot5 = findViewById(R.id.txt_dot5);
        txt_dot6 =  findViewById(R.id.txt_dot6);
    }

    @OnClick(R.id.btn_back)
    public  void  onClear ()  {

        // Removes the last digit and redraws the dots; it does nothing when no digit has been
        // entered.
        if  (codeString.length () >  0 )  {
            codeString = removeLastChar ( codeString );
            setDotImagesState ();
        }
    }

    @OnClick({R.id.btn0,R.id.btn1,R.id.btn2,R.id.btn3,R.id.btn4,R.id.btn5,R.id.btn6,R.id.btn7,R.id.btn8,R.id.btn9})
    public  void  onClick (Button button)  {
        getStringCode ( button.getId() );
        // The check runs as soon as the sixth digit is appended, with no separate submit step.
        if ( codeString.length () ==  MAX_LENGTH ) {
            if (Utility.encryptStringToSHA512(codeString).equals(getSharedPreferences("MPINDetails", MODE_PRIVATE).getString("mpin", ""))) {
                setIsPass();
                startActivity(new Intent(this,Admin_DashboardActivity.class));
                finish();
            } else {
                shakeAnimation();
            }
        }  else  if ( codeString.length () >  MAX_LENGTH ) {
            codeString =  "" ;
            getStringCode ( button.getId() );
        }
        setDotImagesState ();
    }

    private  void  shakeAnimation ()  {
        Animation anim =  AnimationUtils . loadAnimation ( this , R. anim . shake_anim );
        findViewById ( R.id.dot_layout ). startAnimation ( anim );
        Toast.makeText(this, "Wrong mPIN, Please try again", Toast.LENGTH_SHORT).show();

        // Restarting Login and finishing this instance discards codeString, so the next attempt
        // begins with empty dots.
        startActivity(new Intent(getApplicationContext(), Login.class));
        finish();
    }

    private  void  getStringCode ( int  id)  {
        // IDs not listed leave codeString unchanged.
        switch ( id ) {
            case  R.id. btn0 :
                codeString += "0" ;
                break ;
            case  R.id. btn1 :
                codeString += "1" ;
                break ;
            case  R.id. btn2 :
                codeString += "2" ;
                break ;
            case  R.id. btn3 :
                codeString += "3" ;
                break ;
            case  R.id. btn4 :
                codeString += "4" ;
                break ;
            case  R.id. btn5 :
                codeString += "5" ;
                break ;
            case  R.id. btn6 :
                codeString += "6" ;
                break ;
            case  R.id. btn7 :
                codeString += "7" ;
                break ;
            case  R.id. btn8 :
                codeString += "8" ;
                break ;
            case  R.id. btn9 :
                codeString += "9" ;
                break ;
        }
    }

    private  void  setDotImagesState ()  {
        // Stars fill the first codeString.length() dots and the rest show the empty box; with two
        // digits, dots 0-1 are stars and dots 2-5 are boxes.
        for  ( int  i = 0 ; i < codeString . length (); i ++) {
            dots . get ( i ). setImageResource ( R.drawable.star_black );
        }
        if  ( codeString. length ()< MAX_LENGTH ) {
            for  ( int  i = codeString . length (); i <  MAX_LENGTH ; i ++) {
                dots . get ( i ). setImageResource ( R.drawable.rectangle_mpin_normal );
            }
        }
    }

    private String removeLastChar(String s) {
        // A null or empty string is returned unchanged.
        if ((s == null) || (s.length() == 0)) {
            return s;
        }
        return (s.substring(0, s.length() - 1));
    }

    private  void  setIsPass ()  {
        // apply writes in the background; the flag is set just before the dashboard opens.
        SharedPreferences.Editor editor =  this . getSharedPreferences ( "PASS_CODE" ,  MODE_PRIVATE ). edit ();
        editor. putBoolean ( "is_pass" ,  true );
        editor. apply ();
    }




    //if version  is handled
    private void ifVersionHandled() {


        //shared preferences for version
        SharedPreferences pref_version = getSharedPreferences("Version", MODE_PRIVATE);
        SharedPreferences.Editor editor_version = pref_version.edit();
        // Stores the current value of the version field under "Version" each time this screen is
        // created.
        editor_version.putString("version", version);
        Log.i("version==login===", "" + version);
        editor_version.commit();

        // The layout is inflated here rather than in onCreate, so ButterKnife.bind and every
        // findViewById must come after this line.
        setContentView(R.layout.new_activity_login);
        ButterKnife.bind(Login.this);

        txt_userName = findViewById(R.id.txt_userName);

        //fetch mpin if set to the database
        cur = db.getLoginDetails();
        if (Utility.showFlags == 1)
            Log.i("cursorcount", "" + cur.getCount());
        // The loop visits every row, so mpin ends up holding column 3 of the last row.
        if (cur.getCount() > 0) {
            if (cur.moveToFirst()) {
                do {
                    mpin = cur.getString(cur.getColumnIndex(cur.getColumnName(3))).trim();
                } while (cur.moveToNext());
            }
        }
        // The cursor and database are closed once read; this activity does not query them again.
        cur.close();
        db.close();

        SharedPreferences pref_user = getSharedPreferences("UserDetails", MODE_PRIVATE);
        txt_userName.setText(pref_user.getString("userID", ""));

        initViewControls();
        // Opening registration finishes Login, so returning here requires a fresh start.
        txt_signup.setOnClickListener(v -> {
            txt_signup.setTextColor(getResources().getColor(R.color.colorPrimary));
            startActivity(new Intent(getApplicationContext(), NewLoginPager.class));
            finish();

        });

        // ChangeMPIN returns by starting a new Login, since this instance finishes here.
        txt_change_mpin.setOnClickListener(v -> {
            txt_signup.setTextColor(getResources().getColor(R.color.colorPrimary));
            startActivity(new Intent(getApplicationContext(), ChangeMPIN.class));
            finish();
        });
    }

    /**
     * Set by the first back press so that a second press within the window exits.
     */
    private Boolean exit = false;

    @Override
    public void onBackPressed() {
        if (exit) {
            finish();
        } else {
            Toast.makeText(this, "Press back again to Exit", Toast.LENGTH_SHORT).show();
            exit = true;
            // After 3000 ms the flag clears, so a later back press shows the toast again instead
            // of exiting.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }
}
