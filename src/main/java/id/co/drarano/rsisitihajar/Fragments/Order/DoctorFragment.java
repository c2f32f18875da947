/*
 * Shows the doctors of one clinic as a searchable list and reports the tapped doctor to the host
 * activity. The clinic arrives as a parcelable argument packed by newInstance and read back in
 * onAttach, which also creates the helper and the shared doctor list. onCreateView finds the
 * views, onActivityCreated wraps that same list in the adapter and hooks the search box, onResume
 * posts the clinic codes to the server and fills the list, and onPause empties both the list and
 * the search box. The response listener and the adapter share doctorList, so each fetch appends
 * into the list the adapter already holds.
 */
package id.co.drarano.rsisitihajar.Fragments.Order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import id.co.drarano.rsisitihajar.Models.Jadwal;
import id.co.drarano.rsisitihajar.Models.Pegawai;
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

public class DoctorFragment extends Fragment {

    private final String TAG = DoctorFragment.class.getSimpleName();

    private TextInputLayout tilSearchDoctor;
    private EditText etSearchDoctor;
    private RecyclerView rvDoctorList;
    private TextView tvError;

    /**
     * Host activity, cast in onAttach; it receives the tapped doctor together with the clinic this
     * fragment was opened for.
     */
    private OnDoctorClicked doctorListener;
    private GeneralHelper helper;
    /**
     * Created once in onAttach and handed by reference to the adapter, so rows added by the
     * response listener or cleared in onPause show up after notifyDataSetChanged without
     * rebuilding the adapter.
     */
    private List<Pegawai> doctorList;
    private DokterAdapter dokterAdapter;

    /**
     * Clinic taken from the "Klinik" argument, or null when no arguments were set; its codes form
     * the request body and its name fills the search hint.
     */
    private Poliklinik poliklinik;

    /**
     * The host activity must implement this, otherwise onAttach throws ClassCastException.
     */
    public interface OnDoctorClicked{
        void onDoctorClicked(Pegawai pegawai, Poliklinik poliklinik);
    }

    /**
     * Stores the clinic under the "Klinik" key that onAttach reads back, so it is kept in the
     * argument bundle when the fragment is recreated.
     */
    public static DoctorFragment newInstance (Poliklinik data) {
        Bundle args = new Bundle();
        args.putParcelable("Klinik", data);
        DoctorFragment doctorFragment = new DoctorFragment();
        doctorFragment.setArguments(args);
        return doctorFragment;
    }

