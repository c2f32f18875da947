/*
 * Lets a logged-in user view and edit their profile. onCreate binds the form and starts
 * getDataProfil, which fills the fields from the server using the kd_person saved in the
 * "LoginPref" preferences. It also wires the birth-date and gender fields to open pickers on both
 * click and focus. Saving first runs validation, then saveProfil posts the JSON built by
 * bodySaveProfil. Dates appear on screen as day/month/year but travel to and from the server as
 * year-month-day, and gender appears as text but is sent as a one-letter code. A session-type
 * error on save clears the stored login and sends the user to FirstActivity.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import id.co.drarano.rsisitihajar.Activities.Login.FirstActivity;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfilActivity extends AppCompatActivity {

    /**
     * Used as the prefix for the per-method log tags.
     */
    private final String TAG = UserProfilActivity.class.getSimpleName();
    private GeneralHelper helper;

    /**
     * validation sets errors only on the first-name, username, birth-date and gender layouts.
     */
    private TextInputLayout tilNamaDepan;
    private TextInputLayout tilNamaBelakang;
    private TextInputLayout tilUsername;
    private TextInputLayout tilKode;
    private TextInputLayout tilTelepon;
    private TextInputLayout tilTanggalLahir;
    private TextInputLayout tilKelamin;

    /**
     * The save path reads these fields when the request is built. The birth-date and gender fields
     * are normally filled through the dialogs, and their text formats are the ones bodySaveProfil
     * parses.
     */
    private EditText etNamaDepan;
    private EditText etNamaBelakang;
    private EditText etUsername;
    private EditText etKode;
    private EditText etTelepon;
    private EditText etTanggalLahir;
    private EditText etKelamin;

    /**
     * Shows a male or female avatar chosen from the gender code in the profile reply.
     */
    private ImageView ivUserAvatar;

    private Button btnSimpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profil);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profil");

        helper = new GeneralHelper(this);

        tilNamaDepan = (TextInputLayout) findViewById(R.id.til_aup_nama_depan);
        tilNamaBelakang = (TextInputLayout) findViewById(R.id.til_aup_nama_belakang);
        tilUsername = (TextInputLayout) findViewById(R.id.til_aup_username);
        tilKode = (TextInputLayout) findViewById(R.id.til_aup_code);
        tilTelepon = (TextInputLayout) findViewById(R.id.til_aup_telepon);
        tilTanggalLahir = (TextInputLayout) findViewById(R.id.til_aup_tanggal_lahir);
        tilKelamin = (TextInputLayout) findViewById(R.id.til_aup_kelamin);

        etNamaDepan = (EditText) findViewById(R.id.et_aup_nama_depan);
        etNamaBelakang = (EditText) findViewById(R.id.et_aup_nama_belakang);
        etUsername = (EditText) findViewById(R.id.et_aup_username);
        etKode = (EditText) findViewById(R.id.et_aup_code);
        etTelepon = (EditText) findViewById(R.id.et_aup_telepon);
        etTanggalLahir = (EditText) findViewById(R.id.et_aup_tanggal_lahir);
        etKelamin = (EditText) findViewById(R.id.et_aup_kelamin);

        ivUserAvatar = (ImageView) findViewById(R.id.iv_aup_avatar);

        btnSimpan = (Button) findViewById(R.id.btn_aup_simpan);

        // The load is asynchronous, so its reply fills the fields after the listeners below are
        // attached.
        getDataProfil();

        //call datepicker
        etTanggalLahir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatePicker();
            }
        });

        // Focus is handled as well as click because an EditText that can take focus in touch mode
        // uses the first tap to gain focus rather than to fire onClick. Without this, the first
        // tap would not open the picker.
        etTanggalLahir.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setDatePicker();
                }
            }
        });

        etKelamin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKelamin();
            }
        });

        etKelamin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setKelamin();
                }
            }
        });

        //function button simpan
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    saveProfil();
                }
            }
        });
    }

    /**
     * Shows a two-option radio dialog. OK copies the chosen button's label into etKelamin, and
     * Batal leaves the field unchanged.
     */
    public void setKelamin() {
        // The current text is read before the dialog opens so the matching radio button can be
        // pre-checked.
        final String tvKelamin = etKelamin.getText().toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //get the alert box layout
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.radio_dialog, null);
        builder.setView(dialogView);

        final RadioGroup radioSexGroup = (RadioGroup) dialogView.findViewById(R.id.rg_rd_group);

        final RadioButton radioButtonPerempuan = (RadioButton) dialogView.findViewById(R.id.rg_rd_perempuan);
        final RadioButton radioButtonLaki = (RadioButton) dialogView.findViewById(R.id.rg_rd_laki);

        //preselect the current value
        if (tvKelamin.equalsIgnoreCase("Perempuan")) {
            radioButtonPerempuan.setChecked(true);
        } else if (tvKelamin.equalsIgnoreCase("Laki-laki")) {
            radioButtonLaki.setChecked(true);
        } else {
            radioButtonPerempuan.setChecked(false);
            radioButtonLaki.setChecked(false);
        }

        builder.setMessage("Pilih jenis kelamin");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // get selected radio button from radioGroup
                int selectedId = radioSexGroup.getCheckedRadioButtonId();

                // getCheckedRadioButtonId returns -1 when nothing is checked. In that case the
                // dialog closes and the field keeps its old value.
                if (selectedId == -1) {
                    dialog.cancel();
                }
                else {
                    // find the radio button by returned id
                    RadioButton radioSexButton = (RadioButton) dialogView.findViewById(selectedId);
                    // The field receives the button's label text. bodySaveProfil maps only
                    // "Laki-laki" and "Perempuan" to a code, so any other label would send an
                    // empty kd_jenis_kelamin.
                    etKelamin.setText(radioSexButton.getText());
                }

                // The keyboard is hidden because focusing the field may have brought it up.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etKelamin.getWindowToken(), 0);
            }
        });

        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                //hide keyboard
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etKelamin.getWindowToken(), 0);
            }
        });

        builder.create().show();
    }

    /**
     * Opens a date dialog starting at today when the field is empty, or at the date in the field.
     * The field is read as day/month/year separated by "/".
     */
    public void setDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        int year;
        int month;
        int dayOfMonth;

        if(etTanggalLahir.getText().toString().equalsIgnoreCase("")) {
            //set cal as today
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
        else {
            //display cal from edit Txt
            String datePicker = etTanggalLahir.getText().toString();
            String[] splitedDate = datePicker.split("/");
            // For example, "5/3/1990" splits into day 5, month 2 and year 1990. The month becomes
            // 2 after the subtraction on the next line.
            dayOfMonth = Integer.parseInt(splitedDate[0]);
            // Calendar and DatePickerDialog count months from zero, so one is subtracted here and
            // added back in onDateSet.
            month = Integer.parseInt(splitedDate[1]) - 1;
            year = Integer.parseInt(splitedDate[2]);
        }

        Log.e(TAG + ".setDatePicker", "year: " + String.valueOf(year) +
                ", month: " + String.valueOf(month) + ", day: " + String.valueOf(dayOfMonth));

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // No zero padding is added: choosing 5 March 1990 writes "5/3/1990". This
                        // is the format setDatePicker and bodySaveProfil split on "/".
                        etTanggalLahir.setText(dayOfMonth + "/" + (month + 1) + "/" + year);

                        //hide keyboard
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etTanggalLahir.getWindowToken(), 0);
                    }
                },
                year,
                month,
                dayOfMonth);

        datePickerDialog.show();
    }

    /**
     * Builds the update-profil JSON from the form and the stored kd_person. It is called by
     * saveProfil's getBody each time Volley asks for the body.
     */
    private String bodySaveProfil() {
        SharedPreferences sharedPref = UserProfilActivity.this.getSharedPreferences("LoginPref",
                Context.MODE_PRIVATE);
        // Falls back to an empty string when no login has been stored.
        String kdPerson = sharedPref.getString("kd_person", "");

        String kd_jk = "";
        String tvKelamin = etKelamin.getText().toString();

        // Only these two labels produce a code. Any other text sends kd_jenis_kelamin as "".
        if (tvKelamin.equalsIgnoreCase("Laki-laki"))
            kd_jk = "L";
        else if (tvKelamin.equalsIgnoreCase("Perempuan"))
            kd_jk = "P";
        String dateFormat = "";
        String tvDateFormat = etTanggalLahir.getText().toString();
        String[] tvDateTahun = tvDateFormat.split("/");
        // Reverses day/month/year into year-month-day without padding, for example "5/3/1990"
        // becomes "1990-3-5". This requires at least three "/"-separated parts, which validation
        // does not check beyond the field being non-empty.
        dateFormat = tvDateTahun[2] + "-" + tvDateTahun[1] + "-" + tvDateTahun[0];

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("kd_person", kdPerson);
            jsonBody.put("nm_depan", etNamaDepan.getText().toString());
            jsonBody.put("nm_belakang", etNamaBelakang.getText().toString());
            // Only the username is trimmed. The first and last names are sent exactly as typed.
            jsonBody.put("username", etUsername.getText().toString().trim());
            jsonBody.put("tgl_lahir", dateFormat);
            jsonBody.put("kd_jenis_kelamin", kd_jk);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e(TAG + ".bodySaveProfil: ", jsonBody.toString());
        return jsonBody.toString();
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure. It sets that field's
     * error and moves focus to it. For example, first name "A" passes, but username "abc" (length
     * 3) fails with the username error. Last name and phone are not checked.
     */
    private boolean validation() {
        String tvNamaDepan = etNamaDepan.getText().toString();
        String tvNamaBelakang = etNamaBelakang.getText().toString();
        String tvUsername = etUsername.getText().toString();
        String tvTelepon = etTelepon.getText().toString();
        String tvTanggalLahir = etTanggalLahir.getText().toString();
        String tvKelamin = etKelamin.getText().toString();

        if (tvNamaDepan.length() < 1) {
            tilNamaDepan.setError("Nama depan minimum 1 karakter");
            helper.requestFocus(etNamaDepan);
            return false;
        } else if (tvUsername.length() < 4) {
            tilUsername.setError("Usernama minimum 4 karakter");
            helper.requestFocus(etUsername);
            return false;
        } else if (tvTanggalLahir.isEmpty()) {
            tilTanggalLahir.setError("Tanggal lahir tidak boleh kosong");
            helper.requestFocus(etTanggalLahir);
            return false;
        } else if (tvKelamin.isEmpty()) {
            tilKelamin.setError("Jenis kelamin tidak boleh kosong");
            helper.requestFocus(etKelamin);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Posts the edited profile. On success it shows a toast and closes the screen. On a
     * session-type error it logs the user out, and any other error appears in an info dialog.
     */
    private void saveProfil() {
        final String FUNC_TAG = TAG + ".saveProfil";
        helper.showProgressDialog("Loading...");
        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "person/update-profil",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a JSONException below still
                        // leaves the screen usable.
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);
                        try {
                            JSONObject res = new JSONObject(response);
                            JSONObject status = res.getJSONObject("status");

                            // "success" is checked before "error", so a status holding both is
                            // treated as a success.
                            if (status.has("success")) {
                                Toast.makeText(UserProfilActivity.this, GeneralHelper
                                        .captureResponse(status, "success"), Toast.LENGTH_SHORT).show();

                                finish();
                            } else if (status.has("error")) {
                                // "error" is read as an array, and only its first entry decides
                                // which path is taken.
                                JSONArray errors = status.getJSONArray("error");

                                if(errors.length() > 0) {
                                    JSONObject error = errors.getJSONObject(0);

                                    // An error is treated as session-related when the code equals
                                    // "ex1" (case ignored) or the message contains "tidak sesuai".
                                    // getString throws if either key is missing, which lands in
                                    // the catch below.
                                    if(error.getString("code").equalsIgnoreCase("ex1")
                                            || error.getString("message").toLowerCase().contains("tidak sesuai")) {
                                        SharedPreferences sharedPref = UserProfilActivity.this.getSharedPreferences("LoginPref",
                                                Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // Blanking these keys logs the user out locally.
                                        // getDataProfil and bodySaveProfil read kd_person from
                                        // these preferences.
                                        editor.putString("kd_person", "");
                                        editor.putString("login_key", "");
                                        editor.putString("username", "");
                                        editor.apply();

                                        Toast.makeText(UserProfilActivity.this, GeneralHelper
                                                .captureResponse(status, "error"), Toast.LENGTH_LONG).show();

                                        Intent intentHome = new Intent(UserProfilActivity.this, FirstActivity.class);
                                        startActivity(intentHome);
                                        // finish() removes this screen, so Back from FirstActivity
                                        // does not return to the stale profile.
                                        finish();
                                    } else {
                                        // Any other error keeps the user on the form so they can
                                        // correct it.
                                        helper.dialogInfo(GeneralHelper.captureResponse(status, "error"));
                                    }
                                }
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

            // bodySaveProfil runs twice here, once for the log line and once for the bytes
            // actually sent. Both calls read the current field values.
            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.e(FUNC_TAG, "body: " + new Gson().toJson(bodySaveProfil().getBytes()));
                return bodySaveProfil().getBytes();
            }

            //pass header to do every api call after login
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Supplies the login headers that GeneralHelper builds for requests made after
                // login.
                return helper.headerPostAfterLogin();
            }
        };
        // Sets a 10000 ms initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Requests person/{kd_person} with GET and copies the returned fields into the form and the
     * avatar.
     */
    private void getDataProfil() {
        final String FUNC_TAG = TAG + ".getDataProfil";
        helper.showProgressDialog("Loading...");

        SharedPreferences sharedPref = UserProfilActivity.this.getSharedPreferences("LoginPref",
                Context.MODE_PRIVATE);
        String kdPerson = sharedPref.getString("kd_person", "");

        // If nothing is stored, kd_person is "" and the URL ends in "person/".
        String url = GeneralHelper.SERVER_URL + "person/" + kdPerson;
        RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);

                        try {
                            JSONObject res = new JSONObject(response);
                            JSONArray data = res.getJSONArray("data");

                            // Every entry in "data" is written to the same views, so with several
                            // entries the last one decides what is shown.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject objData = data.getJSONObject(i);

                                // isNull is true for both a missing key and a JSON null, so absent
                                // fields leave whatever the view already holds.
                                if (!objData.isNull("nm_depan")) {
                                    etNamaDepan.setText(objData.getString("nm_depan"));
                                }
                                if (!objData.isNull("nm_belakang")) {
                                    etNamaBelakang.setText(objData.getString("nm_belakang"));
                                }
                                if (!objData.isNull("username")) {
                                    etUsername.setText(objData.getString("username"));
                                }
                                // Unlike the other fields, the birth date is reset to "" when it
                                // is null or absent.
                                String dateFormat = "";
                                if (!objData.isNull("tgl_lahir")) {
                                    String jsonDateFormat = objData.getString("tgl_lahir");
                                    String[] jsonDateTahun = jsonDateFormat.split("-");
                                    // Reverses year-month-day into day/month/year, for example
                                    // "1990-03-05" becomes "05/03/1990". setDatePicker then parses
                                    // this as day 5 and month index 2.
                                    dateFormat = jsonDateTahun[2] + "/" + jsonDateTahun[1] + "/" + jsonDateTahun[0];
                                }
                                etTanggalLahir.setText(dateFormat);
                                if (!objData.isNull("nm_jenis_kelamin")) {
                                    etKelamin.setText(objData.getString("nm_jenis_kelamin"));
                                }
                                // "L" shows the male avatar and "P" the female one. Any other code
                                // leaves the image unchanged, and a missing code tints it with
                                // colorPrimary.
                                if (!objData.isNull("kd_jenis_kelamin")) {
                                    if (objData.getString("kd_jenis_kelamin").equalsIgnoreCase("L")) {
                                        // From API 21 the drawable is resolved against the
                                        // activity theme. Older versions use the overload without
                                        // a theme.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ivUserAvatar.setImageDrawable(getResources().getDrawable(R.drawable.man_avatar, getTheme()));
                                        } else {
                                            ivUserAvatar.setImageDrawable(getResources().getDrawable(R.drawable.man_avatar));
                                        }
                                    } else if (objData.getString("kd_jenis_kelamin").equalsIgnoreCase("P")) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            ivUserAvatar.setImageDrawable(getResources().getDrawable(R.drawable.woman_avatar, getTheme()));
                                        } else {
                                            ivUserAvatar.setImageDrawable(getResources().getDrawable(R.drawable.woman_avatar));
                                        }
                                    }
                                } else {
                                    //set default tint icon
                                    ivUserAvatar.setColorFilter(ContextCompat.getColor(UserProfilActivity.this, R.color.colorPrimary));
                                }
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
            //pass header to do every api call after login
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Supplies the login headers from GeneralHelper for this GET as well.
                return helper.headerPostAfterLogin();
            }

        };
        // Uses the same 10000 ms timeout and default retry settings as the save request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like Back. Returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the slide-down exit plays both on Back and when opening another
        // screen.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
