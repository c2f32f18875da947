/*
 * Confirms a pending registration. It reads the phone number and person code that registration
 * left in RegisterPref, sends the phone number with the typed code to the confirm endpoint, and
 * can ask the server to resend the SMS for that person code. The host activity must implement
 * OnVerificationSuccess, which is called once the server reports success. Both requests use the
 * shared Volley queue with the same timeout and header setup, and results appear in the helper's
 * dialogs. On success the stored values are reset to empty strings, which ends the pending
 * registration.
 */
package id.co.drarano.rsisitihajar.Fragments.Register;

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

import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationFragment extends Fragment {

    private final String TAG = "VerificationFragment";

    /**
     * Host activity, cast in onAttach. A host without the interface raises ClassCastException
     * there.
     */
    private OnVerificationSuccess verificationSuccessListener;
    private GeneralHelper helper;

    private EditText etKode;
    private TextView tvResend;
    private Button btnKirimKode;

    /**
     * Loaded from RegisterPref in onActivityCreated. Both default to empty strings when nothing
     * was stored and are then sent as empty values.
     */
    private String phoneNumber, kdPerson;

    public static VerificationFragment newInstance() {
        VerificationFragment fragment = new VerificationFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnVerificationSuccess) {
            verificationSuccessListener = (OnVerificationSuccess) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement OnVerificationSuccess.");
        }
        helper = new GeneralHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_verification, container, false);
        etKode = (EditText) v.findViewById(R.id.et_fv_kode);
        tvResend = (TextView) v.findViewById(R.id.tv_fv_resend_code);
        btnKirimKode = (Button) v.findViewById(R.id.btn_fv_kirim_verifikasi);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, after the view exists, so that the resend link's visibility can be set from
        // the stored person code.
        SharedPreferences preferences = getActivity().getSharedPreferences("RegisterPref", Context.MODE_PRIVATE);
        phoneNumber = preferences.getString("no_hp", "");
        kdPerson = preferences.getString("kd_person", "");
        // The resend link is made visible only when a person code is stored, because the resend
        // request is keyed by it.
        if (!kdPerson.equalsIgnoreCase("")) {
            tvResend.setVisibility(View.VISIBLE);
        }
        btnKirimKode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerification();
            }
        });
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation before sending another SMS request. setCancelable(false)
                // means back or an outside touch cannot dismiss the dialog, so one of the two
                // buttons must be chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Apakah anda ingin mengirim ulang SMS verifikasi?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestResendVerification();
                            }
                        })
                        .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Asks the server to resend the SMS for kdPerson. The reply is only shown to the user and
     * changes no stored state.
     */
    private void requestResendVerification() {
        String FUNC_TAG = TAG + ".requestResendVerification";
        helper.showProgressDialog("Resend Verification");

        RequestQueue queue = MySingleton.getInstance(getContext()).getRequestQueue();
        StringRequest strReq = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "register/kirim-ulang-aktivasi", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + s);

                try {
                    JSONObject jObject = new JSONObject(s);
                    JSONObject status = jObject.getJSONObject("status");
                    // success, error and warning are each shown in a dialog. Any other status key
                    // shows nothing.
                    if (status.has("success")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(status, "success"));
                    } else if (status.has("error")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(status, "error"));
                    } else if (status.has("warning")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(status, "warning"));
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
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Built inside getBody, so it uses kdPerson as it is when Volley sends the
                // request.
                JSONObject postData = new JSONObject();
                try {
                    postData.put("kd_person", kdPerson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return postData.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPost();
            }
        };

        // 10-second timeout per attempt with Volley's default retries and backoff, the same as the
        // other requests.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Submits the typed code with the stored phone number. Only this call clears the pending
     * registration.
     */
    private void requestVerification() {
        String FUNC_TAG = TAG + ".requestVerification";
        helper.showProgressDialog("Verification");

        RequestQueue queue = MySingleton.getInstance(getContext()).getRequestQueue();
        // The application context is taken before sending, so the success branch can reach the
        // preferences and show the toast without the fragment's own context.
        final Context context = getContext().getApplicationContext();
        StringRequest strReq = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "register/konfirmasi", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                helper.dismissProgressDialog();
                Log.e(FUNC_TAG, "responseListener: " + s);

                try {
                    JSONObject jObject = new JSONObject(s);
                    JSONObject status = jObject.getJSONObject("status");
                    // Checked in the order success, error, info. A status with none of these shows
                    // nothing, with the progress dialog already dismissed.
                    if (status.has("success")) {
                        SharedPreferences preferences = context.getSharedPreferences("RegisterPref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        // Setting the keys to empty strings means kd_person reads back as empty
                        // next time, so the resend link is not made visible.
                        edit.putString("kd_person", "");
                        edit.putString("no_hp", "");
                        edit.apply();

                        // The host is notified first. The toast then uses the application context,
                        // so it does not depend on the fragment still being attached.
                        verificationSuccessListener.onVerificationSuccess();
                        Toast.makeText(context, GeneralHelper.captureResponse(status, "success"), Toast.LENGTH_LONG).show();
                    } else if (status.has("error")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(status, "error"));
                    } else if (status.has("info")) {
                        helper.dialogInfo(GeneralHelper.captureResponse(status, "info"));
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
            @Override
            public byte[] getBody() throws AuthFailureError {
                Log.e(FUNC_TAG, "body: " + bodyRequestVerification());
                // The body is assembled when Volley sends, so it carries the code as it is in the
                // field at that moment.
                return bodyRequestVerification().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPost();
            }
        };

        strReq.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Only the code is trimmed. For example, a code typed as " 1234 " is sent as token "1234",
     * while no_hp is sent exactly as registration stored it.
     */
    private String bodyRequestVerification() {
        String kode = etKode.getText().toString().trim();

        JSONObject postData = new JSONObject();
        try {
            postData.put("no_hp", phoneNumber);
            postData.put("token", kode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postData.toString();
    }

    /**
     * Implemented by the host to leave the verification step once the server confirms the code.
     */
    public interface OnVerificationSuccess {
        void onVerificationSuccess();
    }
}
