/*
 * Builds a hospital profile screen: a photo slider, the hospital name, address, announcement and
 * terms fetched from the server, two horizontal strips of fixed service and facility entries, and
 * short lists of upcoming bookings and unpaid bills. onAttach checks that the host implements
 * three callback interfaces and creates the lists that the adapters share. onActivityCreated binds
 * adapters to those lists and requests the terms. onResume refills the lists and requests the
 * bookings, and onPause empties them, so every visible session starts from empty lists. Each
 * network request shows the helper's progress dialog, and its callbacks dismiss it and update
 * views directly.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingLayout;

import id.co.drarano.rsisitihajar.Adapters.ActiveBookingAdapter;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.Image;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.Models.Sample;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.ImageSliderFragment;
import id.co.drarano.rsisitihajar.Utils.MySingleton;
import id.co.drarano.rsisitihajar.Utils.StartSnapHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here. The lists exist from onAttach, the views from onCreateView and the
 * adapters from onActivityCreated. onResume calls addLayanan and addFasilitas, which notify
 * adapters, so it depends on onActivityCreated having already run.
 */
public class ProfilFragment extends Fragment {
    /**
     * Prefix for the per-method log tags, such as "ProfilFragment.getTermAndCondition", that the
     * request methods build.
     */
    private final String TAG = "ProfilFragment";

    private FloatingLayout fabLayout;
    private ViewPager viewPager;
    private CircleIndicator indicator;

    private LinearLayout layoutHospitalName, layoutRiwayat, layoutTagihan;
    private ImageView ivLogoRS;
    private TextView tvNamaRS, tvAlamat;

    /**
     * cvRiwayat and cvTagihan wrap the booking and bill lists. They are hidden whenever their list
     * ends up empty or the booking request fails.
     */
    private RecyclerView rvLayanan, rvFasilitas, rvRiwayat, rvTagihan;
    private CardView cvRiwayat, cvTagihan;
    private ProgressBar progressBar;
    /**
     * The two WebViews render server HTML. viewSyaratKetentuan is a separator that is hidden
     * whenever either section is hidden.
     */
    private WebView webViewSyaratKetentuan, webViewPengumuman;
    private View viewSyaratKetentuan;
    private NestedScrollView nsvSyaratKetentuan, nsvPengumuman;

    /**
     * These lists hold fixed sample entries that are appended in onResume and cleared in onPause.
     */
    private SampleAdapter layananAdapter, fasilitasAdapter;
    private List<Sample> layananList, fasilitasList;

    /**
     * Host callbacks, cast from the attached context in onAttach. The listeners below forward taps
     * to them.
     */
    private RiwayatMore listenerRiwayat;
    private TagihanMore listenerTagihan;

    private NewReservation reservation;
    /**
     * Both are ActiveBookingAdapter instances. The last constructor flag is false for the booking
     * list and true for the bill list. Their lists are mutated in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ActiveBookingAdapter activeBookingAdapter, tagihanAdapter;
    private List<HasilBooking> hasilBookingList, tagihanList;
    /**
     * Created in onAttach. It shows and dismisses the progress dialog, reports errors and supplies
     * the request headers.
     */
    private GeneralHelper helper;

    /**
     * Empty public constructor, which the framework needs to re-create the fragment.
     */
    public ProfilFragment() {}

    /**
     * Takes no arguments, so no Bundle is set on the new fragment.
     */
    public static ProfilFragment newInstance() {
        return new ProfilFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof NewReservation){
            reservation = (NewReservation) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement NewReservation.");
        }

        if(context instanceof RiwayatMore){
            listenerRiwayat = (RiwayatMore) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement RiwayatMore.");
        }

        if(context instanceof TagihanMore){
            listenerTagihan = (TagihanMore) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement TagihanMore.");
        }