    public DoctorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The helper and the list are created only when the host implements the callback; any
        // other host fails here before they exist.
        if (context instanceof DoctorFragment.OnDoctorClicked){
            doctorListener = (DoctorFragment.OnDoctorClicked) context;
            helper = new GeneralHelper(context);
            doctorList = new ArrayList<>();
        }else {
            throw new ClassCastException(context.toString() + " must implement OnDoctorClicked.");
        }

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            poliklinik = arguments.getParcelable("Klinik");
        }
        else {
            poliklinik = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor, container, false);

        tilSearchDoctor = view.findViewById(R.id.til_fd_search);
        etSearchDoctor = view.findViewById(R.id.et_fd_search);
        rvDoctorList = view.findViewById(R.id.rv_fd_doctor);
        tvError = view.findViewById(R.id.tv_fd_error);

        // Example: a clinic whose getNmPoliklinik returns "Gigi" gives the hint "Cari Dokter
        // Gigi".
        if (poliklinik != null)
            tilSearchDoctor.setHint("Cari Dokter " + poliklinik.getNmPoliklinik());
        else
            tilSearchDoctor.setHint("Cari Dokter");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built after onCreateView so the RecyclerView has been found; the adapter keeps the same
        // list object as doctorList rather than a copy.
        dokterAdapter = new DokterAdapter(doctorList);
        rvDoctorList.setHasFixedSize(true);
        rvDoctorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDoctorList.setNestedScrollingEnabled(false);
        rvDoctorList.setAdapter(dokterAdapter);

        // The watcher is attached only after the adapter exists, so the first keystroke already
        // has a filter to run.
        search(etSearchDoctor);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume pairs with onPause emptying the list, so returning to the
        // screen reloads the rows instead of appending duplicates.
        getListDoctor();
    }

    private void getListDoctor () {
        final String FUNC_TAG = TAG + ".getListDoctor";

        // Shown before the request is queued; both the success and the error listener dismiss it
        // first.
        helper.showProgressDialog("Loading...");

        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();

        // Volley calls this on the main thread once the response arrives, so it can touch the
        // views directly; the dialog is closed before parsing so it closes on every outcome.
        Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + s);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Three outcomes: a "data" array either fills the list or shows the empty
                    // message; no "data" but a status error shows the server's text; neither shows
                    // the default message. A "status" without an "error" key leaves the screen
                    // unchanged.
                    if (jsonObject.has("data")) {

                        JSONArray data = jsonObject.getJSONArray("data");

                        if (data.length() > 0) {

                            // Each entry becomes one Pegawai; getString and getInt throw
                            // JSONException for a missing key, which jumps to the catch and stops
                            // parsing the remaining entries.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObjectPegawai = data.getJSONObject(i);

                                List<Jadwal> jadwalList = new ArrayList<Jadwal>();

                                // A missing or JSON-null "hari" leaves the doctor with an empty
                                // schedule list, which the row shows as a blank note.
                                if (!jsonObjectPegawai.isNull("hari")) {
                                    JSONArray hari = jsonObjectPegawai.getJSONArray("hari");

                                    for (int j = 0; j < hari.length(); j++){
                                        JSONObject jsonObjectHari = hari.getJSONObject(j);

                                        Jadwal jadwal = new Jadwal(jsonObjectHari.getString("kd_hari_poliklinik"),
                                                jsonObjectHari.getString("kd_hari"),
                                                jsonObjectHari.getString("nm_hari"),
                                                jsonObjectHari.getInt("urut_hari"));
                                        jadwalList.add(jadwal);
                                    }
                                }

                                Pegawai pegawai = new Pegawai(
                                        jsonObjectPegawai.getString("kd_institusi"),
                                        jsonObjectPegawai.getString("kd_poliklinik"),
                                        jsonObjectPegawai.getString("kd_pegawai"),
                                        jsonObjectPegawai.getString("nm_pegawai"),
                                        jsonObjectPegawai.getString("nm_poliklinik"),
                                        jsonObjectPegawai.getString("pk_pegawai"),
                                        jsonObjectPegawai.getString("pk_poliklinik"),
                                        jadwalList
                                );
                                doctorList.add(pegawai);
                            }
                            // The adapter is notified once, after all entries have been added.
                            dokterAdapter.notifyDataSetChanged();
                        }
                        else {
                            tvError.setVisibility(View.VISIBLE);
                            rvDoctorList.setVisibility(View.GONE);
                            tvError.setText("Dokter tidak tersedia");
                        }
                    }
                    else {
                        //status error
                        if (jsonObject.has("status")) {
                            JSONObject status = jsonObject.getJSONObject("status");

                            if (status.has("error")) {
                                tvError.setVisibility(View.VISIBLE);
                                rvDoctorList.setVisibility(View.GONE);
                                // Shows whatever GeneralHelper.captureResponse returns for the
                                // status object's "error" key.
                                tvError.setText(GeneralHelper.captureResponse(status, "error"));
                            }
                        }else {
                            tvError.setVisibility(View.VISIBLE);
                            rvDoctorList.setVisibility(View.GONE);
                            tvError.setText("Dokter tidak tersedia");
                        }
                    }

                } catch (JSONException e) {
                    helper.captureJsonException(FUNC_TAG, e);
                }
            }
        };

        // Network failures, timeouts after the retries, and HTTP error statuses end up here; the
        // helper reports them and the list is left as it was.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, error);
            }
        };

        // POST to the clinic-doctor endpoint; the JSON body is rebuilt on each getBody call, and
        // the headers come from the helper's logged-in header set.
        StringRequest request = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "poliklinik/pegawai/format", responseListener, errorListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();

                try {
                    // Only the two clinic codes vary between requests; the other four fields are
                    // fixed filter flags sent every time.
                    body.put("kd_poliklinik", poliklinik.getKdPoliklinik());
                    body.put("kd_institusi", poliklinik.getKdInstitusi());
                    body.put("publik_poliklinik", "ya");
                    body.put("hapus_peg_poliklinik", "tidak");
                    body.put("publik_hari", "ya");
                    body.put("publik_peg_poliklinik", "ya");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(FUNC_TAG, "body: " + body.toString());

                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        // Sets a 10000 ms initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    @Override
    public void onPause() {
        // setText("") below fires the TextWatcher, which runs the filter with an empty query, so
        // filteredPegawaiList points back at the shared, now empty, list before the next fetch
        // fills it.
        doctorList.clear();
        dokterAdapter.notifyDataSetChanged();
        etSearchDoctor.setText("");
        super.onPause();
    }

    /**
     * Shows filteredPegawaiList, which starts as the same object as pegawaiList and is replaced by
     * a new list whenever a non-empty query is filtered.
     */
    private class DokterAdapter extends RecyclerView.Adapter<ViewHolder> implements Filterable {

        private List<Pegawai> pegawaiList;
        private List<Pegawai> filteredPegawaiList;

        DokterAdapter(List<Pegawai> list) {
            this.pegawaiList = list;
            this.filteredPegawaiList = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_clinic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Positions index the filtered list, so the click hands back the doctor that is
            // actually shown in that row.
            final Pegawai pegawai = filteredPegawaiList.get(position);
            holder.setColor(position);
            holder.setData(pegawai);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doctorListener.onDoctorClicked(pegawai, poliklinik);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredPegawaiList.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    String charString = charSequence.toString();
                    List<Pegawai> matchingPegawaiList;

                    // An empty query returns the shared list itself rather than a copy, so rows
                    // added later by the network show up again.
                    if (charString.isEmpty()) {
                        matchingPegawaiList = pegawaiList;
                    }
                    else {
                        List<Pegawai> filteredList = new ArrayList<>();

                        for (Pegawai pegawai: pegawaiList){
                            // Case-insensitive substring match on the doctor name: the query "ri"
                            // matches any name containing "ri", "Ri" or "RI".
                            if (pegawai.getNmPegawai().toLowerCase().contains(charString.toLowerCase())){
                                filteredList.add(pegawai);
                            }
                        }

                        matchingPegawaiList = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = matchingPegawaiList;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    filteredPegawaiList = (List<Pegawai>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Binds one item_clinic row: a colored code block, the doctor's name and the practice days.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView kodeDokter, namaDokter, keterangan;
        private LinearLayout llCode;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            llCode = itemView.findViewById(R.id.ll_ic_code);
            kodeDokter = itemView.findViewById(R.id.tv_ic_code);
            namaDokter = itemView.findViewById(R.id.tv_ic_clinic_name);
            keterangan = itemView.findViewById(R.id.tv_ic_clinic_note);
        }

        private void setColor (int index) {
            // The color is taken from the primary_colors_complete array, picked by
            // GeneralHelper.getColor for this position; Color.parseColor throws
            // IllegalArgumentException if the picked entry is not a valid color string.
            String[] colors = getResources().getStringArray(R.array.primary_colors_complete);
            String color = GeneralHelper.getColor(colors, index);
            llCode.setBackgroundColor(Color.parseColor(color));
        }

        private void setData (Pegawai pegawai) {
            namaDokter.setText(pegawai.getNmPegawai());

            // Day names are taken in the order of the "hari" array and joined through
            // GeneralHelper.implode with ", ". A doctor with no days clears the note, so a
            // recycled row doesn't keep the previous doctor's days.
            if (pegawai.getJadwalList().size() > 0){

                ArrayList<String> hariList = new ArrayList<>();

                for (Jadwal jadwal : pegawai.getJadwalList()){
                    hariList.add(jadwal.getNmHari());
                }
                keterangan.setText(GeneralHelper.implode(", ", hariList));
            }
            else {
                keterangan.setText("");
            }
        }
    }

    /**
     * Each text change reruns the adapter's filter with the full current text, not just the
     * changed part.
     */
    private void search(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (dokterAdapter != null) {
                    dokterAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
