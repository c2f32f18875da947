/*
 * Lists the new-patient registrations submitted by the logged-in person, fetched from the server
 * on every resume and on swipe-to-refresh. getListDataPasienBaru posts the person code stored in
 * SharedPreferences. It turns each returned record and its seven lookup arrays into a
 * DataPasienBaru in the list shared with DataPasienBaruAdapter, then notifies the adapter.
 * Failures and empty results hide the RecyclerView and show text in tvError. Tapping a row comes
 * back through onClickPasienBaru, which opens BiodataPasienBaruActivity with that record.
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

import id.co.drarano.rsisitihajar.Adapters.DataPasienBaruAdapter;
import id.co.drarano.rsisitihajar.Models.DataPasienBaru;
import id.co.drarano.rsisitihajar.Models.KeyValue;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasienBaruDataActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        DataPasienBaruAdapter.ShowDataPasienBaru {

    private final String TAG = "PasienBaruDataActivity";

    private TextView tvError;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private DataPasienBaruAdapter adapter;
    /**
     * Same list instance given to DataPasienBaruAdapter in onCreate; it is only cleared and
     * refilled, never reassigned, so adapter and activity always share it.
     */
    private List<DataPasienBaru> pasienBaruList;
    private GeneralHelper helper;

    /**
     * Sets up views, adapter and refresh listener only; the first fetch comes from onResume, which
     * always follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasien_baru_data);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Data Pasien Baru");

        tvError = findViewById(R.id.tv_error);
        swipeRefresh = findViewById(R.id.sr);
        recyclerView = findViewById(R.id.rv);

        helper = new GeneralHelper(this);
        pasienBaruList = new ArrayList<>();
        adapter = new DataPasienBaruAdapter(this,pasienBaruList);
        // Lets RecyclerView skip re-measuring its own size when item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Pulling the list down calls onRefresh on this activity.
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Switches the screen to list mode and shows the spinner before sending, so later branches
     * only need to switch to the error text; both listeners turn the spinner off again.
     */
    private void getListDataPasienBaru() {
        final String FUNC_TAG = TAG + ".getListDataPasienBaru";
        recyclerView.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        // POST to pasien/registrasi; the payload comes from getBody below, not from the null
        // argument, and Volley runs both listeners on the main thread, so they may change views
        // directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                GeneralHelper.SERVER_URL + "pasien/registrasi",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(FUNC_TAG, "responseListener: "+response.toString());
                        try {
                            // Three response shapes are handled: a "data" array, a "status" object
                            // carrying an error, or neither, which is shown as having no
                            // new-patient data.
                            if (response.has("data")){
                                JSONArray dataArray = response.getJSONArray("data");
                                if (dataArray.length() > 0){
                                    // Cleared only once a non-empty array arrives. Every record in
                                    // it is added with no filter, so unlike the invoice screen the
                                    // list cannot end up empty on this path.
                                    pasienBaruList.clear();
                                    for (int i = 0; i < dataArray.length() ;i++){
                                        JSONObject dataObject = dataArray.getJSONObject(i);
                                        // Seven fresh lists per record, so each DataPasienBaru
                                        // owns its own lookups.
                                        List<KeyValue> agamaList = new ArrayList<>();
                                        List<KeyValue> pendidikanList = new ArrayList<>();
                                        List<KeyValue> pekerjaanList = new ArrayList<>();
                                        List<KeyValue> provinsiList = new ArrayList<>();
                                        List<KeyValue> kabupatenList = new ArrayList<>();
                                        List<KeyValue> kecamatanList = new ArrayList<>();
                                        List<KeyValue> kelurahanList = new ArrayList<>();
                                        // each lookup array holds at most the first entry
                                        JSONArray agamaArray = dataObject.getJSONArray("agama");
                                        // An empty array leaves its list empty, while a missing
                                        // key makes getJSONArray throw and ends the whole parse.
                                        // The agama entry reads its label from the "agama" field;
                                        // the other six read "nama". Example:
                                        // "agama":[{"id":1,"agama":"X"},{"id":2,"agama":"Y"}]
                                        // yields a list holding only KeyValue(1,"X").
                                        if (agamaArray.length() > 0){
                                            JSONObject object = agamaArray.getJSONObject(0);
                                            agamaList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("agama")
                                            ));
                                        }
                                        // Same pattern as agama, with the label taken from "nama";
                                        // getInt throws if "id" is missing or not numeric.
                                        JSONArray pendidikanArray = dataObject.getJSONArray("pendidikan");
                                        if (pendidikanArray.length() > 0){
                                            JSONObject object = pendidikanArray.getJSONObject(0);
                                            pendidikanList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("nama")
                                            ));
                                        }
                                        JSONArray pekerjaanArray = dataObject.getJSONArray("pekerjaan");
                                        if (pekerjaanArray.length() > 0){
                                            JSONObject object = pekerjaanArray.getJSONObject(0);
                                            pekerjaanList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("nama")
                                            ));
                                        }
                                        JSONArray provinsiArray = dataObject.getJSONArray("provinsi");
                                        if (provinsiArray.length() > 0){
                                            JSONObject object = provinsiArray.getJSONObject(0);
                                            provinsiList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("nama")
                                            ));
                                        }
                                        JSONArray kabupatenArray = dataObject.getJSONArray("kabupaten");
                                        if (kabupatenArray.length() > 0){
                                            JSONObject object = kabupatenArray.getJSONObject(0);
                                            kabupatenList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("nama")
                                            ));
                                        }
                                        JSONArray kecamatanArray = dataObject.getJSONArray("kecamatan");
                                        if (kecamatanArray.length() > 0){
                                            JSONObject object = kecamatanArray.getJSONObject(0);
                                            kecamatanList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("nama")
                                            ));
                                        }
                                        JSONArray kelurahanArray = dataObject.getJSONArray("kelurahan");
                                        if (kelurahanArray.length() > 0){
                                            JSONObject object = kelurahanArray.getJSONObject(0);
                                            kelurahanList.add(new KeyValue(
                                                    object.getInt("id"),
                                                    object.getString("nama")
                                            ));
                                        }
                                        // Nullable fields go through isNull, so missing or
                                        // JSON-null values become "" rather than org.json's "null"
                                        // text. The seventh argument is always an empty string.
                                        // Every other field must be present, or getString throws
                                        // and the parse stops.
                                        pasienBaruList.add(
                                                new DataPasienBaru(
                                                        dataObject.getString("kd_reg_pasien"),
                                                        (dataObject.isNull("no_rm")? "" : dataObject.getString("no_rm")),
                                                        dataObject.getString("no_id"),
                                                        (dataObject.isNull("nm_pasien")? "" : dataObject.getString("nm_pasien")),
                                                        dataObject.getString("nm_reg_pasien"),
                                                        dataObject.getString("kd_jenis_kelamin"),
                                                        "",
                                                        dataObject.getString("tgl_lahir"),
                                                        dataObject.getString("usia"),
                                                        (dataObject.isNull("nm_ortu")? "" : dataObject.getString("nm_ortu")),
                                                        (dataObject.isNull("nm_suami_istri")? "" : dataObject.getString("nm_suami_istri")),
                                                        dataObject.getString("alamat"),
                                                        dataObject.getString("rt"),
                                                        dataObject.getString("rw"),
                                                        (dataObject.isNull("konfirmasi_reg_pasien")? "" : dataObject.getString("konfirmasi_reg_pasien")),
                                                        agamaList,
                                                        pendidikanList,
                                                        pekerjaanList,
                                                        provinsiList,
                                                        kabupatenList,
                                                        kecamatanList,
                                                        kelurahanList
                                                )
                                        );
                                    }
                                    // One notification after all records are added redraws the
                                    // list at once.
                                    adapter.notifyDataSetChanged();

                                }else{
                                    recyclerView.setVisibility(View.GONE);
                                    tvError.setVisibility(View.VISIBLE);
                                    tvError.setText("Tidak ada data pasien baru");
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
                                tvError.setText("Tidak ada data pasien baru");
                            }
                        } catch (JSONException e) {
                            // The first missing or mistyped field ends parsing here; records
                            // already added stay in pasienBaruList without a notify, while the
                            // exception text is shown in place of the list.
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
                        // Network failures, timeouts and HTTP error statuses arrive here once
                        // retries are used up; the detail goes to the helper and the user sees the
                        // generic keterangan_error string.
                        swipeRefresh.setRefreshing(false);
                        helper.captureErrorListener(FUNC_TAG,error);
                        recyclerView.setVisibility(View.GONE);
                        tvError.setVisibility(View.VISIBLE);
                        tvError.setText(getResources().getString(R.string.keterangan_error));
                    }
                }){
            // Volley asks for the headers at send time; they come from
            // GeneralHelper.headerPostAfterLogin.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }

            // Read at send time, so the current kd_person from LoginPref is used, or an empty
            // string if none is stored. The body is just {"kd_person":"..."}, with no paging
            // object, unlike the invoice request.
            @Override
            public byte[] getBody() {
                SharedPreferences loginPref = getSharedPreferences("LoginPref",MODE_PRIVATE);
                String kd_person = loginPref.getString("kd_person","");
                JSONObject mainObject = new JSONObject();
                try {
                    mainObject.put("kd_person",kd_person);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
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

        // The request runs asynchronously; this method returns at once and the listeners update
        // the screen later.
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Empties the visible list first so stale rows vanish during the reload; getListDataPasienBaru
     * then shows the spinner again.
     */
    @Override
    public void onRefresh() {
        pasienBaruList.clear();
        adapter.notifyDataSetChanged();
        getListDataPasienBaru();
    }

    /**
     * Runs after onCreate and each time the screen comes back to the foreground, such as after
     * BiodataPasienBaruActivity closes, so the list is fetched fresh every time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getListDataPasienBaru();
    }

    /**
     * Clearing here keeps old rows from showing before the reload in onResume; the stay/slide_down
     * pair sets the animation for the transition under way.
     */
    @Override
    protected void onPause() {
        pasienBaruList.clear();
        adapter.notifyDataSetChanged();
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
     * Callback from DataPasienBaruAdapter.ShowDataPasienBaru with the tapped record. The record is
     * passed as the "pasienBaru" extra, so putExtra needs DataPasienBaru to be Serializable or
     * Parcelable. The new screen slides up, matching the slide_down used in onPause.
     */
    @Override
    public void onClickPasienBaru(DataPasienBaru dataPasienBaru) {
        Intent intent = new Intent(this, BiodataPasienBaruActivity.class);
        intent.putExtra("pasienBaru", dataPasienBaru);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }
}
