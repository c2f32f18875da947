/*
 * Collects the patient, the payment method and any insurer, policy or referral details for one
 * doctor schedule, then books it. Every server call is a Volley POST with a JSON body and login
 * headers from the helper. Each response updates shared fields (pasien, caraBayar, kdAsuransi,
 * namaAsuransi and the spinner lists), and isValid and bodyBookingClinic read those fields later.
 * Booking runs two chained requests: the create call returns a booking code, and that code is used
 * to fetch the full booking record. The parsed record goes to the host activity through
 * OnReservationSuccess, and the new-patient link reports to the host through OnPasienBaruClicked.
 */
package id.co.drarano.rsisitihajar.Fragments.Order;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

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
 * Views and listeners are wired in onActivityCreated. By then onAttach has created the backing
 * lists and onCreateView has bound every view, so the three lifecycle methods must run in that
 * order before any request callback touches a view or a list.
 */
public class EntryOrder2Fragment extends Fragment {
    private final String TAG = "EntryOrder2Fragment";
    private GeneralHelper helper;
    private ArrayAdapter<String> caraBayarAdapter;
    private Spinner spCaraBayar;
    /**
     * Items of the payment-method spinner. caraBayarAdapter shares this list by reference, so
     * getListCaraBayar fills it in place and then only needs to notify the adapter.
     */
    private List<String> caraBayarList;
    /**
     * Names shown in the insurer spinner, kept index-aligned with asuransiList. Once
     * getListAsuransi has answered, position 0 in both lists is the "Pilih" placeholder.
     */
    private List<String> namaAsuransiList;
    private List<Asuransi> asuransiList;
    /**
     * Stays null until getInstitusi gets a parsed response. After that it holds at most one flag,
     * which says whether new-patient registration is open.
     */
    private List<Boolean> bukaPasienList;
    /**
     * Current selection state, all empty at start. caraBayar is the lowercased spinner label,
     * kdAsuransi is the insurer code sent with the booking, and namaAsuransi is the insurer name
     * checked by isValid.
     */
    private String caraBayar = "", kdAsuransi = "", namaAsuransi = "";
    private TextView tvNama, tvAlamat, tvNoRM, tvTglLahir, tvKelamin, tvPasienBaru;
    private LinearLayout layoutProfil, layoutAsuransi, layoutPasienBaru, layoutNoPolish, layoutNoRujukan, layoutTglRujukan;
    private EditText etNoRM, etNoPolish, etNoRujukan, etTglRujukan;
    private TextInputLayout tilNoRM;
    private Button btnCekPasien, btnPesan;
    /**
     * Set by a successful checkProfilPasien lookup and reset to null when a lookup finds nothing.
     * isValid refuses to book while it is null.
     */
    private Pasien pasien;
    private Poliklinik poliklinik;
    private JadwalDetail jadwalDetail;
    private ImageView ivAvatar;
    private SearchableSpinner spAsuransi;
    private ArrayAdapter<String> asuransiAdapter;
    /**
     * Both listeners are the host context, cast in onAttach.
     */
    private OnReservationSuccess reservationSuccessListener;
    private OnPasienBaruClicked pasienBaruListener;
    private View dividerAsuransi, dividerNoPolish, dividerNoRujukan, dividerTglRujukan;

    public EntryOrder2Fragment() {
        // Required empty public constructor
    }

    /**
     * Packs the schedule and the poliklinik into the fragment arguments under "Jadwal" and
     * "Poliklinik", and onAttach reads them back. The system restores arguments when it re-creates
     * a fragment through the empty constructor, so the values survive re-creation.
     */
    public static EntryOrder2Fragment newInstance(JadwalDetail jadwalDetail, Poliklinik poliklinik) {
        Bundle args = new Bundle();
        args.putParcelable("Jadwal", jadwalDetail);
        args.putParcelable("Poliklinik", poliklinik);

        EntryOrder2Fragment fragment = new EntryOrder2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both callback interfaces. A host that lacks either one makes
        // attachment fail with ClassCastException, rather than failing later at the first
        // callback.
        if (context instanceof OnReservationSuccess) {
            reservationSuccessListener = (OnReservationSuccess) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnReservationSuccess.");
        }

        if (context instanceof OnPasienBaruClicked) {
            pasienBaruListener = (OnPasienBaruClicked) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnPasienBaruClicked.");
        }

        // The lists are created here, before onCreateView and onActivityCreated, because the
        // adapters built there wrap these same list objects.
        helper = new GeneralHelper(context);
        namaAsuransiList = new ArrayList<>();
        caraBayarList = new ArrayList<>();
        asuransiList = new ArrayList<>();
        Bundle bundle = getArguments();

        // Without arguments, jadwalDetail and poliklinik stay null. The patient lookup body, the
        // payment-method filter and the booking body all dereference them, and newInstance always
        // supplies them.
        if (bundle != null) {
            jadwalDetail = bundle.getParcelable("Jadwal");
            poliklinik = bundle.getParcelable("Poliklinik");

            Log.d("WKWKWK", new Gson().toJson(poliklinik));

        } else {
            jadwalDetail = null;
            poliklinik = null;
        }
    }