        // The lists must exist before onActivityCreated hands them to the adapters, which is why
        // they are created at attach time and not in onResume.
        helper = new GeneralHelper(context);
        layananList = new ArrayList<>();
        fasilitasList = new ArrayList<>();
        hasilBookingList = new ArrayList<>();
        tagihanList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profil, container, false);
        fabLayout = view.findViewById(R.id.floating_layout_fp);
        viewPager = view.findViewById(R.id.vp_fp_gambar_rs);
        indicator = view.findViewById(R.id.ci_fp);
        layoutHospitalName = view.findViewById(R.id.ll_fp_more);
        layoutRiwayat = view.findViewById(R.id.ll_fp_riwayat);
        layoutTagihan = view.findViewById(R.id.ll_fp_tagihan);
        ivLogoRS = view.findViewById(R.id.iv_fp_logo_rs);
        tvNamaRS = view.findViewById(R.id.tv_fp_nama_rs);
        tvAlamat = view.findViewById(R.id.tv_fp_alamat_rs);
        rvLayanan = view.findViewById(R.id.rv_fp_layanan);
        rvFasilitas = view.findViewById(R.id.rv_fp_fasilitas);
        rvRiwayat = view.findViewById(R.id.rv_fp_riwayat);
        rvTagihan = view.findViewById(R.id.rv_fp_tagihan);
        cvRiwayat = view.findViewById(R.id.cv_fp_riwayat);
        cvTagihan = view.findViewById(R.id.cv_fp_tagihan);
        progressBar = view.findViewById(R.id.progress_bar_fp);
        webViewSyaratKetentuan = view.findViewById(R.id.webview_fp_syarat_ketentuan);
        webViewPengumuman = view.findViewById(R.id.webview_fp_pengumuman);
        viewSyaratKetentuan = view.findViewById(R.id.view_fp_syarat_ketentuan);
        nsvSyaratKetentuan = view.findViewById(R.id.nsv_fp_syarat_ketentuan);
        nsvPengumuman = view.findViewById(R.id.nsv_fp_pengumuman);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The slider pages are fragments nested in this one, so the child fragment manager owns
        // them. The image list is built once per activity creation.
        SliderAdapter sliderAdapter = new SliderAdapter(getChildFragmentManager(), addHospitalImages());
        viewPager.setAdapter(sliderAdapter);
        indicator.setViewPager(viewPager);
        // Loads the bundled logo drawable center-cropped into the logo view, with every disk cache
        // level enabled.
        Glide.with(getActivity())
                .load(R.drawable.logo)
                .apply(new RequestOptions()
                        .centerCrop())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .apply(RequestOptions.centerCropTransform())
                .into(ivLogoRS);
        // The terms request runs once per onActivityCreated and not on every resume, unlike the
        // booking request.
        getTermAndCondition();

        // Horizontal strip of service entries. Each strip gets its own StartSnapHelper instance,
        // because a snap helper attaches to a single RecyclerView.
        rvLayanan.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        layananAdapter = new SampleAdapter(layananList);
        rvLayanan.setAdapter(layananAdapter);
        StartSnapHelper layananSnapHelper = new StartSnapHelper();
        layananSnapHelper.attachToRecyclerView(rvLayanan);

        rvFasilitas.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fasilitasAdapter = new SampleAdapter(fasilitasList);
        rvFasilitas.setAdapter(fasilitasAdapter);
        StartSnapHelper fasilitasSnapHelper = new StartSnapHelper();
        fasilitasSnapHelper.attachToRecyclerView(rvFasilitas);

        // Booking-list adapter in non-bill mode. Tapping a row hands that booking to the host's
        // showTicket.
        activeBookingAdapter = new ActiveBookingAdapter(getActivity(), hasilBookingList, new ActiveBookingAdapter.OnShowTicket() {
            @Override
            public void onShowTicket(HasilBooking hasilBooking) {
                listenerRiwayat.showTicket(hasilBooking);
            }
        }, false);
        // Fixed size plus disabled nested scrolling lets the list lay out at full height and
        // scroll with the surrounding page instead of on its own.
        rvRiwayat.setHasFixedSize(true);
        rvRiwayat.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvRiwayat.setNestedScrollingEnabled(false);
        rvRiwayat.setAdapter(activeBookingAdapter);

        // Bill-list adapter in bill mode. Tapping a row hands that booking to the host's
        // showInfoBayar.
        tagihanAdapter = new ActiveBookingAdapter(getActivity(), tagihanList, new ActiveBookingAdapter.OnShowTicket() {
            @Override
            public void onShowTicket(HasilBooking hasilBooking) {
                listenerTagihan.showInfoBayar(hasilBooking);
            }
        }, true);
        rvTagihan.setHasFixedSize(true);
        rvTagihan.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvTagihan.setNestedScrollingEnabled(false);
        rvTagihan.setAdapter(tagihanAdapter);

        // The booking section header opens the host's full history screen.
        layoutRiwayat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenerRiwayat.riwayatMore();
            }
        });

        // The bill section header opens the host's full bill screen.
        layoutTagihan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listenerTagihan.tagihanMore();
            }
        });

        // Both expanding and collapsing the floating menu call newReservation, so every toggle
        // starts the reservation flow in the host.
        fabLayout.setOnMenuExpandedListener(new FloatingLayout.OnMenuExpandedListener() {
            @Override
            public void onMenuExpanded() {
                reservation.newReservation();
            }

            @Override
            public void onMenuCollapsed() {
                reservation.newReservation();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        addLayanan();
        addFasilitas();
        getListBookingHistory();
    }

    /**
     * POSTs the logged-in person's id to the booking endpoint. It keeps bookings dated today or
     * later and moves up to three of them into hasilBookingList. It also moves up to three unpaid
     * general-payment bookings into tagihanList. Each card is then shown only when its list is
     * non-empty.
     */
    private void getListBookingHistory() {
        final String FUNC_TAG = TAG + ".getListBookingHistory";
        // Every path through both listeners dismisses this dialog.
        helper.showProgressDialog("Loading...");
        // The null body argument is replaced by the getBody override below. The response must be a
        // JSON object.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "booking/poliklinik", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Logs the number of top-level keys in the response, not its content.
                Log.e(FUNC_TAG, "responseListener: " + response.length());
                try {
                    // A missing "data" key or an empty array hides both cards without touching the
                    // lists.
                    if (response.has("data")) {
                        JSONArray arrayData = response.getJSONArray("data");
                        if (arrayData.length() > 0) {
                            List<HasilBooking> listBooking = new ArrayList<>();
                            List<HasilBooking> listTagihan = new ArrayList<>();
                            // Every booking is parsed into local lists first. A JSONException from
                            // any missing required key jumps to the outer catch, so nothing from
                            // this response reaches the shared lists and both cards are hidden.
                            for (int i = 0; i < arrayData.length(); i++) {
                                JSONObject jsonObjectBooking = arrayData.getJSONObject(i);
                                List<Poliklinik> listPoliklinik = new ArrayList<>();
                                List<Pasien> listPasien = new ArrayList<>();

                                JSONArray polklinikArray = jsonObjectBooking.getJSONArray("poliklinik");
                                for(int p = 0; p < polklinikArray.length(); p++) {
                                    JSONObject jsonObjectPoliklinik = polklinikArray.getJSONObject(p);
                                    String kd_insitusi = jsonObjectPoliklinik.getString("kd_institusi");
                                    String kd_poliklinik = jsonObjectPoliklinik.getString("kd_poliklinik");
                                    String nm_poliklinik = jsonObjectPoliklinik.getString("nm_poliklinik");
                                    String des_poliklinik = jsonObjectPoliklinik.getString("des_poliklinik");
                                    String buka_poliklinik = jsonObjectPoliklinik.getString("buka_poliklinik");
                                    // getString on a JSON null yields the text "null", so optional
                                    // keys are checked with isNull and default to an empty string.
                                    String tutup_poliklinik = "";
                                    if(!jsonObjectPoliklinik.isNull("tutup_poliklinik")){
                                        tutup_poliklinik = jsonObjectPoliklinik.getString("tutup_poliklinik");
                                    }
                                    String kd_poli = jsonObjectPoliklinik.getString("kd_poli");
                                    String pk_poliklinik = jsonObjectPoliklinik.getString("pk_poliklinik");

                                    Poliklinik poliklinik = new Poliklinik(kd_insitusi, kd_poliklinik, nm_poliklinik, des_poliklinik,
                                            buka_poliklinik, tutup_poliklinik, kd_poli, pk_poliklinik);
                                    listPoliklinik.add(poliklinik);
                                }

                                JSONArray pasienArray = jsonObjectBooking.getJSONArray("pasien");
                                for(int p = 0; p < pasienArray.length(); p++){
                                    JSONObject jsonObjectPasien = pasienArray.getJSONObject(p);
                                    String kd_pasien = jsonObjectPasien.getString("kd_pasien");
                                    String kd_institusi = jsonObjectPasien.getString("kd_institusi");
                                    String no_rm = jsonObjectPasien.getString("no_rm");
                                    String nm_pasien = jsonObjectPasien.getString("nm_pasien");
                                    String tgl_lahir = jsonObjectPasien.getString("tgl_lahir");
                                    String kd_jenis_kelamin = jsonObjectPasien.getString("kd_jenis_kelamin");
                                    String nm_jenis_kelamin = jsonObjectPasien.getString("nm_jenis_kelamin");
                                    String alamat = jsonObjectPasien.getString("alamat");

                                    Pasien pasien = new Pasien(kd_pasien, kd_institusi, no_rm, nm_pasien, tgl_lahir,
                                            kd_jenis_kelamin, nm_jenis_kelamin, alamat);
                                    listPasien.add(pasien);
                                }

                                // Only a ParseException on this booking's date is caught here.
                                // That drops just this booking and keeps the loop going.
                                try {
                                    String date = jsonObjectBooking.getString("tgl_daftar");
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                    // Formatting today and parsing it back drops the time of day,
                                    // so the comparison is by calendar day. A booking dated
                                    // yesterday is skipped, while one dated today or any later day
                                    // is kept.
                                    if(!formatter.parse(date).before(formatter.parse(formatter.format(new Date())))) {
                                        // Optional fields kasuransi, pegawai, rujukan and
                                        // konfirmasi become empty strings when JSON null. Every
                                        // other field is required and throws JSONException if
                                        // absent.
                                        String kd_asuransi = "";
                                        if(!jsonObjectBooking.isNull("kd_asuransi")) kd_asuransi = jsonObjectBooking.getString("kd_asuransi");
                                        String kd_booking = jsonObjectBooking.getString("kd_booking");
                                        String no_antrian = jsonObjectBooking.getString("no_antrian");
                                        String kd_poliklinik = jsonObjectBooking.getString("kd_poliklinik");
                                        String tgl_daftar = jsonObjectBooking.getString("tgl_daftar");
                                        String waktu_booking = jsonObjectBooking.getString("waktu_booking");
                                        String kd_pegawai = "";
                                        if(!jsonObjectBooking.isNull("kd_pegawai")) kd_pegawai = jsonObjectBooking.getString("kd_pegawai");
                                        String status_booking = jsonObjectBooking.getString("status_booking");
                                        String kd_person = jsonObjectBooking.getString("kd_person");
                                        String kd_pasien = jsonObjectBooking.getString("kd_pasien");
                                        String kd_qr = jsonObjectBooking.getString("kd_qr");
                                        String urut_booking = jsonObjectBooking.getString("urut_booking");
                                        String no_rujukan = "";
                                        if(!jsonObjectBooking.isNull("no_rujukan")) no_rujukan = jsonObjectBooking.getString("no_rujukan");
                                        String waktu_konfirmasi = "";
                                        if(!jsonObjectBooking.isNull("waktu_konfirmasi")) waktu_konfirmasi = jsonObjectBooking.getString("waktu_konfirmasi");
                                        String estimasi = jsonObjectBooking.getString("estimasi");
                                        String cara_bayar = jsonObjectBooking.getString("cara_bayar");
                                        String status_bayar = jsonObjectBooking.getString("status_bayar");
                                        // A null total_biaya becomes 0.0. A non-numeric value
                                        // throws JSONException.
                                        double total_biaya = 0.0;
                                        if(!jsonObjectBooking.isNull("total_biaya")) total_biaya = jsonObjectBooking.getDouble("total_biaya");

                                        // The booking entry and any bill entry made from the same
                                        // JSON object share this booking's patient and clinic
                                        // lists.
                                        HasilBooking hasilBooking = new HasilBooking(kd_asuransi, kd_booking, no_antrian, kd_poliklinik,
                                                tgl_daftar, waktu_booking, kd_pegawai, status_booking, kd_person, kd_pasien, kd_qr,
                                                urut_booking, no_rujukan, waktu_konfirmasi, estimasi, cara_bayar, status_bayar, total_biaya,
                                                listPasien, listPoliklinik);
                                        listBooking.add(hasilBooking);

                                        // unpaid "umum" bookings also go to the bill list
                                        if (jsonObjectBooking.getString("cara_bayar").equalsIgnoreCase("umum") && !jsonObjectBooking.getString("status_bayar").equalsIgnoreCase("lunas")) {
                                            // The match ignores case, so cara_bayar "UMUM" with
                                            // status_bayar "belum" adds an entry here, while
                                            // status_bayar "LUNAS" keeps the booking out of the
                                            // bill list. The bill entry is a second HasilBooking
                                            // re-read from the same fields.
                                            String kd_asuransi_tagihan = "";
                                            if(!jsonObjectBooking.isNull("kd_asuransi")) kd_asuransi_tagihan = jsonObjectBooking.getString("kd_asuransi");
                                            String kd_booking_tagihan = jsonObjectBooking.getString("kd_booking");
                                            String no_antrian_tagihan = jsonObjectBooking.getString("no_antrian");
                                            String kd_poliklinik_tagihan = jsonObjectBooking.getString("kd_poliklinik");
                                            String tgl_daftar_tagihan = jsonObjectBooking.getString("tgl_daftar");
                                            String waktu_booking_tagihan = jsonObjectBooking.getString("waktu_booking");
                                            String kd_pegawai_tagihan = "";
                                            if(!jsonObjectBooking.isNull("kd_pegawai")) kd_pegawai_tagihan = jsonObjectBooking.getString("kd_pegawai");
                                            String status_booking_tagihan = jsonObjectBooking.getString("status_booking");
                                            String kd_person_tagihan = jsonObjectBooking.getString("kd_person");
                                            String kd_pasien_tagihan = jsonObjectBooking.getString("kd_pasien");
                                            String kd_qr_tagihan = jsonObjectBooking.getString("kd_qr");
                                            String urut_booking_tagihan = jsonObjectBooking.getString("urut_booking");
                                            String no_rujukan_tagihan = "";
                                            if(!jsonObjectBooking.isNull("no_rujukan")) no_rujukan_tagihan = jsonObjectBooking.getString("no_rujukan");
                                            String waktu_konfirmasi_tagihan = "";
                                            if(!jsonObjectBooking.isNull("waktu_konfirmasi")) waktu_konfirmasi_tagihan = jsonObjectBooking.getString("waktu_konfirmasi");
                                            String estimasi_tagihan = jsonObjectBooking.getString("estimasi");
                                            String cara_bayar_tagihan = jsonObjectBooking.getString("cara_bayar");
                                            String status_bayar_tagihan = jsonObjectBooking.getString("status_bayar");
                                            double total_biaya_tagihan = 0.0;
                                            if(!jsonObjectBooking.isNull("total_biaya")) total_biaya_tagihan = jsonObjectBooking.getDouble("total_biaya");

                                            HasilBooking hasilBookingTagihan = new HasilBooking(kd_asuransi_tagihan, kd_booking_tagihan, no_antrian_tagihan,
                                                    kd_poliklinik_tagihan, tgl_daftar_tagihan, waktu_booking_tagihan, kd_pegawai_tagihan,
                                                    status_booking_tagihan, kd_person_tagihan, kd_pasien_tagihan, kd_qr_tagihan, urut_booking_tagihan,
                                                    no_rujukan_tagihan, waktu_konfirmasi_tagihan, estimasi_tagihan, cara_bayar_tagihan,
                                                    status_bayar_tagihan, total_biaya_tagihan, listPasien, listPoliklinik);
                                            listTagihan.add(hasilBookingTagihan);
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Keeps the first three in server order. Five bookings add indexes 0
                            // to 2, and two bookings add both. Entries are appended, relying on
                            // onPause having emptied the list.
                            if (listBooking.size() >= 3) {
                                for(int i = 0; i < listBooking.size(); i++){
                                    if(i < 3) hasilBookingList.add(listBooking.get(i));
                                }
                            } else {
                                hasilBookingList.addAll(listBooking);
                            }

                            // Same three-entry cap for bills. For example, four unpaid bookings
                            // show only the first three.
                            if (listTagihan.size() >= 3) {
                                for(int i = 0; i < listTagihan.size(); i++){
                                    if(i < 3) tagihanList.add(listTagihan.get(i));
                                }
                            } else {
                                tagihanList.addAll(listTagihan);
                            }
                            // Adapters are notified before the visibility is set. A card stays
                            // hidden when the date filter or the bill condition left its list
                            // empty.
                            activeBookingAdapter.notifyDataSetChanged();
                            tagihanAdapter.notifyDataSetChanged();
                            cvRiwayat.setVisibility(hasilBookingList.isEmpty() ? View.GONE : View.VISIBLE);
                            cvTagihan.setVisibility(tagihanList.isEmpty() ? View.GONE : View.VISIBLE);
                        } else {
                            cvRiwayat.setVisibility(View.GONE);
                            cvTagihan.setVisibility(View.GONE);
                        }
                    } else {
                        cvRiwayat.setVisibility(View.GONE);
                        cvTagihan.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed booking hides both cards and is reported through the helper.
                    cvRiwayat.setVisibility(View.GONE);
                    cvTagihan.setVisibility(View.GONE);
                    helper.captureJsonException(FUNC_TAG, e);
                }
                // Reached after success and after a JSONException alike, so the dialog closes in
                // both cases.
                helper.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors hide both cards, close the dialog and pass the error to
                // the helper.
                cvRiwayat.setVisibility(View.GONE);
                cvTagihan.setVisibility(View.GONE);
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, error);
            }
        }) {
            @Override
            public byte[] getBody() {
                String kd_person = getActivity()
                        .getSharedPreferences("LoginPref", Context.MODE_PRIVATE)
                        .getString("kd_person", "");
                JSONObject jsonObject = new JSONObject();
                JSONObject paging = new JSONObject();
                try {
                    jsonObject.put("kd_person", kd_person);
                    paging.put("index", 0);
                    paging.put("limit", 20);
                    jsonObject.put("paging", paging);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "bodyGetHistory: " + jsonObject.toString());
                // String.getBytes uses the platform default charset, which is UTF-8 on Android.
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Authentication headers come from the helper, like the other requests here.
                return helper.headerPostAfterLogin();
            }
        };
        // 10000 ms timeout with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the app-wide queue held by MySingleton.
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    private void getInstitusi(){
        final String FUNC_TAG = TAG + ".getInstitusi";
        helper.showProgressDialog("Loading...");
        RequestQueue rQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "institusi", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(FUNC_TAG, "responseListener: " + response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.has("data")) {
                        JSONArray jsonArray = responseJson.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObjectData = jsonArray.getJSONObject(0);
                            jsonObjectData.getString("buka_pasien_baru").equalsIgnoreCase("ya");
                        }
                    }
                } catch (JSONException e) {
                    helper.captureJsonException(FUNC_TAG, e);
                }
                helper.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, error);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonObject = new JSONObject();
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        rQueue.add(stringRequest);
    }

    /**
     * POSTs a filter body to the institution endpoint and fills the name, the address and the two
     * HTML sections from the first record. Each section that has no content, along with the
     * separator, is hidden.
     */
    private void getTermAndCondition() {
        final String FUNC_TAG = TAG + ".getTermAndCondition";
        helper.showProgressDialog("Loading...");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "institusi/0195R029", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(FUNC_TAG, "response: " + response.toString());
                try {
                    // Both WebViews are configured before any content is loaded, so the
                    // progress-bar hooks and the permission denial are in place for every load
                    // below.
                    initWebView(webViewPengumuman);
                    initWebView(webViewSyaratKetentuan);
                    if (response.has("data")) {
                        JSONArray arrayData = response.getJSONArray("data");
                        if (arrayData.length() > 0) {
                            JSONObject jsonObjectData = arrayData.getJSONObject(0);
                            // The name and the address replace the layout text only when present,
                            // not JSON null and not blank after trimming. They are shown in upper
                            // case.
                            if (!jsonObjectData.isNull("nm_institusi")) {
                                if (!jsonObjectData.getString("nm_institusi").trim().isEmpty()) {
                                    tvNamaRS.setText(jsonObjectData.getString("nm_institusi").toUpperCase());
                                }
                            }

                            if (!jsonObjectData.isNull("alamat_lengkap")) {
                                if (!jsonObjectData.getString("alamat_lengkap").trim().isEmpty()) {
                                    tvAlamat.setText(jsonObjectData.getString("alamat_lengkap").toUpperCase());
                                }
                            }

                            if (!jsonObjectData.isNull("pengumuman")) {
                                if (!jsonObjectData.getString("pengumuman").trim().isEmpty()) {
                                    // Prepends an external font stylesheet and a style that sets
                                    // that font and scales images to at most the view width. A
                                    // null base URL loads the HTML without an origin page.
                                    String html = "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>" +
                                            "<style>body{font-family: 'Lato'} img{display: inline;height: auto;max-width: 100%;}</style>" +
                                            jsonObjectData.getString("pengumuman");
                                    webViewPengumuman.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                                } else {
                                    // A blank announcement hides its scroll view and the separator
                                    // shared with the terms section.
                                    viewSyaratKetentuan.setVisibility(View.GONE);
                                    nsvPengumuman.setVisibility(View.GONE);

                                }
                            } else {
                                viewSyaratKetentuan.setVisibility(View.GONE);
                                nsvPengumuman.setVisibility(View.GONE);
                            }

                            if (!jsonObjectData.isNull("syarat_ketentuan_po")) {
                                if (!jsonObjectData.getString("syarat_ketentuan_po").trim().isEmpty()) {
                                    // Terms HTML gets the same font and image-scaling prefix as
                                    // the announcement.
                                    String html = "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>" +
                                            "<style>body{font-family: 'Lato'} img{display: inline;height: auto;max-width: 100%;}</style>" +
                                            jsonObjectData.getString("syarat_ketentuan_po");
                                    webViewSyaratKetentuan.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                                } else {
                                    // Blank terms hide the terms scroll view and the separator.
                                    viewSyaratKetentuan.setVisibility(View.GONE);
                                    nsvSyaratKetentuan.setVisibility(View.GONE);

                                }
                            } else {
                                viewSyaratKetentuan.setVisibility(View.GONE);
                                nsvSyaratKetentuan.setVisibility(View.GONE);
                            }
                        } else {
                            // An empty data array puts a fixed heading into the announcement view
                            // and hides the terms section.
                            String html = "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>" +
                                    "<style>body{font-family: 'Lato'}</style>" +
                                    "<h4>Tidak ada data</h4>";
                            webViewPengumuman.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            viewSyaratKetentuan.setVisibility(View.GONE);
                            nsvSyaratKetentuan.setVisibility(View.GONE);
                        }
                    } else if (response.has("status")) {
                        // With no data but an error status, the helper turns the error field into
                        // HTML that is shown in the announcement view. A response with neither key
                        // changes nothing.
                        JSONObject jsonObjectStatus = response.getJSONObject("status");
                        if (jsonObjectStatus.has("error")) {
                            String html = GeneralHelper.captureResponse(jsonObjectStatus, "error");
                            webViewPengumuman.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                            viewSyaratKetentuan.setVisibility(View.GONE);
                            nsvSyaratKetentuan.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed institution data hides both sections and the separator.
                    helper.captureJsonException(FUNC_TAG, e);
                    viewSyaratKetentuan.setVisibility(View.GONE);
                    nsvSyaratKetentuan.setVisibility(View.GONE);
                    nsvPengumuman.setVisibility(View.GONE);
                }
                helper.dismissProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, error);
                // On a network error both sections and the separator are hidden, so no empty
                // WebView remains visible.
                viewSyaratKetentuan.setVisibility(View.GONE);
                nsvSyaratKetentuan.setVisibility(View.GONE);
                nsvPengumuman.setVisibility(View.GONE);
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Filter values sent to the endpoint. The request sends only this fixed body,
                    // with no user-specific fields.
                    jsonObject.put("publik_institusi", "ya");
                    jsonObject.put("hapus_institusi", "tidak");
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sets up a WebView for static HTML. Permission requests are denied, page load start and
     * finish toggle the shared progress bar, cache and history are cleared, and JavaScript is
     * disabled. Both WebViews call this on each terms response.
     */
    private void initWebView(WebView webView) {
        webView.setWebChromeClient(new MyWebChromeClient(getActivity()));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // One progress bar serves both WebViews, so whichever page finishes first hides
                // it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        //empty cache supaya web view selalu baru (ga cache)
        webView.clearCache(true);
        webView.clearHistory();
        // JavaScript stays off, so scripts embedded in the server HTML do not run.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // With images limited to the view width by the injected style, horizontal scrolling is not
        // needed.
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Chrome client that denies every permission request raised by page content.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            request.deny();
        }
    }

    /**
     * Builds the seven slider images in a fixed order, which is the slide order. It is called once
     * from onActivityCreated.
     */
    private List<Image> addHospitalImages() {
        List<Image> images = new ArrayList<>();
        images.add(new Image("http://1.bp.blogspot.com/-6IW5shgNdws/VWLIl6F315I/AAAAAAAAAF0/GvvVjra-tM4/s1600/DSC_8445.JPG"));
        images.add(new Image("http://3.bp.blogspot.com/-PhcrloV9Pss/VWLH6IgMYII/AAAAAAAAAFo/qAQqJ8Njf6g/s1600/DSC_8435.JPG"));
        images.add(new Image("https://2.bp.blogspot.com/-D_tmTmKqc_4/V3M6buyY0DI/AAAAAAAAAuw/NtdzoaFbgr0tAVnEylqlDZNIQFk6AiUpQCLcB/s1600/IMG_1813.png"));
        images.add(new Image("http://4.bp.blogspot.com/-tZeO0m0uTj8/VWLQcVWQYAI/AAAAAAAAAGU/41pAckikkUU/s1600/IMG_0735.JPG"));
        images.add(new Image("http://4.bp.blogspot.com/-paZ5bapmGlk/VWLHZpdTXDI/AAAAAAAAAFg/31DR5hbjLpA/s1600/DSC08247.JPG"));
        images.add(new Image("http://4.bp.blogspot.com/-K4ehwOp2D0w/VWLTfQj5J_I/AAAAAAAAAGs/VWi8_ZnjPA4/s1600/IMG_1302.JPG"));
        images.add(new Image("http://1.bp.blogspot.com/-DE08DpPhz5s/VWLUAdTTxTI/AAAAAAAAAG0/JO8_ZRmGqyY/s1600/IMG_1795.JPG"));

        return images;
    }

    /**
     * Appends seven fixed facility entries, then notifies the adapter. It relies on onPause
     * clearing the list and on the adapter created in onActivityCreated.
     */
    private void addFasilitas() {
        fasilitasList.add(new Sample("https://4.bp.blogspot.com/-ZX-x1f2awd0/VxssfOkiIJI/AAAAAAAAAro/nInsNYpww-EvLrn0Q1W_iN2pbLiE8Kr1ACLcB/s640/PROFIL%2BIGD.jpg", "Fasilitas 1"));
        fasilitasList.add(new Sample("http://4.bp.blogspot.com/-6kCKSyogRfk/VXqGygup-_I/AAAAAAAAAOI/8zQqMcEFI8w/s640/DSC_8435.JPG", "Fasilitas 2"));
        fasilitasList.add(new Sample("https://1.bp.blogspot.com/-6am7-WLEsx8/VbxVM77VSkI/AAAAAAAAAd8/toToOFfvrsM/s640/Backup_of_MUKTAMAR%2B3.jpg", "Fasilitas 3"));
        fasilitasList.add(new Sample("https://2.bp.blogspot.com/-Ec-WSbKo4iA/VXqIt2O7HwI/AAAAAAAAAPM/HeLyVI9z0oo/s640/IMG_0824.JPG", "Fasilitas 4"));
        fasilitasList.add(new Sample("http://2.bp.blogspot.com/-hz1zsyjiLKg/VXqG8TWHu9I/AAAAAAAAAOQ/EJDRVwQmEhw/s640/IMG_0875.JPG", "Fasilitas 5"));
        fasilitasList.add(new Sample("https://2.bp.blogspot.com/-KciSVQBTuq4/VXqIrM_eGCI/AAAAAAAAAPE/NDGow6w0nII/s640/IMG_1728.JPG", "Fasilitas 6"));
        fasilitasList.add(new Sample("https://1.bp.blogspot.com/-PrbOLxn7Szo/VXqLnbhJzAI/AAAAAAAAAQI/wYyxhaABT3o/s640/IMG_0791.JPG", "Fasilitas 7"));
        fasilitasAdapter.notifyDataSetChanged();
    }

    /**
     * Appends seven fixed service entries that reuse the facility pictures with different labels,
     * then notifies the adapter.
     */
    private void addLayanan() {
        layananList.add(new Sample("https://4.bp.blogspot.com/-ZX-x1f2awd0/VxssfOkiIJI/AAAAAAAAAro/nInsNYpww-EvLrn0Q1W_iN2pbLiE8Kr1ACLcB/s640/PROFIL%2BIGD.jpg", "Layanan 1"));
        layananList.add(new Sample("http://4.bp.blogspot.com/-6kCKSyogRfk/VXqGygup-_I/AAAAAAAAAOI/8zQqMcEFI8w/s640/DSC_8435.JPG", "Layanan 2"));
        layananList.add(new Sample("https://1.bp.blogspot.com/-6am7-WLEsx8/VbxVM77VSkI/AAAAAAAAAd8/toToOFfvrsM/s640/Backup_of_MUKTAMAR%2B3.jpg", "Layanan 3"));
        layananList.add(new Sample("https://2.bp.blogspot.com/-Ec-WSbKo4iA/VXqIt2O7HwI/AAAAAAAAAPM/HeLyVI9z0oo/s640/IMG_0824.JPG", "Layanan 4"));
        layananList.add(new Sample("http://2.bp.blogspot.com/-hz1zsyjiLKg/VXqG8TWHu9I/AAAAAAAAAOQ/EJDRVwQmEhw/s640/IMG_0875.JPG", "Layanan 5"));
        layananList.add(new Sample("https://2.bp.blogspot.com/-KciSVQBTuq4/VXqIrM_eGCI/AAAAAAAAAPE/NDGow6w0nII/s640/IMG_1728.JPG", "Layanan 6"));
        layananList.add(new Sample("https://1.bp.blogspot.com/-PrbOLxn7Szo/VXqLnbhJzAI/AAAAAAAAAQI/wYyxhaABT3o/s640/IMG_0791.JPG", "Layanan 7"));
        layananAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        layananList.clear();
        layananAdapter.notifyDataSetChanged();
        fasilitasList.clear();
        fasilitasAdapter.notifyDataSetChanged();
        hasilBookingList.clear();
        activeBookingAdapter.notifyDataSetChanged();
        tagihanList.clear();
        tagihanAdapter.notifyDataSetChanged();
        super.onPause();
    }

    /**
     * Pager adapter that creates one ImageSliderFragment per image. It is static because it needs
     * no fragment state.
     */
    private static class SliderAdapter extends FragmentPagerAdapter {
        private List<Image> imageList;

        private SliderAdapter(FragmentManager fm, List<Image> imageList) {
            super(fm);
            this.imageList = imageList;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // Each page receives its Image as a parcelable under the "image_slide" key.
            bundle.putParcelable("image_slide", imageList.get(position));
            return ImageSliderFragment.newInstance(bundle);
        }

        @Override
        public int getCount() {
            return imageList.size();
        }
    }

    /**
     * Non-static so it can use the fragment's getActivity to inflate rows. It reads the list it
     * was given at construction on every bind and count.
     */
    private class SampleAdapter extends RecyclerView.Adapter<ViewHolder> {
        private List<Sample> sampleList;

        private SampleAdapter(List<Sample> samples) {
            this.sampleList = samples;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row inflates the item_snap layout. The row's views are found once in the
            // ViewHolder.
            return new ViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_snap, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.onBind(sampleList.get(position));
        }

        @Override
        public int getItemCount() {
            return sampleList.size();
        }
    }

    /**
     * Caches the icon and text views of one item_snap row. It is inner so onBind can reach
     * getActivity for Glide.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_is_icon);
            text = itemView.findViewById(R.id.tv_is_text);
        }

        /**
         * Sets the label and loads the picture from the entry's address, center-cropped and cached
         * at every disk level.
         */
        private void onBind(Sample sample) {
            text.setText(sample.getText());
            Glide.with(getActivity())
                    .load(sample.getUrlPicture())
                    .apply(new RequestOptions()
                            .centerCrop())
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(icon);
        }
    }

    /**
     * Must be implemented by the host activity. It is triggered by any toggle of the floating
     * menu.
     */
    public interface NewReservation {
        void newReservation();
    }

    /**
     * riwayatMore handles the history header tap, and showTicket handles a tap on a booking row.
     */
    public interface RiwayatMore {
        void riwayatMore();
        void showTicket(HasilBooking hasilBooking);
    }

    /**
     * tagihanMore handles the bill header tap, and showInfoBayar handles a tap on a bill row.
     */
    public interface TagihanMore {
        void tagihanMore();
        void showInfoBayar(HasilBooking hasilBooking);
    }

}
