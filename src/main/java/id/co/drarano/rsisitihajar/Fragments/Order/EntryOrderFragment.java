/*
 * Lets a user book a clinic slot held in a JadwalDetail: it looks up a patient by record number
 * and birth date, offers cara bayar choices and, for some of them, an asuransi choice loaded from
 * the server, then posts a booking and fetches the booking's details. Volley requests go out in a
 * fixed chain: getListCaraBayar when the view is set up, checkProfilPasien after each date pick,
 * getListAsuransi when a "penjamin" option is picked, and on the order button bookingClinic then
 * getDataBooking. The fields pasien, caraBayar, kdAsuransi and namaAsuransi are written by the
 * responses and spinner listeners, then read by isValid and bodyBookingClinic. The final result
 * goes to the host activity through OnReservationSuccess.
 */
package id.co.drarano.rsisitihajar.Fragments.Order;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import id.co.drarano.rsisitihajar.Models.Asuransi;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.Models.JadwalDetail;
import id.co.drarano.rsisitihajar.Models.Pasien;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Can only be attached to a Context that implements OnReservationSuccess; onAttach throws
 * ClassCastException otherwise. Build it through newInstance so the schedule arrives in the
 * arguments.
 */
public class EntryOrderFragment extends Fragment {
    /**
     * Prefix for log tags; each request method appends its own name to it as FUNC_TAG.
     */
    private final String TAG = "EntryOrderFragment";

    private LinearLayout layoutProfil;
    private GeneralHelper helper;
    /**
     * Read from the "Jadwal" argument in onAttach, and null when no arguments were set. The
     * request bodies of checkProfilPasien, bookingClinic and getDataBooking call its getters, so
     * it must be present before any of them runs.
     */
    private JadwalDetail jadwalDetail;
    /**
     * Parallel to namaAsuransiList, so spinner position i maps to entry i here; both start with
     * the "Pilih" placeholder. getListAsuransi swaps in a new list only after a response parses.
     */
    private List<Asuransi> asuransiList;
    /**
     * Stays null until checkProfilPasien finds a match and is reset to null when none is found;
     * isValid refuses to book while it is null.
     */
    private Pasien pasien;
    /**
     * caraBayar holds the selected spinner label in lower case. kdAsuransi is set either by the
     * cara bayar branch or by the asuransi spinner. namaAsuransi is set only by the asuransi
     * spinner. All three start empty.
     */
    private String caraBayar = "", kdAsuransi = "", namaAsuransi = "";
    private OnReservationSuccess reservationSuccessListener;
    /**
     * Backing list of asuransiAdapter. It is changed in place and then notified, never reassigned,
     * because the adapter keeps the list it was built with.
     */
    private List<String> namaAsuransiList;
    /**
     * Backing list of caraBayarAdapter, filled in place by getListCaraBayar for the same reason.
     */
    private List<String> caraBayarList;
    private ArrayAdapter<String> caraBayarAdapter;
    private ArrayAdapter<String> asuransiAdapter;

    private EditText etNoRM, etTglLahir, etNoPolish, etNoRujukan;
    private TextView tvNama, tvAlamat, tvKelamin;
    private Spinner spCaraBayar, spAsuransi;
    private ImageView ivAvatar;
    private Button btnPesan;
    private LinearLayout layoutAsuransi, layoutNoPolish, layoutNoRujukan;
    private View dividerAsuransi, dividerNoPolish, dividerNoRujukan;
    private TextView tvNoRM, tvTglLahir;

