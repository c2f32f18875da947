/*
 * Collects a new account's first name, last name, username, phone and password, checks them
 * locally, and POSTs them as JSON to the server's register endpoint through the shared Volley
 * queue. The host activity must implement OnVerificationClicked. It is called both when the user
 * taps the verification link and after a successful registration. On success the returned
 * kd_person and no_hp are written to the RegisterPref preferences, which VerificationFragment
 * reads next, so these keys must stay in step with the ones read there.
 */
package id.co.drarano.rsisitihajar.Fragments.Register;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class RegisterFragment extends Fragment {

    private final String TAG = "RegisterFragment";

    /**
     * Host activity, cast in onAttach. Every callback this fragment makes goes through it, so it
     * is set once the fragment is attached.
     */
    private OnVerificationClicked verificationListener;
    /**
     * Opened in onAttach and holds the kd_person and no_hp returned by a successful registration.
     */
    private SharedPreferences prefRegister;
    private GeneralHelper helper;

    private TextInputLayout tilNamaDepan, tilNamaBelakang, tilUsername, tilPassword, tilTelepon;
    private EditText etNamaDepan, etNamaBelakang, etUsername, etPassword, etTelepon;
    private TextView tvVerification;
    private Button btnRegister;

    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once with ClassCastException when the host does not implement the callback,
        // rather than failing later on a click.
        if (context instanceof OnVerificationClicked) {
            verificationListener = (OnVerificationClicked) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnVerificationClicked.");
        }
        helper = new GeneralHelper(context);
        prefRegister = context.getSharedPreferences("RegisterPref", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register, container, false);
        tvVerification = v.findViewById(R.id.tv_fr_verification);
        tilNamaDepan = v.findViewById(R.id.til_fr_nama_depan);
        tilNamaBelakang = v.findViewById(R.id.til_fr_nama_belakang);
        tilUsername = v.findViewById(R.id.til_fr_username);
        tilPassword = v.findViewById(R.id.til_fr_password);
        tilTelepon = v.findViewById(R.id.til_fr_telepon);
        etNamaDepan = v.findViewById(R.id.et_fr_nama_depan);
        etNamaBelakang = v.findViewById(R.id.et_fr_nama_belakang);
        etUsername = v.findViewById(R.id.et_fr_username);
        etPassword = v.findViewById(R.id.et_fr_password);
        etTelepon = v.findViewById(R.id.et_fr_telepon);
        btnRegister = v.findViewById(R.id.btn_fr_register);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The verification link lets a user who has already registered go straight to the code
        // screen through the host.
        tvVerification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verificationListener.onVerificationClicked();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only when every local check passes. When a check fails,
                // validation has already shown the error and moved focus.
                if (validation()) {
                    requestRegister();
                }
            }
        });
    }

    private void requestRegister() {
        String FUNC_TAG = TAG + ".requestRegister";
        helper.showProgressDialog("Register");

        RequestQueue queue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "register", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + s);

                try {
                    JSONObject jObject = new JSONObject(s);
                    JSONObject status = jObject.getJSONObject("status");
                    // Only the keys success and error are checked. A status with neither leaves
                    // the screen unchanged, with the progress dialog already dismissed.
                    if (status.has("success")) {
                        JSONArray data = jObject.getJSONArray("data");
                        // Each element overwrites the same two keys, so with several entries only
                        // the last one's values remain. With an empty array nothing is stored, but
                        // the host is still notified.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jObjData = data.getJSONObject(i);

                            SharedPreferences.Editor edit = prefRegister.edit();
                            edit.putString("kd_person", jObjData.getString("kd_person"));
                            edit.putString("no_hp", jObjData.getString("no_hp"));
                            edit.apply();
                        }
                        // Moves on to verification through the same host callback the link uses.
                        verificationListener.onVerificationClicked();
                    } else if (status.has("error")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(status, "error"));
                    }
                } catch (JSONException e) {
                    helper.captureJsonException(FUNC_TAG, e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(FUNC_TAG, volleyError);
            }
        }) {
            // Volley asks for the body when it sends, so the JSON reflects the field contents at
            // that moment rather than at click time.
            @Override
            public byte[] getBody() throws AuthFailureError {
                return bodyRequestRegister().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPost();
            }
        };

        // Each attempt times out after 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Username and phone are trimmed. Names and password are sent exactly as typed, so spaces
     * around a password are kept.
     */
    private String bodyRequestRegister() {
        String no_hp = etTelepon.getText().toString().trim();

        JSONObject postData = new JSONObject();
        try {
            postData.put("nm_depan", etNamaDepan.getText().toString());
            postData.put("nm_belakang", etNamaBelakang.getText().toString());
            postData.put("username", etUsername.getText().toString().trim());
            postData.put("no_hp", no_hp);
            postData.put("password", etPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData.toString();
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only one error is shown
     * and focused at a time. For example, first name "A" with username " ab " fails at username,
     * because trimming leaves 2 characters. The last name is never checked.
     */
    private boolean validation() {
        String namaDepan = etNamaDepan.getText().toString();
        String namaBelakang = etNamaBelakang.getText().toString();
        String username = etUsername.getText().toString().trim();
        String telepon = etTelepon.getText().toString().trim();
        String password = etPassword.getText().toString();
        // Clears earlier errors so that a corrected field does not keep its old message.
        tilNamaDepan.setError(null);
        tilUsername.setError(null);
        tilTelepon.setError(null);
        tilPassword.setError(null);

        if (namaDepan.length() < 1) {
            tilNamaDepan.setError("Nama depan minimum 1 karakter");
            requestFocus(etNamaDepan);
            return false;
        }
        if (username.length() < 4) {
            tilUsername.setError("Usernama minimum 4 karakter");
            requestFocus(etUsername);
            return false;
        }
        if (telepon.isEmpty()) {
            tilTelepon.setError("Telepon tidak boleh kosong");
            requestFocus(etTelepon);
            return false;
        }
        // Length is measured without trimming, so six spaces pass.
        if (password.length() < 6) {
            tilPassword.setError("Password minimal 6 karakter");
            requestFocus(etPassword);
            return false;
        }
        return true;
    }

    /**
     * The keyboard mode is changed only if the view actually took focus. The mode is set on the
     * host window, not on the view.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Implemented by the host activity to switch to the verification step.
     */
    public interface OnVerificationClicked {
        void onVerificationClicked();
    }
}
