/*
 * Shows the logged-in person's booking history in a pull-to-refresh list and routes a tapped
 * booking to either a ticket or a payment screen. onResume and onRefresh both call
 * getListBookingHistory, which POSTs the stored kd_person to the booking endpoint. Its response
 * callback rebuilds the shared hasilBookingList, including nested clinic and patient lists, and
 * then notifies the adapter. On failure it hides the list behind an error text. The adapter
 * reports row taps back through onShowTicket, which decides from the payment method and payment
 * status which screen to open.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import id.co.drarano.rsisitihajar.Activities.TicketActivity;
import id.co.drarano.rsisitihajar.Adapters.BookingHistoryAdapter;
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

/**
 * Serves as the adapter's ticket callback and as the swipe layout's refresh listener, so both row
 * taps and pull-to-refresh are handled here.
 */
public class BookingHistoryActivity extends AppCompatActivity implements BookingHistoryAdapter.OnShowTicket, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "BookingHistoryActivity";

    private TextView tvError;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    private GeneralHelper helper;
    private BookingHistoryAdapter adapter;
    /**
     * The same list object is handed to the adapter and is only ever cleared and refilled in place
     * here, each time followed by notifyDataSetChanged.
     */
    private List<HasilBooking> hasilBookingList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Riwayat");

        tvError = findViewById(R.id.tv_abh_error);
        swipeRefresh = findViewById(R.id.sr_abh);
        recyclerView = findViewById(R.id.rv_abh);

        helper = new GeneralHelper(this);
        hasilBookingList = new ArrayList<>();
        adapter = new BookingHistoryAdapter(this, hasilBookingList);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // A pull gesture calls onRefresh, which empties the list and reloads it.
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched on every resume rather than in onCreate, so it loads again after
        // returning from the ticket or payment screen; onPause has emptied it before that.
        getListBookingHistory();
    }

    /**
     * Sends the stored kd_person to booking/poliklinik and rebuilds hasilBookingList from the
     * response's data array, switching between the list and the error text. The spinner is turned
     * on here and turned off in both callbacks.
     */
    private void getListBookingHistory() {
        final String FUNC_TAG = TAG+".getListBookingHistory";
        // The list is shown and any earlier error hidden before the request, so a successful
        // reload undoes a previous failure state.
        recyclerView.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "booking/poliklinik", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(FUNC_TAG, "responseListener: " + response.length());
                        try {
                            JSONArray array = response.getJSONArray("data");
                            // A non-empty array replaces the list contents. An empty one leaves
                            // the list as it is and shows the no-history message instead.
                            if (array.length() > 0) {
                                // The list is cleared again here so that a response arriving
                                // without a prior clear does not append duplicates.
                                hasilBookingList.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);

                                    List<Poliklinik> poliklinikList = new ArrayList<>();
                                    List<Pasien> pasienList = new ArrayList<>();

                                    Poliklinik poliklinik;
                                    Pasien pasien;

                                    // Each booking carries its own clinic and patient arrays, and
                                    // each is turned into a fresh list for that entry.
                                    JSONArray polikArr = obj.getJSONArray("poliklinik");
                                    for (int j=0; j<polikArr.length(); j++) {
                                        JSONObject polikObj = polikArr.getJSONObject(j);
                                        // Among clinic fields only tutup_poliklinik accepts a JSON
                                        // null, which becomes an empty string. Any other absent
                                        // key throws JSONException and sends the whole parse to
                                        // the catch block.
                                        poliklinik = new Poliklinik(
                                                polikObj.getString("kd_institusi"),
                                                polikObj.getString("kd_poliklinik"),
                                                polikObj.getString("nm_poliklinik"),
                                                polikObj.getString("des_poliklinik"),
                                                polikObj.getString("buka_poliklinik"),
                                                polikObj.isNull("tutup_poliklinik") ? "" : polikObj.getString("tutup_poliklinik"),
                                                polikObj.getString("kd_poli"),
                                                polikObj.getString("pk_poliklinik")
                                        );
                                        poliklinikList.add(poliklinik);
                                    }

                                    JSONArray pasienArr = obj.getJSONArray("pasien");
                                    for (int k=0; k<pasienArr.length(); k++) {
                                        JSONObject pasienObj = pasienArr.getJSONObject(k);
                                        pasien = new Pasien(
                                                pasienObj.getString("kd_pasien"),
                                                pasienObj.getString("kd_institusi"),
                                                pasienObj.getString("no_rm"),
                                                pasienObj.getString("nm_pasien"),
                                                pasienObj.getString("tgl_lahir"),
                                                pasienObj.getString("kd_jenis_kelamin"),
                                                pasienObj.getString("nm_jenis_kelamin"),
                                                pasienObj.getString("alamat")
                                        );
                                        pasienList.add(pasien);
                                    }

                                    // The nullable fields kd_asuransi, kd_pegawai, no_rujukan and
                                    // waktu_konfirmasi become empty strings, and a null
                                    // total_biaya becomes 0. All other fields are required. For
                                    // example, total_biaya null yields 0.0, while a missing kd_qr
                                    // key ends in the catch block.
                                    HasilBooking hasilBooking = new HasilBooking(
                                            obj.isNull("kd_asuransi") ? "" : obj.getString("kd_asuransi"),
                                            obj.getString("kd_booking"),
                                            obj.getString("no_antrian"),
                                            obj.getString("kd_poliklinik"),
                                            obj.getString("tgl_daftar"),
                                            obj.getString("waktu_booking"),
                                            obj.isNull("kd_pegawai") ? "" : obj.getString("kd_pegawai"),
                                            obj.getString("status_booking"),
                                            obj.getString("kd_person"),
                                            obj.getString("kd_pasien"),
                                            obj.getString("kd_qr"),
                                            obj.getString("urut_booking"),
                                            obj.isNull("no_rujukan") ? "" : obj.getString("no_rujukan"),
                                            obj.isNull("waktu_konfirmasi") ? "" : obj.getString("waktu_konfirmasi"),
                                            obj.getString("estimasi"),
                                            obj.getString("cara_bayar"),
                                            obj.getString("status_bayar"),
                                            obj.isNull("total_biaya") ? 0 : obj.getDouble("total_biaya"),
                                            pasienList,
                                            poliklinikList
                                    );

                                    hasilBookingList.add(hasilBooking);
                                }
                                // A single full-change notification after the loop, because the
                                // whole list was rebuilt.
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                tvError.setVisibility(View.VISIBLE);
                                tvError.setText("Tidak ada riwayat pendaftaran");
                            }
                        } catch (JSONException e) {
                            // On malformed data the list is hidden and the parser's own message is
                            // shown as the error text.
                            helper.captureJsonException(FUNC_TAG, e);
                            recyclerView.setVisibility(View.GONE);
                            tvError.setVisibility(View.VISIBLE);
                            tvError.setText(e.getMessage());
                        }
                        // Stops the spinner on both the data path and the parse-error path.
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeRefresh.setRefreshing(false);
                        helper.captureErrorListener(FUNC_TAG, error);
                        recyclerView.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        // Network or HTTP failures show a fixed string resource. The error detail
                        // goes only to the helper.
                        tvError.setText(getResources().getString(R.string.keterangan_error));
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                String kd_person = pref.getString("kd_person", "");
                JSONObject postPerson = new JSONObject();
                try {
                    postPerson.put("kd_person", kd_person);

                    JSONObject paging = new JSONObject();
                    paging.put("index",0);
                    paging.put("limit",20);

                    postPerson.put("paging", paging);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "bodyGetHistory: "+postPerson.toString());
                // getBytes() without an argument encodes with the platform default charset.
                return postPerson.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from the helper's post-login header set.
                return helper.headerPostAfterLogin();
            }
        };

        // A 10 second timeout, using Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ));
        // Queued on the shared queue from MySingleton. Volley delivers callbacks on the main
        // thread, so they update views directly.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button and returns to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        // The list is emptied when leaving so stale entries are not kept; onResume fetches them
        // again.
        hasilBookingList.clear();
        adapter.notifyDataSetChanged();
        super.onPause();
        // Exit animation: this screen slides down while the screen underneath stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public void onShowTicket(final HasilBooking hasilBooking) {
        if (hasilBooking.getCaraBayar().equalsIgnoreCase("umum") && !hasilBooking.getStatusBayar().equalsIgnoreCase("lunas")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BookingHistoryActivity.this);
            builder.setMessage("Segera lunasi tagihan anda untuk mendapatkan nomor antrian!")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(BookingHistoryActivity.this, InfoBayarActivity.class);
                            intent.putExtra("HasilBooking", hasilBooking);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_up, R.anim.stay);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            Intent i = new Intent(BookingHistoryActivity.this, TicketActivity.class);
            i.putExtra("HasilBooking", hasilBooking);
            startActivity(i);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }

    }

    @Override
    public void onRefresh() {
        hasilBookingList.clear();
        adapter.notifyDataSetChanged();
        getListBookingHistory();
    }
}
