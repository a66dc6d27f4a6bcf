/*
 * Gathers the app's service endpoints, its dialogs and small helpers that screens call directly.
 * The endpoint strings are public, non-final statics, each joining one base address with a path,
 * so any code may reassign them and every later reader sees the new value. Every dialog except the
 * exit confirmation goes through one private builder that shows it at once with a single OK
 * button. The rest are conversions and checks on strings, versions, dates and images that keep no
 * state.
 */
package in.nic.ssr.tspc.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * The service's addresses, the app's alerts and small conversions shared by the screens.
 */
public class Utility {

    /** 1 turns on the request and response logs. */
    public static int showFlags = 0;

    /** The council's web service: the stand-in of stubs/ on this machine. */
    private static final String BASE_URL = "http://127.0.0.1:8085/tspc/";

    /**
     * Each endpoint is BASE_URL followed by the service's path; urlLogin, for instance, ends in
     * "login".
     */
    public static String urlLogin = BASE_URL + "login";
    public static String urlMpinCreation = BASE_URL + "mpinCreation";
    public static String urlChangeMPIN = BASE_URL + "changeMpin";
    public static String url_FeeStructure = BASE_URL + "feeStructure";
    public static String urlNewsMedia = BASE_URL + "news";
    public static String url_Council = BASE_URL + "council";
    public static String urlSearchByPharma = BASE_URL + "searchByRegno";
    public static String urlSearchByPharmaByName = BASE_URL + "searchByName";
    public static String urlPharmaStatus = BASE_URL + "applicationStatus";
    public static String urlStateWiseReport = BASE_URL + "stateWiseReport";
    public static String urlTSDistrictWiseReport = BASE_URL + "districtWiseReport";
    public static String urlDistWisePharmacistReport = BASE_URL + "districtPharmacists";
    public static String urlBPharmReport = BASE_URL + "bpharmReport";
    public static String urlDPharmtReport = BASE_URL + "dpharmReport";
    public static String urlPharmDtReport = BASE_URL + "pharmdReport";

    /**
     * False when the connectivity service is unavailable, when no network is active, or when the
     * active one is not yet connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * A null listener makes OK only close the dialog. With cancelable false, back and outside
     * touches cannot close it, so OK is the only way out. The dialog is shown at once, so the
     * context must be able to show windows, as an Activity can.
     */
    private static void alert(Context context, String title, String msg, boolean cancelable,
                              DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton("OK", ok)
                .show();
    }

    public static void getAlertNetNotConneccted(Context context) {
        alert(context, "No Internet", "Please check your internet connection and try again.", false, null);
    }

    public static void getAlertMsg_Network(Context context) {
        alert(context, "Network Problem", "The server could not be reached. Please try again.", false, null);
    }

    public static void getAlertMsg_Technical(Context context) {
        alert(context, "Technical Problem", "The server could not answer now. Please try again later.", false, null);
    }

    public static void get_AlertWithoutClass(Context context, String msg, boolean cancelable) {
        alert(context, "Alert", msg, cancelable, null);
    }

    /** OK opens the given screen. */
    public static void get_New_Alert_Info(Context context, String msg, boolean cancelable, Class<?> next) {
        // OK starts next from the same context and the dialog closes; the current screen is not
        // finished and stays beneath the new one.
        alert(context, "Info", msg, cancelable, (dialog, which) -> context.startActivity(new Intent(context, next)));
    }

    public static void getAlert_Info(Context context, String msg) {
        alert(context, "Info", msg, true, null);
    }

    public static void getAlertMsgSelect(Context context, String field) {
        alert(context, "Alert", "Please select " + field, true, null);
    }

    /**
     * The exit confirmation of every screen, called with the screen's own class: Yes closes every
     * activity of the app's task, No leaves the screen as it was.
     */
    public static void callSignOutCustomAlert(Activity activity, Class<?> screen) {
        // Not cancelable, so only Yes or No closes it; finishAffinity also ends the activities
        // below this one in its task.
        new AlertDialog.Builder(activity)
                .setTitle("Exit")
                .setMessage("Do you want to exit the app?")
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> activity.finishAffinity())
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static String getAppVersion(Context context) {
        // Any failure, such as an unknown package name, gives an empty string, which
        // compareVersions reads as version 0.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Compares dotted version numbers part by part, a missing part counting as 0. */
    public static int compareVersions(String version1, String version2) {
        // split drops trailing empty parts, and a missing part counts as 0. So "2.0" equals "2",
        // and "1.10" is above "1.9" because 10 > 9. The result is -1, 0 or 1.
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int difference = Integer.compare(versionPart(parts1, i), versionPart(parts2, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Non-digits are removed and the rest joined, so "2rc1" reads as 21 and "beta" as 0. A
        // part longer than an int can hold throws NumberFormatException.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static String encryptStringToSHA512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // The text is hashed as UTF-8, and each of the 64 digest bytes becomes two lowercase
            // hex digits, 128 in all; %02x prints a negative byte as its unsigned value.
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any exception, including a NullPointerException for null text, comes back wrapped as
            // an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** The toast for a reply that could not be read. */
    public static String jsonExceptionMessage(String statusCode) {
        return statusCode == null || statusCode.isEmpty()
                ? "Invalid response from the server."
                : "Invalid response from the server (status " + statusCode + ").";
    }

    public static String isNullString(String value) {
        // The literal text "null", as a JSON reply may carry it, is treated like null.
        return value == null || value.equals("null") ? "" : value;
    }

    /** yyyy-MM-dd to dd-MM-yyyy; any other text is returned as it is. */
    public static String reverse_dateConversion(String date) {
        // Only the shape is checked, not the ranges: "2026-13-45" is converted as well, to
        // "45-13-2026".
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return date;
        }
        return date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4);
    }

    /** The image of Base64 text, or null for empty or bad input. */
    public static Bitmap getBase64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad padding, and BitmapFactory
            // returns null for bytes that are not an image, so both cases end in null.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The day of the month in two digits. */
    public static String day(int day) {
        return pad(day);
    }

    public static String pad(int c) {
        // Adds one leading zero below 10: 7 gives "07", while 12 stays "12".
        return c >= 10 ? String.valueOf(c) : "0" + c;
    }

    public static String validPattern_General(String text) {
        // Passes text made of at least one ASCII letter or space and nothing else; any other text,
        // the empty string included, becomes the fixed string "not valid".
        return text.matches("[a-zA-Z ]+") ? text : "not valid";
    }

    public static boolean mobileNoValidator(String mobile) {
        // Exactly ten digits with the first from 6 to 9, so a country code, spaces or a leading 0
        // make it fail.
        return mobile.matches("[6-9]\\d{9}");
    }

    public static boolean isValidEmail(String email) {
        // Patterns.EMAIL_ADDRESS must match the whole text, not just a part of it.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
