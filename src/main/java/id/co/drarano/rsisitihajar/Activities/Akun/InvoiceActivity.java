/*
 * Shows the logged-in person's bookings whose cara_bayar is "umum" as a list of invoices, fetched
 * again each time the screen resumes or the user swipes to refresh. getListInvoice posts the
 * person code stored in SharedPreferences. It turns each returned booking, with its clinic and
 * patient arrays, into a HasilBooking in the list shared with InvoiceAdapter, then notifies the
 * adapter. Empty, error and parse-failure outcomes hide the RecyclerView and show a message in
 * tvError instead. Tapping an invoice comes back through onShowInfoBayar, which either confirms
 * the bill is paid or opens the payment-info screen.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.co.drarano.rsisitihajar.Activities.InfoBayarActivity;
import id.co.drarano.rsisitihajar.Adapters.InvoiceAdapter;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        InvoiceAdapter.OnShowInfoBayar {

    private final String TAG = "InvoiceActivity";
    private TextView tvError;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private InvoiceAdapter invoiceAdapter;
    /**
     * Same list instance handed to InvoiceAdapter in onCreate; it is only cleared and refilled in
     * place, never reassigned, so the adapter sees every change once notifyDataSetChanged runs.
     */
    private List<HasilBooking> hasilBookingList;
    private GeneralHelper helper;

    /**
     * Wires views, adapter and refresh listener only; no request is sent here, because onResume,
     * which follows onCreate, starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Tagihan");

        tvError = findViewById(R.id.tv_ai_error);
        swipeRefresh = findViewById(R.id.sr_ai);
        recyclerView = findViewById(R.id.rv_ai);
        helper = new GeneralHelper(this);
        hasilBookingList = new ArrayList<>();
        invoiceAdapter = new InvoiceAdapter(this,hasilBookingList);
        // Lets RecyclerView skip re-measuring its own size when item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(invoiceAdapter);
        // Pulling the list down calls onRefresh on this activity.
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Puts the screen into list mode and shows the spinner before sending, so each outcome below
     * only has to switch to the error text when needed; both listeners turn the spinner off again.
     */
    private void getListInvoice() {
        final String FUNC_TAG = TAG + ".getListInvoice";
        recyclerView.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        // POST to booking/poliklinik; the null request argument is not the payload, because
        // getBody below supplies the JSON. Volley delivers both listeners on the main thread, so
        // they can change views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                GeneralHelper.SERVER_URL + "booking/poliklinik",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(FUNC_TAG, "responseListener: "+response.length());
                        try {
                            // Three response shapes are handled: a "data" array, a "status" object
                            // carrying an error, or neither, which is shown as having no invoices.
                            if (response.has("data")){
                                JSONArray dataArray = response.getJSONArray("data");
                                if (dataArray.length() > 0){
                                    Log.e(FUNC_TAG,"dijalankan");
                                    // The list is cleared only once a non-empty array has arrived;
                                    // the empty and error branches below hide the list instead of
                                    // clearing it.
                                    hasilBookingList.clear();
                                    for (int i = 0; i < dataArray.length() ;i++){
                                        JSONObject dataObject = dataArray.getJSONObject(i);

                                        // Fresh lists for each booking, so every HasilBooking owns
                                        // its own clinic and patient lists.
                                        List<Poliklinik> poliklinikList = new ArrayList<>();
                                        List<Pasien> pasienList = new ArrayList<>();
                                        // getJSONArray throws JSONException when "poliklinik" or
                                        // "pasien" is missing or not an array, which ends the
                                        // whole parse in the catch below. Both arrays are parsed
                                        // for every booking, including ones the payment filter
                                        // later drops.
                                        JSONArray poliklinikArray = dataObject.getJSONArray("poliklinik");
                                        for (int x = 0; x < poliklinikArray.length(); x++){
                                            JSONObject polyObject = poliklinikArray.getJSONObject(x);
                                            // isNull is true for a missing key and for JSON null
                                            // alike, so tutup_poliklinik becomes "" in both cases
                                            // instead of org.json returning the text "null" from
                                            // getString.
                                            Poliklinik poliklinik = new Poliklinik(
                                                    polyObject.getString("kd_institusi"),
                                                    polyObject.getString("kd_poliklinik"),
                                                    polyObject.getString("nm_poliklinik"),
                                                    polyObject.getString("des_poliklinik"),
                                                    polyObject.getString("buka_poliklinik"),
                                                    polyObject.isNull("tutup_poliklinik") ? "" : polyObject.getString("tutup_poliklinik"),
                                                    polyObject.getString("kd_poli"),
                                                    polyObject.getString("pk_poliklinik")
                                            );
                                            poliklinikList.add(poliklinik);
                                        }
                                        JSONArray pasienArray = dataObject.getJSONArray("pasien");
                                        for (int z = 0; z < pasienArray.length(); z++){
                                            JSONObject pasienObject = pasienArray.getJSONObject(z);
                                            pasienList.add(
                                                    new Pasien(
                                                            pasienObject.getString("kd_pasien"),
                                                            pasienObject.getString("kd_institusi"),
                                                            pasienObject.getString("no_rm"),
                                                            pasienObject.getString("nm_pasien"),
                                                            pasienObject.getString("tgl_lahir"),
                                                            pasienObject.getString("kd_jenis_kelamin"),
                                                            pasienObject.getString("nm_jenis_kelamin"),
                                                            pasienObject.getString("alamat")
                                                    )
                                            );
                                        }
                                        // only bookings paid privately ("umum") are listed as invoices
                                        if (dataObject.getString("cara_bayar").equalsIgnoreCase("umum")){
                                            // Reached only when the case-insensitive check
                                            // matches: of three bookings whose cara_bayar is
                                            // "umum", "UMUM" and "lain", the first two are added.
                                            // Optional fields go through isNull, so a missing or
                                            // null value becomes "", and a missing or null
                                            // total_biaya becomes 0.0 (the int 0 is widened to
                                            // double by the conditional).
                                            hasilBookingList.add(
                                                    new HasilBooking(
                                                            (dataObject.isNull("kd_asuransi") ? "" : dataObject.getString("kd_asuransi")),
                                                            dataObject.getString("kd_booking"),
                                                            dataObject.getString("no_antrian"),
                                                            dataObject.getString("kd_poliklinik"),
                                                            dataObject.getString("tgl_daftar"),
                                                            dataObject.getString("waktu_booking"),
                                                            (dataObject.isNull("kd_pegawai") ? "" : dataObject.getString("kd_pegawai")),
                                                            dataObject.getString("status_booking"),
                                                            dataObject.getString("kd_person"),
                                                            dataObject.getString("kd_pasien"),
                                                            dataObject.getString("kd_qr"),
                                                            dataObject.getString("urut_booking"),
                                                            (dataObject.isNull("no_rujukan") ? "" : dataObject.getString("no_rujukan")),
                                                            (dataObject.isNull("waktu_konfirmasi") ? "" : dataObject.getString("waktu_konfirmasi")),
                                                            dataObject.getString("estimasi"),
                                                            dataObject.getString("cara_bayar"),
                                                            dataObject.getString("status_bayar"),
                                                            (dataObject.isNull("total_biaya") ? 0 : dataObject.getDouble("total_biaya")),
                                                            pasienList,
                                                            poliklinikList
                                                    )
                                            );
                                        }

                                    }
                                    // One notification after the loop redraws the whole list at
                                    // once.
                                    invoiceAdapter.notifyDataSetChanged();
                                    // Every booking can be filtered out even though data was
                                    // non-empty; the list is then empty and the same no-invoice
                                    // message is shown as for an empty array.
                                    if (hasilBookingList.isEmpty()) {
                                        recyclerView.setVisibility(View.GONE);
                                        tvError.setVisibility(View.VISIBLE);
                                        tvError.setText("Tidak ada tagihan");
                                    }

                                }else{
                                    recyclerView.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText("Tidak ada tagihan");
                                }
                            }else if (response.has("status")){
                                JSONObject statusObject = response.getJSONObject("status");
                                // When the status object has no "error" key, the views stay as
                                // they were reset at the start of the call.
                                if (statusObject.has("error")){
                                    recyclerView.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText(GeneralHelper.captureResponse(statusObject,"error"));
                                }
                            }else{
                                recyclerView.setVisibility(View.GONE);
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Tidak ada tagihan");
                            }
                        } catch (JSONException e) {
                            // Any missing or wrongly typed field, in a booking, a clinic or a
                            // patient, ends parsing here; entries already added stay in
                            // hasilBookingList without a notify, and the exception text is shown
                            // in place of the list.
                            helper.captureJsonException(FUNC_TAG,e);
                            recyclerView.setVisibility(View.GONE);
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(e.getMessage());
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error statuses arrive here once the
                        // retry policy is used up; the detail goes to the helper and the user sees
                        // the generic keterangan_error string.
                        swipeRefresh.setRefreshing(false);
                        helper.captureErrorListener(FUNC_TAG,error);
                        recyclerView.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getResources().getString(R.string.keterangan_error));
                    }
                }){
            // Volley asks for the headers when it sends the request; they come from
            // GeneralHelper.headerPostAfterLogin.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }

            // Built when Volley sends the request, so it reads the current kd_person from
            // LoginPref each time, sending an empty string if none is stored. Example body:
            // {"kd_person":"P1","paging":{"index":0,"limit":20}}, which asks for the first page of
            // at most 20 bookings; index is always 0 here.
            @Override
            public byte[] getBody() {
                SharedPreferences loginPref = getSharedPreferences("LoginPref",MODE_PRIVATE);
                String kd_person = loginPref.getString("kd_person","");
                JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("kd_person",kd_person);
                    JSONObject pagingObject = new JSONObject();
                    pagingObject.put("index",0);
                    pagingObject.put("limit",20);
                    mainObject.put("paging",pagingObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG,"bodyGetHistory: "+mainObject.toString());
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                return mainObject.toString().getBytes();
            }
        };
        // Each attempt may take 10000 ms, with Volley's default retry count and backoff multiplier
        // deciding how many retries follow and how the timeout grows.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        // The request runs asynchronously; this method returns at once and the listeners above
        // update the screen later.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Empties the visible list first so stale rows vanish while the reload runs; getListInvoice
     * then shows the spinner again.
     */
    @Override
    public void onRefresh() {
        hasilBookingList.clear();
        invoiceAdapter.notifyDataSetChanged();
        getListInvoice();
    }

    /**
     * Runs after onCreate and each time the screen returns to the foreground, for example after
     * InfoBayarActivity closes, so the list and its payment status are reloaded every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getListInvoice();
    }

    /**
     * Clearing here means a returning user does not see old rows before the reload in onResume;
     * the stay/slide_down pair sets the animation for the transition under way.
     */
    @Override
    protected void onPause() {
        hasilBookingList.clear();
        invoiceAdapter.notifyDataSetChanged();
        super.onPause();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * The Up arrow behaves like the back button, so it simply closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Callback from InvoiceAdapter.OnShowInfoBayar with the tapped booking. A booking that is
     * "umum" and whose status_bayar is "lunas", in any letter case, only gets a dialog; all others
     * open InfoBayarActivity. The booking travels as the "HasilBooking" extra, so putExtra needs
     * the model to be Serializable or Parcelable.
     */
    @Override
    public void onShowInfoBayar(HasilBooking hasilBooking) {
        if (hasilBooking.getCaraBayar().equalsIgnoreCase("umum") &&
        hasilBooking.getStatusBayar().equalsIgnoreCase("lunas")){
            helper.dialogInfo("Anda sudah melunasi tagihan ini. Terimakasih!");
        }else{
            Intent intent = new Intent(this, InfoBayarActivity.class);
            intent.putExtra("HasilBooking",hasilBooking);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }

    }
}
