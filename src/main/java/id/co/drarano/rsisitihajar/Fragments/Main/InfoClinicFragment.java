/*
 * Shows a searchable, pull-to-refresh list of clinics fetched from the server and forwards a
 * tapped clinic to the host activity. onAttach creates the shared poliklinikList.
 * onActivityCreated wraps that same list in the adapter and hooks up the search field. onResume
 * posts the request, and its response appends clinics to the list. onPause empties it, so the next
 * resume does not duplicate rows. The adapter shows filteredPoliklinikList, which is the shared
 * list itself until a non-empty search term swaps in a filtered copy, and every edit in the search
 * field reruns that filter.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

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
 * Registered as the swipe listener in onActivityCreated, so pulling the list down lands in
 * onRefresh.
 */
public class InfoClinicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "InfoClinicFragment";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private PoliklinikAdapter poliklinikAdapter;
    private EditText etSearch;

    private GeneralHelper helper;
    private List<Poliklinik> poliklinikList;

    /**
     * Host activity, captured in onAttach; every row click is forwarded to it.
     */
    private OnInfoClinicClicked listener;
    private TextView tvError;

    public InfoClinicFragment() {
    }

    public static InfoClinicFragment newInstance() {
        return new InfoClinicFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement OnInfoClinicClicked fails attach with ClassCastException.
        // The helper and list are created here because onActivityCreated, onResume and the
        // response listener all use them later.
        if (context instanceof OnInfoClinicClicked) {
            listener = (OnInfoClinicClicked) context;
            helper = new GeneralHelper(context);
            poliklinikList = new ArrayList<>();
        } else {
            throw new ClassCastException(context.toString() + " must implement OnInfoClinicClicked.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_info_clinic, container, false);
        etSearch = root.findViewById(R.id.et_fic_search);
        swipeRefresh = root.findViewById(R.id.sr_fic);
        recyclerView = root.findViewById(R.id.rv_fic);
        tvError = root.findViewById(R.id.tv_fic_error);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter holds the same list object that the response listener fills, so appended
        // rows show after notifyDataSetChanged.
        poliklinikAdapter = new PoliklinikAdapter(poliklinikList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(poliklinikAdapter);
        swipeRefresh.setOnRefreshListener(this);
        search(etSearch);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume and the response appends, so this depends on onPause having
        // emptied the list.
        getListPoliklinik();
    }

    @Override
    public void onPause() {
        // Emptying the list keeps the next resume's fetch from adding a second copy of every
        // clinic.
        poliklinikList.clear();
        poliklinikAdapter.notifyDataSetChanged();
        super.onPause();
    }

    private void getListPoliklinik() {

        final String FUNC_TAG = TAG + ".getListPoliklinik";

        // The refresh spinner serves as the loading indicator; it is switched off after parsing
        // and in the error listener.
        swipeRefresh.setRefreshing(true);

        final String urlGetListPoliklinik = GeneralHelper.SERVER_URL + "institusi/0195R029/poliklinik";

        Log.e(FUNC_TAG, "responseListenerURL : " + urlGetListPoliklinik);

        // POST with a null JSON request argument; the body actually sent comes from the getBody
        // override, and Volley parses the reply into a JSONObject before onResponse runs.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                urlGetListPoliklinik,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(FUNC_TAG, "responseListener: " + response.toString() + "///" + urlGetListPoliklinik);
                        try {
                            // A reply with no data key, or with an empty data array, shows the
                            // error text and hides the list.
                            if(response.has("data")) {
                                final JSONArray data = response.getJSONArray("data");
                                if(data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        final JSONObject poliklinik = data.getJSONObject(i);
                                        // Only tutup_poliklinik may be JSON null or absent, and it
                                        // becomes an empty string. Any other missing key throws
                                        // JSONException and stops the loop, leaving the earlier
                                        // rows already added.
                                        poliklinikList.add(new Poliklinik(
                                                poliklinik.getString("kd_institusi"),
                                                poliklinik.getString("kd_poliklinik"),
                                                poliklinik.getString("nm_poliklinik"),
                                                poliklinik.getString("des_poliklinik"),
                                                poliklinik.getString("buka_poliklinik"),
                                                poliklinik.isNull("tutup_poliklinik") ? "" : poliklinik.getString("tutup_poliklinik"),
                                                poliklinik.getString("kd_poli"),
                                                poliklinik.getString("pk_poliklinik")
                                        ));
                                    }
                                    tvError.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    poliklinikAdapter.notifyDataSetChanged();
                                } else {
                                    tvError.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }
                            } else {
                                tvError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            // On a parse failure the rows added so far remain in the list, but no
                            // notify or visibility change happens here.
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                        // Placed after the try/catch so the spinner stops whether parsing
                        // succeeded or failed.
                        swipeRefresh.setRefreshing(false);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the list and view visibility stay as they
                        // were.
                        swipeRefresh.setRefreshing(false);
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }
        ) {
            @Override
            public byte[] getBody() {

                // Every request sends the same two fixed flags as a JSON object.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("publik_poliklinik", "ya");
                    jsonObject.put("hapus_poliklinik", "tidak");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(FUNC_TAG, "bodyGetListPoliklinik: " + jsonObject.toString());
                // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
                return jsonObject.toString().getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        // Each attempt times out after 10000 ms; the retry count and backoff multiplier stay at
        // Volley's defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Clearing the search text fires the watcher with an empty term, which points the adapter
        // back at the shared list. Without this, a copy from an earlier search would stay on
        // screen while the new rows go into the shared list. The filter publishes asynchronously,
        // possibly after the fetch starts.
        etSearch.setText("");
        poliklinikList.clear();
        poliklinikAdapter.notifyDataSetChanged();
        getListPoliklinik();
    }

    /**
     * Shows filteredPoliklinikList and narrows it by clinic name; both lists start as the
     * fragment's shared list.
     */
    private class PoliklinikAdapter  extends RecyclerView.Adapter<ViewHolders> implements Filterable {

        /**
         * Same object as the fragment's poliklinikList, so clearing or appending there changes
         * what the filter searches.
         */
        private List<Poliklinik> poliklinikList;
        /**
         * Either the shared list itself or the separate copy made by the last non-empty search;
         * positions and item count refer to it.
         */
        private List<Poliklinik> filteredPoliklinikList;

        private PoliklinikAdapter(List<Poliklinik> poliklinikList) {
            this.poliklinikList = poliklinikList;
            this.filteredPoliklinikList = poliklinikList;
        }

        @NonNull
        @Override
        public ViewHolders onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.item_clinic, parent, false);
            return new ViewHolders(root);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolders holder, int position) {
            // Position indexes the filtered list, so the clicked clinic is the one shown in that
            // row.
            final Poliklinik poliklinik = filteredPoliklinikList.get(position);
            holder.setColor(position);
            holder.setData(poliklinik);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onInfoClinicClicked(poliklinik);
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

                    // Runs on the Filter's worker thread. Matching is a case-insensitive substring
                    // test on the name: the term "ANA" becomes "ana" and matches "Poli Anak".
                    final String term = search.toString();
                    final List<Poliklinik> matchingPoliklinikList;

                    if (term.isEmpty()) {
                        // Returns the shared list itself, not a copy, so rows appended later stay
                        // visible without filtering again.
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
                    // Runs on the UI thread and redraws every row; row colors follow the new
                    // positions.
                    filteredPoliklinikList = (List<Poliklinik>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    class ViewHolders extends RecyclerView.ViewHolder {

        private LinearLayout llCode;
        private TextView kodeKlinik;
        private TextView namaKlinik;
        private TextView keteranganKlinik;

        ViewHolders(View itemView) {
            super(itemView);
            llCode = itemView.findViewById(R.id.ll_ic_code);
            kodeKlinik = itemView.findViewById(R.id.tv_ic_code);
            namaKlinik = itemView.findViewById(R.id.tv_ic_clinic_name);
            keteranganKlinik = itemView.findViewById(R.id.tv_ic_clinic_note);
        }

        private void setColor(int pos) {
            // The color comes from the row position, so one clinic can change color when filtering
            // moves it.
            final String[] colors = getResources().getStringArray(R.array.primary_colors_complete);
            final String color = GeneralHelper.getColor(colors, pos);
            llCode.setBackgroundColor(Color.parseColor(color));
        }

        private void setData(Poliklinik poliklinik) {
            kodeKlinik.setText(poliklinik.getKdPoli());
            namaKlinik.setText(poliklinik.getNmPoliklinik());
            // org.json's getString returns the text "null" for a JSON null, so a null description
            // shows as blank; the comparison ignores case.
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
                if (poliklinikAdapter != null) {
                    // Each change filters the full list again using the whole current text, not
                    // only the edited characters.
                    poliklinikAdapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * The host activity receives the tapped clinic through this; onAttach enforces that the host
     * implements it.
     */
    public interface OnInfoClinicClicked {
        void onInfoClinicClicked(Poliklinik poliklinik);
    }
}
