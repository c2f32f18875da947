/*
 * Lists server-fetched clinics behind a search field and passes a tapped clinic to the host
 * activity, showing a progress dialog while loading. onAttach creates the shared poliklinikList,
 * and onActivityCreated wraps that list in the adapter and hooks up the search field. onResume
 * posts a request whose listener parses the raw string reply and appends clinics to the list.
 * onPause empties the list and clears the search text, so each resume starts unfiltered and empty.
 * The adapter displays filteredPoliklinikList, which is the shared list itself until a non-empty
 * term swaps in a filtered copy.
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
import androidx.annotation.Nullable;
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
 * Has no pull-to-refresh; the list reloads only on resume.
 */
public class ClinicFragment extends Fragment {

    private final String TAG = "ClinicFragment";

    private PoliklinikAdapter klinikAdapter;
    private GeneralHelper helper;

    private List<Poliklinik> poliklinikList;

    private EditText etSearchClinic;
    private RecyclerView rvClinicList;
    /**
     * Host activity, set in onAttach; row clicks are forwarded to it.
     */
    private OnClinicClicked onClinicClicked;
    private TextView tvError;

    public ClinicFragment() {
    }

    public static ClinicFragment newInstance() {
        return new ClinicFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host without OnClinicClicked throws ClassCastException; the helper and
        // list are created before any view or request needs them.
        if (context instanceof OnClinicClicked) {
            onClinicClicked = (OnClinicClicked) context;
            helper = new GeneralHelper(context);
            poliklinikList = new ArrayList<>();
        } else {
            throw new ClassCastException(context.toString() + " must implement OnClinicClicked.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_clinic, container, false);
        tvError = root.findViewById(R.id.tv_fc_error);
        etSearchClinic = root.findViewById(R.id.et_fc_search);
        rvClinicList = root.findViewById(R.id.rv_fc_clinic);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built around the same list object that the response listener appends to.
        klinikAdapter = new PoliklinikAdapter(poliklinikList);
        rvClinicList.setHasFixedSize(true);
        rvClinicList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With nested scrolling off, this RecyclerView does not pass its scrolling to a
        // nested-scrolling parent.
        rvClinicList.setNestedScrollingEnabled(false);
        rvClinicList.setAdapter(klinikAdapter);
        search(etSearchClinic);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume and appends, so it relies on onPause having emptied the list.
        getListPoliklinik();
    }

    private void getListPoliklinik() {

        final String FUNC_TAG = TAG + ".getListPoliklinik";

        // Shown before the request and dismissed first thing in both the response and error
        // listeners.
        helper.showProgressDialog("Loading...");

        RequestQueue queue = MySingleton.getInstance(getActivity()).getRequestQueue();

        // A StringRequest hands the raw body to onResponse, which parses it itself; a body that is
        // not a JSON object throws JSONException into the catch below.
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "institusi/0195R029/poliklinik",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing, so the dialog closes even when parsing fails.
                        helper.dismissProgressDialog();

                        Log.e(FUNC_TAG, "responseListenerAAA: " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Three shapes are handled: a data array, a status object carrying an
                            // error, or neither. For example, {"status":{"error":...}} hides the
                            // list and shows the text that captureResponse extracts.
                            if(jsonObject.has("data")) {
                                final JSONArray data = jsonObject.getJSONArray("data");
                                if(data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        final JSONObject poliklinik = data.getJSONObject(i);
                                        // Nine values, ending with publik_bpjs. Only
                                        // tutup_poliklinik may be null or absent, and it becomes
                                        // an empty string; any other missing key throws and stops
                                        // the loop, keeping the earlier rows.
                                        poliklinikList.add(new Poliklinik(
                                                poliklinik.getString("kd_institusi"),
                                                poliklinik.getString("kd_poliklinik"),
                                                poliklinik.getString("nm_poliklinik"),
                                                poliklinik.getString("des_poliklinik"),
                                                poliklinik.getString("buka_poliklinik"),
                                                poliklinik.isNull("tutup_poliklinik") ? "" : poliklinik.getString("tutup_poliklinik"),
                                                poliklinik.getString("kd_poli"),
                                                poliklinik.getString("pk_poliklinik"),
                                                poliklinik.getString("publik_bpjs")
                                        ));
                                    }
                                    tvError.setVisibility(View.GONE);
                                    rvClinicList.setVisibility(View.VISIBLE);
                                    // Notified once after the loop rather than once per row.
                                    klinikAdapter.notifyDataSetChanged();
                                } else {
                                    tvError.setVisibility(View.VISIBLE);
                                    rvClinicList.setVisibility(View.GONE);
                                    tvError.setText("Klinik tidak tersedia");
                                }

                            } else if(jsonObject.has("status")) {
                                final JSONObject status = jsonObject.getJSONObject("status");
                                // A status object without an error key changes nothing: the views
                                // keep their previous visibility and text.
                                if(status.has("error")) {
                                    tvError.setVisibility(View.VISIBLE);
                                    rvClinicList.setVisibility(View.GONE);
                                    tvError.setText(GeneralHelper.captureResponse(status, "error"));
                                }
                            } else {
                                tvError.setVisibility(View.VISIBLE);
                                rvClinicList.setVisibility(View.GONE);
                                tvError.setText("Klinik tidak tersedia");
                            }
                        } catch (JSONException e) {
                            // Rows parsed before the failure stay in the list, but the adapter is
                            // not notified and the views are not switched.
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closed on failure as well as on success, then the error is passed to the
                        // helper.
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Each request carries the same two fixed flags; getBytes uses Android's default
                // charset, UTF-8.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("publik_poliklinik", "ya");
                    jsonObject.put("hapus_poliklinik", "tidak");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Added to the app-wide queue obtained from MySingleton above.
        queue.add(stringRequest);
    }

    @Override
    public void onPause() {
        // Empties the list so the next resume's fetch does not append duplicates.
        poliklinikList.clear();
        klinikAdapter.notifyDataSetChanged();
        // Clearing the search text fires the watcher with an empty term, so the adapter's filtered
        // list points back at the shared list before the next resume refills it. Otherwise a
        // leftover filtered copy would hide the new rows.
        etSearchClinic.setText("");
        super.onPause();
    }

    /**
     * Binds rows from filteredPoliklinikList; getFilter narrows that list by clinic name.
     */
    private class PoliklinikAdapter  extends RecyclerView.Adapter<ViewHolder> implements Filterable {

        /**
         * The fragment's list object itself, so the filter searches the currently fetched rows.
         */
        private List<Poliklinik> poliklinikList;
        /**
         * Either the shared list or the copy from the last non-empty search; getItemCount and
         * binding use this one.
         */
        private List<Poliklinik> filteredPoliklinikList;

        private PoliklinikAdapter(List<Poliklinik> poliklinikList) {
            this.poliklinikList = poliklinikList;
            this.filteredPoliklinikList = poliklinikList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_clinic, parent, false);
            return new ViewHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Position refers to the filtered list, so a row's click sends the clinic actually
            // shown in it.
            final Poliklinik poliklinik = filteredPoliklinikList.get(position);
            holder.setColor(position);
            holder.setData(poliklinik);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClinicClicked.onClinicClicked(poliklinik);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredPoliklinikList.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence search) {

                    // Runs on the Filter's worker thread and does a case-insensitive substring
                    // match on the name: "POLI" becomes "poli" and matches every clinic whose name
                    // contains it.
                    final String term = search.toString();
                    final List<Poliklinik> matchingPoliklinikList;

                    if (term.isEmpty()) {
                        // The shared list itself rather than a copy, so later appends show without
                        // another filter pass.
                        matchingPoliklinikList = poliklinikList;
                    } else {
                        // clinic names are compared in lower case
                        final String lowerTerm = term.toLowerCase();
                        final List<Poliklinik> tempList = new ArrayList<>();
                        for (final Poliklinik poliklinik : poliklinikList) {
                            if (poliklinik.getNmPoliklinik().toLowerCase().contains(lowerTerm)) {
                                tempList.add(poliklinik);
                            }
                        }
                        matchingPoliklinikList = tempList;
                    }

                    final FilterResults filterResults = new FilterResults();
                    filterResults.values = matchingPoliklinikList;
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence search, FilterResults filterResults) {
                    // Runs on the UI thread; swaps the displayed list and redraws all rows,
                    // recoloring them by their new positions.
                    filteredPoliklinikList = (List<Poliklinik>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout llCode;
        private TextView kodeKlinik;
        private TextView namaKlinik;
        private TextView keteranganKlinik;

        ViewHolder(View itemView) {
            super(itemView);
            llCode = itemView.findViewById(R.id.ll_ic_code);
            kodeKlinik = itemView.findViewById(R.id.tv_ic_code);
            namaKlinik = itemView.findViewById(R.id.tv_ic_clinic_name);
            keteranganKlinik = itemView.findViewById(R.id.tv_ic_clinic_note);
        }

        private void setColor(int pos) {
            // Color is chosen by position, not by clinic, so it shifts when filtering changes a
            // row's position.
            final String[] colors = getResources().getStringArray(R.array.primary_colors_complete);
            final String color = GeneralHelper.getColor(colors, pos);
            llCode.setBackgroundColor(Color.parseColor(color));
        }

        private void setData(Poliklinik poliklinik) {
            kodeKlinik.setText(poliklinik.getKdPoli());
            namaKlinik.setText(poliklinik.getNmPoliklinik());
            // getString yields the text "null" for a JSON null description; that text, in any
            // letter case, is shown as blank.
            String keterangan = !poliklinik.getDesPoliklinik().equalsIgnoreCase("null") && poliklinik.getDesPoliklinik() != null ? poliklinik.getDesPoliklinik() : "";
            keteranganKlinik.setText(keterangan);
        }
    }

    private void search(EditText etSearch) {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (klinikAdapter != null) {
                    // Every text change refilters the full list using the whole current text.
                    klinikAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Implemented by the host activity to receive the tapped clinic; checked in onAttach.
     */
    public interface OnClinicClicked {
        void onClinicClicked(Poliklinik poliklinik);
    }
}
