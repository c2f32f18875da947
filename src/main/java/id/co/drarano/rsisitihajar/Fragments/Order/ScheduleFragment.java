/*
 * Lists the dated schedule slots of one doctor at one clinic, with the remaining quota, and
 * reports the tapped slot to the host activity. newInstance packs the doctor and the clinic as
 * parcelable arguments, and onAttach reads them back while creating the helper and the shared slot
 * list. onActivityCreated wraps that list in the adapter, onResume posts the doctor's codes to the
 * server and fills the list, and onPause empties it. The clinic is carried through only so it can
 * be returned with the tapped slot.
 */
package id.co.drarano.rsisitihajar.Fragments.Order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import id.co.drarano.rsisitihajar.Models.JadwalDetail;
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

public class ScheduleFragment extends Fragment {

    private final String TAG = ScheduleFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView tvError;

    private GeneralHelper helper;

    /**
     * Created in onAttach and shared by reference with the adapter, so rows the response listener
     * adds appear after notifyDataSetChanged.
     */
    private List<JadwalDetail> jadwalDetailList;
    private JadwalDetailAdapter jadwalAdapter;

    /**
     * Host activity, cast in onAttach; it receives the tapped slot and the clinic.
     */
    private OnScheduleClicked listener;

    public interface OnScheduleClicked {
        void onScheduleClicked(JadwalDetail jadwalDetail, Poliklinik poliklinik);
    }

    /**
     * Not used in the request; it is only passed back through onScheduleClicked.
     */
    Poliklinik poliklinik;
    /**
     * Doctor taken from the "dokter" argument; its clinic, institution and employee codes make up
     * the request body.
     */
    private Pegawai pegawai;

