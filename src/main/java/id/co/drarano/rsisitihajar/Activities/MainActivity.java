/*
 * Hosts the home screen, where a bottom navigation bar swaps four fragments in one container and
 * the activity answers the fragments' callbacks by opening other screens. Each tab tap replaces
 * the container's fragment under a text tag and pushes that change on the back stack, and
 * onBackPressed reads the tag back to keep the highlighted tab matching what is shown. Account
 * menu positions map to screens, and the last one confirms before logout. Logout calls the server
 * and, on success or certain errors, clears the stored login and returns to FirstActivity. Booking
 * callbacks choose between the ticket and the payment instructions.
 */
package id.co.drarano.rsisitihajar.Activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import id.co.drarano.rsisitihajar.Activities.Akun.AnnouncementActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.BookingHistoryActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.ChangePasswordActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.InvoiceActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.PasienBaruDataActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.TermAndConditionActivity;
import id.co.drarano.rsisitihajar.Activities.Akun.UserProfilActivity;
import id.co.drarano.rsisitihajar.Activities.InfoClinic.DoctorQueueActivity;
import id.co.drarano.rsisitihajar.Activities.Login.FirstActivity;
import id.co.drarano.rsisitihajar.Fragments.Main.AccountFragment;
import id.co.drarano.rsisitihajar.Fragments.Main.InfoBedFragment;
import id.co.drarano.rsisitihajar.Fragments.Main.InfoClinicFragment;
import id.co.drarano.rsisitihajar.Fragments.Main.ProfilFragment;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.BottomNavigationViewHelper;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each implemented interface is a callback that the hosted fragments call, and showTicket and
 * showInfoBayar below override methods declared by these interfaces.
 */
