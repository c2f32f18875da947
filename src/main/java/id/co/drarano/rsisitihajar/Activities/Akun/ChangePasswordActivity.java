/*
 * Lets a logged-in person change their password. A button click clears old field errors, runs
 * validation, and only on success sends the request. The request body combines the stored
 * kd_person with the old and new passwords. The response either closes the screen on success,
 * shows an info dialog for an ordinary error, or blanks the stored login values and returns to
 * FirstActivity when the error points to a rejected session or credential.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import id.co.drarano.rsisitihajar.Activities.Login.FirstActivity;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {
    private final String TAG = "ChangePasswordActivity";

    private TextInputLayout tilPassLama, tilPassBaru, tilKonfPassBaru;
    private EditText etPassLama, etPassBaru, etKonfPassBaru;
    private Button btnSimpan;

    private GeneralHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Ganti Password");

        helper = new GeneralHelper(this);

        tilPassLama = findViewById(R.id.til_acp_pass_lama);
        tilPassBaru = findViewById(R.id.til_acp_pass_baru);
        tilKonfPassBaru = findViewById(R.id.til_acp_konf_pass_baru);

        etPassLama = findViewById(R.id.et_acp_pass_lama);
        etPassBaru = findViewById(R.id.et_acp_pass_baru);
        etKonfPassBaru = findViewById(R.id.et_acp_konf_pass_baru);

        btnSimpan = findViewById(R.id.btn_acp_simpan);
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Old errors are cleared before validating, so only the first failing field shows
                // a message.
                tilPassLama.setErrorEnabled(false);
                tilPassBaru.setErrorEnabled(false);
                tilKonfPassBaru.setErrorEnabled(false);
                if (validation()) {
                    requestChangePassword();
                }
            }
        });
    }

    /**
     * Sends the old and new password with the stored kd_person to person/ganti-password. A
     * progress dialog stays up until one of the two callbacks dismisses it.
     */
    private void requestChangePassword() {
        final String FUNC_TAG = TAG + ".requestChangePassword";
        helper.showProgressDialog("Loading...");
        RequestQueue queue = MySingleton.getInstance(this).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "person/ganti-password",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();
                        Log.e(FUNC_TAG, "responseListener: " + response);
                        try {
                            JSONObject resp = new JSONObject(response);
                            JSONObject stat = resp.getJSONObject("status");
                            // The status object holds either a success or an error entry. Success
                            // shows the server message as a toast and closes the screen.
                            if (stat.has("success")) {
                                Toast.makeText(ChangePasswordActivity.this, GeneralHelper.captureResponse(stat, "success"), Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (stat.has("error")) {
                                JSONArray array = stat.getJSONArray("error");
                                // An empty error array leaves the screen open with nothing shown.
                                if (array.length() > 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    // Error code ex1, in any case, or a message containing "tidak
                                    // sesuai" blanks kd_person, login_key and username in
                                    // LoginPref, shows the error and goes to FirstActivity. Any
                                    // other error only shows an info dialog, so the user can
                                    // correct and resend.
                                    if (obj.getString("code").equalsIgnoreCase("ex1") || obj.getString("message").toLowerCase().contains("tidak sesuai")) {
                                        SharedPreferences.Editor pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE).edit();
                                        pref.putString("kd_person", "");
                                        pref.putString("login_key", "");
                                        pref.putString("username", "");
                                        // apply() writes in the background without blocking the
                                        // response callback.
                                        pref.apply();

                                        Toast.makeText(ChangePasswordActivity.this, GeneralHelper.captureResponse(stat, "error"), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(ChangePasswordActivity.this, FirstActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        helper.dialogInfo(GeneralHelper.captureResponse(stat, "error"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Parse failures are only reported through the helper. The progress
                            // dialog was already dismissed at the top of the callback.
                            helper.captureJsonException(FUNC_TAG, e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first so the dialog does not stay up after a network failure.
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                SharedPreferences pref = getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
                String kd_person = pref.getString("kd_person", "");

                JSONObject paramPass = new JSONObject();
                try {
                    paramPass.put("kd_person", kd_person);
                    paramPass.put("password_lama", etPassLama.getText().toString());
                    paramPass.put("password_baru", etPassBaru.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return paramPass.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };
        // The same 10 second timeout, with Volley's default retries and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Checks the fields in order and stops at the first failure, focusing that field. First the
     * old password must have at least 6 characters, then the new password must have at least 6,
     * then the confirmation must equal the new one. An old password of "abc12" (5 characters)
     * fails at the first check before the others are read. Six-plus characters in both with a
     * differing confirmation fails only the third.
     */
    private boolean validation() {
        String passLama = etPassLama.getText().toString();
        String passBaru = etPassBaru.getText().toString();
        String konfPassBaru = etKonfPassBaru.getText().toString();

        if (passLama.length() < 6) {
            tilPassLama.setError("Password minimal 6 karakter");
            helper.requestFocus(etPassLama);
            return false;
        }

        if (passBaru.length() < 6) {
            tilPassBaru.setError("Password minimal 6 karakter");
            helper.requestFocus(etPassBaru);
            return false;
        }

        // An exact, case-sensitive comparison, so "Secret1" and "secret1" do not match.
        if (!passBaru.equals(konfPassBaru)) {
            tilKonfPassBaru.setError("Password 2 tidak cocok dengan password 1!");
            helper.requestFocus(etKonfPassBaru);
            return false;
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button and returns to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exit animation: this screen slides down while the screen underneath stays in place.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