    /**
     * Only inflates the layout and binds views to fields. Listeners and data loading are left to
     * onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_entry_order2, container, false);

        layoutProfil = v.findViewById(R.id.ll_feo_profil);
        layoutAsuransi = v.findViewById(R.id.ll_feo_asuransi);
        layoutNoPolish = v.findViewById(R.id.ll_feo_no_polish);
        layoutNoRujukan = v.findViewById(R.id.ll_feo_no_rujukan);
        layoutTglRujukan = v.findViewById(R.id.ll_feo_tgl_rujukan);
        layoutPasienBaru = v.findViewById(R.id.ll_feo_pasien_baru);

        tilNoRM = v.findViewById(R.id.til_feo_no_rm);
        etNoRM = v.findViewById(R.id.et_feo_no_rm);
        etNoPolish = v.findViewById(R.id.et_feo_no_polish);
        etNoRujukan = v.findViewById(R.id.et_feo_no_rujukan);
        etTglRujukan = v.findViewById(R.id.et_feo_tgl_rujukan);

        tvNama = v.findViewById(R.id.tv_feo_nama);
        tvAlamat = v.findViewById(R.id.tv_feo_alamat);
        tvKelamin = v.findViewById(R.id.tv_feo_kelamin);
        tvNoRM = v.findViewById(R.id.tv_feo_no_rm);
        tvTglLahir = v.findViewById(R.id.tv_feo_tgl_lahir);
        tvPasienBaru = v.findViewById(R.id.tv_feo_pasien_baru);

        spCaraBayar = v.findViewById(R.id.sp_feo_cara_pembayaran);
        spAsuransi = v.findViewById(R.id.sp_feo_asuransi);

        ivAvatar = v.findViewById(R.id.iv_feo_user_avatar);

        dividerAsuransi = v.findViewById(R.id.view_feo_asuransi);
        dividerNoPolish = v.findViewById(R.id.view_feo_no_polish);
        dividerNoRujukan = v.findViewById(R.id.view_feo_no_rujukan);
        dividerTglRujukan = v.findViewById(R.id.view_feo_tgl_rujukan);

        btnPesan = v.findViewById(R.id.btn_feo_pesan);
        btnCekPasien = v.findViewById(R.id.btn_feo_cek_pasien);

        // Title shown on the searchable insurer picker dialog.
        spAsuransi.setTitle("Pilih Jenis Asuransi");

        return v;
    }

    /**
     * Starts the institution and payment-method requests and attaches every listener. Volley
     * delivers responses later on the main thread, so the adapters created in this method exist
     * before either response can call notifyDataSetChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this request answers, bukaPasienList is null and the new-patient link reports
        // registration as closed.
        getInstitusi();

        // The first tap on the date field moves focus to it, and this listener opens the picker.
        // Later taps while the field keeps focus reach the click listener below, so both listeners
        // are needed for the picker to open on every tap.
        etTglRujukan.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    setTglRujukan();
                }
            }
        });

        etTglRujukan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTglRujukan();
            }
        });

        tvPasienBaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the institution data may not have arrived yet
                if (bukaPasienList != null && bukaPasienList.size() > 0) {
                    // Only the first flag counts; getInstitusi adds at most one.
                    if (bukaPasienList.get(0)) {
                        pasienBaruListener.onPasienBaruClicked();
                    } else {
                        helper.dialogInfo("Pendaftaran pasien baru belum dibuka");
                    }
                } else {
                    helper.dialogInfo("Pendaftaran pasien baru belum dibuka");
                }
            }
        });

        // Rejects an empty medical record number locally, before any request is sent. The lookup
        // reads the field again when it builds its request body.
        btnCekPasien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error left by a previous empty submit, so an old message does not
                // stay under the field.
                tilNoRM.setErrorEnabled(false);
                if (TextUtils.isEmpty(etNoRM.getText().toString())) {
                    tilNoRM.setError("Nomor RM tidak boleh kosong!");
                    helper.requestFocus(etNoRM);
                } else {
                    checkProfilPasien();
                }
            }
        });

        // Booking runs only after isValid passes. The callback receives the new booking code and
        // chains into getDataBooking, which reports the result to the host.
        btnPesan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    bookingClinic(new OnOrderClicked() {
                        @Override
                        public void onOrderClicked(String kdPoliklinik, String tgl, String kdBooking) {
                            getDataBooking(kdBooking);
                        }
                    });
                }

            }
        });

        // init caraBayarAdapter
        caraBayarAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, caraBayarList);
        // The adapter wraps caraBayarList itself. It must exist before getListCaraBayar's response
        // appends items and calls notifyDataSetChanged on it.
        caraBayarAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        // get cara bayar
        getListCaraBayar();

        // The adapter is attached after the request is queued. That order is safe because the
        // response is delivered on the main thread, which cannot happen before this method
        // returns.
        spCaraBayar.setAdapter(caraBayarAdapter);
        // Each selection decides which extra fields show and clears their text. That way values
        // typed for one payment method are not carried into the booking body of another, since
        // bodyBookingClinic sends only non-empty fields.
        spCaraBayar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Emptied on every selection so that the penjamin branch's new insurer request
                // does not append a second copy of the names. asuransiList is replaced only when
                // that response arrives.
                namaAsuransiList.clear();
                // The branches below match substrings of this lowercased label, so any label with
                // BPJS in any letter case counts as bpjs. The "Pilih" placeholder becomes "pilih",
                // which isValid rejects.
                caraBayar = adapterView.getItemAtPosition(position).toString().toLowerCase();
                Log.e("caraBayar", caraBayar);

                // Checked first, so a label containing both "bpjs" and "penjamin" takes this
                // branch. The insurer picker is hidden, and the policy number, referral number and
                // referral date are shown.
                if (caraBayar.contains("bpjs")) {
                    layoutAsuransi.setVisibility(View.GONE);
                    dividerAsuransi.setVisibility(View.GONE);
                    layoutNoPolish.setVisibility(View.VISIBLE);
                    dividerNoPolish.setVisibility(View.VISIBLE);
                    layoutNoRujukan.setVisibility(View.VISIBLE);
                    dividerNoRujukan.setVisibility(View.VISIBLE);
                    layoutTglRujukan.setVisibility(View.VISIBLE);
                    dividerTglRujukan.setVisibility(View.VISIBLE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                    etTglRujukan.setText("");

                    // Inside the bpjs branch, a label that also contains "asuransi" sets code "3".
                    // Otherwise kdAsuransi keeps whatever an earlier selection left.
                    if(caraBayar.contains("asuransi")){
                        kdAsuransi = "3";
                    }
                } else if (caraBayar.contains("umum")) {
                    layoutAsuransi.setVisibility(View.GONE);
                    dividerAsuransi.setVisibility(View.GONE);
                    layoutNoPolish.setVisibility(View.GONE);
                    dividerNoPolish.setVisibility(View.GONE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);
                    layoutTglRujukan.setVisibility(View.GONE);
                    dividerTglRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                    etTglRujukan.setText("");

                    kdAsuransi = "1";

                } else if (caraBayar.contains("penjamin")) {
                    getListAsuransi();

                    layoutAsuransi.setVisibility(View.VISIBLE);
                    dividerAsuransi.setVisibility(View.VISIBLE);
                    layoutNoPolish.setVisibility(View.VISIBLE);
                    dividerNoPolish.setVisibility(View.VISIBLE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);
                    layoutTglRujukan.setVisibility(View.GONE);
                    dividerTglRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                    etTglRujukan.setText("");
                } else {
                    layoutAsuransi.setVisibility(View.GONE);
                    dividerAsuransi.setVisibility(View.GONE);
                    layoutNoPolish.setVisibility(View.GONE);
                    dividerNoPolish.setVisibility(View.GONE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);
                    layoutTglRujukan.setVisibility(View.GONE);
                    dividerTglRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                    etTglRujukan.setText("");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Bound to namaAsuransiList by reference; getListAsuransi fills that list and notifies
        // this adapter.
        asuransiAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, namaAsuransiList);
        asuransiAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spAsuransi.setAdapter(asuransiAdapter);
        spAsuransi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes asuransiList directly, which works because getListAsuransi
                // adds entries to both lists in the same order. Position 0 gives name "Pilih" and
                // code "". isValid rejects that name and bodyBookingClinic leaves the empty code
                // out.
                namaAsuransi = asuransiList.get(position).getNmAsuransi();
                kdAsuransi = asuransiList.get(position).getKdAsuransi();

                // Insurer code "4" needs the same referral number and date as bpjs, and isValid
                // then requires them.
                if (kdAsuransi.equals("4")) {
                    layoutNoPolish.setVisibility(View.VISIBLE);
                    dividerNoPolish.setVisibility(View.VISIBLE);
                    layoutNoRujukan.setVisibility(View.VISIBLE);
                    dividerNoRujukan.setVisibility(View.VISIBLE);
                    layoutTglRujukan.setVisibility(View.VISIBLE);
                    dividerTglRujukan.setVisibility(View.VISIBLE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                    etTglRujukan.setText("");
                } else {
                    layoutNoPolish.setVisibility(View.VISIBLE);
                    dividerNoPolish.setVisibility(View.VISIBLE);
                    layoutNoRujukan.setVisibility(View.GONE);
                    dividerNoRujukan.setVisibility(View.GONE);
                    layoutTglRujukan.setVisibility(View.GONE);
                    dividerTglRujukan.setVisibility(View.GONE);

                    etNoPolish.setText("");
                    etNoRujukan.setText("");
                    etTglRujukan.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Opens a date picker seeded from the field's current value, or from today when the field is
     * empty. The chosen date is written back as day/month/year.
     */
    private void setTglRujukan() {
        Calendar now = Calendar.getInstance();
        int year;
        int month;
        int day;

        if (etTglRujukan.getText().toString().equalsIgnoreCase("")) {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            day = now.get(Calendar.DAY_OF_MONTH);
        } else {
            // Parses the d/m/yyyy text that onDateSet writes. The month is 1-based in the text but
            // 0-based in Calendar and DatePickerDialog, hence the minus one: text "7/3/…" opens
            // the picker on day 7 of month index 2.
            String[] selectedDatearray = etTglRujukan.getText().toString().split("/");

            day = Integer.parseInt(selectedDatearray[0]);
            month = Integer.parseInt(selectedDatearray[1]) - 1;
            year = Integer.parseInt(selectedDatearray[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Adds one back to the 0-based month, so month index 2 from the picker is
                        // written as 3. Day and month are not zero-padded.
                        etTglRujukan.setText(day + "/" + (month + 1) + "/" + year);

                        // Focusing the date field can raise the soft keyboard, so it is dismissed
                        // once a date is chosen.
                        InputMethodManager imm =
                                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etNoRM.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(etTglRujukan.getWindowToken(), 0);
                    }
                },
                year, month, day
        );
        datePickerDialog.show();
    }

