/*
 * Entry screen that requests storage or media permissions for the running SDK level and continues
 * only in onPermissionsGranted. There it creates the four SharedPreferences files with empty
 * values if they don't exist yet, and calls checkUpdate, which POSTs to the server and reports
 * back through UpdateResult. A true result goes to MainActivity when a login key is stored, and
 * otherwise shows the login and register buttons. A false result shows a dialog that offers the
 * store page and closes the screen. The public constants name those preference files and their
 * keys, and the static FActivity lets LoginActivity close this screen after a login.
 */
package id.co.drarano.rsisitihajar.Activities.Login;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;
import id.co.drarano.rsisitihajar.Utils.RuntimePermissionsActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends RuntimePermissionsActivity {

	private final String TAG = FirstActivity.class.getSimpleName();
	/**
	 * Set to the current instance in onCreate; LoginActivity calls finish on it after a successful
	 * login.
	 */
	public static Activity FActivity;

	public static final String PREF_REGISTER        = "RegisterPref";
	public static final String PREF_LOGIN           = "LoginPref";
	public static final String PREF_FORGOT_PASS     = "ForgotPassPref";
	public static final String PREF_BOOKING         = "BookingPref";

	/**
	 * Keys in the RegisterPref file.
	 */
	public static final String PR_KD_PERSON         = "kd_person";
	public static final String PR_NO_HP             = "no_hp";

	/**
	 * Keys in the LoginPref file; a non-empty login_key is what counts as being logged in.
	 */
	public static final String PL_LOGIN_KEY         = "login_key";
	public static final String PL_KD_PERSON         = "kd_person";
	public static final String PL_USERNAME          = "username";

	/**
	 * Keys in the ForgotPassPref file.
	 */
	public static final String PFP_NO_HP            = "no_hp";
	public static final String PFP_KD_TOKEN         = "kd_token_kontak_person";

	/**
	 * Key in the BookingPref file.
	 */
	public static final String PB_KD_BOOKING        = "kd_booking";

	public static String[] storge_permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	public static String[] storge_permissions_33 = new String[]{
			Manifest.permission.READ_MEDIA_IMAGES,
			Manifest.permission.READ_MEDIA_AUDIO,
			Manifest.permission.READ_MEDIA_VIDEO
	};

	/**
	 * API 33 (TIRAMISU) and above asks for the three READ_MEDIA permissions, and anything older
	 * asks for external storage read and write.
	 */
	public static String[] permissions() {
		String[] p;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			p = storge_permissions_33;
		} else {
			p = storge_permissions;
		}
		return p;
	}

	private GeneralHelper helper;
	/**
	 * Passed to requestAppPermissions together with the permission set, and handed back as the
	 * requestCode of onPermissionsGranted.
	 */
	private final int REQUEST_PERMISSIONS = 20;
	private LinearLayout layoutAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);

		FActivity = this;
		helper = new GeneralHelper(this);

		layoutAction = findViewById(R.id.ll_af_action);

		super.requestAppPermissions(permissions(), R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);
	}

	@Override
	public void onPermissionsGranted(int requestCode) {
		// Each file is created only when absent, so stored values such as an existing login key
		// survive later launches.
		if (!GeneralHelper.isPrefExist(this, PREF_REGISTER)) createPreferenceRegister();
		if (!GeneralHelper.isPrefExist(this, PREF_LOGIN)) createPreferenceLogin();
		if (!GeneralHelper.isPrefExist(this, PREF_FORGOT_PASS)) createPreferenceForgotPass();
		if (!GeneralHelper.isPrefExist(this, PREF_BOOKING)) createPreferenceKodeBooking();

		checkUpdate(new UpdateResult() {
			@Override
			public void updateResult(boolean status, JSONObject response) {
				String error = "";
				if (status) {
					SharedPreferences prefLogin = getSharedPreferences(PREF_LOGIN, MODE_PRIVATE);
					// The default "" also covers a file without the key, so it counts as not
					// logged in.
					if (!prefLogin.getString(PL_LOGIN_KEY, "").equalsIgnoreCase("")) {
						// Finishing first keeps this screen off the back stack behind
						// MainActivity.
						finish();
						startActivity(new Intent(FirstActivity.this, MainActivity.class));
					} else {
						layoutAction.setVisibility(View.VISIBLE);
					}
				} else {
					// If status.error can't be read, error stays "" and the dialog shows an empty
					// message.
					try {
						JSONObject statusObject = response.getJSONObject("status");
						error = GeneralHelper.captureResponse(statusObject, "error");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);
					builder.setMessage(error);
					builder.setCancelable(true);
					builder.setPositiveButton("Perbarui", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int id) {
							final String appPackageName = getPackageName();
							try {
								// Tries the store app's market: scheme first and falls back to the
								// web store page when no activity handles it.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							}
							// Both buttons close this screen, but the dialog is cancelable, so
							// dismissing it with back leaves the screen open with the buttons
							// still hidden by checkUpdate.
							dialog.cancel();
							finish();
						}
					});

					builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int id) {
							dialog.cancel();
							finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});

		// Registered only after permissions are granted, so before that the buttons have no click
		// handlers.
		findViewById(R.id.btn_af_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FirstActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.slide_up, R.anim.stay);
			}
		});
		findViewById(R.id.btn_af_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FirstActivity.this, RegisterActivity.class));
				overridePendingTransition(R.anim.slide_up, R.anim.stay);
			}
		});
		// Clickable but without action
		findViewById(R.id.ll_af_goto_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
	}

	/**
	 * Like the other create methods below, it writes empty strings with apply, which updates the
	 * in-memory values at once and saves to disk in the background.
	 */
	private void createPreferenceRegister() {
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_REGISTER, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putString(PR_KD_PERSON, "");
		prefEditor.putString(PR_NO_HP, "");
		prefEditor.apply();
	}

	private void createPreferenceLogin() {
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_LOGIN, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putString(PL_LOGIN_KEY, "");
		prefEditor.putString(PL_KD_PERSON, "");
		prefEditor.putString(PL_USERNAME, "");
		prefEditor.apply();
	}

	private void createPreferenceForgotPass() {
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_FORGOT_PASS, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putString(PFP_NO_HP, "");
		prefEditor.putString(PFP_KD_TOKEN, "");
		prefEditor.apply();
	}

	private void createPreferenceKodeBooking() {
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_BOOKING, MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = sharedPreferences.edit();
		prefEditor.putString(PB_KD_BOOKING, "");
		prefEditor.apply();
	}

	/**
	 * Hides the action buttons while checking; the callback is what shows them again or leaves the
	 * screen.
	 */
	private void checkUpdate(final UpdateResult updateInterface) {
		final String FUNC_TAG = TAG + ".checkUpdate";

		layoutAction.setVisibility(View.GONE);
		helper.showProgressDialog("Cek update ...");
		// The JSON body argument is null because getBody below supplies the request body.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,
				GeneralHelper.SERVER_URL + "institusi/0195R029",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.e(FUNC_TAG, "response: " + response.toString());
							// Only a status object that contains "error" counts as an update being
							// required; a missing status or a status without error passes.
							if (response.has("status")) {
								JSONObject statusObject = response.getJSONObject("status");
								if (statusObject.has("error")) {
									updateInterface.updateResult(false, response);
								} else {
									updateInterface.updateResult(true, null);
								}
							} else {
								updateInterface.updateResult(true, null);
							}
						} catch (JSONException e) {
							helper.captureJsonException(FUNC_TAG, e);
							updateInterface.updateResult(true, null);
						}

						// Dismissed after the callback has run, while the error path dismisses the
						// dialog before calling back.
						helper.dismissProgressDialog();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						helper.dismissProgressDialog();
						helper.captureErrorListener(FUNC_TAG, error);

						updateInterface.updateResult(true, null);
					}
				}
		) {
			@Override
			public byte[] getBody() {
				JSONObject outerObject = new JSONObject();
				try {
					outerObject.put("publik_institusi", "ya");
					outerObject.put("hapus_institusi", "tidak");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return outerObject.toString().getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return helper.headerPostCheckUpdate();
			}
		};
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
	}

	/**
	 * Callback of checkUpdate: status false comes with the server response, and status true always
	 * comes with null.
	 */
	public interface UpdateResult {
		void updateResult(boolean status, JSONObject response);
	}
}
