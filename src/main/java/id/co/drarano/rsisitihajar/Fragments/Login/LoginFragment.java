/*
 * Login screen that is also the entry point of the forgot-password flow; the host activity must
 * implement three callbacks. onActivityCreated uses two ForgotPassPref values to decide whether
 * the links to the confirmation step and the new-password step are made visible. Login POSTs
 * username, password and device ID to login; on success it stores login_key, kd_person and
 * username in LoginPref, clears both forgot-password values, and calls onLoginSuccess. The
 * forgot-password dialog takes a phone number and POSTs it to lupa-password. On success it stores
 * the number, clears any token and moves the host to the confirmation step.
 */
package id.co.drarano.rsisitihajar.Fragments.Login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;

import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {
    /**
     * Prefix for the per-method tags used in logging and in the helper's error reporting.
     */
    private final String TAG = "LoginFragment";

    private TextInputLayout tilUsername, tilPassword;
    private EditText etUsername, etPassword;
    private Button btnLogin;
    private TextView tvForgotPassword, tvKonfirmasiLupaPassword, tvBuatPasswordBaru;

    private GeneralHelper helper;
    /**
     * LoginPref holds the values saved after login. ForgotPassPref holds no_hp and
     * kd_token_kontak_person, the same file CreateNewPasswordFragment reads and clears.
     */
    private SharedPreferences prefLogin, prefForgotPass;

    private OnLoginSuccess loginSuccessListener;
    private OnRequestForgotPasswordSuccess passwordSuccessListener;
    /**
     * Reuses VerificationForgotPassFragment's callback, so the new-password link leads to the same
     * host step as a successful verification.
     */
    private VerificationForgotPassFragment.OnVerificationForgotPassSuccess forgotPassSuccessListener;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * The three interfaces are checked in order. The first one the context lacks throws
     * ClassCastException naming that interface, and nothing after it is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnLoginSuccess) {
            loginSuccessListener = (OnLoginSuccess) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnLoginSuccess.");
        }
        if (context instanceof OnRequestForgotPasswordSuccess) {
            passwordSuccessListener = (OnRequestForgotPasswordSuccess) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnRequestForgotPasswordSuccess.");
        }
        if (context instanceof VerificationForgotPassFragment.OnVerificationForgotPassSuccess) {
            forgotPassSuccessListener = (VerificationForgotPassFragment.OnVerificationForgotPassSuccess) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement VerificationForgotPassFragment.OnVerificationForgotPassSuccess.");
        }

        // getContext() already returns the attached context here because super.onAttach has run.
        helper = new GeneralHelper(getContext());
        prefLogin = context.getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
        prefForgotPass = context.getSharedPreferences("ForgotPassPref", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        tilUsername = view.findViewById(R.id.til_fl_username);
        tilPassword = view.findViewById(R.id.til_fl_password);
        etUsername = view.findViewById(R.id.et_fl_username);
        etPassword = view.findViewById(R.id.et_fl_password);
        btnLogin = view.findViewById(R.id.btn_fl_login);
        tvForgotPassword = view.findViewById(R.id.tv_fl_lupa_password);
        tvKonfirmasiLupaPassword = view.findViewById(R.id.tv_fl_konfirmasi_lupa_password);
        tvBuatPasswordBaru = view.findViewById(R.id.tv_fl_buat_password_baru);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pengecekan untuk menentukan apakah menu Konfirmasi Lupa Password akan ditampilkan atau tidak
        String noHPPref = prefForgotPass.getString("no_hp", "");
        // The link is only ever made visible here, never hidden. With no stored number it keeps
        // the visibility set in the layout. The number is stored by a successful
        // requestLupaPassword.
        if (!noHPPref.equalsIgnoreCase("")) {
            tvKonfirmasiLupaPassword.setVisibility(View.VISIBLE);
        }
        // Pengecekan untuk menentukan apakah menu Buat Password Baru akan ditampilkan atau tidak
        String forgotPass = prefForgotPass.getString("kd_token_kontak_person", "");
        // A non-empty token shows the new-password link. Both a successful reset in
        // CreateNewPasswordFragment and a successful login clear it again.
        if (!forgotPass.equalsIgnoreCase("")) {
            tvBuatPasswordBaru.setVisibility(View.VISIBLE);
        }

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are sent as they are, with no check on this side; the server's status
                // decides the outcome.
                requestLogin();
            }
        });

        tvKonfirmasiLupaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the confirmation step without a new request, reusing the number stored
                // earlier.
                passwordSuccessListener.onRequestForgotPasswordSuccess();
            }
        });

        tvBuatPasswordBaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgotPassSuccessListener.onVerificationForgotPassSuccess();
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog and inflated layout are built on every tap, so no input carries
                // over between taps.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Get the layout inflater
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.edittext_dialog, null);
                builder.setView(view);

                final TextInputLayout tilTelepon = view.findViewById(R.id.til_ed_telepon);
                final EditText etTelepon = view.findViewById(R.id.et_ed_telepon);

                builder.setMessage("Masukkan nomor telepon");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed first, so a number made only of spaces counts as empty.
                        // An empty number sets an error and focuses the field; no request is sent.
                        String telepon = etTelepon.getText().toString().trim();

                        if (telepon.isEmpty()) {
                            tilTelepon.setError("Telepon tidak boleh kosong");
                            helper.requestFocus(etTelepon);
                        } else {
                            requestLupaPassword(telepon);
                        }
                    }
                });
                builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                //Creating dialog box
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Follows the same pattern as the other requests: a progress dialog, a StringRequest on the
     * shared queue, a status check on the response, and helper reporting for errors.
     */
    private void requestLogin() {
        final String FUNC_TAG = TAG + ".requestLogin";

        helper.showProgressDialog("Login");
        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                helper.dismissProgressDialog();
                // Logs only the response length, not its content.
                Log.e(FUNC_TAG, "responseListener: " + response.length());

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject jsonStatus = jsonResponse.getJSONObject("status");

                    if (jsonStatus.has("success")) {
                        // Every element writes the same keys, so with several elements the last
                        // one's values remain. With an empty array nothing is stored, but
                        // onLoginSuccess is still called after the loop.
                        JSONArray jsonData = jsonResponse.getJSONArray("data");

                        for (int i=0; i<jsonData.length(); i++) {
                            JSONObject data = jsonData.getJSONObject(i);

                            SharedPreferences.Editor editor = prefLogin.edit();
                            editor.putString("login_key", data.getString("login_key"));
                            editor.putString("kd_person", data.getString("kd_person"));
                            editor.putString("username", data.getString("username"));
                            editor.apply();

                            // Clearing both values hides the path back into the forgot-password
                            // flow on the next visit, because neither link will be made visible.
                            SharedPreferences.Editor forgotPassEditor = prefForgotPass.edit();
                            forgotPassEditor.putString("no_hp", "");
                            forgotPassEditor.putString("kd_token_kontak_person", "");
                            forgotPassEditor.apply();
                        }

                        loginSuccessListener.onLoginSuccess();
                    } else if (jsonStatus.has("error")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(jsonStatus, "error"));
                    }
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
                // The body is built when Volley sends the request, from the field contents at that
                // time.
                return bodyRequestLogin().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPost();
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * A JSONException from put is printed, and the partly filled object is still returned and
     * sent.
     */
    private String bodyRequestLogin() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("username", etUsername.getText().toString());
            jsonObject.put("password", etPassword.getText().toString());
            jsonObject.put("kd_perangkat", helper.getDeviceID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * telp is final so both the response listener and getBody can use it. The stored number is the
     * trimmed text from the dialog.
     */
    private void requestLupaPassword(final String telp) {
        final String FUNC_TAG = TAG + ".requestLupaPassword";

        helper.showProgressDialog("Loading...");
        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "lupa-password", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject jsonStatus = jsonResponse.getJSONObject("status");

                    if (jsonStatus.has("success")) {
                        SharedPreferences.Editor editor = prefForgotPass.edit();
                        // Storing the number makes the confirmation link appear on later visits.
                        // Resetting the token drops any new-password step left from an earlier
                        // flow.
                        editor.putString("no_hp", telp);
                        editor.putString("kd_token_kontak_person", "");
                        editor.apply();

                        Toast.makeText(getContext(), GeneralHelper.captureResponse(jsonStatus, "success"), Toast.LENGTH_SHORT).show();
                        // Shows the link at once on this screen, then hands control to the host's
                        // confirmation step.
                        tvKonfirmasiLupaPassword.setVisibility(View.VISIBLE);
                        passwordSuccessListener.onRequestForgotPasswordSuccess();
                    } else if (jsonStatus.has("error")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(jsonStatus, "error"));
                    }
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
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("no_hp", telp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Logs the outgoing JSON body each time Volley asks for it.
                Log.e(FUNC_TAG, "bodyReqLupaPassword: " + jsonObject.toString());

                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPost();
            }
        };
        // Uses a 10000 ms initial timeout with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Implemented by the host activity. It is called after a success status, once the returned
     * data has been stored.
     */
    public interface OnLoginSuccess {
        void onLoginSuccess();
    }

    /**
     * Called both after a successful lupa-password request and when the confirmation link is
     * tapped.
     */
    public interface OnRequestForgotPasswordSuccess {
        void onRequestForgotPasswordSuccess();
    }
}
