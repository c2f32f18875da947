/*
 * Collects helpers an Android screen uses around its network calls and display. Volley request
 * headers are built from a fixed app key and, after login, from the "login_key" stored in the
 * "LoginPref" shared preferences. Volley errors, JSON exceptions and server message arrays become
 * logs, toasts and dialog text, and one spinner dialog is reused for progress. Instance methods
 * all go through the Context given to the constructor, so a helper belongs to one screen. Static
 * methods convert date strings between day/month/year, year-month-day and Indonesian month and day
 * names, group digits with dots, cycle through colors and encode QR bitmaps.
 */
package id.co.drarano.rsisitihajar.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import id.co.drarano.rsisitihajar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralHelper {

    public static final String TAG = "GeneralHelper";

    /**
     * Resolved once when the class loads, so setting the "server.url" system property afterwards
     * has no effect; without that property the built-in default is used.
     */
    public static final String SERVER_URL = System.getProperty("server.url", "http://203.0.113.10:3014/");
    /**
     * Sent as the "app_key" header by all three header builders and used as the first part of
     * getHeaderPost.
     */
    private static final String API_KEY = "YOUR_APP_KEY";

    public static final String KD_INSTITUSI = "0195R029";

    /**
     * The two URLs below are concatenated from this value at class load, so they follow whichever
     * hosting base was chosen then.
     */
    public static final String URL_HOSTING = System.getProperty("hosting.url", "http://files.example/locketers/");
    public static final String URL_DOCTOR_AVATAR = URL_HOSTING + "dokter.jpg";
    public static final String URL_QR_CODE = URL_HOSTING + "qrcode-sample.png";

    public static final String APP_VERSION = "1.0";

    private Context context;
    /**
     * One dialog per helper, created in the constructor and reused by every show and dismiss call.
     */
    private ProgressDialog progressDialog;

    /**
     * The ProgressDialog is built here for every helper, even one used only for headers, so the
     * Context must be able to create dialogs.
     */
    public GeneralHelper(Context context){
        this.context = context;
        progressDialog = new ProgressDialog(context);
    }

    /**
     * The platform may return null or an empty string when the SIM does not expose a number, and
     * the call needs the phone-state permission.
     */
    public String getNumberPhone() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Message and style are set again before each show, so calling this while the dialog is
     * already visible just replaces its text.
     */
    public void showProgressDialog(String message){
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    public void dismissProgressDialog(){
        progressDialog.dismiss();
    }

    /**
     * Pesan "info" Dialog pada Activity
     * @param msg
     */
    public void dialogInfo(final String msg){
        // Because it is not cancelable, back presses and outside touches do nothing; the OK button
        // is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Expects response[key] to be a JSON array of objects, each with a "message" string, and joins
     * those messages with a blank line between them; for example [{"message":"A"},{"message":"B"}]
     * gives "A\n\nB". An empty array gives "". A missing key, a non-array value or any element
     * without "message" throws inside the try, so the whole result becomes "" rather than a
     * partial list.
     */
    public static String captureResponse(JSONObject response, String key){
        JSONArray jsonArrayInfo = null;
        String txtPesan;
        try {
            jsonArrayInfo = response.getJSONArray(key);

            ArrayList<String> stringArrayList = new ArrayList<>();

            for (int l=0; l < jsonArrayInfo.length(); l++){
                JSONObject jsonObjectInfo = jsonArrayInfo.getJSONObject(l);
                String info = jsonObjectInfo.getString("message");
                stringArrayList.add(info);
            }

            txtPesan = TextUtils.join("\n\n", stringArrayList);

        } catch (JSONException e) {
            e.printStackTrace();
            txtPesan = "";
        }
        return txtPesan;
    }

    /**
     * Logs under the caller's tag and shows the same prefixed exception text in a short toast.
     */
    public void captureJsonException(String tag, JSONException e){
        e.printStackTrace();

        String msg = "jsonException: " + e.toString();

        Log.e(tag, msg);

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Logs the full error under the caller's tag, then picks one long toast from the error's
     * subclass. Branch order matters wherever one Volley error type extends another. A VolleyError
     * matching none of these types is only logged and shows no toast.
     */
    public void captureErrorListener(String tag, VolleyError error){
        error.printStackTrace();

        String msg = "errorResponse: " + error.toString();

        Log.e(tag, msg);

        if (error instanceof TimeoutError) {
            Toast.makeText(context,"Gagal terkoneksi dengan jaringan.", Toast.LENGTH_LONG).show();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(context,"Permintaan Anda Sedang di Proses, Jika Tidak Berhasil Silahkan Coba Lagi.", Toast.LENGTH_LONG).show();
        } else if (error instanceof ServerError) {
            Toast.makeText(context,"Permintaan Anda Sedang di Proses, Jika Tidak Berhasil Silahkan Coba Lagi.", Toast.LENGTH_LONG).show();
        } else if (error instanceof NoConnectionError) {
            // NoConnectionError is a NetworkError, so it must be checked first
            Toast.makeText(context,"Tidak ada koneksi internet.", Toast.LENGTH_LONG).show();
        } else if (error instanceof NetworkError) {
            Toast.makeText(context,"Aplikasi sedang dalam pemeliharaan. Silahkan buka kembali beberapa saat lagi.", Toast.LENGTH_LONG).show();
        } else if (error instanceof ParseError) {
            Toast.makeText(context,"Permintaan Anda Sedang di Proses, Jika Tidak Berhasil Silahkan Coba Lagi.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same headers as headerPost plus "mobile_app_ver" set to this package's versionName. If the
     * package lookup throws, the header is still sent, with an empty value.
     */
    public Map<String, String> headerPostCheckUpdate(){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("app_key", API_KEY);

        String mVersionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        headers.put("mobile_app_ver", mVersionName);

        return headers;
    }

    public Map<String, String> headerPost(){
        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("app_key", API_KEY);
        return headers;
    }

    /**
     * The login key comes from the "LoginPref" preferences and defaults to "" when none was
     * stored, so the header is still present but empty before login.
     */
    public Map<String, String> headerPostAfterLogin(){
        SharedPreferences settings = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        String loginKey = settings.getString("login_key", "");

        Map<String,String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("app_key", API_KEY);
        headers.put("login_key", loginKey);
        return headers;
    }

    /**
     * Packs the same two values into one string separated by " # "; with a stored login key "abc"
     * the result is the app key followed by " # abc".
     */
    public String getHeaderPost(){
        SharedPreferences settings = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        String loginKey = settings.getString("login_key", "");

        return API_KEY + " # " + loginKey;
    }

    /**
     * Checks the preferences XML file directly on disk, so the lookup does not open or create the
     * preferences. A name that was only opened and never written reports false.
     */
    public static boolean isPrefExist(Context context, String file) {
        File filePref = new File(context.getApplicationInfo().dataDir + "/shared_prefs/" + file + ".xml");
        return filePref.exists();
    }

    /**
     * The soft keyboard is forced visible only when the view actually takes focus. The cast
     * requires the helper's Context to be an Activity and throws ClassCastException otherwise.
     */
    public void requestFocus(View view) {
        if (view.requestFocus()) {
            ((Activity) context).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Cycles through the array by index modulo its length: with 3 colors, index 7 gives 7 % 3 = 1,
     * so colors[1]. An empty array returns "" because the loop never runs. A negative index gives
     * a negative remainder that matches no j, so it also returns "".
     */
    public static String getColor(String[] colors, int index){
        String color = "";
        for (int j = 0; j < colors.length; j++) {
            if (index % colors.length == j) {
                color = colors[j];
            }
        }
        return color;
    }

    /**
     * Same cycling rule as the String version; here an empty array or a negative index returns 0.
     */
    public static int getColor(int[] colors, int index){
        int color = 0;
        for (int j = 0; j < colors.length; j++) {
            if (index % colors.length == j) {
                color = colors[j];
            }
        }
        return color;
    }

    /**
     * Uses the system display density, not a particular Context, and truncates toward zero: 10 dp
     * at density 2.75 is 27.5, which becomes 27 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Divides by the same density and truncates, so 27 px at density 2.75 gives 9.8, which becomes
     * 9 dp. A dp to px to dp round trip can therefore lose one unit.
     */
    public static int pxToDp(int px) {
        return (int)(px/Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The separator goes only between items, never after the last one; an empty list gives "".
     */
    public static String implode(String separator, ArrayList<String> data) {
        StringBuilder output = new StringBuilder();
        for(int i=0; i<data.size(); i++) {
            output.append(data.get(i));
            if(i!=data.size()-1) {
                output.append(separator);
            }
        }
        return output.toString();
    }

    /**
     * Reorders "DD/MM/YYYY" into "YYYY-MM-DD" by swapping string parts, with no padding or
     * validation, so "7/3/YYYY" becomes "YYYY-3-7". Input with fewer than three "/" parts throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String androidDateToSQL(String androidDate){
        String[] arrayAndroidDate = androidDate.split("/");
        String sqlDate = arrayAndroidDate[2] + "-" + arrayAndroidDate[1] + "-" + arrayAndroidDate[0];
        return sqlDate;
    }

    /**
     * The reverse of androidDateToSQL: splits on "-" and rebuilds day/month/year, with the same
     * lack of padding and the same failure on short input.
     */
    public static String sqlDateToAndroid(String sqlDate){
        String[] arraySQLDate = sqlDate.split("-");
        String androidDate = arraySQLDate[2] + "/" + arraySQLDate[1] + "/" + arraySQLDate[0];
        return androidDate;
    }

    /**
     * The month part is matched with or without a leading zero ("03" or "3"). A month outside 1–12
     * leaves the name empty, so the result has two spaces between day and year.
     */
    public static String androidDateToIndonesianDate(String androidDate){
        String[] arrayAndroidDate = androidDate.split("/");

        String monthDate = "";

        if (arrayAndroidDate[1].equalsIgnoreCase("01") || arrayAndroidDate[1].equalsIgnoreCase("1")) {
            monthDate = "Januari";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("02") || arrayAndroidDate[1].equalsIgnoreCase("2")) {
            monthDate = "Pebruari";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("03") || arrayAndroidDate[1].equalsIgnoreCase("3")) {
            monthDate = "Maret";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("04") || arrayAndroidDate[1].equalsIgnoreCase("4")) {
            monthDate = "April";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("05") || arrayAndroidDate[1].equalsIgnoreCase("5")) {
            monthDate = "Mei";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("06") || arrayAndroidDate[1].equalsIgnoreCase("6")) {
            monthDate = "Juni";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("07") || arrayAndroidDate[1].equalsIgnoreCase("7")) {
            monthDate = "Juli";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("08") || arrayAndroidDate[1].equalsIgnoreCase("8")) {
            monthDate = "Agustus";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("09") || arrayAndroidDate[1].equalsIgnoreCase("9")) {
            monthDate = "September";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("10")) {
            monthDate = "Oktober";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("11")){
            monthDate = "November";
        } else if (arrayAndroidDate[1].equalsIgnoreCase("12")) {
            monthDate = "Desember";
        }

        String indonesianDate = arrayAndroidDate[0] + " " + monthDate + " " + arrayAndroidDate[2];
        return indonesianDate;
    }

    /**
     * Same month table as androidDateToIndonesianDate, but the input is year-month-day, so parts 2
     * and 0 supply the day and year.
     */
    public static String sqlDateToIndonesianDate(String sqlDate){
        String[] arraySQLDate = sqlDate.split("-");

        String monthDate = "";

        if (arraySQLDate[1].equalsIgnoreCase("01") || arraySQLDate[1].equalsIgnoreCase("1")) {
            monthDate = "Januari";
        } else if (arraySQLDate[1].equalsIgnoreCase("02") || arraySQLDate[1].equalsIgnoreCase("2")) {
            monthDate = "Pebruari";
        } else if (arraySQLDate[1].equalsIgnoreCase("03") || arraySQLDate[1].equalsIgnoreCase("3")) {
            monthDate = "Maret";
        } else if (arraySQLDate[1].equalsIgnoreCase("04") || arraySQLDate[1].equalsIgnoreCase("4")) {
            monthDate = "April";
        } else if (arraySQLDate[1].equalsIgnoreCase("05") || arraySQLDate[1].equalsIgnoreCase("5")) {
            monthDate = "Mei";
        } else if (arraySQLDate[1].equalsIgnoreCase("06") || arraySQLDate[1].equalsIgnoreCase("6")) {
            monthDate = "Juni";
        } else if (arraySQLDate[1].equalsIgnoreCase("07") || arraySQLDate[1].equalsIgnoreCase("7")) {
            monthDate = "Juli";
        } else if (arraySQLDate[1].equalsIgnoreCase("08") || arraySQLDate[1].equalsIgnoreCase("8")) {
            monthDate = "Agustus";
        } else if (arraySQLDate[1].equalsIgnoreCase("09") || arraySQLDate[1].equalsIgnoreCase("9")) {
            monthDate = "September";
        } else if (arraySQLDate[1].equalsIgnoreCase("10")) {
            monthDate = "Oktober";
        } else if (arraySQLDate[1].equalsIgnoreCase("11")){
            monthDate = "November";
        } else if (arraySQLDate[1].equalsIgnoreCase("12")) {
            monthDate = "Desember";
        }

        String indonesianDate = arraySQLDate[2] + " " + monthDate + " " + arraySQLDate[0];
        return indonesianDate;
    }

    /**
     * Same parsing as sqlDateToIndonesianDate but with three-letter Indonesian month
     * abbreviations.
     */
    public static String sqlDateToIndonesianSimpleDate(String sqlDate){
        String[] arraySQLDate = sqlDate.split("-");

        String monthDate = "";

        if (arraySQLDate[1].equalsIgnoreCase("01") || arraySQLDate[1].equalsIgnoreCase("1")) {
            monthDate = "Jan";
        } else if (arraySQLDate[1].equalsIgnoreCase("02") || arraySQLDate[1].equalsIgnoreCase("2")) {
            monthDate = "Peb";
        } else if (arraySQLDate[1].equalsIgnoreCase("03") || arraySQLDate[1].equalsIgnoreCase("3")) {
            monthDate = "Mar";
        } else if (arraySQLDate[1].equalsIgnoreCase("04") || arraySQLDate[1].equalsIgnoreCase("4")) {
            monthDate = "Apr";
        } else if (arraySQLDate[1].equalsIgnoreCase("05") || arraySQLDate[1].equalsIgnoreCase("5")) {
            monthDate = "Mei";
        } else if (arraySQLDate[1].equalsIgnoreCase("06") || arraySQLDate[1].equalsIgnoreCase("6")) {
            monthDate = "Jun";
        } else if (arraySQLDate[1].equalsIgnoreCase("07") || arraySQLDate[1].equalsIgnoreCase("7")) {
            monthDate = "Jul";
        } else if (arraySQLDate[1].equalsIgnoreCase("08") || arraySQLDate[1].equalsIgnoreCase("8")) {
            monthDate = "Agu";
        } else if (arraySQLDate[1].equalsIgnoreCase("09") || arraySQLDate[1].equalsIgnoreCase("9")) {
            monthDate = "Sep";
        } else if (arraySQLDate[1].equalsIgnoreCase("10")) {
            monthDate = "Okt";
        } else if (arraySQLDate[1].equalsIgnoreCase("11")){
            monthDate = "Nov";
        } else if (arraySQLDate[1].equalsIgnoreCase("12")) {
            monthDate = "Des";
        }

        String indonesianDate = arraySQLDate[2] + " " + monthDate + " " + arraySQLDate[0];
        return indonesianDate;
    }

    /**
     * Like sqlDateToIndonesianSimpleDate, except that the year is shortened to two digits.
     */
    public static String sqlDateToIndonesianSimpleDate2(String sqlDate){
        String[] arraySQLDate = sqlDate.split("-");

        String monthDate = "";

        if (arraySQLDate[1].equalsIgnoreCase("01") || arraySQLDate[1].equalsIgnoreCase("1")) {
            monthDate = "Jan";
        } else if (arraySQLDate[1].equalsIgnoreCase("02") || arraySQLDate[1].equalsIgnoreCase("2")) {
            monthDate = "Peb";
        } else if (arraySQLDate[1].equalsIgnoreCase("03") || arraySQLDate[1].equalsIgnoreCase("3")) {
            monthDate = "Mar";
        } else if (arraySQLDate[1].equalsIgnoreCase("04") || arraySQLDate[1].equalsIgnoreCase("4")) {
            monthDate = "Apr";
        } else if (arraySQLDate[1].equalsIgnoreCase("05") || arraySQLDate[1].equalsIgnoreCase("5")) {
            monthDate = "Mei";
        } else if (arraySQLDate[1].equalsIgnoreCase("06") || arraySQLDate[1].equalsIgnoreCase("6")) {
            monthDate = "Jun";
        } else if (arraySQLDate[1].equalsIgnoreCase("07") || arraySQLDate[1].equalsIgnoreCase("7")) {
            monthDate = "Jul";
        } else if (arraySQLDate[1].equalsIgnoreCase("08") || arraySQLDate[1].equalsIgnoreCase("8")) {
            monthDate = "Agu";
        } else if (arraySQLDate[1].equalsIgnoreCase("09") || arraySQLDate[1].equalsIgnoreCase("9")) {
            monthDate = "Sep";
        } else if (arraySQLDate[1].equalsIgnoreCase("10")) {
            monthDate = "Okt";
        } else if (arraySQLDate[1].equalsIgnoreCase("11")){
            monthDate = "Nov";
        } else if (arraySQLDate[1].equalsIgnoreCase("12")) {
            monthDate = "Des";
        }

        String tempYear = arraySQLDate[0];
        // Keeps the last two characters, so a four-digit year keeps its last two digits. A year
        // part shorter than two characters throws StringIndexOutOfBoundsException.
        tempYear = tempYear.substring(arraySQLDate[0].length() - 2);

        String indonesianDate = arraySQLDate[2] + " " + monthDate + " " + tempYear;
        return indonesianDate;
    }

    public static String getDayFromSQLDate(String sqlDate) {
        //get day from date
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date day = null;
        try {
            day = format.parse(sqlDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The day name comes from the device's default locale, so its language follows the phone
        // setting.
        String dayOfWeek = (String) DateFormat.format("EEEE", day);

        return dayOfWeek;
    }

    public static String getIndonesianDayFromSQLDate(String sqlDate) {
        //get day from date
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date day = null;
        try {
            day = format.parse(sqlDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The day name is forced to the English locale so that the string comparisons below match
        // whatever the device language is.
        String dayOfWeek = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(day);

        if (dayOfWeek.equals("Monday")) {
            dayOfWeek = "Senin";
        } else if (dayOfWeek.equals("Tuesday")) {
            dayOfWeek = "Selasa";
        } else if (dayOfWeek.equals("Wednesday")) {
            dayOfWeek = "Rabu";
        } else if (dayOfWeek.equals("Thursday")) {
            dayOfWeek = "Kamis";
        } else if (dayOfWeek.equals("Friday")) {
            dayOfWeek = "Jumat";
        } else if (dayOfWeek.equals("Saturday")) {
            dayOfWeek = "Sabtu";
        } else if (dayOfWeek.equals("Sunday")) {
            dayOfWeek = "Minggu";
        } else {
            dayOfWeek = "";
        }

        return dayOfWeek;
    }

    /**
     * Encodes Value as a 500×500 UTF-8 QR code with no quiet-zone margin and paints set modules
     * black and unset ones white. An IllegalArgumentException from the encoder returns null, while
     * a WriterException is passed to the caller.
     */
    public Bitmap TextToImageEncode(String Value) throws WriterException {

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);

        BitMatrix bitMatrix;

        try {
            bitMatrix = new MultiFormatWriter().encode(
                    Value,
                    BarcodeFormat.QR_CODE, 500,

                    500, hints
            );

        } catch (IllegalArgumentException e) {
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {
            // The pixel array is row-major, so the cell (x, y) is stored at y * width + x.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Both colors are read from app resources for each pixel.
                pixels[offset + x] = bitMatrix.get(x, y) ?
                        context.getResources().getColor(R.color.black):context.getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_4444);

        bitmap.setPixels(pixels, 0, 500, 0, 0, bitMatrixWidth, bitMatrixHeight);
        return bitmap;
    }

    /**
     * Today's date in the device's default time zone, formatted as year-month-day.
     */
    public static String getDateNowSQLFormat(){
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c);
    }

    /**
     * A value with no fractional part is printed as a whole number, and anything else goes through
     * its default string form. For example, 1500000.0 becomes "1500000" and then "1.500.000", and
     * 1234.5 becomes "1234.5" and then "1.234.5".
     */
    public static String doubleToRupiah(double val) {
        String hasil = "";
        long temp = (long) val;

        if (val == temp) {
            hasil = String.format("%d", (long) val);
        } else {
            hasil = String.format("%s", val);
        }

        // Using Regular Expression
        hasil = hasil.replaceAll("(\\d)(?=(\\d{3})+(?!\\d))", "$1.");

        return hasil;
    }
}