    /**
     * Looks up a patient by medical record number within the schedule's institution. A non-empty
     * result shows the profile card and sets pasien. An empty result hides and clears the card and
     * sets pasien to null, so a failed re-check also blocks booking. A parse error leaves pasien
     * as it was.
     */
    private void checkProfilPasien() {
        final String FUNC_TAG = TAG + ".checkProfilPasien";
        helper.showProgressDialog("Loading...");

        // The queue comes from the shared MySingleton instance, as in the other requests of this
        // class.
        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "pasien",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        // The keyboard is hidden on every successful response, before parsing,
                        // whether or not a patient is found.
                        InputMethodManager imm = (InputMethodManager) etNoRM.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etNoRM.getWindowToken(), 0);

                        try {
                            JSONObject dataObject = new JSONObject(response);
                            JSONArray pasienArray = dataObject.getJSONArray("data");

                            if (pasienArray.length() > 0) {

                                // The loop runs exactly once, so only the first record in "data"
                                // is used even if several records are returned.
                                for (int i = 0; i < 1; i++) {

                                    JSONObject pasienObject = pasienArray.getJSONObject(i);

                                    pasien = new Pasien(pasienObject.getString("kd_pasien"),
                                            pasienObject.getString("kd_institusi"),
                                            pasienObject.getString("no_rm"),
                                            pasienObject.getString("nm_pasien"),
                                            pasienObject.getString("tgl_lahir"),
                                            pasienObject.getString("kd_jenis_kelamin"),
                                            pasienObject.getString("nm_jenis_kelamin"),
                                            pasienObject.getString("alamat")
                                    );

                                    layoutProfil.setVisibility(View.VISIBLE);
                                    setPasienProfil(pasien);
                                }

                            } else {
                                // Nothing found: pasien becomes null, so isValid blocks booking
                                // until a lookup succeeds.
                                helper.dialogInfo("Data pasien tidak ditemukan");
                                pasien = null;
                                layoutProfil.setVisibility(View.GONE);
                                resetPasienProfil();
                            }

                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }) {
            // Sent as raw JSON bytes: the institution code from the schedule, the trimmed record
            // number, and hapus_pasien set to "tidak".
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();
                try {
                    body.put("kd_institusi", jadwalDetail.getKdInstitusi());
                    body.put("no_rm", etNoRM.getText().toString().trim());
                    body.put("hapus_pasien", "tidak");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(FUNC_TAG, "bodyCheckProfilPasien: " + body.toString());
                return body.toString().getBytes();
            }

            // Every request in this class takes its headers from helper.headerPostAfterLogin.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        // Lookups use a 10-second initial timeout with Volley's default retry count and backoff
        // multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Fills the profile card from a looked-up patient. Gender code "L", compared ignoring case,
     * gets the male avatar; any other value gets the female one.
     */
    private void setPasienProfil(Pasien pasien) {

        Integer accountIcon = pasien.getKdJenisKelamin().equalsIgnoreCase("L") ? R.drawable.man_avatar : R.drawable.woman_avatar;
        // Glide loads the drawable through the application context. centerCrop is applied first
        // and the circle crop second, which gives a round avatar.
        Glide.with(ivAvatar.getContext().getApplicationContext())
                .load(accountIcon)
                .apply(new RequestOptions()
                        .centerCrop())
                .apply(RequestOptions.circleCropTransform())
                .into(ivAvatar);

        tvNama.setText(pasien.getNmPasien());
        tvAlamat.setText(pasien.getAlamat());
        tvNoRM.setText(pasien.getNoRm());
        // The birth date arrives in the server's SQL form and GeneralHelper converts it for
        // display.
        tvTglLahir.setText(GeneralHelper.sqlDateToIndonesianDate(pasien.getTglLahir()));
        tvKelamin.setText(pasien.getNmJenisKelamin());
    }

    /**
     * Blanks the profile text. The avatar image is left as it was, and the caller hides the card
     * just before this call.
     */
    private void resetPasienProfil() {
        tvNama.setText("");
        tvAlamat.setText("");
        tvNoRM.setText("");
        tvTglLahir.setText("");
        tvKelamin.setText("");
    }

    /**
     * Loads the payment methods into caraBayarList, with "Pilih" first. A method whose name
     * contains "bpjs" is listed only when the argument poliklinik's publik BPJS value contains
     * "ya". For example, server names Umum, BPJS and Penjamin with that value "tidak" give Pilih,
     * Umum, Penjamin.
     */
    private void getListCaraBayar() {
        final String FUNC_TAG = TAG + ".getListCaraBayar";
        helper.showProgressDialog("Loading...");

        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "carabayar",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();

                        try {
                            JSONObject dataObject = new JSONObject(response);
                            Log.e(FUNC_TAG, "getRespon : " + response);

                            // The placeholder is added even when the server returns no methods.
                            // The adapter is notified only when at least one method came back.
                            caraBayarList.add("Pilih");

                            if (dataObject.has("data")) {
                                JSONArray dataArray = dataObject.getJSONArray("data");

                                if (dataArray.length() > 0) {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject object = dataArray.getJSONObject(i);
                                        String mCaraBayar = object.getString("nm_carabayar");
                                        object.getString("publik_carabayar");

                                        if (mCaraBayar.toLowerCase().contains("bpjs")) {
                                            if (poliklinik.getPublikBPJS().contains("ya")) {
                                                caraBayarList.add(mCaraBayar);
                                            }
                                        } else {
                                            caraBayarList.add(mCaraBayar);
                                        }
                                    }

                                    caraBayarAdapter.notifyDataSetChanged();

                                } else {
                                    // A missing "data" key and an empty array show the same toast.
                                    Toast.makeText(getContext(), "Tidak ada data cara bayar!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getContext(), "Tidak ada data cara bayar!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }) {
            // Builds the filter {"where":{"and":[["typname","=","cara_bayar"]]}}, which holds one
            // condition triple in the "and" list.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();
                try {
                    JSONObject where = new JSONObject();
                    JSONArray whereArray1 = new JSONArray();
                    whereArray1.put("typname");
                    whereArray1.put("=");
                    whereArray1.put("cara_bayar");
                    JSONArray whereAndArray = new JSONArray();
                    whereAndArray.put(whereArray1);
                    where.put("and", whereAndArray);
                    body.put("where", where);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(FUNC_TAG, "getBody: " + body.toString());
                Log.e(FUNC_TAG, "getHeader: " + helper.getHeaderPost());

                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Loads insurers into both parallel lists, with a placeholder first. The request excludes
     * codes "1" and "3", which are the codes the payment-method listener assigns directly for
     * plain payment and for bpjs insurance.
     */
    private void getListAsuransi() {
        final String FUNC_TAG = TAG + ".getListAsuransi";
        helper.showProgressDialog("Loading...");

        // Insurers are collected into this local list and swapped into asuransiList after the
        // loop. Their names go straight into namaAsuransiList as each record is read.
        ArrayList<Asuransi> list = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "master/asuransi",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);
                        try {
                            JSONObject dataObject = new JSONObject(response);

                            // Placeholder at index 0 with an empty code, matching "Pilih" at index
                            // 0 of the name list.
                            list.add(new Asuransi("", "Pilih"));
                            namaAsuransiList.add("Pilih");

                            if (dataObject.has("data")) {
                                JSONArray dataArray = dataObject.getJSONArray("data");

                                if (dataArray.length() > 0) {

                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject object = dataArray.getJSONObject(i);
                                        list.add(new Asuransi(
                                                object.getString("kd_asuransi"),
                                                object.getString("nm_asuransi")
                                        ));

                                        namaAsuransiList.add(object.getString("nm_asuransi"));
                                    }
                                }

                            }

                            // A new list replaces the old one, so spinner positions line up with
                            // namaAsuransiList, which the payment listener cleared before this
                            // request.
                            asuransiList = new ArrayList<>();
                            asuransiList.addAll(list);

                            asuransiAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);

                    }
                }) {
            // Two conditions in the "and" list: kd_asuransi != "1" and kd_asuransi != "3".
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();
                try {
                    JSONObject where = new JSONObject();

                    JSONArray whereArray1 = new JSONArray();
                    whereArray1.put("kd_asuransi");
                    whereArray1.put("!=");
                    whereArray1.put("1");

                    JSONArray whereArray2 = new JSONArray();
                    whereArray2.put("kd_asuransi");
                    whereArray2.put("!=");
                    whereArray2.put("3");

                    JSONArray whereAndArray = new JSONArray();
                    whereAndArray.put(whereArray1);
                    whereAndArray.put(whereArray2);
                    where.put("and", whereAndArray);
                    body.put("where", where);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e(FUNC_TAG, "getBody: " + body.toString());
                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Checks run in order, and the first failure shows its dialog and returns false. The required
     * fields depend on caraBayar. bpjs needs the policy number, referral number and referral date.
     * penjamin needs a chosen insurer and a policy number, plus the referral number and date when
     * the insurer code is "4".
     */
    private boolean isValid() {
        if (pasien == null) {
            helper.dialogInfo("Data pasien harus dicek!");
            return false;
        }

        if (caraBayar.contains("pilih")) {
            helper.dialogInfo("Cara bayar harus dipilih!");
            return false;
        }

        // Each missing bpjs field has its own message, so the first empty field in the order
        // policy number, referral number, date is the one reported.
        if (caraBayar.contains("bpjs") && etNoPolish.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor polish harus diisi!");
            return false;
        }

        if (caraBayar.contains("bpjs") && etNoRujukan.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor rujukan harus diisi!");
            return false;
        }

        if (caraBayar.contains("bpjs") && etTglRujukan.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Tanggal rujukan harus diisi!");
            return false;
        }

        // namaAsuransi is "Pilih" while the insurer spinner sits on its placeholder.
        if (caraBayar.contains("penjamin") && namaAsuransi.equalsIgnoreCase("pilih")) {
            helper.dialogInfo("Asuransi harus dipilih!");
            return false;
        }

        if (caraBayar.contains("penjamin") && etNoPolish.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor polish harus diisi!");
            return false;
        }

        if (caraBayar.contains("penjamin") && kdAsuransi.equals("4") && etNoPolish.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor polish harus diisi!");
            return false;
        }

        if (caraBayar.contains("penjamin") && kdAsuransi.equals("4") && etNoRujukan.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Nomor rujukan harus diisi!");
            return false;
        }

        if (caraBayar.contains("penjamin") && kdAsuransi.equals("4") && etTglRujukan.getText().toString().trim().isEmpty()) {
            helper.dialogInfo("Tanggal rujukan harus diisi!");
            return false;
        }


        return true;
    }

    /**
     * Posts the booking. When the status object has a "success" key, it stores the first returned
     * kd_booking in the private BookingPref preferences and passes it to the callback. The
     * progress dialog stays open on success for getDataBooking to close. On an "error" status, a
     * parse error or a network error, the dialog is closed here.
     */
    private void bookingClinic(final OnOrderClicked onOrderClicked) {
        final String FUNC_TAG = TAG + ".bookingPoliklinik";
        helper.showProgressDialog("Booking poliklinik...");

        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "booking/poliklinik/tambah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject dataObject = new JSONObject(response);
                            JSONObject statusObject = dataObject.getJSONObject("status");

                            if (statusObject.has("success")) {
                                JSONArray dataArray = dataObject.getJSONArray("data");
                                SharedPreferences.Editor editor = getContext().getSharedPreferences("BookingPref", Context.MODE_PRIVATE).edit();
                                editor.putString("kd_booking", dataArray.getJSONObject(0).getString("kd_booking"));
                                editor.apply();

                                // The schedule's poliklinik and date are passed along with the
                                // booking code; the caller in onActivityCreated uses only the
                                // code.
                                onOrderClicked.onOrderClicked(jadwalDetail.getKdPoliklinik(), jadwalDetail.getTgl(), dataArray.getJSONObject(0).getString("kd_booking"));

                            } else if (statusObject.has("error")) {
                                helper.dismissProgressDialog();
                                helper.dialogInfo(GeneralHelper.captureResponse(statusObject, "error"));
                            }

                        } catch (JSONException e) {
                            helper.dismissProgressDialog();
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                return bodyBookingClinic().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        // Booking and the follow-up fetch use a 60-second initial timeout, longer than the 10
        // seconds used by the lookups.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Builds the booking JSON from the login preferences, the looked-up patient, the schedule and
     * the payment state. Optional keys are added only for non-empty values. The payment listeners
     * empty the hidden fields, so those fields' keys are left out.
     */
    private String bodyBookingClinic() {
        SharedPreferences preferences = getContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        // kd_person falls back to an empty string when LoginPref has no value.
        String kdPerson = preferences.getString("kd_person", "");

        JSONObject body = new JSONObject();

        try {
            body.put("kd_person", kdPerson);
            body.put("kd_pasien", pasien.getKdPasien());
            body.put("kd_peg_poliklinik", jadwalDetail.getKdPegPoliklinik());
            // caraBayar is sent lowercased, as the spinner listener stored it.
            body.put("cara_bayar", caraBayar);
            body.put("tgl_daftar", jadwalDetail.getTgl());

            body.put("kd_pegawai", jadwalDetail.getKdPegawai());

            // kd_asuransi is left out when it is empty, as on the insurer placeholder or before
            // any code has been assigned.
            if (!kdAsuransi.equalsIgnoreCase("pilih") && !kdAsuransi.isEmpty()) {
                body.put("kd_asuransi", kdAsuransi);
            }

            if (!etNoPolish.getText().toString().trim().isEmpty()) {
                body.put("no_asuransi", etNoPolish.getText().toString().trim());
            }

            if (!etNoRujukan.getText().toString().trim().isEmpty()) {
                body.put("no_rujukan", etNoRujukan.getText().toString().trim());
            }

            if (!etTglRujukan.getText().toString().trim().isEmpty()) {
                // GeneralHelper converts the picker's d/m/yyyy text to SQL date form before it is
                // sent.
                body.put("tgl_rujukan", GeneralHelper.androidDateToSQL(etTglRujukan.getText().toString().trim()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG + ".bookingClinic", "bodyBookingClinic: " + body.toString());
        return body.toString();
    }

    /**
     * Fetches the full record for a new booking code and turns it into a HasilBooking carrying the
     * current patient and the record's poliklinik list. The result goes to the host together with
     * the schedule, the patient and the payment method. The progress dialog opened by
     * bookingClinic is closed on every outcome.
     */
    private void getDataBooking(final String kdBooking) {
        final String FUNC_TAG = TAG + ".getDataBooking";

        // The request is given no JSON object here; the getBody override below supplies
        // {"kd_booking": code} instead.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "booking/poliklinik", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response.toString());

                        try {
                            JSONArray dataArray = response.getJSONArray("data");

                            if (dataArray.length() > 0) {

                                HasilBooking hasilBooking = new HasilBooking();

                                // hasilBooking is rebuilt on each pass, so with several records
                                // the last one is reported.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject bookingObject = dataArray.getJSONObject(i);

                                    List<Poliklinik> poliklinikList = new ArrayList<>();

                                    // list poliklinik
                                    JSONArray poliklinikArray = bookingObject.getJSONArray("poliklinik");

                                    // A JSON null tutup_poliklinik becomes an empty string. The
                                    // other poliklinik fields are read as required strings, and a
                                    // missing one raises JSONException, which closes the dialog
                                    // and reports the error.
                                    for (int j = 0; j < poliklinikArray.length(); j++) {
                                        JSONObject poliklinikObject = poliklinikArray.getJSONObject(j);
                                        Poliklinik poliklinik = new Poliklinik(poliklinikObject.getString("kd_institusi"),
                                                poliklinikObject.getString("kd_poliklinik"),
                                                poliklinikObject.getString("nm_poliklinik"),
                                                poliklinikObject.getString("des_poliklinik"),
                                                poliklinikObject.getString("buka_poliklinik"),
                                                poliklinikObject.isNull("tutup_poliklinik") ? "" : poliklinikObject.getString("tutup_poliklinik"),
                                                poliklinikObject.getString("kd_poli"),
                                                poliklinikObject.getString("pk_poliklinik")
                                        );
                                        poliklinikList.add(poliklinik);
                                    }

                                    // The patient comes from the earlier lookup, not from the
                                    // response, and the list holds only that one patient.
                                    List<Pasien> pasienList = new ArrayList<>();
                                    pasienList.add(pasien);

                                    // Nullable booking fields (kd_asuransi, kd_pegawai,
                                    // no_rujukan, waktu_konfirmasi) default to an empty string,
                                    // and a null total_biaya defaults to 0.0.
                                    hasilBooking = new HasilBooking(!bookingObject.isNull("kd_asuransi") ? bookingObject.getString("kd_asuransi") : "",
                                            bookingObject.getString("kd_booking"),
                                            bookingObject.getString("no_antrian"),
                                            bookingObject.getString("kd_poliklinik"),
                                            bookingObject.getString("tgl_daftar"),
                                            bookingObject.getString("waktu_booking"),
                                            !bookingObject.isNull("kd_pegawai") ? bookingObject.getString("kd_pegawai") : "",
                                            bookingObject.getString("status_booking"),
                                            bookingObject.getString("kd_person"),
                                            bookingObject.getString("kd_pasien"),
                                            bookingObject.getString("kd_qr"),
                                            bookingObject.getString("urut_booking"),
                                            !bookingObject.isNull("no_rujukan") ? bookingObject.getString("no_rujukan")
                                                    : "",
                                            !bookingObject.isNull("waktu_konfirmasi") ? bookingObject.getString("waktu_konfirmasi")
                                                    : "",
                                            bookingObject.getString("estimasi"),
                                            bookingObject.getString("cara_bayar"),
                                            bookingObject.getString("status_bayar"),
                                            bookingObject.isNull("total_biaya") ? 0.0 : bookingObject.getDouble("total_biaya"),
                                            pasienList, poliklinikList
                                    );
                                }

                                // Reached only when "data" has at least one record. An empty array
                                // ends with the dialog closed and no callback.
                                reservationSuccessListener.onReservationSuccess(jadwalDetail, pasien, caraBayar, hasilBooking);

                            }

                        } catch (JSONException e) {
                            helper.dismissProgressDialog();
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);

                    }
                }) {
            @Override
            public byte[] getBody() {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("kd_booking", kdBooking);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(FUNC_TAG, "getDataBooking: " + jsonObject.toString());
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued through MySingleton.addToRequestQueue, whereas the other requests in this class
        // add themselves to the queue directly.
        MySingleton.getInstance(getContext()).addToRequestQueue(postRequest);

    }

    /**
     * Asks the server for institution data with an empty JSON body and reads buka_pasien_baru from
     * the first record. "ya", ignoring case, shows the new-patient link and records true; any
     * other value hides the link and records false.
     */
    private void getInstitusi() {
        final String FUNC_TAG = TAG + ".getInstitusi";
        helper.showProgressDialog("Loading...");

        // Filled locally and copied into bukaPasienList after parsing. A JSONException skips the
        // copy and leaves bukaPasienList as it was.
        List<Boolean> bukaPasienBaru = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(getActivity()).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "institusi",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject dataObject = new JSONObject(response);
                            if (dataObject.has("data")) {
                                JSONArray dataArray = dataObject.getJSONArray("data");
                                if (dataArray.length() > 0) {
                                    JSONObject innerObject = dataArray.getJSONObject(0);
                                    if (innerObject.getString("buka_pasien_baru").equalsIgnoreCase("ya")) {
                                        layoutPasienBaru.setVisibility(View.VISIBLE);
                                        bukaPasienBaru.add(true);
                                    } else {
                                        layoutPasienBaru.setVisibility(View.GONE);
                                        bukaPasienBaru.add(false);
                                    }
                                }
                            }

                            // A response without data still replaces bukaPasienList with an empty
                            // list, and the new-patient click treats an empty list as closed.
                            bukaPasienList = new ArrayList<>();
                            bukaPasienList.addAll(bukaPasienBaru);

                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                        // Placed after the try block, so a parse failure also closes the dialog.
                        helper.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();
                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(postRequest);
    }

    /**
     * Implemented by the host. Receives the schedule, the checked patient, the lowercased payment
     * method and the parsed booking once getDataBooking succeeds.
     */
    public interface OnReservationSuccess {
        void onReservationSuccess(JadwalDetail jadwal, Pasien pasien, String caraBayar, HasilBooking booking);
    }

    /**
     * Implemented by the host; called only when the institution data says new-patient registration
     * is open.
     */
    public interface OnPasienBaruClicked {
        void onPasienBaruClicked();
    }

    /**
     * Carries a created booking from bookingClinic to its caller; the order button implements it
     * inline.
     */
    public interface OnOrderClicked {
        void onOrderClicked(String kdPoliklinik, String tgl, String kdBooking);
    }

}