    /**
     * The keys "dokter" and "poliklinik" must match the ones onAttach reads.
     */
    public static ScheduleFragment newInstance (Pegawai pegawai, Poliklinik poliklinik) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("dokter", pegawai );
        bundle.putParcelable("poliklinik", poliklinik );
        ScheduleFragment scheduleFragment = new ScheduleFragment();
        scheduleFragment.setArguments(bundle);
        return scheduleFragment;
    }

    public ScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host doesn't implement OnScheduleClicked, before the
        // helper or the list is created.
        if (context instanceof ScheduleFragment.OnScheduleClicked){
            listener = (ScheduleFragment.OnScheduleClicked) context;
            helper = new GeneralHelper(context);
            jadwalDetailList = new ArrayList<>();
        }else {
            throw new ClassCastException(context.toString() + " must implement OnScheduleClicked.");
        }

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            pegawai = arguments.getParcelable("dokter");
            poliklinik = arguments.getParcelable("poliklinik");
        }
        else {
            pegawai = null;
            poliklinik = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        recyclerView = view.findViewById(R.id.rv_fs);
        tvError = view.findViewById(R.id.tv_fs_error);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter holds the same list object as jadwalDetailList, and it is built after
        // onCreateView has found the RecyclerView.
        jadwalAdapter = new JadwalDetailAdapter(jadwalDetailList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(jadwalAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; onPause empties the list first, so returning to the screen
        // doesn't duplicate slots.
        getListJadwal();
    }

    private void getListJadwal () {
        final String FUNC_TAG = TAG + ".getListJadwal";

        helper.showProgressDialog("Loading...");

        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();

        Response.Listener responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + s);

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // Same three outcomes as the doctor list: rows, the empty message, or the
                    // server's error text. A "status" without "error" leaves the views as they
                    // were.
                    if (jsonObject.has("data")) {

                        JSONArray data = jsonObject.getJSONArray("data");

                        if (data.length() > 0) {

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObjectJadwal = data.getJSONObject(i);

                                // Each entry must carry a "booking" object whose kuota, dipesan
                                // and tersedia are integers; a missing key throws JSONException
                                // and ends parsing in the catch.
                                JSONObject jsonObjectBooking = jsonObjectJadwal.getJSONObject("booking");

                                JadwalDetail jadwalDetail = new JadwalDetail(
                                        jsonObjectJadwal.getString("kd_institusi"),
                                        jsonObjectJadwal.getString("kdppk"),
                                        jsonObjectJadwal.getString("nm_institusi"),
                                        jsonObjectJadwal.getString("kd_hari_poliklinik"),
                                        jsonObjectJadwal.getString("buka_layanan"),
                                        jsonObjectJadwal.getString("tutup_layanan"),
                                        jsonObjectJadwal.getString("kd_poliklinik"),
                                        jsonObjectJadwal.getString("nm_poliklinik"),
                                        jsonObjectJadwal.getString("des_poliklinik"),
                                        jsonObjectJadwal.getString("tgl"),
                                        jsonObjectJadwal.getString("nm_hari"),
                                        jsonObjectJadwal.getString("kd_pegawai"),
                                        jsonObjectJadwal.getString("nm_pegawai"),
                                        jsonObjectJadwal.getString("kd_peg_poliklinik"),
                                        jsonObjectJadwal.getInt("urut_hari"),
                                        jsonObjectBooking.getInt("kuota"),
                                        jsonObjectBooking.getInt("dipesan"),
                                        jsonObjectBooking.getInt("tersedia")
                                );
                                jadwalDetailList.add(jadwalDetail);
                            }
                            // Visibility is reset here, so an earlier empty or error state gives
                            // way to the list.
                            tvError.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            jadwalAdapter.notifyDataSetChanged();
                        }
                        else {
                            tvError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            tvError.setText("Jadwal tidak tersedia");
                        }
                    }
                    else {
                        // status error
                        if (jsonObject.has("status")) {
                            JSONObject status = jsonObject.getJSONObject("status");

                            if (status.has("error")) {
                                tvError.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                tvError.setText(GeneralHelper.captureResponse(status, "error"));
                            }
                        }
                        else {
                            tvError.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            tvError.setText("Jadwal tidak tersedia");
                        }
                    }

                } catch (JSONException e) {
                    // catch exception error
                    helper.captureJsonException(FUNC_TAG, e);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                // catch volley error
                helper.captureErrorListener(FUNC_TAG, error);
            }
        };

        // POST to the doctor-schedule endpoint; the JSON body is rebuilt each time Volley asks for
        // it, and the headers come from the helper's logged-in set.
        StringRequest request = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "poliklinik/jadwal/pegawai", responseListener, errorListener) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();

                try {
                    // Three codes come from the doctor; the other three fields are fixed filter
                    // flags.
                    body.put("kd_poliklinik", pegawai.getKdPoliklinik());
                    body.put("kd_institusi", pegawai.getKdInstitusi());
                    body.put("kd_pegawai", pegawai.getKdPegawai());
                    body.put("publik_hari", "ya");
                    body.put("hapus_peg_poliklinik", "tidak");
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

        // kasih delay
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from MySingleton; Volley delivers the result to the listeners
        // on the main thread.
        requestQueue.add(request);
    }

    @Override
    public void onPause() {
        // The adapter is notified along with the clear, so it never reads positions from the
        // emptied list before onResume fetches again.
        jadwalDetailList.clear();
        jadwalAdapter.notifyDataSetChanged();
        super.onPause();
    }

    /**
     * Reads the list passed in, which is the fragment's jadwalDetailList, so positions map
     * directly to the fetched slots.
     */
    private class JadwalDetailAdapter extends RecyclerView.Adapter<Viewholder>{

        private List<JadwalDetail> jadwalDetailList;

        JadwalDetailAdapter(List<JadwalDetail> list) {
            this.jadwalDetailList = list;
        }

        @NonNull
        @Override
        public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Viewholder(LayoutInflater.from(getActivity()).inflate(R.layout.item_schedule, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Viewholder holder, int position) {
            final JadwalDetail jadwalDetail = jadwalDetailList.get(position);

            holder.setColor(position);
            holder.setData(jadwalDetail);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the slot bound to this row plus the clinic from the fragment's
                    // arguments.
                    listener.onScheduleClicked(jadwalDetail, poliklinik);
                }
            });
        }

        @Override
        public int getItemCount() {
            return jadwalDetailList.size();
        }
    }

    /**
     * Binds one item_schedule row: clinic, doctor, remaining quota, day, date and service hours,
     * all tinted with one color per position.
     */
    class Viewholder extends RecyclerView.ViewHolder{
        private View view;
        private ImageView ivEvent;
        private TextView tvClinic, tvTime, tvDoctor, tvDate, tvDay, tvQuota;

        Viewholder(@NonNull View itemView) {
            super(itemView);

            view = itemView.findViewById(R.id.view_is);
            tvDoctor = itemView.findViewById(R.id.tv_is_doctor);
            tvClinic = itemView.findViewById(R.id.tv_is_clinic);
            tvQuota = itemView.findViewById(R.id.tv_is_quota);
            tvTime = itemView.findViewById(R.id.tv_is_time);
            tvDay = itemView.findViewById(R.id.tv_is_day);
            tvDate = itemView.findViewById(R.id.tv_is_date);
            ivEvent = itemView.findViewById(R.id.iv_is_calendar);
        }

        private void setColor (int index) {
            // One color from primary_colors_complete, picked by GeneralHelper.getColor for the
            // position, tints the bar, the calendar icon, the date and the day; Color.parseColor
            // throws IllegalArgumentException for an entry it can't parse.
            String[] colors = getResources().getStringArray(R.array.primary_colors_complete);
            String color = GeneralHelper.getColor(colors, index);

            view.setBackgroundColor(Color.parseColor(color));
            ivEvent.setColorFilter(Color.parseColor(color));
            tvDate.setTextColor(Color.parseColor(color));
            tvDay.setTextColor(Color.parseColor(color));
        }

        private void setData (JadwalDetail jadwalDetail) {
            tvClinic.setText(jadwalDetail.getNmPoliklinik());
            tvDoctor.setText(jadwalDetail.getNmPegawai());
            // Only the available count is shown: tersedia 5 reads "5 Kuota Tersisa", whatever
            // kuota and dipesan are.
            tvQuota.setText(String.valueOf(jadwalDetail.getTersedia()) + " Kuota Tersisa");
            tvDay.setText(jadwalDetail.getNmHari());
            // The raw tgl string goes through GeneralHelper.sqlDateToIndonesianSimpleDate for
            // display.
            tvDate.setText(GeneralHelper.sqlDateToIndonesianSimpleDate(jadwalDetail.getTgl()));

            String setTime = "";

            // org.json's getString turns a JSON null into the text "null", so that text or an
            // empty closing time shows the opening time followed by " - selesai". Otherwise both
            // times are cut to their first five characters, so "08:00:00" and "12:30:00" give
            // "08:00 - 12:30". Each time string needs at least five characters, or substring
            // throws StringIndexOutOfBoundsException.
            if (jadwalDetail.getTutupLayanan().equalsIgnoreCase("null") || jadwalDetail.getTutupLayanan() == null || jadwalDetail.getTutupLayanan().isEmpty())
                setTime =  jadwalDetail.getBukaLayanan().substring(0, 5) + " - selesai";
            else
                setTime =  jadwalDetail.getBukaLayanan().substring(0, 5) + " - " + jadwalDetail.getTutupLayanan().substring(0, 5);

            tvTime.setText(setTime);
        }
    }
}
