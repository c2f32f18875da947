/*
 * Lets the user set a new password at the end of the forgot-password flow. onAttach checks that
 * the host implements OnResetPasswordSuccess and creates the helper and the ForgotPassPref
 * preferences. onActivityCreated reads the stored kd_token_kontak_person and wires the button. A
 * click runs validation, then POSTs the token and new password as JSON to lupa-password/reset. A
 * "success" status clears the stored token, toasts the server message and notifies the host; an
 * "error" status is shown in an info dialog.
 */
package id.co.drarano.rsisitihajar.Fragments.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewPasswordFragment extends Fragment {
    /**
     * Prefix for the per-method tags used in logging and in the helper's error reporting.
     */
    private final String TAG = "CreateNewPasswordFragment";

    private TextInputLayout tilPasswordBaru, tilPasswordBaru2;
    private EditText etPasswordBaru, etPasswordBaru2;
    private Button btnResetPassword;

    private OnResetPasswordSuccess listener;

    private GeneralHelper helper;
    private SharedPreferences prefForgotPass;

    /**
     * Read once in onActivityCreated and sent by getBody. A token written to preferences after
     * that point is not picked up until the fragment is recreated.
     */
    private String kdToken;

    public static CreateNewPasswordFragment newInstance() {
        return new CreateNewPasswordFragment();
    }

    /**
     * onAttach runs before onCreateView and onActivityCreated. The helper and prefForgotPass
     * created here are therefore ready when the token is read and the request is sent.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnResetPasswordSuccess) {
            listener = (OnResetPasswordSuccess) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnResetPasswordSuccess.");
        }

        helper = new GeneralHelper(context);
        prefForgotPass = context.getSharedPreferences("ForgotPassPref", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_create_new_password, container, false);

        tilPasswordBaru = view.findViewById(R.id.til_fcnp_password_baru);
        tilPasswordBaru2 = view.findViewById(R.id.til_fcnp_password_baru_2);
        etPasswordBaru = view.findViewById(R.id.et_fcnp_password_baru);
        etPasswordBaru2 = view.findViewById(R.id.et_fcnp_password_baru_2);
        btnResetPassword = view.findViewById(R.id.btn_fcnp_reset_password);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Returns "" when the key is absent. That value is still sent as the token.
        kdToken = prefForgotPass.getString("kd_token_kontak_person", "");

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request goes out only after both checks in validation pass.
                if (validation()) {
                    requestResetPassword();
                }
            }
        });
    }

    /**
     * The progress dialog is dismissed first in both the response listener and the error listener,
     * so it closes whichever way the request ends.
     */
    private void requestResetPassword() {
        final String FUNC_TAG = TAG + ".requestResetPassword";

        helper.showProgressDialog("Reset Password");
        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "lupa-password/reset", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + response);

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject jsonStatus = jsonResponse.getJSONObject("status");

                    // Only the presence of the "success" or "error" key is checked. If neither is
                    // present, nothing is shown after the dialog closes. A body that is not JSON,
                    // or has no "status" object, goes to captureJsonException.
                    if (jsonStatus.has("success")) {
                        SharedPreferences.Editor editor = prefForgotPass.edit();
                        // Clearing the token means LoginFragment no longer shows its new-password
                        // link, because that link is made visible only for a non-empty token.
                        editor.putString("kd_token_kontak_person", "");
                        editor.apply();

                        Toast.makeText(getContext(), GeneralHelper.captureResponse(jsonStatus, "success"), Toast.LENGTH_SHORT).show();
                        listener.onResetPasswordSuccess();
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
            // Runs when Volley sends the request, so it reads the password field at that moment,
            // not at the click. A JSONException from put is printed, and whatever was added is
            // still sent.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("kd_token_kontak_person", kdToken);
                    jsonObject.put("password", etPasswordBaru.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // String.getBytes() with no argument encodes using the platform default charset.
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
     * Checks run in order and stop at the first failure, which sets an error on its layout,
     * focuses its field and returns false. For example, "abc" fails the length check; "abcdef"
     * against "abcdeg" passes length but fails the match check.
     */
    private boolean validation() {
        String password1 = etPasswordBaru.getText().toString();
        String password2 = etPasswordBaru2.getText().toString();

        if (password1.length() < 6) {
            tilPasswordBaru.setError("Password minimal 6 karakter");
            helper.requestFocus(etPasswordBaru);
            return false;
        }

        if (!password1.equals(password2)) {
            tilPasswordBaru2.setError("Password 2 tidak cocok dengan password 1!");
            helper.requestFocus(etPasswordBaru2);
            return false;
        }

        return true;
    }

    /**
     * Implemented by the host activity. It is called only after the server reports success and the
     * token has been cleared.
     */
    public interface OnResetPasswordSuccess {
        void onResetPasswordSuccess();
    }
}
