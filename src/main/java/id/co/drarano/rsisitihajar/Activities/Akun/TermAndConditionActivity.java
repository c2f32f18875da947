/*
 * Shows the terms-and-conditions text as HTML inside a WebView. onCreate sets up the action bar
 * and views, then getTermAndCondition posts a fixed JSON filter through the shared Volley queue.
 * The response listener first prepares the WebView with initWebView, then loads one of three
 * things: the server's HTML, a "Tidak ada data" page, or the server's error text. A GeneralHelper
 * progress dialog covers the network request, and the layout ProgressBar covers each WebView page
 * load.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import id.co.drarano.rsisitihajar.R;
import id.co.drarano.rsisitihajar.Utils.GeneralHelper;
import id.co.drarano.rsisitihajar.Utils.MySingleton;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TermAndConditionActivity extends AppCompatActivity {

    /**
     * Used as the prefix for the per-method log tags built inside the request callbacks.
     */
    private final String TAG = TermAndConditionActivity.class.getSimpleName();
    private WebView webView;
    private GeneralHelper helper;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_condition);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Syarat dan Ketentuan");

        helper = new GeneralHelper(this);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The fetch starts only after webView and progressBar are bound, because the response
        // listener and the WebViewClient write into both of them.
        getTermAndCondition();
    }

    /**
     * Posts to the institution endpoint and turns the JSON reply into WebView content. A reply
     * with "data" wins over one with "status", and a reply with neither leaves the WebView blank.
     */
    private void getTermAndCondition() {
        final String FUNC_TAG = TAG + ".getTermAndCondition";
        // Both listeners dismiss this dialog. The success listener does it after the try/catch, so
        // a JSONException also closes it.
        helper.showProgressDialog("Loading...");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                GeneralHelper.SERVER_URL + "institusi/0195R029", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(FUNC_TAG, "response: " + response.toString());
                        try {
                            // Runs on every reply before anything is loaded, so the WebViewClient
                            // that drives progressBar is in place before the load, and old cache
                            // and history are cleared first.
                            initWebView();

                            if (response.has("data")) {
                                JSONArray data = response.getJSONArray("data");
                                JSONObject valueData;

                                // Only the first element of "data" is read; any further elements
                                // are ignored.
                                if(data.length() > 0) {
                                    valueData = data.getJSONObject(0);

                                    // A JSON null and a blank string both lead to the fallback
                                    // page. For example, "   " trims to "", so "Tidak ada data" is
                                    // shown.
                                    if (valueData.isNull("syarat_ketentuan_po") ||
                                            valueData.getString("syarat_ketentuan_po").trim().isEmpty()) {
                                        // With a null base URL the markup is loaded as data. The
                                        // Lato stylesheet is linked from a remote host, so the
                                        // font appears only when that host can be reached.
                                        webView.loadDataWithBaseURL(null,
                                                "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>"
                                                        + "<style>body{font-family: 'Lato'}</style>"
                                                        + "<h4>Tidak ada data</h4>", "text/html", "UTF-8", null);
                                    } else {
                                        // The prepended style makes images inside the server HTML
                                        // scale down to the screen width while keeping their
                                        // aspect ratio.
                                        webView.loadDataWithBaseURL(null,
                                                "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>"
                                                        + "<style>body{font-family: 'Lato'} img{display: inline;height: auto;max-width: 100%;}</style>"
                                                        + valueData.getString("syarat_ketentuan_po"), "text/html", "UTF-8", null);
                                    }
                                } else {
                                    // An empty "data" array gets the same fallback page as a blank
                                    // field.
                                    webView.loadDataWithBaseURL(null,
                                            "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>"
                                                    + "<style>body{font-family: 'Lato'}</style>"
                                                    + "<h4>Tidak ada data</h4>", "text/html", "UTF-8", null);
                                }

                            } else if (response.has("status")) {
                                JSONObject status = response.getJSONObject("status");

                                if (status.has("error")) {
                                    String error = GeneralHelper.captureResponse(status, "error");
                                    // The error text goes in as raw HTML, without the font and
                                    // style header used on the other paths.
                                    webView.loadDataWithBaseURL(null, error, "text/html", "UTF-8", null);
                                }
                            }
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

            // Supplies the request body directly, because the request was built with a null JSON
            // object. A new body is built every time Volley asks for it.
            @Override
            public byte[] getBody() {
                JSONObject jsonBody = new JSONObject();

                try {
                    jsonBody.put("publik_institusi", "ya");
                    jsonBody.put("hapus_institusi", "tidak");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getBytes() with no argument encodes with the platform default charset.
                return jsonBody.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return helper.headerPostAfterLogin();
            }
        };

        // Sets a 10000 ms initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Attaches the clients, clears the old state and applies the settings. It is called once per
     * reply, so each call installs fresh client objects.
     */
    private void initWebView() {
        //set webView
        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown when a load starts and hidden again in onPageFinished, so it
                // tracks each loadDataWithBaseURL call.
                progressBar.setVisibility(ProgressBar.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(ProgressBar.GONE);
            }
        });
        // Passing true also deletes cached files on disk, not just the in-memory cache.
        webView.clearCache(true);
        webView.clearHistory();

        WebSettings webSettings = webView.getSettings();
        // The server HTML is rendered with scripts turned off.
        webSettings.setJavaScriptEnabled(false);

        webSettings.setPluginState(WebSettings.PluginState.ON);

        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Chrome client that turns down every web permission request, such as camera or microphone,
     * that the loaded page might make.
     */
    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            request.deny();
        }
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
        // Runs on every pause, including when leaving through Back. The "stay" animation holds the
        // incoming screen still while this one slides down.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }
}
