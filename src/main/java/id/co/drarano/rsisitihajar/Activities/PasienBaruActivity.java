/*
 * Runs the new-patient registration screen: it binds the form fields, fills dropdowns from the
 * server, checks the input and posts a registration request. The agama, pendidikan, pekerjaan and
 * provinsi lists are requested once from onCreate. The kabupaten, kecamatan and desa lists are
 * rebuilt and requested again whenever the level above them gets a selection, with the chosen
 * parent key sent along. Every lookup keeps two parallel lists: display names for the adapter, and
 * KeyValue pairs at the same positions. A selection listener copies the chosen pair into a field
 * that validation and the request body read later. The register button clears old errors,
 * validates every field and sends a JSON body only if all checks pass; a success reply opens a
 * dialog with the returned registration code, and its OK button closes the screen.
 */
package id.co.drarano.rsisitihajar.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import fr.ganfra.materialspinner.MaterialSpinner;

import id.co.drarano.rsisitihajar.Models.KeyValue;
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
 * Holds the form state itself, so no data survives outside this activity; closing it through the
 * success dialog, the up arrow or back discards everything typed.
 */
public class PasienBaruActivity extends AppCompatActivity {
    /**
     * Base log tag; each request method appends its own name to it to build the tag used in its
     * listeners.
     */
    private final String TAG = "PasienBaruActivity";
    /**
     * Text inputs read by isValid and bodyPendaftaranPasienBaru; etNamaOrtu, etNamaSutri and
     * etTelepon are optional and are never validated.
     */
    private EditText etNama, etNIK, etTanggalLahir, etAlamat, etRT, etRW, etNamaOrtu, etNamaSutri, etTelepon;
    /**
     * Wrappers that show validation messages; the register handler disables their error state
     * before each new validation round.
     */
    private TextInputLayout tilNama, tilNIK, tilTanggalLahir, tilAlamat, tilRT, tilRW, tilNamaOrtu, tilNamaSutri,
            tilTelepon;
    /**
     * The last four spinners form a cascade, where a selection in one rebuilds and reloads the
     * next, from provinsi down to desa.
     */
    private MaterialSpinner spGender, spAgama, spPendidikan, spPekerjaan, spProvinsi, spKabupaten, spKecamatan,
            spDesa;
    private Button btnDaftar;

