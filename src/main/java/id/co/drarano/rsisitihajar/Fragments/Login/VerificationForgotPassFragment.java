/*
 * Runs the code-verification step of password recovery. The host activity must implement
 * OnVerificationForgotPassSuccess. Once the activity exists, the fragment reads the phone number
 * saved under "no_hp" in the "ForgotPassPref" preferences. A button tap posts that number with the
 * typed code to the "lupa-password/konfirmasi" endpoint. On a success status the returned
 * contact-person token is stored in the same preferences, the saved number is blanked and the host
 * is notified; an error status is shown in a dialog instead.
 */
package id.co.drarano.rsisitihajar.Fragments.Login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationForgotPassFragment extends Fragment {

    /**
     * Static reference overwritten with whichever instance attached last, so it can be reached
     * from outside without a fragment manager lookup; nothing here ever clears it.
     */
    public static VerificationForgotPassFragment verificationForgotPassFragment;
    private final String TAG = VerificationForgotPassFragment.class.getSimpleName();

    private OnVerificationForgotPassSuccess forgotPassSuccessListener;
    private EditText etCode;
    private Button btnConfirmation;

    private String phoneNumber;
    private SharedPreferences prefForgotPass;
    private GeneralHelper helper;

    public VerificationForgotPassFragment() {
    }

    public interface OnVerificationForgotPassSuccess {
        void onVerificationForgotPassSuccess();
    }

    public static VerificationForgotPassFragment newInstance() {
        return new VerificationForgotPassFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assigned before the listener check, so an attach that then throws ClassCastException
        // still leaves this instance in the static field.
        verificationForgotPassFragment = VerificationForgotPassFragment.this;
        if (context instanceof OnVerificationForgotPassSuccess) {
            forgotPassSuccessListener = (OnVerificationForgotPassSuccess) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnVerificationForgotPassSuccess.");
        }

        // Created at attach time because the click handler and both request callbacks use them
        // later; the preferences file is the same one this fragment writes the token into.
        helper = new GeneralHelper(context);
        prefForgotPass = context.getSharedPreferences("ForgotPassPref", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verification, container, false);
        etCode = rootView.findViewById(R.id.et_fv_kode);
        btnConfirmation = rootView.findViewById(R.id.btn_fv_kirim_verifikasi);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Read once here rather than on each click, so a number saved later is not picked up; a
        // missing entry yields an empty string, which is still sent.
        phoneNumber = prefForgotPass.getString("no_hp", "");

        btnConfirmation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String getCode = etCode.getText().toString().trim();
                // Input that trims to empty never reaches the server; only a toast is shown.
                if (!getCode.isEmpty()) {
                    requestVerification(getCode);
                } else {
                    Toast.makeText(getContext(), "Kode verifikasi tidak boleh kosong!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The progress dialog shown here is dismissed by both the response and error listeners, so
     * each finished request closes it; the tag joins class and method names for the helper's
     * logging.
     */
    private void requestVerification(final String code) {
        String CONFIRMATION_TAG = TAG + ".requestVerification";
        helper.showProgressDialog("Verification");

        RequestQueue requestQueue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "lupa-password/konfirmasi",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        helper.dismissProgressDialog();

                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONObject jsonObject = jsonResponse.getJSONObject("status");

                            // Only the presence of a "success" key decides the branch, not its
                            // value; a status holding neither "success" nor "error" leaves the
                            // screen silent after the dialog closes.
                            if (jsonObject.has("success")) {
                                JSONArray jsonArray = jsonResponse.getJSONArray("data");

                                // Every array element writes the same token key, so with several
                                // entries the last one is kept; an empty array stores nothing but
                                // the host is still notified.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject data = jsonArray.getJSONObject(i);
                                    SharedPreferences.Editor editor = prefForgotPass.edit();

                                    editor.putString("kd_token_kontak_person", data.getString("kd_token_kontak_person"));
                                    // Blanks the stored phone number, so a later read of "no_hp"
                                    // from this preferences file gets an empty string.
                                    editor.putString("no_hp", "");
                                    editor.apply();
                                }

                                String success = GeneralHelper.captureResponse(jsonObject, "success");
                                Toast.makeText(getContext(), success, Toast.LENGTH_SHORT).show();
                                forgotPassSuccessListener.onVerificationForgotPassSuccess();

                            } else if (jsonObject.has("error")) {
                                String error = GeneralHelper.captureResponse(jsonObject, "error");
                                helper.dialogInfo(error);
                            }

                        } catch (JSONException e) {
                            helper.captureJsonException(CONFIRMATION_TAG, e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                helper.dismissProgressDialog();
                helper.captureErrorListener(CONFIRMATION_TAG, error);
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();

                try {
                    body.put("no_hp", phoneNumber);
                    body.put("token", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPost();
            }
        };

        // Ten-second timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