    /**
     * Stores the schedule under the "Jadwal" key, which is the key onAttach reads back.
     */
    public static EntryOrderFragment newInstance(JadwalDetail jadwalDetail) {
        Bundle args = new Bundle();
        args.putParcelable("Jadwal", jadwalDetail);

        EntryOrderFragment fragment = new EntryOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Recreation by the fragment manager goes through this constructor, so the schedule must
     * travel in the arguments bundle rather than through constructor parameters.
     */
    public EntryOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checks the host before any field is set, so a wrong host fails on attach instead of
        // later, when a booking completes.
        if (!(context instanceof OnReservationSuccess)) {
            throw new ClassCastException(context.toString()
                    + " must implement OnReservationSuccess.");
        }

        reservationSuccessListener = (OnReservationSuccess) context;
        helper = new GeneralHelper(context);
        // The lists are created here, before onActivityCreated wraps two of them in adapters, so
        // the adapters never receive null.
        namaAsuransiList = new ArrayList<>();
        caraBayarList = new ArrayList<>();
        asuransiList = new ArrayList<>();

        Bundle bundle = getArguments();

        // Without arguments the schedule stays null; see the field comment for what depends on it.
        if (bundle != null) {
            jadwalDetail = bundle.getParcelable("Jadwal");
        } else {
            jadwalDetail = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_entry_order, container, false);

        // Profile card; checkProfilPasien shows it after a match and hides it when no patient is
        // found.
        layoutProfil = view.findViewById(R.id.ll_feo_profil);
        layoutAsuransi = view.findViewById(R.id.ll_feo_asuransi);
        layoutNoPolish = view.findViewById(R.id.ll_feo_no_polish);
        layoutNoRujukan = view.findViewById(R.id.ll_feo_no_rujukan);
        etNoRM = view.findViewById(R.id.et_feo_no_rm);
        etTglLahir = view.findViewById(R.id.et_feo_tanggal_lahir);
        etNoPolish = view.findViewById(R.id.et_feo_no_polish);
        etNoRujukan = view.findViewById(R.id.et_feo_no_rujukan);
        tvNama = view.findViewById(R.id.tv_feo_nama);
        tvAlamat = view.findViewById(R.id.tv_feo_alamat);
        tvKelamin = view.findViewById(R.id.tv_feo_kelamin);
        tvNoRM = view.findViewById(R.id.tv_feo_no_rm);
        tvTglLahir = view.findViewById(R.id.tv_feo_tgl_lahir);
        spCaraBayar = view.findViewById(R.id.sp_feo_cara_pembayaran);
        spAsuransi = view.findViewById(R.id.sp_feo_asuransi);
        ivAvatar = view.findViewById(R.id.iv_feo_user_avatar);
        dividerAsuransi = view.findViewById(R.id.view_feo_asuransi);
        dividerNoPolish = view.findViewById(R.id.view_feo_no_polish);
        dividerNoRujukan = view.findViewById(R.id.view_feo_no_rujukan);
        btnPesan = view.findViewById(R.id.btn_feo_pesan);

        return view;
    }