    /**
     * Backed by a fixed two-item array, unlike the other adapters, which start empty and fill from
     * server responses.
     */
    private ArrayAdapter<String> adapterGender;
    /**
     * Display names shown by the adapters; the name at position i always belongs to the KeyValue
     * at position i of the matching list below, because both are appended in the same loop
     * iteration.
     */
    private List<String> namaAgamaList, namaPendidikanList, namaPekerjaanList, namaProvinsiList, namaKabupatenList,
            namaKecamatanList, namaDesaList;
    /**
     * Each adapter wraps its name list directly, so appending to that list and calling
     * notifyDataSetChanged is enough to refresh the spinner.
     */
    private ArrayAdapter<String> adapterAgama, adapterPendidikan, adapterPekerjaan, adapterProvinsi, adapterKabupaten,
            adapterKecamatan, adapterDesa;
    /**
     * Replaced by a new list on every successful response, and indexed by spinner position in the
     * selection listeners.
     */
    private List<KeyValue> agamaList, pendidikanList, pekerjaanList, provinsiList, kabupatenList, kecamatanList,
            desaList;
    /**
     * Current selections; a key of -1 marks "nothing chosen" and makes isValid fail. The region
     * ones are also read as parent_id when the next level is requested.
     */
    private KeyValue agama, pendidikan, pekerjaan, provinsi, kabupaten, kecamatan, desa;
    /**
     * Shared helper for progress dialogs, error reporting and the request headers used by every
     * request here.
     */
    private GeneralHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pasien_baru);

        // The up arrow enabled here is handled by onSupportNavigateUp, which behaves like back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pendaftaran Pasien Baru");

        // Each TextInputLayout is looked up alongside the EditText it wraps below, and validation
        // messages are set on the layout rather than on the EditText.
        tilNama = (TextInputLayout) findViewById(R.id.til_apb_nama);
        tilNIK = (TextInputLayout) findViewById(R.id.til_apb_nik);
        tilTelepon = (TextInputLayout) findViewById(R.id.til_apb_telepon);
        tilTanggalLahir = (TextInputLayout) findViewById(R.id.til_apb_tanggal_lahir);
        tilNamaOrtu = (TextInputLayout) findViewById(R.id.til_apb_nama_ortu);
        tilNamaSutri = (TextInputLayout) findViewById(R.id.til_apb_nama_sutri);
        tilAlamat = (TextInputLayout) findViewById(R.id.til_apb_alamat);
        tilRT = (TextInputLayout) findViewById(R.id.til_apb_rt);
        tilRW = (TextInputLayout) findViewById(R.id.til_apb_rw);

        etNama = (EditText) findViewById(R.id.et_apb_nama);
        etNIK = (EditText) findViewById(R.id.et_apb_nik);
        etTelepon = (EditText) findViewById(R.id.et_apb_telepon);
        etTanggalLahir = (EditText) findViewById(R.id.et_apb_tanggal_lahir);
        etNamaOrtu = (EditText) findViewById(R.id.et_apb_nama_ortu);
        etNamaSutri = (EditText) findViewById(R.id.et_apb_nama_sutri);
        etAlamat = (EditText) findViewById(R.id.et_apb_alamat);
        etRT = (EditText) findViewById(R.id.et_apb_rt);
        etRW = (EditText) findViewById(R.id.et_apb_rw);

        spGender = (MaterialSpinner) findViewById(R.id.sp_apb_gender);
        spAgama = (MaterialSpinner) findViewById(R.id.sp_apb_agama);
        spPendidikan = (MaterialSpinner) findViewById(R.id.sp_apb_pendidikan);
        spPekerjaan = (MaterialSpinner) findViewById(R.id.sp_apb_pekerjaan);
        spProvinsi = (MaterialSpinner) findViewById(R.id.sp_apb_provinsi);
        spKabupaten = (MaterialSpinner) findViewById(R.id.sp_apb_kabupaten);
        spKecamatan = (MaterialSpinner) findViewById(R.id.sp_apb_kecamatan);
        spDesa = (MaterialSpinner) findViewById(R.id.sp_apb_desa);

        btnDaftar = (Button) findViewById(R.id.btn_apb_daftar);

        // Must be created before the spinner setup below, because each getList method immediately
        // calls helper.showProgressDialog.
        helper = new GeneralHelper(this);

        // Each of the four lookup inits starts its own network request right away. The responses
        // arrive later on the main thread, in whatever order the server answers.
        initSpinnerGender();
        initSpinnerAgama();
        initSpinnerPendidikan();
        initSpinnerPekerjaan();
        // Only the top region level is loaded here; kabupaten, kecamatan and desa load only after
        // a selection at the level above.
        initSpinnerProvinsi();

        // Opening the picker on gaining focus covers the first tap; the click listener below
        // covers taps while the field already has focus, which raise no focus change.
        etTanggalLahir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    setTanggalLahir();
                }
            }
        });

        etTanggalLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTanggalLahir();
            }
        });

        // Registration flow: reset every error indicator, log the current selections, then
        // validate and send only when validation passes.
        btnDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from the previous attempt are cleared first, so after isValid only the
                // fields that fail this time show a message.
                tilNama.setErrorEnabled(false);
                tilNIK.setErrorEnabled(false);
                spGender.setError(null);
                tilTanggalLahir.setErrorEnabled(false);
                spAgama.setError(null);
                spPendidikan.setError(null);
                spPekerjaan.setError(null);
                tilAlamat.setErrorEnabled(false);
                tilRT.setErrorEnabled(false);
                tilRW.setErrorEnabled(false);
                spProvinsi.setError(null);
                spKabupaten.setError(null);
                spKecamatan.setError(null);
                spDesa.setError(null);

                // Logs the raw gender position and the JSON form of each stored selection; a field
                // that was never assigned serializes as null.
                Log.e(TAG, "Jenis Kelamin: " + String.valueOf(spGender.getSelectedItemPosition()));
                Log.e(TAG, "Agama: " + new Gson().toJson(agama));
                Log.e(TAG, "Pendidikan: " + new Gson().toJson(pendidikan));
                Log.e(TAG, "Pekerjaan: " + new Gson().toJson(pekerjaan));
                Log.e(TAG, "Provinsi: " + new Gson().toJson(provinsi));
                Log.e(TAG, "Kabupaten: " + new Gson().toJson(kabupaten));
                Log.e(TAG, "Kecamatan: " + new Gson().toJson(kecamatan));
                Log.e(TAG, "Desa: " + new Gson().toJson(desa));

                // isValid reports every failing field at once, and no request is sent until all of
                // them pass.
                if (isValid()) {
                    sendPendaftaranPasienBaru();
                }
            }
        });
    }

    ///<editor-fold desc="Init Spinner">
    private void initSpinnerGender() {
        String[] gender = {"LAKI-LAKI", "PEREMPUAN"};

        adapterGender = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, gender);
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(adapterGender);
    }

    /**
     * Sets up an empty adapter and then fires the request. The adapter can be attached after the
     * call because Volley delivers the response asynchronously, after this method has returned.
     */
    private void initSpinnerAgama() {
        namaAgamaList = new ArrayList<>();
        adapterAgama = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaAgamaList);
        adapterAgama.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListAgama();

        spAgama.setAdapter(adapterAgama);

        spAgama.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A negative position is stored as the sentinel KeyValue(-1, null), which isValid
                // rejects. A position of zero or more picks the pair at the same index in
                // agamaList, which lines up with the names the adapter shows.
                if (i < 0) {
                    agama = new KeyValue(-1, null);
                } else {
                    agama = agamaList.get(i);
                }
            }

            // Leaves the previous selection unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same pattern as initSpinnerAgama, filled from the pendidikan lookup.
     */
    private void initSpinnerPendidikan() {
        namaPendidikanList = new ArrayList<>();
        adapterPendidikan = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaPendidikanList);
        adapterPendidikan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListPendidikan();

        spPendidikan.setAdapter(adapterPendidikan);

        spPendidikan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Negative position means no choice, stored as key -1; otherwise the pair at that
                // index in pendidikanList is taken.
                if (i < 0) {
                    pendidikan = new KeyValue(-1, null);
                } else {
                    pendidikan = pendidikanList.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same pattern as initSpinnerAgama, filled from the pekerjaan lookup.
     */
    private void initSpinnerPekerjaan() {
        namaPekerjaanList = new ArrayList<>();
        adapterPekerjaan = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaPekerjaanList);
        adapterPekerjaan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListPekerjaan();

        spPekerjaan.setAdapter(adapterPekerjaan);

        spPekerjaan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Negative position maps to the sentinel key -1; otherwise the matching
                // pekerjaanList entry is stored.
                if (i < 0) {
                    pekerjaan = new KeyValue(-1, null);
                } else {
                    pekerjaan = pekerjaanList.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Root of the region cascade; only this level is requested from onCreate.
     */
    private void initSpinnerProvinsi() {
        namaProvinsiList = new ArrayList<>();
        adapterProvinsi = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaProvinsiList);
        adapterProvinsi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListProvinsi();

        spProvinsi.setAdapter(adapterProvinsi);

        spProvinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the selection before starting the kabupaten load. The kabupaten request
                // body reads provinsi.getKey() as parent_id, so the order of these steps decides
                // which province's children are fetched.
                if (i < 0) {
                    provinsi = new KeyValue(-1, null);
                } else {
                    provinsi = provinsiList.get(i);
                }

                // Every selection event creates a new kabupaten list and adapter and issues a new
                // request. For example, picking the province at position 2 stores
                // provinsiList.get(2) and then requests level 2 with that pair's key as parent_id.
                // A sentinel selection still sends a request, with parent_id -1.
                initSpinnerKabupaten();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds a fresh, empty kabupaten adapter on each call, so rows from the previous province
     * vanish as soon as it is attached.
     */
    private void initSpinnerKabupaten() {
        namaKabupatenList = new ArrayList<>();
        adapterKabupaten = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaKabupatenList);
        adapterKabupaten.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListKabupaten();

        spKabupaten.setAdapter(adapterKabupaten);

        spKabupaten.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the chosen kabupaten, or the -1 sentinel, before the kecamatan load reads
                // it as parent_id.
                if (i < 0) {
                    kabupaten = new KeyValue(-1, null);
                } else {
                    kabupaten = kabupatenList.get(i);
                }

                // Cascades one level down: the kecamatan spinner is rebuilt and requested with
                // this kabupaten's key.
                initSpinnerKecamatan();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Called for each kabupaten selection; it replaces the kecamatan list, adapter and listener.
     */
    private void initSpinnerKecamatan() {
        namaKecamatanList = new ArrayList<>();
        adapterKecamatan = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaKecamatanList);
        adapterKecamatan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListKecamatan();

        spKecamatan.setAdapter(adapterKecamatan);

        spKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The kecamatan has to be stored before initSpinnerDesa runs, because the desa
                // request uses it as parent_id.
                if (i < 0) {
                    kecamatan = new KeyValue(-1, null);
                } else {
                    kecamatan = kecamatanList.get(i);
                }

                // Cascades to the last level, the desa spinner.
                initSpinnerDesa();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Leaf of the cascade: its listener stores the selection and triggers no further load.
     */
    private void initSpinnerDesa() {
        namaDesaList = new ArrayList<>();
        adapterDesa = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, namaDesaList);
        adapterDesa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getListDesa();

        spDesa.setAdapter(adapterDesa);

        spDesa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Negative position gives key -1, which makes isValid show the desa error;
                // otherwise desaList supplies the pair at that index.
                if (i < 0) {
                    desa = new KeyValue(-1, null);
                } else {
                    desa = desaList.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    ///</editor-fold>

    private void setTanggalLahir() {
        final Calendar calendar = Calendar.getInstance();
        int year, month, day;
        // An empty field means no earlier pick, so the picker opens on the current date.
        if (etTanggalLahir.getText().toString().equalsIgnoreCase("")) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // Parses the day/month/year text that onDateSet writes. The month is reduced by 1
            // because Calendar and DatePicker count months from 0. Example: "7/3/1990" gives day
            // 7, month 2 and year 1990.
            String[] tgl = etTanggalLahir.getText().toString().split("/");
            day = Integer.parseInt(tgl[0]);
            month = Integer.parseInt(tgl[1]) - 1;
            year = Integer.parseInt(tgl[2]);
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // The callback's i, i1 and i2 are year, zero-based month and day. Picking
                        // 5 January 2000 gives i=2000, i1=0, i2=5, written as "5/1/2000" with no
                        // zero padding.
                        etTanggalLahir.setText(String.valueOf(i2) + "/"
                                + String.valueOf(i1 + 1) + "/" + String.valueOf(i));

                        // Focusing the EditText can raise the soft keyboard, so it is hidden once
                        // a date is chosen.
                        InputMethodManager inputManager = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                etTanggalLahir.getWindowToken(),
                                0
                        );
                    }
                }, year, month, day
        );

        datePickerDialog.show();
    }

    /**
     * Loads the agama choices with a POST to simrs/agama. Each element of the reply's data array
     * is read as {id, agama} and added both to the spinner names and to agamaList.
     */
    private void getListAgama() {
        String FUNC_TAG = TAG + ".getListAgama";

        // Shown before the request and dismissed in both the success and the error listener.
        helper.showProgressDialog("Loading...");
        // Collects the parsed pairs; it is final so the anonymous listener can capture it.
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/agama",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // A reply without "data", or with an empty array, adds no rows, but
                            // agamaList is still replaced with an empty list and the adapter
                            // notified.
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // The pair and its display name are appended in the same
                                        // iteration, keeping index i aligned across agamaList and
                                        // namaAgamaList.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("agama")
                                                )
                                        );
                                        namaAgamaList.add(temp.getString("agama"));
                                    }
                                }
                            }

                            // Assigned only after the whole array parsed. If getInt or getString
                            // throws partway through, names added so far stay in the adapter list,
                            // but agamaList is left as it was.
                            agamaList = new ArrayList<>();
                            agamaList.addAll(resultList);
                            adapterAgama.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                        // Runs after both the normal path and a caught JSONException, so the
                        // progress dialog closes either way.
                        helper.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure closes the dialog and hands the error to the
                        // helper; the spinner stays empty.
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

        // 10-second socket timeout, with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Loads the pendidikan choices from simrs/pendidikan. The reply's data elements are read as
     * {id, nama} into pendidikanList and the spinner names.
     */
    private void getListPendidikan() {
        String FUNC_TAG = TAG + ".getListPendidikan";

        helper.showProgressDialog("Loading...");
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/pendidikan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // Missing or empty data leaves the spinner empty, while pendidikanList
                            // becomes an empty list.
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Pair and name are appended together, so positions match
                                        // between the two lists.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("nama")
                                                )
                                        );
                                        namaPendidikanList.add(temp.getString("nama"));
                                    }
                                }
                            }

                            // Replaced only when parsing finished without a JSONException.
                            pendidikanList = new ArrayList<>();
                            pendidikanList.addAll(resultList);
                            adapterPendidikan.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                        // Dismissed whether parsing succeeded or threw.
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
                // Empty JSON object body; the endpoint takes no filter here.
                JSONObject jsonObject = new JSONObject();
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        // Same 10-second timeout and default retry settings as the other lookups.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Loads the pekerjaan choices from simrs/pekerjaan, reading {id, nama} elements from data into
     * pekerjaanList and the spinner names.
     */
    private void getListPekerjaan() {
        String FUNC_TAG = TAG + ".getListPekerjaan";

        helper.showProgressDialog("Loading...");
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/pekerjaan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // With no data key the loop is skipped, and pekerjaanList ends up
                            // empty.
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Both lists grow in the same iteration, keeping the index
                                        // correspondence the selection listener relies on.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("nama")
                                                )
                                        );
                                        namaPekerjaanList.add(temp.getString("nama"));
                                    }
                                }
                            }

                            // Only reached when every element parsed; a JSONException leaves the
                            // previous pekerjaanList in place.
                            pekerjaanList = new ArrayList<>();
                            pekerjaanList.addAll(resultList);
                            adapterPekerjaan.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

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
                // The body is just "{}".
                JSONObject jsonObject = new JSONObject();
                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Requests the top region level from simrs/wilayah. The same endpoint serves all four region
     * levels, told apart by the level field in the body.
     */
    private void getListProvinsi() {
        String FUNC_TAG = TAG + ".getListProvinsi";

        helper.showProgressDialog("Loading...");
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/wilayah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // An empty or missing data array gives an empty province spinner, and
                            // nothing below it can be filled.
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Name and pair are appended in lockstep, so
                                        // provinsiList.get(i) matches the row the user sees at
                                        // position i.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("nama")
                                                )
                                        );
                                        namaProvinsiList.add(temp.getString("nama"));
                                    }
                                }
                            }

                            // Assigned only after a full parse, then the adapter is told to
                            // redraw.
                            provinsiList = new ArrayList<>();
                            provinsiList.addAll(resultList);
                            adapterProvinsi.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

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
                JSONObject jsonObject = new JSONObject();
                try {
                    // Level 1 with no parent_id asks for the top-level regions.
                    jsonObject.put("level", 1);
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Requests level 2 of simrs/wilayah, filtered by the currently selected province key.
     */
    private void getListKabupaten() {
        String FUNC_TAG = TAG + ".getListKabupaten";

        helper.showProgressDialog("Loading...");
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/wilayah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            // Empties the names list first, so the spinner holds only the rows
                            // from this reply.
                            namaKabupatenList.clear();
                            JSONObject jsonResult = new JSONObject(response);
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Each element's id and nama go into resultList and the
                                        // names list in the same step.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("nama")
                                                )
                                        );
                                        namaKabupatenList.add(temp.getString("nama"));
                                    }
                                }
                            }

                            // Replaced only after a complete parse, so a JSONException keeps the
                            // earlier kabupatenList.
                            kabupatenList = new ArrayList<>();
                            kabupatenList.addAll(resultList);
                            adapterKabupaten.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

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
                JSONObject jsonObject = new JSONObject();
                try {
                    // Level 2 with parent_id set to the selected provinsi key. The key is read
                    // when Volley builds the body, so it is whatever provinsi holds at that
                    // moment, and -1 after a sentinel selection.
                    jsonObject.put("level", 2);
                    jsonObject.put("parent_id", provinsi.getKey());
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Requests level 3 of simrs/wilayah under the selected kabupaten.
     */
    private void getListKecamatan() {
        String FUNC_TAG = TAG + ".getListKecamatan";

        helper.showProgressDialog("Loading...");
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/wilayah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            // The names list is cleared first, so stale rows never mix with this
                            // reply.
                            namaKecamatanList.clear();
                            JSONObject jsonResult = new JSONObject(response);
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Keeps position parity between kecamatanList and
                                        // namaKecamatanList.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("nama")
                                                )
                                        );
                                        namaKecamatanList.add(temp.getString("nama"));
                                    }
                                }
                            }

                            // Set only when parsing completed without a JSONException.
                            kecamatanList = new ArrayList<>();
                            kecamatanList.addAll(resultList);
                            adapterKecamatan.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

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
                JSONObject jsonObject = new JSONObject();
                try {
                    // Level 3, with parent_id taken from kabupaten.getKey() at the time the body
                    // is built.
                    jsonObject.put("level", 3);
                    jsonObject.put("parent_id", kabupaten.getKey());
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Requests level 4 of simrs/wilayah under the selected kecamatan; this is the last level.
     */
    private void getListDesa() {
        String FUNC_TAG = TAG + ".getListDesa";

        helper.showProgressDialog("Loading...");
        final List<KeyValue> resultList = new ArrayList<>();

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "simrs/wilayah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            // Cleared before filling, so only this reply's rows are listed.
                            namaDesaList.clear();
                            JSONObject jsonResult = new JSONObject(response);
                            if (jsonResult.has("data")) {
                                JSONArray jsonArray = jsonResult.getJSONArray("data");
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject temp = jsonArray.getJSONObject(i);
                                        // Pairs and names are added in step, so desaList.get(i)
                                        // matches the i-th row shown.
                                        resultList.add(new KeyValue(
                                                        temp.getInt("id"),
                                                        temp.getString("nama")
                                                )
                                        );
                                        namaDesaList.add(temp.getString("nama"));
                                    }
                                }
                            }

                            // Replaced only after the whole array parsed.
                            desaList = new ArrayList<>();
                            desaList.addAll(resultList);
                            adapterDesa.notifyDataSetChanged();
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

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
                JSONObject jsonObject = new JSONObject();
                try {
                    // Level 4, with parent_id from the selected kecamatan; a sentinel selection
                    // sends -1.
                    jsonObject.put("level", 4);
                    jsonObject.put("parent_id", kecamatan.getKey());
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

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Runs every check without stopping early, so all failing fields show their message together,
     * and returns false if any check failed. Text limits are 75 for nama, 30 for NIK, 160 for
     * alamat and 3 each for RT and RW. For example, an 80-character name passes the empty check
     * but fails the length check.
     */
    private boolean isValid() {
        boolean isValid = true;

        String nama = etNama.getText().toString();
        String nik = etNIK.getText().toString();
        String tanggalLahir = etTanggalLahir.getText().toString();
        String alamat = etAlamat.getText().toString();
        String rt = etRT.getText().toString();
        String rw = etRW.getText().toString();

        // The empty and too-long checks for one field cannot both fail, so at most one message is
        // set per text field.
        if (nama.isEmpty()) {
            tilNama.setError("Nama harus diisi!");
            isValid = false;
        }

        if (nama.length() > 75) {
            tilNama.setError("Nama maksimal 75 karakter!");
            isValid = false;
        }

        if (nik.isEmpty()) {
            tilNIK.setError("Nomor identitas harus diisi!");
            isValid = false;
        }

        if (nik.length() > 30) {
            tilNIK.setError("Nomor identitas maksimal 30 karakter!");
            isValid = false;
        }

        if (tanggalLahir.isEmpty()) {
            tilTanggalLahir.setError("Tanggal lahir harus diisi!");
            isValid = false;
        }

        if (alamat.isEmpty()) {
            tilAlamat.setError("Alamat harus diisi!");
            isValid = false;
        }

        if (alamat.length() > 160) {
            tilAlamat.setError("Alamat maksimal 160 karakter!");
            isValid = false;
        }

        if (rt.isEmpty()) {
            tilRT.setError("RT harus diisi!");
            isValid = false;
        }

        if (rt.length() > 3) {
            tilRT.setError("RT maksimal 3 karakter!");
            isValid = false;
        }

        if (rw.isEmpty()) {
            tilRW.setError("RW harus diisi!");
            isValid = false;
        }

        if (rw.length() > 3) {
            tilRW.setError("RW maksimal 3 karakter!");
            isValid = false;
        }

        // Gender is judged by the spinner's current position rather than by a stored KeyValue; any
        // position below 1 sets the error.
        if (spGender.getSelectedItemPosition() < 1) {
            spGender.setError("Jenis kelamin harus diisi!");
            isValid = false;
        }

        // The selection checks below read the KeyValue fields that the spinner listeners assign,
        // and a key below 0 is the sentinel stored for a negative position.
        if (agama.getKey() < 0) {
            spAgama.setError("Agama harus diisi!");
            isValid = false;
        }

        if (pendidikan.getKey() < 0) {
            spPendidikan.setError("Pendidikan harus diisi!");
            isValid = false;
        }

        if (pekerjaan.getKey() < 0) {
            spPekerjaan.setError("Pekerjaan harus diisi!");
            isValid = false;
        }

        // The region checks are independent, so a missing provinsi and a missing desa are both
        // reported in the same pass.
        if (provinsi.getKey() < 0) {
            spProvinsi.setError("Provinsi harus diisi!");
            isValid = false;
        }

        if (kabupaten.getKey() < 0) {
            spKabupaten.setError("Kabupaten harus diisi!");
            isValid = false;
        }

        if (kecamatan.getKey() < 0) {
            spKecamatan.setError("Kecamatan harus diisi!");
            isValid = false;
        }

        if (desa.getKey() < 0) {
            spDesa.setError("Desa / Kelurahan harus diisi!");
            isValid = false;
        }

        return isValid;
    }

    ///<editor-fold desc="Pendaftaran Pasien Baru">
    private void sendPendaftaranPasienBaru() {
        String FUNC_TAG = TAG + ".sendPendaftaranPasienBaru";

        // Stays up until the response or error listener dismisses it.
        helper.showProgressDialog("Pendaftaran Pasien Baru...");

        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "pasien/registrasi/tambah",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(FUNC_TAG, "responseListener: " + response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // A reply with no status object, or a status with neither success nor
                            // error, shows nothing beyond closing the progress dialog.
                            if (responseObject.has("status")) {
                                JSONObject statusObject = responseObject.getJSONObject("status");
                                if (statusObject.has("success")) {
                                    // Reads the first element of data. If data is missing or
                                    // empty, getJSONArray or getJSONObject throws, and the
                                    // JSONException goes to captureJsonException instead of
                                    // showing the dialog.
                                    JSONArray jsonArray = responseObject.getJSONArray("data");
                                    JSONObject temp = jsonArray.getJSONObject(0);
                                    // The toast text is the status's success message, pulled out
                                    // by GeneralHelper.captureResponse.
                                    Toast.makeText(
                                            PasienBaruActivity.this,
                                            GeneralHelper.captureResponse(statusObject, "success"),
                                            Toast.LENGTH_LONG
                                    ).show();

                                    // The dialog shows kd_reg_pasien from the first data element,
                                    // and its OK button ends the activity.
                                    callDialogSuccess(temp.getString("kd_reg_pasien"));
                                } else if (statusObject.has("error")) {
                                    // A server-side rejection is shown through the helper's info
                                    // dialog, and the form stays open so the user can correct it.
                                    helper.dialogInfo(GeneralHelper.captureResponse(statusObject, "error"));
                                }
                            }
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                        // Dismissed after every parsed response, including after a caught
                        // JSONException.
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
                // The body comes from bodyPendaftaranPasienBaru, which reads the form fields and
                // selections when Volley asks for the body.
                return bodyPendaftaranPasienBaru().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(postRequest);
    }

    /**
     * Builds the registration JSON from the form, the stored selections and the kd_person saved in
     * the LoginPref preferences; kd_person is an empty string when that key is absent.
     */
    private String bodyPendaftaranPasienBaru() {
        SharedPreferences spLogin = getSharedPreferences("LoginPref", MODE_PRIVATE);
        String kd_person = spLogin.getString("kd_person", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("kd_institusi", "0195R029");
            jsonObject.put("nm_depan", etNama.getText().toString());
            jsonObject.put("pk_kategori_pasien", "0");
            // Name and NIK are sent exactly as typed, while the address fields below are
            // uppercased.
            jsonObject.put("no_id", etNIK.getText().toString());

            // Maps the selected label to a code: "PEREMPUAN" gives P and "LAKI-LAKI" gives L. Any
            // other label leaves gender null.
            String gender = null;
            if (spGender.getSelectedItem().toString().contains("PEREMPUAN")) {
                gender = "P";
            } else if (spGender.getSelectedItem().toString().contains("LAKI-LAKI")) {
                gender = "L";
            }
            jsonObject.put("kd_jenis_kelamin", gender);

            // Each pk_ value is the key of the KeyValue chosen through the matching spinner
            // listener.
            jsonObject.put("pk_agama", agama.getKey());
            // The day/month/year text written by the date picker is trimmed and converted by
            // GeneralHelper.androidDateToSQL before being sent.
            jsonObject.put("tgl_lahir", GeneralHelper.androidDateToSQL(
                    etTanggalLahir.getText().toString().trim())
            );
            // Alamat, RT and RW are uppercased but not trimmed.
            jsonObject.put("alamat", etAlamat.getText().toString().toUpperCase());
            jsonObject.put("rt", etRT.getText().toString().toUpperCase());
            jsonObject.put("rw", etRW.getText().toString().toUpperCase());
            // All four region levels are sent, from desa up to provinsi, each using the key the
            // cascade stored.
            jsonObject.put("pk_kelurahan", desa.getKey());
            jsonObject.put("pk_kecamatan", kecamatan.getKey());
            jsonObject.put("pk_kabupaten", kabupaten.getKey());
            jsonObject.put("pk_provinsi", provinsi.getKey());
            jsonObject.put("pk_pendidikan", pendidikan.getKey());
            jsonObject.put("pk_pekerjaan", pekerjaan.getKey());
            jsonObject.put("kd_person", kd_person);

            // Optional fields are added only when they are non-blank after trimming; the value
            // sent is the uppercased text without the trim.
            if (!etNamaOrtu.getText().toString().trim().isEmpty()) {
                jsonObject.put("nm_ortu", etNamaOrtu.getText().toString().toUpperCase());
            }

            if (!etNamaSutri.getText().toString().trim().isEmpty()) {
                jsonObject.put("nm_suami_istri", etNamaSutri.getText().toString().toUpperCase());
            }

            if (!etTelepon.getText().toString().trim().isEmpty()) {
                jsonObject.put("telepon", etTelepon.getText().toString().toUpperCase());
            }
        } catch (JSONException e) {
            // If a put throws, the object built so far is still returned and sent.
            e.printStackTrace();
        }

        // The full body, including personal details, is written to the log.
        Log.e(TAG + ".bodyPendaftaran", "bodyPendaftaran: " + jsonObject.toString());

        return jsonObject.toString();
    }

    /**
     * Shows a dialog that cannot be cancelled, with the confirmation instructions and the
     * registration code after a '#'. The only way out is OK, which finishes the activity.
     */
    private void callDialogSuccess(String kdRegPasien) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tata Cara Konfirmasi Pasien baru");
        String message = "Kirim WA ke nomor 0800 0000 0000 dengan isian #" + kdRegPasien +
                " dan lampirkan foto KTP / KK";
        builder.setMessage(message);
        // With cancelable false, back and outside taps cannot dismiss the dialog, so finish is
        // reached only through OK.
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
    ///</editor-fold>

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