public class MainActivity extends AppCompatActivity implements ProfilFragment.NewReservation,
        AccountFragment.OnMenuClicked, InfoClinicFragment.OnInfoClinicClicked,
        ProfilFragment.RiwayatMore, ProfilFragment.TagihanMore {

    /**
     * Created in onCreate and used by logout for the progress dialog, error handling and request
     * headers.
     */
    private GeneralHelper helper;
    private BottomNavigationView bnv;
    private String TAG = "MainActivity";
    /**
     * Holds the tag of the fragment last placed in the container; onBackPressed takes the tag from
     * the fragment itself rather than from this field.
     */
    private String tagFragment = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        getSupportActionBar().setIcon(R.drawable.ic_home_black_24dp);

        helper = new GeneralHelper(this);

        // Adds the fragment only on a fresh start. After recreation the FragmentManager restores
        // the existing fragment, and adding here too would put a second ProfilFragment in the
        // container.
        if (savedInstanceState == null) {
            tagFragment = "Profil";
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout_main,
                            ProfilFragment.newInstance(),
                            tagFragment)
                    .commit();
        }

        bnv = findViewById(R.id.bottom_navigation);
        BottomNavigationViewHelper.disableShiftMode(bnv);
        // Every tap builds a new fragment instance, even for the tab already shown, and the tag
        // chosen here is what onBackPressed later matches against.
        bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Fragment selectedFragment = null;
                String newTag = "";
                switch (menuItem.getItemId()){
                    case R.id.action_home:
                        selectedFragment = ProfilFragment.newInstance();
                        newTag = "Profil";
                        break;
                    case R.id.action_antrian:
                        selectedFragment = InfoClinicFragment.newInstance();
                        newTag = "Antrian";
                        break;
                    case R.id.action_account:
                        selectedFragment = AccountFragment.newInstance();
                        newTag = "Account";
                        break;
                    case R.id.action_bed:
                        selectedFragment = InfoBedFragment.newInstance();
                        newTag = "Bed";
                        break;
                }
                tagFragment = newTag;
                // Using replace together with addToBackStack records each tab switch, so Back
                // steps through the tabs shown earlier before it leaves the activity.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_layout_main,
                                selectedFragment,
                                tagFragment)
                        .addToBackStack(null)
                        .commit();
                // Returning true lets the navigation view mark the tapped item as selected.
                return true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The back stack is popped first, so the lookup below sees the fragment now in the
        // container rather than the one just removed.
        super.onBackPressed();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
        String currentTag = fragment.getTag();

        // Menu items are looked up by position, so 0 to 3 have to follow the menu order of home,
        // antrian, account and bed. For example, after tapping Antrian and then Account, Back pops
        // the Account switch, the container holds the fragment tagged "Antrian", and item 1 is
        // checked.
        if (currentTag.equalsIgnoreCase("Profil"))
            bnv.getMenu().getItem(0).setChecked(true);
        else if (currentTag.equalsIgnoreCase("Antrian"))
            bnv.getMenu().getItem(1).setChecked(true);
        else if (currentTag.equalsIgnoreCase("Account"))
            bnv.getMenu().getItem(2).setChecked(true);
        else if (currentTag.equalsIgnoreCase("Bed"))
            bnv.getMenu().getItem(3).setChecked(true);
    }


    //============================= BERSAMA PROFIL FRAGMENT =======================================
    //================================= IMPLEMENT ==============================================
    @Override
    public void newReservation() {
        // Starts the reservation flow handled by OrderActivity, and unlike the other launches in
        // this class it sets no custom transition.
        startActivity(new Intent(this, OrderActivity.class));
    }


    //========================== BERSAMA ACCOUNT FRAGMENT =======================================
    //============================== IMPLEMENT ===============================================
    @Override
    public void onMenuClicked(int position, String item) {
        // The position is the index of the tapped account menu entry. Positions 0 to 6 each open
        // one screen with the slide_up/stay transition, 7 asks before logging out, and any other
        // value does nothing.
        switch (position){
            case 0:
                startActivity(new Intent(this, UserProfilActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 1:
                startActivity(new Intent(this, BookingHistoryActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 2:
                startActivity(new Intent(this, InvoiceActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 3:
                startActivity(new Intent(this, PasienBaruDataActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 4:
                startActivity(new Intent(this, TermAndConditionActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 5:
                startActivity(new Intent(this, AnnouncementActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 6:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                overridePendingTransition(R.anim.slide_up, R.anim.stay);
                break;
            case 7:
                // The dialog cannot be cancelled by tapping outside it, so the user has to choose
                // Ya to call logout or Tidak to close it.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder
                        .setMessage("Apakah anda ingin keluar dari aplikasi?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                logout();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
        }
    }

    /**
     * Asks the server to end the session, then clears the locally stored login either on success
     * or on error code ex1 or a message containing "tidak sesuai".
     */
    private void logout() {

        final String FUNC_TAG = TAG+".logout";

        // The dialog is shown before the request is queued, and both the response and error
        // listeners dismiss it, so it stays up until Volley reports back.
        helper.showProgressDialog("Keluar...");
        // Takes the request queue held by MySingleton rather than creating one for this activity.
        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();

        StringRequest request = new StringRequest(
                Request.Method.GET,
                GeneralHelper.SERVER_URL + "logout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        helper.dismissProgressDialog();

                        // The raw body is logged at error level whatever the outcome.
                        Log.e(FUNC_TAG, "responseListener: "+response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject statusObject = jsonObject.getJSONObject("status");

                            // The status object is expected to hold either a success or an error
                            // entry; if it has neither, the only effect is the dismissed progress
                            // dialog.
                            if (statusObject.has("success")){

                                // Logout blanks the three login values with empty strings rather
                                // than removing the keys. It then opens FirstActivity and finishes
                                // this activity, so this screen is not left on the back stack.
                                SharedPreferences sp = getSharedPreferences("LoginPref", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("kd_person", "");
                                editor.putString("login_key", "");
                                editor.putString("username", "");
                                editor.apply();

                                String msg = GeneralHelper.captureResponse(statusObject, "success");
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
                                startActivity(new Intent(MainActivity.this, FirstActivity.class));
                                finish();
                            }
                            else if (statusObject.has("error")){

                                JSONArray errorArray = statusObject.getJSONArray("error");

                                // Only the first error entry decides the outcome, and an empty
                                // array leaves the user signed in with no message.
                                if (errorArray.length() > 0){
                                    JSONObject errorObject = errorArray.getJSONObject(0);
                                    String code = errorObject.getString("code");
                                    String msg = errorObject.getString("message");

                                    // Code ex1, or a message containing "tidak sesuai" in any
                                    // letter case, is handled like a successful logout: the stored
                                    // login is cleared and the user is sent to FirstActivity. Any
                                    // other error only shows a dialog and keeps the login.
                                    if (code.equalsIgnoreCase("ex1") || msg.toLowerCase().contains("tidak sesuai")){

                                        SharedPreferences sp = getSharedPreferences("LoginPref", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putString("kd_person", "");
                                        editor.putString("login_key", "");
                                        editor.putString("username", "");
                                        editor.apply();

                                        // The toast text comes from captureResponse over the whole
                                        // status object, not from the msg read above.
                                        String msg2 = GeneralHelper.captureResponse(statusObject, "error");
                                        Toast.makeText(MainActivity.this, msg2, Toast.LENGTH_LONG).show();
                                        startActivity(new Intent(MainActivity.this, FirstActivity.class));
                                        finish();
                                    }
                                    else{
                                        String msg2 = GeneralHelper.captureResponse(statusObject, "error");
                                        helper.dialogInfo(msg2);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Ends up here when the body is malformed or when the status, error,
                            // code or message field is missing, because the getJSONObject,
                            // getJSONArray and getString calls throw in those cases.
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                    }

                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }

                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every logout request carries the header map that helper builds for calls made
                // after login.
                return helper.headerPostAfterLogin();
            }
        };

        // Raises the timeout to 10000 ms per attempt and keeps Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        requestQueue.add(request);
    }


    //======================== BERSAMA INFO KLINIK FRAGMENT =====================================
    //============================== IMPLEMENT ===============================================
    @Override
    public void onInfoClinicClicked(Poliklinik poliklinik) {
        // The chosen clinic is passed to DoctorQueueActivity under the key "poliklinik".
        Intent i = new Intent(this, DoctorQueueActivity.class);
        i.putExtra("poliklinik", poliklinik);
        startActivity(i);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }


    @Override
    public void riwayatMore() {
        startActivity(new Intent(this, BookingHistoryActivity.class));
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }



    /**
     * hasilBooking is final so that the dialog's click listener can pass it on.
     */
    @Override
    public void showTicket(final HasilBooking hasilBooking) {

        // Unpaid bookings with the umum payment method get a payment reminder instead of a ticket.
        // For example, caraBayar "UMUM" with statusBayar "belum" shows the dialog and then
        // InfoBayarActivity, while any caraBayar other than umum opens TicketActivity whatever the
        // payment status.
        if (hasilBooking.getCaraBayar().equalsIgnoreCase("umum") && !hasilBooking.getStatusBayar().equalsIgnoreCase("lunas")){

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder
                    .setMessage("Segera lunasi tagihan anda untuk mendapatkan nomor antrian!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(MainActivity.this, InfoBayarActivity.class);
                            intent.putExtra("HasilBooking", hasilBooking);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
        else {
            // TicketActivity gets only the HasilBooking extra here, while OrderActivity also
            // passes JadwalDetail, Pasien and CaraBayar.
            Intent intent = new Intent(this, TicketActivity.class);
            intent.putExtra("HasilBooking", hasilBooking);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
    }

    @Override
    public void tagihanMore() {
        startActivity(new Intent(this, InvoiceActivity.class));
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    public void showInfoBayar(HasilBooking hasilBooking) {
        // Opens the payment instructions directly, without the unpaid check that showTicket makes.
        Intent intent = new Intent(this, InfoBayarActivity.class);
        intent.putExtra("HasilBooking", hasilBooking);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }
}
