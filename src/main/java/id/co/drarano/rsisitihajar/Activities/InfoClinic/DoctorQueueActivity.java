/*
 * Shows the queue status of each doctor in one clinic, which arrives as the "poliklinik" intent
 * extra. onCreate builds the views, the adapter and the text watcher. onResume and
 * swipe-to-refresh both call getListAntrian, which POSTs the clinic key and today's date with
 * Volley and fills antrianList. That list is shared by reference with DoctorQueueAdapter, so each
 * change to it is followed by notifyDataSetChanged. Every reply either refills the list or hides
 * the RecyclerView and shows tvError, and onPause empties the list and the search text so the next
 * resume reloads from scratch.
 */
package id.co.drarano.rsisitihajar.Activities.InfoClinic;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import id.co.drarano.rsisitihajar.Adapters.DoctorQueueAdapter;
import id.co.drarano.rsisitihajar.Models.Antrian;
import id.co.drarano.rsisitihajar.Models.Poliklinik;
import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorQueueActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = DoctorQueueActivity.class.getSimpleName();

	/**
	 * Read from the intent in onCreate and used there for the title, so the launching intent must
	 * carry it; getBody sends its key with every request.
	 */
	private Poliklinik poliklinik;
	private EditText etSearch;
	private TextView tvError;
	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private DoctorQueueAdapter adapter;
	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced.
	 */
	private List<Antrian> antrianList;
	private GeneralHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_queue);

		poliklinik = getIntent().getParcelableExtra("poliklinik");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(poliklinik.getNmPoliklinik());

		etSearch = findViewById(R.id.et_adq_search);
		tvError = findViewById(R.id.tv_adq_error);
		swipeRefresh = findViewById(R.id.sr_adq);
		recyclerView = findViewById(R.id.rv_adq);

		helper = new GeneralHelper(this);

		antrianList = new ArrayList<>();
		adapter = new DoctorQueueAdapter(this, antrianList);

		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		swipeRefresh.setOnRefreshListener(this);
		search(etSearch);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start, right after onCreate, and again whenever the screen returns after
		// onPause has cleared the list.
		getListAntrian();
	}

	private void getListAntrian() {
		final String FUNC_TAG = TAG + ".getListAntrian";

		// Starts each load in the list state; every outcome below either keeps it or switches to
		// the error text.
		recyclerView.setVisibility(View.VISIBLE);
		tvError.setVisibility(View.GONE);
		swipeRefresh.setRefreshing(true);

		RequestQueue requestQueue = MySingleton.getInstance(this).getRequestQueue();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, GeneralHelper.SERVER_URL + "poliklinik/monitoring", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(FUNC_TAG, "responseListener: " + response);
				try {
					JSONObject rootObject = new JSONObject(response);
					if (rootObject.has("data")) {
						JSONArray dataArray = rootObject.getJSONArray("data");
						// Only a non-empty array replaces the list contents; an empty array hides
						// the list and shows the fixed no-data message instead.
						if (dataArray.length() > 0) {
							antrianList.clear();
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject dataObject = dataArray.getJSONObject(i);
								// A missing or null "sekarang" becomes -1, while a missing key in
								// any other field throws JSONException and lands in the catch
								// below.
								Antrian antrian = new Antrian(
										dataObject.getString("nm_pegawai"),
										dataObject.getString("nm_institusi"),
										dataObject.getString("kd_poli"),
										dataObject.getString("nm_poliklinik"),
										dataObject.getInt("pk_poliklinik"),
										dataObject.getInt("pk_pegawai"),
										dataObject.getJSONObject("monitoring").isNull("sekarang") ? -1 : dataObject.getJSONObject("monitoring").getInt("sekarang"),
										dataObject.getJSONObject("monitoring").getInt("selesai"),
										dataObject.getJSONObject("monitoring").getInt("total")
								);
								antrianList.add(antrian);
							}
							adapter.notifyDataSetChanged();
						} else {
							recyclerView.setVisibility(View.GONE);
							tvError.setVisibility(View.VISIBLE);
							tvError.setText("Tidak ada data antrian");
						}
					} else if (rootObject.has("status")) {
						JSONObject statusObject = rootObject.getJSONObject("status");
						if (statusObject.has("error")) {
							recyclerView.setVisibility(View.GONE);
							tvError.setVisibility(View.VISIBLE);
							tvError.setText(GeneralHelper.captureResponse(statusObject, "error"));
						}
					} else {
						recyclerView.setVisibility(View.GONE);
						tvError.setVisibility(View.VISIBLE);
						tvError.setText("Tidak ada data antrian");
					}
				} catch (JSONException e) {
					helper.captureJsonException(FUNC_TAG, e);
					recyclerView.setVisibility(View.GONE);
					tvError.setVisibility(View.VISIBLE);
					tvError.setText(e.getMessage());
				}
				// Stops the spinner for every response that reached this listener, whether or not
				// it parsed.
				swipeRefresh.setRefreshing(false);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Covers network and HTTP failures, which show the generic error string from
				// resources.
				swipeRefresh.setRefreshing(false);
				helper.captureErrorListener(FUNC_TAG, error);
				recyclerView.setVisibility(View.GONE);
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(getResources().getString(R.string.keterangan_error));
			}
		}) {
			@Override
			public byte[] getBody() throws AuthFailureError {
				JSONObject outerObject = new JSONObject();
				try {
					outerObject.put("pk_poliklinik", poliklinik.getPkPoliklinik());
					outerObject.put("tgl_daftar", GeneralHelper.getDateNowSQLFormat());
					outerObject.put("hapus_peg_poliklinik", "tidak");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e(FUNC_TAG, "getBody: " + outerObject.toString());
				return outerObject.toString().getBytes();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return helper.headerPostAfterLogin();
			}
		};
		// 10000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(stringRequest);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	protected void onPause() {
		// Clearing the text fires the watcher with an empty filter, and emptying the list keeps
		// stale rows from showing until onResume reloads.
		etSearch.setText("");
		antrianList.clear();
		adapter.notifyDataSetChanged();
		super.onPause();
		overridePendingTransition(R.anim.stay, R.anim.slide_down);
	}

	@Override
	public void onRefresh() {
		// Same reset as onPause, then a fresh load; the spinner is already running because the
		// swipe started it.
		etSearch.setText("");
		antrianList.clear();
		adapter.notifyDataSetChanged();
		getListAntrian();
	}

	private void search(EditText etSearch) {
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence cs, int i, int i1, int i2) {
				if (adapter != null) {
					// Filters on every keystroke, and the null check covers text changes before
					// the adapter exists.
					adapter.getFilter().filter(cs);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}
}