    /**
     * Listeners are wired here, after onCreateView, so every view field looked up there is already
     * set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On the first tap an unfocused EditText only takes focus and does not fire a click. The
        // focus listener covers that tap, and the click listener covers later taps while the field
        // is already focused.
        etTglLahir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setDatePicker();
                }
            }
        });
        etTglLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatePicker();
            }
        });

        // Order of the booking chain: isValid runs first; bookingClinic posts only when it passes;
        // bookingClinic's success callback then starts getDataBooking with the new booking code.
        btnPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    bookingClinic(new OnOrderClicked() {
                        @Override
                        public void onOrderClicked(String kdPoliklinik, String tglDaftar, String kdBooking) {
                            // Get data order
                            getDataBooking(kdPoliklinik, tglDaftar, kdBooking);
                        }
                    });
                }
            }
        });

        // set cara bayar
        caraBayarAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, caraBayarList);
        // getListCaraBayar returns at once and its response arrives later on the main thread.
        // Because the adapter is already bound to caraBayarList, notifying it from the response
        // still updates the spinner even though setAdapter runs after the call.
        caraBayarAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        getListCaraBayar();
        spCaraBayar.setAdapter(caraBayarAdapter);
        // Also fires for the initial selection, where the "Pilih" placeholder gives caraBayar =
        // "pilih" and falls into the last branch. The checks run in order and the first substring
        // match wins.
        spCaraBayar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared on every change of cara bayar so the next getListAsuransi call does not
                // append a second placeholder and duplicate names.
                namaAsuransiList.clear();
                // Worked example: a label such as "Bpjs mandiri" becomes "bpjs mandiri", enters
                // the bpjs branch and sets kdAsuransi to "3".
                caraBayar = parent.getItemAtPosition(position).toString().toLowerCase();
                if (caraBayar.contains("bpjs")) {
                    layoutAsuransi.setVisibility(View.GONE);
                    dividerAsuransi.setVisibility(View.GONE);

                    layoutNoPolish.setVisibility(View.VISIBLE);
                    dividerNoPolish.setVisibility(View.VISIBLE);
                    layoutNoRujukan.setVisibility(View.VISIBLE);
                    dividerNoRujukan.setVisibility(View.VISIBLE);

                    // The input fields are emptied on every branch. A number typed for one cara
                    // bayar is therefore never sent with another, since bodyBookingClinic omits
                    // blank fields.
                    etNoPolish.setText("");
                    etNoRujukan.setText("");

                    // A bpjs label that contains neither word leaves kdAsuransi at whatever value
                    // it held before.
                    if (caraBayar.contains("mandiri")) kdAsuransi = "3";
                    if (caraBayar.contains("ketenagakerjaan")) kdAsuransi = "4";
                } else if (caraBayar.contains("umum")) {
                    layoutAsuransi.setVisibility(View.GONE);
                    dividerAsuransi.setVisibility(View.GONE);

                    layoutNoPolish.setVisibility(View.GONE);
                    dividerNoPolish.setVisibility(View.GONE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");

                    kdAsuransi = "1";
                } else if (caraBayar.contains("penjamin")) {
                    // Starts the asynchronous load of the asuransi list. kdAsuransi is not set in
                    // this branch; it comes from the asuransi spinner once a choice is made.
                    getListAsuransi();

                    layoutAsuransi.setVisibility(View.VISIBLE);
                    dividerAsuransi.setVisibility(View.VISIBLE);

                    layoutNoPolish.setVisibility(View.VISIBLE);
                    dividerNoPolish.setVisibility(View.VISIBLE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                } else {
                    layoutAsuransi.setVisibility(View.GONE);
                    dividerAsuransi.setVisibility(View.GONE);

                    layoutNoPolish.setVisibility(View.GONE);
                    dividerNoPolish.setVisibility(View.GONE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // set asuransi
        asuransiAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, namaAsuransiList);
        asuransiAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spAsuransi.setAdapter(asuransiAdapter);
        spAsuransi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes asuransiList, which lines up with the spinner names.
                // Position 0 is the placeholder with code "" and name "Pilih": isValid rejects
                // that name, and bodyBookingClinic drops the empty code.
                namaAsuransi = asuransiList.get(position).getNmAsuransi();
                kdAsuransi = asuransiList.get(position).getKdAsuransi();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Opens the picker on today's date when the field is empty. Otherwise it parses the d/M/yyyy
     * text that onDateSet writes: "5/3/1990" gives day 5, month 2 (zero-based for
     * DatePickerDialog) and year 1990.
     */
    public void setDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int mYear, mMonth, mDay;
        if (etTglLahir.getText().toString().equalsIgnoreCase("")) {
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] date = etTglLahir.getText().toString().split("/");
            mDay = Integer.parseInt(date[0]);
            mMonth = Integer.parseInt(date[1]) - 1;
            mYear = Integer.parseInt(date[2]);
        }

        Log.e(TAG + ".setDatePicker", "year: " + String.valueOf(mYear) + ", month: " + String.valueOf(mMonth) + ", day: " + String.valueOf(mDay));

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker month is zero-based, hence +1. No zero padding is added, so
                        // March 5, 1990 is written as "5/3/1990", the same format the parser above
                        // splits.
                        etTglLahir.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                        // Each date pick triggers a patient lookup. The record number is read from
                        // etNoRM when the request body is built, so it should be typed before the
                        // date is picked.
                        String tgl = GeneralHelper.androidDateToSQL(etTglLahir.getText().toString().trim());
                        checkProfilPasien(tgl);

                        // Hides the keyboard that may still be open for either input field once
                        // the date is chosen.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etNoRM.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(etTglLahir.getWindowToken(), 0);
                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Posts the institution, record number and birth date to "pasien". The first element of "data"
     * becomes pasien and is shown in the profile card; an empty array shows an info dialog and
     * clears both pasien and the card.
     */
    private void checkProfilPasien(String tgl) {
        final String FUNC_TAG = TAG + ".checkProfilPasien";
        helper.showProgressDialog("Loading...");
        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "pasien",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        InputMethodManager imm = (InputMethodManager) etNoRM.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etNoRM.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(etTglLahir.getWindowToken(), 0);

                        try {
                            JSONObject jo = new JSONObject(response);
                            JSONArray ja = jo.getJSONArray("data");

                            // Only the first match is used, even when the server returns several
                            // rows.
                            if (ja.length() > 0) {
                                JSONObject obj = ja.getJSONObject(0);

                                pasien = new Pasien(obj.getString("kd_pasien"),
                                        obj.getString("kd_institusi"),
                                        obj.getString("no_rm"),
                                        obj.getString("nm_pasien"),
                                        obj.getString("tgl_lahir"),
                                        obj.getString("kd_jenis_kelamin"),
                                        obj.getString("nm_jenis_kelamin"),
                                        obj.getString("alamat"));
                                layoutProfil.setVisibility(View.VISIBLE);
                                setPasienProfil(pasien);
                            } else {
                                helper.dialogInfo("Data pasien tidak ditemukan");
                                pasien = null;
                                layoutProfil.setVisibility(View.GONE);
                                resetPasienProfil();
                            }
                        } catch (JSONException e) {
                            // A parse failure leaves pasien and the card as they were before this
                            // response.
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, error);
            }
        }) {
            // Volley calls this when the request is sent, so the record number is taken from the
            // field at send time.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("kd_institusi", jadwalDetail.getKdInstitusi());
                    obj.put("no_rm", etNoRM.getText().toString().trim());
                    obj.put("tgl_lahir", tgl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "bodyCheckProfilPasien: " + obj.toString());
                return obj.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        // Ten-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier; the same policy is used by every request in this class.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(stringRequest);
    }

    /**
     * A gender code of "L" (any case) selects the man avatar; any other value selects the woman
     * avatar. Glide is given the application context, and the image is center-cropped, then
     * cropped to a circle.
     */
    private void setPasienProfil(Pasien pasien) {
        int ImageId;
        if (pasien.getKdJenisKelamin().equalsIgnoreCase("L")) {
            ImageId = R.drawable.man_avatar;
        } else {
            ImageId = R.drawable.woman_avatar;
        }
        Glide.with(ivAvatar.getContext().getApplicationContext())
                .load(ImageId)
                .apply(new RequestOptions().centerCrop())
                .apply(RequestOptions.circleCropTransform())
                .into(ivAvatar);
        tvNama.setText(pasien.getNmPasien());
        tvAlamat.setText(pasien.getAlamat());
        tvNoRM.setText(pasien.getNoRm());
        // The stored birth date is converted for display by GeneralHelper rather than shown as
        // received.
        tvTglLahir.setText(GeneralHelper.sqlDateToIndonesianDate(pasien.getTglLahir()));
        tvKelamin.setText(pasien.getNmJenisKelamin());
    }

    /**
     * Clears the text fields only; the avatar keeps its last image, and the card is hidden by the
     * caller.
     */
    private void resetPasienProfil() {
        tvNama.setText("");
        tvAlamat.setText("");
        tvNoRM.setText("");
        tvTglLahir.setText("");
        tvKelamin.setText("");
    }

    /**
     * Asks "master/type_v" for rows where typname = "cara_bayar". Each enumlabel gets its first
     * letter upper-cased, so "umum" is shown as "Umum", and the "Pilih" placeholder goes first.
     */
    private void getListCaraBayar() {
        final String FUNC_TAG = TAG + ".getListCaraBayar";
        helper.showProgressDialog("Loading...");
        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "master/type_v",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener_cara_bayar: " + response);

                        try {
                            JSONObject jo = new JSONObject(response);
                            // The placeholder is added before the data check, so it is in the list
                            // even when the server returns no options.
                            caraBayarList.add("Pilih");
                            if (jo.has("data")) {
                                JSONArray jaData = jo.getJSONArray("data");
                                if (jaData.length() > 0) {
                                    for (int i = 0; i < jaData.length(); i++) {
                                        JSONObject oData = jaData.getJSONObject(i);
                                        String result = oData.getString("enumlabel");
                                        caraBayarList.add(result.substring(0, 1).toUpperCase() + result.substring(1));
                                    }
                                    caraBayarAdapter.notifyDataSetChanged();
                                } else Toast.makeText(getContext(), "Tidak ada data cara bayar!", Toast.LENGTH_SHORT).show();
                            } else Toast.makeText(getContext(), "Tidak ada data cara bayar!", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }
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
                JSONObject obj = new JSONObject();
                try {
                    // Body built below: {"where":{"and":[["typname","=","cara_bayar"]]}}, a list
                    // of [field, operator, value] conditions joined by "and".
                    JSONObject objWhere = new JSONObject();
                    JSONArray arrAnd = new JSONArray();
                    JSONArray arrCond = new JSONArray();
                    arrCond.put("typname");
                    arrCond.put("=");
                    arrCond.put("cara_bayar");
                    arrAnd.put(arrCond);
                    objWhere.put("and", arrAnd);
                    obj.put("where", objWhere);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "getBody: " + obj.toString());
                return obj.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the new asuransi list in a local list and copies it into asuransiList only after the
     * whole response parses, while names go straight into namaAsuransiList. If the request fails,
     * asuransiList keeps its previous entries.
     */
    private void getListAsuransi() {
        final String FUNC_TAG = TAG + ".getListAsuransi";
        helper.showProgressDialog("Loading...");
        List<Asuransi> list = new ArrayList<>();
        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "master/asuransi",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject jo = new JSONObject(response);
                            // Adding the placeholder to both lists at index 0 keeps spinner
                            // positions and asuransiList indexes aligned.
                            list.add(new Asuransi("", "Pilih"));
                            namaAsuransiList.add("Pilih");
                            if (jo.has("data")) {
                                JSONArray ja = jo.getJSONArray("data");
                                if (ja.length() > 0) {
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject obj = ja.getJSONObject(i);
                                        list.add(new Asuransi(obj.getString("kd_asuransi"), obj.getString("nm_asuransi")));
                                        namaAsuransiList.add(obj.getString("nm_asuransi"));
                                    }
                                }
                            }

                            // A fresh list replaces the field instead of clearing it, so entries
                            // from the previous load are dropped.
                            asuransiList = new ArrayList<>();
                            asuransiList.addAll(list);
                            asuransiAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }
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
                JSONObject obj = new JSONObject();
                try {
                    JSONObject objWhere = new JSONObject();
                    // Excludes codes "1", "3" and "4", the same codes the umum and bpjs branches
                    // of the cara bayar listener assign directly, so those never appear in the
                    // penjamin list.
                    JSONArray arrCondUmum = new JSONArray();
                    arrCondUmum.put("kd_asuransi");
                    arrCondUmum.put("!=");
                    arrCondUmum.put("1");
                    JSONArray arrCondMandiri = new JSONArray();
                    arrCondMandiri.put("kd_asuransi");
                    arrCondMandiri.put("!=");
                    arrCondMandiri.put("3");
                    JSONArray arrCondKetenagakerjaan = new JSONArray();
                    arrCondKetenagakerjaan.put("kd_asuransi");
                    arrCondKetenagakerjaan.put("!=");
                    arrCondKetenagakerjaan.put("4");
                    // Body built here:
                    // {"where":{"and":[["kd_asuransi","!=","1"],["kd_asuransi","!=","3"],["kd_asuransi","!=","4"]]}}.
                    JSONArray arrAnd = new JSONArray();
                    arrAnd.put(arrCondUmum);
                    arrAnd.put(arrCondMandiri);
                    arrAnd.put(arrCondKetenagakerjaan);
                    objWhere.put("and", arrAnd);
                    obj.put("where", objWhere);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "getBody: " + obj.toString());

                return obj.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Checks run in order and the first failure shows its dialog and returns false. Every booking
     * needs a patient. Bpjs needs a nonblank referral number. Penjamin needs an asuransi other
     * than the placeholder plus a nonblank policy number. Umum needs nothing more.
     */
    private boolean isValid() {
        if (pasien == null) {
            helper.dialogInfo("Data pasien harus dicek!");
            return false;
        } else if (caraBayar.contains("pilih")) {
            helper.dialogInfo("Cara bayar harus dipilih!");
            return false;
        } else if (caraBayar.contains("bpjs") && etNoRujukan.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor rujukan harus diisi!");
            return false;
        } else if (caraBayar.contains("penjamin") && namaAsuransi.equalsIgnoreCase("pilih")) {
            helper.dialogInfo("Asuransi harus dipilih!");
            return false;
        } else if (caraBayar.contains("penjamin") && etNoPolish.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor polish harus diisi!");
            return false;
        }

        return true;
    }

    /**
     * Posts the booking to "booking/poliklinik/tambah". On a "success" status, the first data
     * element's kd_booking is saved under "kd_booking" in the "BookingPref" preferences. The
     * callback then receives the schedule's clinic code and date.
     */
    private void bookingClinic(final OnOrderClicked onOrderClicked) {
        final String FUNC_TAG = TAG + ".bookingPoliklinik";
        helper.showProgressDialog("Booking poliklinik...");
        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "booking/poliklinik/tambah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is left open on success, because getDataBooking's
                        // response dismisses it. The error-status and parse-failure paths close it
                        // here.
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject jo = new JSONObject(response);
                            JSONObject joStatus = jo.getJSONObject("status");

                            if (joStatus.has("success")) {
                                JSONArray jaData = jo.getJSONArray("data");

                                SharedPreferences.Editor editor = getContext().getSharedPreferences("BookingPref", Context.MODE_PRIVATE).edit();
                                editor.putString("kd_booking", jaData.getJSONObject(0).getString("kd_booking"));
                                editor.apply();
                                onOrderClicked.onOrderClicked(jadwalDetail.getKdPoliklinik(), jadwalDetail.getTgl(), jaData.getJSONObject(0).getString("kd_booking"));
                            } else if (joStatus.has("error")) {
                                helper.dismissProgressDialog();
                                helper.dialogInfo(GeneralHelper.captureResponse(joStatus, "error"));
                            }
                        } catch (JSONException e) {
                            helper.dismissProgressDialog();
                            helper.captureJsonException(FUNC_TAG, e);
                        }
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
                // The body is built at send time, so it reflects the fields as they are when
                // Volley sends the request.
                return bodyBookingClinic().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Required fields come from the patient, the schedule and kd_person in "LoginPref", with ""
     * when it is missing. kd_asuransi is sent only when it is neither "pilih" nor empty: umum
     * sends "1", while penjamin with only the placeholder chosen sends nothing. The policy and
     * referral numbers are sent only when nonblank after trimming.
     */
    private String bodyBookingClinic() {
        String kdPerson = getContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE).getString("kd_person", "");

        JSONObject obj = new JSONObject();
        try {
            obj.put("kd_person", kdPerson);
            obj.put("kd_pasien", pasien.getKdPasien());
            obj.put("kd_peg_poliklinik", jadwalDetail.getKdPegPoliklinik());
            obj.put("cara_bayar", caraBayar);
            obj.put("tgl_daftar", jadwalDetail.getTgl());
            obj.put("kd_pegawai", jadwalDetail.getKdPegawai());
            if (!kdAsuransi.equalsIgnoreCase("pilih") && !kdAsuransi.isEmpty()) obj.put("kd_asuransi", kdAsuransi);
            if (!etNoPolish.getText().toString().trim().isEmpty()) obj.put("no_asuransi", etNoPolish.getText().toString().trim());
            if (!etNoRujukan.getText().toString().trim().isEmpty()) obj.put("no_rujukan", etNoRujukan.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG + ".bookingClinic", "bodyBookingClinic: " + obj.toString());
        return obj.toString();
    }

    /**
     * Fetches the new booking from "booking/poliklinik" by clinic, date and booking code. The null
     * body argument is overridden by getBody, which sends those three values. This response closes
     * the progress dialog that bookingClinic opened.
     */
    private void getDataBooking(final String kdPoliklinik, final String tglDaftar, final String kdBooking) {
        final String FUNC_TAG = TAG + ".getDataBooking";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "booking/poliklinik", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response.toString());
                        // Placeholder so the variable is set before the loop; when data is empty
                        // the listener is not called, so this default is never delivered.
                        HasilBooking hasilBooking = new HasilBooking();

                        try {
                            JSONArray ja = response.getJSONArray("data");
                            if (ja.length() > 0) {
                                // Each data entry overwrites hasilBooking, so with several entries
                                // only the last one reaches the listener.
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    List<Poliklinik> poliklinikList = new ArrayList<>();
                                    JSONArray jaPoliklinik = obj.getJSONArray("poliklinik");

                                    for (int j = 0; j < jaPoliklinik.length(); j++) {
                                        JSONObject objPol = jaPoliklinik.getJSONObject(j);
                                        Poliklinik poliklinik = new Poliklinik(objPol.getString("kd_institusi"),
                                                objPol.getString("kd_poliklinik"),
                                                objPol.getString("nm_poliklinik"),
                                                objPol.getString("des_poliklinik"),
                                                objPol.getString("buka_poliklinik"),
                                                objPol.isNull("tutup_poliklinik") ? "" : objPol.getString("tutup_poliklinik"),
                                                objPol.getString("kd_poli"),
                                                objPol.getString("pk_poliklinik"));
                                        poliklinikList.add(poliklinik);
                                    }

                                    List<Pasien> pasienList = new ArrayList<>();
                                    // The booking carries the patient found by checkProfilPasien,
                                    // not one parsed from this response.
                                    pasienList.add(pasien);
                                    // Nullable fields are mapped to "" and total_biaya to 0.0.
                                    // Other fields use getString and getDouble, which throw if a
                                    // key is missing, and that lands in the catch below.
                                    hasilBooking = new HasilBooking(obj.isNull("kd_asuransi") ? "" : obj.getString("kd_asuransi"),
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
                                            obj.isNull("total_biaya") ? 0.0 : obj.getDouble("total_biaya"),
                                            pasienList,
                                            poliklinikList);
                                }
                                // Called once, after the loop and only when data is non-empty,
                                // with caraBayar still in its lower-cased form.
                                reservationSuccessListener.onReservationSuccess(jadwalDetail, pasien, caraBayar, hasilBooking);
                            }
                        } catch (JSONException e) {
                            helper.dismissProgressDialog();
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, error);
            }
        }) {
            @Override
            public byte[] getBody() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("kd_poliklinik", kdPoliklinik);
                    obj.put("tgl_daftar", tglDaftar);
                    obj.put("kd_booking", kdBooking);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "getDataBooking: " + obj.toString());
                return obj.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        jsonObjectRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        10000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        // Enqueued through MySingleton's addToRequestQueue, unlike the other methods, which add to
        // the queue obtained from getRequestQueue.
        MySingleton.getInstance(getContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Implemented by the hosting activity, which onAttach enforces. It receives the schedule, the
     * patient, the lower-cased cara bayar and the parsed booking.
     */
    public interface OnReservationSuccess {
        void onReservationSuccess(JadwalDetail jadwalDetail, Pasien pasien, String caraBayar, HasilBooking hasilBooking);
    }

    /**
     * Internal hand-off from a successful bookingClinic response to getDataBooking, carrying the
     * clinic code, the registration date and the new booking code.
     */
    public interface OnOrderClicked {
        void onOrderClicked(String kdPoliklinik, String tglDaftar, String kdBooking);
    }
}
