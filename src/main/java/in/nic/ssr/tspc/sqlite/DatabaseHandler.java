/*
 * Keeps a local SQLite store with one login table and two lookup tables of states and districts,
 * filled from two CSV assets whenever the database is created or upgraded. onCreate and onUpgrade
 * run the same drop, create and import steps, so an upgrade throws away any stored login row.
 * Callers must call openDB before any query, insert, update or delete, because those all use the
 * cached writable handle. Each query returns a raw Cursor over the matching rows for the caller to
 * read.
 */
package in.nic.ssr.tspc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class DatabaseHandler extends SQLiteOpenHelper {

    // Database Version (4: the login row keeps the SHA-512 hex of the password and mPIN)
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "pharmacyData.db";

    // Table and column names
    private static final String LoginDetails = "LoginDetails";
    private static final String LoginDetails_COL_0_username = "username";
    private static final String LoginDetails_COL_1_password = "password";
    private static final String LoginDetails_COL_2_mpin = "mpin";
    private static final String LoginDetails_COL_3_mpin_status = "mpin_status";

    private static final String StateMaster = "StateMaster";
    private static final String StateMaster_0_code = "code";
    private static final String StateMaster_1_name = "name";

    private static final String DistrictMaster = "DistrictMaster";
    private static final String DistrictMaster_0_scode = "scode";
    /**
     * The district code lives in a column named mcode, and getDistrictName filters on that name.
     */
    private static final String DistrictMaster_1_dcode = "mcode";
    private static final String DistrictMaster_2_dname = "name";

    private Context mycontext;
    /**
     * Stays null until openDB runs, so calling any query or write method first throws a
     * NullPointerException.
     */
    private SQLiteDatabase sqliteDBInstance = null;

    /**
     * All columns are TEXT with no key or unique constraint, so repeated inserts keep duplicate
     * rows.
     */
    private String Create_LoginTable =
            " CREATE TABLE "+LoginDetails+" ("
                    + LoginDetails_COL_0_username + " TEXT, "
                    + LoginDetails_COL_1_password + " TEXT, "
                    + LoginDetails_COL_2_mpin + " TEXT, "
                    + LoginDetails_COL_3_mpin_status + " TEXT);";
    private String Create_StateMaster =
            " CREATE TABLE "+StateMaster+" ("
                    + StateMaster_0_code + " TEXT, "
                    + StateMaster_1_name + " TEXT);";
    private String Create_DistrictMaster =
            " CREATE TABLE "+DistrictMaster+" ("
                    + DistrictMaster_0_scode + " TEXT, "
                    + DistrictMaster_1_dcode + " TEXT, "
                    + DistrictMaster_2_dname + " TEXT);";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mycontext = context;

    }


    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // On a fresh database these drops find nothing; they keep onCreate identical to onUpgrade.
        db.execSQL("drop table if exists "+StateMaster);
        db.execSQL("drop table if exists "+DistrictMaster);
        db.execSQL("drop table if exists "+LoginDetails);
        db.execSQL(Create_StateMaster);
        db.execSQL(Create_DistrictMaster);
        db.execSQL(Create_LoginTable);
        // Uses the db passed in, not sqliteDBInstance, because the helper is still opening the
        // database at this point.
        importFromAssets(db);
    }

    // Called when the database needs to be upgraded
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.i("oldVersion===", oldVersion + "");
        Log.i("newVersion===", newVersion + "");

        // Any upgrade, from whatever oldVersion, rebuilds all three tables, so the login row and
        // mPIN are lost and master data is reloaded from the assets.
        db.execSQL("drop table if exists "+StateMaster);
        db.execSQL("drop table if exists "+DistrictMaster);
        db.execSQL("drop table if exists "+LoginDetails);
        db.execSQL(Create_StateMaster);
        db.execSQL(Create_DistrictMaster);
        db.execSQL(Create_LoginTable);
        importFromAssets(db);
    }


    //============================================= Login Auth

    public void openDB() throws SQLException {
        // Later calls reuse the cached handle instead of reopening.
        if (sqliteDBInstance == null) {
            sqliteDBInstance = getWritableDatabase();
        }
    }

    /**
     * Returns every LoginDetails row with all columns, the same query getLoginDetails runs.
     */
    public Cursor getAllData() {
        return sqliteDBInstance.query(
                LoginDetails,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    public Cursor getLoginDetails() {
        return sqliteDBInstance.query(
                LoginDetails,
                null,
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * A null scode becomes the string "null" through String.valueOf, so it matches only rows
     * holding that text.
     */
    public Cursor getAllDistricts(String scode) {
        return sqliteDBInstance.query(
                DistrictMaster,
                null,
                DistrictMaster_0_scode + "=?",
                new String[]{String.valueOf(scode)},
                null,
                null,
                null
        );
    }

    public Cursor getStateName(String stateCode) {
        return sqliteDBInstance.query(
                StateMaster,
                null,
                StateMaster_0_code + "=?",
                new String[]{String.valueOf(stateCode)},
                null,
                null,
                null,
                null
        );
    }

    /**
     * Both codes must match and are compared as text, so stateCode "5" does not match a stored
     * "05".
     */
    public Cursor getDistrictName(String stateCode, String distCode) {
        return sqliteDBInstance.query(
                DistrictMaster,
                null,
                DistrictMaster_0_scode + "=?"
                        + " and " + DistrictMaster_1_dcode + "=?",
                new String[]{String.valueOf(stateCode), String.valueOf(distCode)},
                null,
                null,
                null,
                null
        );
    }

    /**
     * insert returns the new row id, or -1 on failure; nothing checks for an existing row, so two
     * calls leave two login rows.
     */
    public long insertLoginDetails_fromLoginAuth(String username, String password, String mpin, String mpinStatus) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(LoginDetails_COL_0_username, username);
        initialValues.put(LoginDetails_COL_1_password, password);
        initialValues.put(LoginDetails_COL_2_mpin, mpin);
        initialValues.put(LoginDetails_COL_3_mpin_status, mpinStatus);
        return sqliteDBInstance.insert(LoginDetails, null, initialValues);
    }

    /**
     * Changes only mpin; returns false when no row has that username, true when at least one row
     * was updated.
     */
    public boolean updateLoginDetails(String username, String mpin) {
        ContentValues args = new ContentValues();
        args.put(LoginDetails_COL_2_mpin, mpin);
        return sqliteDBInstance.update(
                LoginDetails,
                args,
                LoginDetails_COL_0_username + "=?", new String[]{String.valueOf(username)}) > 0;
    }


    //================================================ Import Master CSV files =============================================//

    private void importFromAssets(SQLiteDatabase db) {

        // One ContentValues is reused; each put overwrites the previous line's values before the
        // next insert.
        ContentValues contentValues = new ContentValues();
        try (InputStreamReader csvStreamReader1 = new InputStreamReader(mycontext.getAssets().open("state_master.csv"));
             BufferedReader bufferedReader1 = new BufferedReader(csvStreamReader1)) {
            String line;

            // Skip header
            bufferedReader1.readLine();
            while ((line = bufferedReader1.readLine()) != null) {
                // Limit 2 keeps commas inside the name, so "01,Alpha, Beta" gives code "01" and
                // name "Alpha, Beta"; a line with no comma throws on columns[1], ending the import
                // but keeping rows already inserted.
                String[] columns = line.split(",", 2);    // turn the line into array data
                contentValues.put(StateMaster_0_code, columns[0]);
                contentValues.put(StateMaster_1_name, columns[1]);

                // No transaction wraps the loop and the insert result is ignored, so a failed row
                // is skipped silently.
                db.insert(StateMaster, null, contentValues);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.i("error-1-in tb creation", "" + e);
        }

        ContentValues contentValues1 = new ContentValues();
        try (InputStreamReader csvStreamReader2 = new InputStreamReader(mycontext.getAssets().open("district_master.csv"));
             BufferedReader bufferedReader2 = new BufferedReader(csvStreamReader2)) {
            String line;
            // Skip header
            bufferedReader2.readLine();
            while ((line = bufferedReader2.readLine()) != null) {
                // The file's fields map as index 3 to state code, 1 to district code and 2 to
                // name, with index 0 unused; "x,07,Name,01" stores scode "01", mcode "07", name
                // "Name", and a line with fewer than four fields throws and stops the import.
                String[] columns = line.split(",", 4);    // turn the line into array data
                contentValues1.put(DistrictMaster_0_scode, columns[3]);
                contentValues1.put(DistrictMaster_1_dcode, columns[1]);
                contentValues1.put(DistrictMaster_2_dname, columns[2]);

                db.insert(DistrictMaster, null, contentValues1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("error-2-in tb creation", "" + e.toString());
        }

    }


    /**
     * Removes every login row and returns how many were deleted.
     */
    public int deleteLoginDetails() {
        return sqliteDBInstance.delete(
                LoginDetails,
                null,
                null);
    }

}
