/*
 * Lists bed availability per ward, fetched as JSON from "bed.json" under
 * GeneralHelper.URL_HOSTING. The fragment and its adapter share one list, and each change is
 * followed by notifyDataSetChanged so the RecyclerView matches. onResume loads the list, onPause
 * empties it, and swipe-to-refresh empties and reloads it. Each response element becomes a
 * BedAvailable whose used count is capacity minus available. Rows get background colours chosen by
 * position from a string-array resource. The swipe spinner shows during loading, and both response
 * paths turn it off.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.co.drarano.rsisitihajar.Models.BedAvailable;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoBedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = InfoBedFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvError;

    private GeneralHelper helper;
    /**
     * Created in onAttach so it exists before the adapter wraps it in onActivityCreated; it is
     * cleared and refilled in place and never reassigned, so the adapter keeps seeing the current
     * contents.
     */
    private List<BedAvailable> bedList;
    private InfoBedAdapter bedAdapter;

    public static InfoBedFragment newInstance() {
        return new InfoBedFragment();
    }

    public InfoBedFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        helper = new GeneralHelper(context);
        bedList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_info_bed, container, false);
        tvError = rootview.findViewById(R.id.tv_fib_error);
        swipeRefresh = rootview.findViewById(R.id.sr_fib);
        recyclerView = rootview.findViewById(R.id.rv_fib);
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter stores this same list object, so rows the fragment adds or clears appear
        // once notifyDataSetChanged is called.
        bedAdapter = new InfoBedAdapter(bedList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(bedAdapter);

        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads on every resume; onPause has already emptied the list, so returning to the screen
        // does not append a second copy of the rows.
        initBedList();
    }

    private void initBedList() {
        final String GET_BED = TAG + ".getListBedInfo";
        // The spinner stays visible until either the response or the error listener turns it off.
        swipeRefresh.setRefreshing(true);

        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, GeneralHelper.URL_HOSTING + "bed.json", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(GET_BED, "responseListener: " + response.toString());

                try {
                    // A missing "data" array or a missing field sends control to the catch, and
                    // any rows added before the bad element stay in the list.
                    JSONArray jsonArray = response.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        // Used beds are capacity minus available; for example, kapasitas 20 and
                        // tersedia 5 give terpakai 15. A negative result is kept as is if
                        // available exceeds capacity.
                        bedList.add(new BedAvailable(data.getString("nama"),
                                data.getString("kelas"),
                                data.getString("kode"),
                                data.getInt("kapasitas"),
                                data.getInt("tersedia"),
                                data.getInt("kapasitas") - data.getInt("tersedia")));
                    }
                    bedAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    helper.captureJsonException(GET_BED, e);
                }

                // Runs after both a parsed response and a JSON failure, so the spinner stops
                // whenever a response arrives.
                swipeRefresh.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                helper.captureErrorListener(GET_BED, error);
            }
        });

        // Ten-second timeout per attempt with Volley's default retries and backoff; the request is
        // queued through the shared MySingleton instance.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onPause() {
        // Emptying the list on leave means the next onResume starts from nothing.
        bedList.clear();
        bedAdapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Clearing before the reload makes the refreshed rows replace the old ones rather than
        // follow them.
        bedList.clear();
        bedAdapter.notifyDataSetChanged();
        initBedList();
    }

    // Adapter
    private class InfoBedAdapter extends RecyclerView.Adapter<ViewHolder> {

        private List<BedAvailable> bedList;

        InfoBedAdapter(List<BedAvailable> bedList) {
            this.bedList = bedList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Reuses the item_clinic_queue row layout; ViewHolder writes bed data and its own
            // labels into that layout's fields.
            return new ViewHolder(inflater.inflate(R.layout.item_clinic_queue, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            BedAvailable data = bedList.get(position);
            // Colour is set on every bind because a recycled row still carries the previous item's
            // background.
            holder.setColor(position);
            holder.setData(data);
        }

        @Override
        public int getItemCount() {
            return bedList.size();
        }
    }

    // ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout linearLayout;
        private TextView tvBangsalCode, tvBangsalName, tvInfo;
        private TextView tvKapasitasLabel, tvTersediaLabel, tvTerpakaiLabel;
        private TextView tvKapasitas, tvTersedia, tvTerpakai;

        ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.ll_icq);
            tvBangsalCode = itemView.findViewById(R.id.tv_icq_clinic_code);
            tvBangsalName = itemView.findViewById(R.id.tv_icq_clinic_name);
            tvInfo = itemView.findViewById(R.id.tv_icq_info);
            tvKapasitasLabel = itemView.findViewById(R.id.tv_icq_now_label);
            tvKapasitas = itemView.findViewById(R.id.tv_icq_now);
            tvTersediaLabel = itemView.findViewById(R.id.tv_icq_total_label);
            tvTersedia = itemView.findViewById(R.id.tv_icq_total);
            tvTerpakaiLabel = itemView.findViewById(R.id.tv_icq_finished_label);
            tvTerpakai = itemView.findViewById(R.id.tv_icq_finished);
        }

        private void setData(BedAvailable bedAvailable) {
            tvBangsalName.setText(bedAvailable.getNamaBangsal());
            // The ward class goes into the view whose id names a clinic code.
            tvBangsalCode.setText(bedAvailable.getKelas());
            // Label texts come from string resources and are set on every bind, identical for all
            // rows.
            tvInfo.setText(getActivity().getResources().getString(R.string.info_bed));
            tvKapasitasLabel.setText(getActivity().getResources().getString(R.string.kapasitas_label));
            tvTersediaLabel.setText(getActivity().getResources().getString(R.string.tersedia_label));
            tvTerpakaiLabel.setText(getActivity().getResources().getString(R.string.terpakai_label));
            tvKapasitas.setText(String.valueOf(bedAvailable.getKapasitas()));
            tvTersedia.setText(String.valueOf(bedAvailable.getTersedia()));
            tvTerpakai.setText(String.valueOf(bedAvailable.getTerpakai()));
        }

        private void setColor(int position) {
            // GeneralHelper.getColor picks a colour string for the position from the
            // primary_colors_complete array; Color.parseColor throws IllegalArgumentException if
            // that string is not a recognised colour.
            String[] colors = getActivity().getResources().getStringArray(R.array.primary_colors_complete);
            String color = GeneralHelper.getColor(colors, position);
            linearLayout.setBackgroundColor(Color.parseColor(color));
        }
    }
}
