/*
 * Fetches an announcement from the server with a Volley POST and renders it as HTML in a WebView.
 * onCreate binds the views and starts getAnnouncement. Its success listener calls initWebView
 * before loading anything, and that WebView client shows the progress bar while a page loads. The
 * response picks one of three renderings: the first element's "pengumuman" HTML with a Lato style,
 * a "Tidak ada data" placeholder when that is missing or blank, or the helper's error text when
 * the server returns a "status" object with "error". A modal progress dialog covers the whole
 * request and is dismissed on both the success and the error path.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class AnnouncementActivity extends AppCompatActivity {
    private final String TAG = AnnouncementActivity.class.getSimpleName();
    private GeneralHelper helper;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        // The theme must supply a support action bar; getSupportActionBar() is dereferenced
        // without a check here and in the two lines below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Pengumuman");

        helper = new GeneralHelper(this);
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Runs on every onCreate, so an activity recreated after a configuration change fetches
        // the announcement again.
        getAnnouncement();
    }

    private void getAnnouncement(){
        final String FUNC_TAG = TAG + ".getAnnouncement";
        helper.showProgressDialog("Loading...");
        // The body argument is null, so the JSON actually sent comes from the getBody override
        // below, not from the constructor.
        JsonObjectRequest jor = new JsonObjectRequest(
                Request.Method.POST,
                GeneralHelper.SERVER_URL + "institusi/0195R029",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Logs the full response at error level for every reply, including
                        // successful ones.
                        Log.e(FUNC_TAG, "response: " + response.toString());
                        try {
                            // The WebView is configured before any branch loads content, so
                            // clients and settings are in place for whichever HTML is chosen.
                            initWebView();
                            if(response.has("data")){
                                JSONArray data = response.getJSONArray("data");
                                if(data.length() > 0 ){
                                    JSONObject valueData = data.getJSONObject(0);
                                    // A JSON null is checked first so it counts as no announcement
                                    // rather than being read as text, and whitespace-only text
                                    // also falls to the placeholder.
                                    if(valueData.isNull("pengumuman") || valueData.getString("pengumuman").trim().isEmpty()){
                                        String summary = "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>" +
                                                "<style>body{font-family: 'Lato'}</style>"+"<h4>Tidak ada data</h4>";
                                        webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
                                    } else {
                                        // The img rule keeps inline images inside the screen
                                        // width, and height auto keeps their aspect ratio.
                                        String summary = "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'><style>body{font-family: " +
                                                "'Lato'} img{display: inline;height: auto;max-width: 100%;}</style>"+valueData.getString("pengumuman");
                                        webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
                                    }
                                } else {//if data.length < 1
                                    String summary = "<link href='http://fonts.googleapis.com/css?family=Lato:400,700' rel='stylesheet' type='text/css'>" +
                                            "<style>body{font-family: 'Lato'}</style>"+"<h4>Tidak ada data</h4>";
                                    webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
                                }

                            } else if(response.has("status")) {
                                JSONObject status = response.getJSONObject("status");
                                if(status.has("error")){
                                    String error = helper.captureResponse(status, "error");
                                    // The helper's captured error text is loaded as HTML, so any
                                    // markup in it is rendered.
                                    webView.loadDataWithBaseURL(null, error, "text/html", "UTF-8", null);
                                }
                            }
                        } catch (JSONException e) {
                            helper.captureJsonException(FUNC_TAG, e);
                        }

                        // Sits after the try/catch so the dialog is dismissed even when parsing
                        // throws a JSONException.
                        helper.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed before the error is handed to the helper, so the
                        // spinner is gone whatever the helper then shows.
                        helper.dismissProgressDialog();
                        helper.captureErrorListener(FUNC_TAG, error);
                    }
                }
        ){
            @Override
            public byte[] getBody() {
                JSONObject object = new JSONObject();
                try {
                    object.put("publik_institusi", "ya");
                    object.put("hapus_institusi", "tidak");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString().getBytes();
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers come from the helper's after-login set, so the request relies on
                // whatever session data the helper holds.
                return helper.headerPostAfterLogin();
            }

        };

        // Allows 10000 ms per attempt, with Volley's default retry count and backoff multiplier
        // applied between attempts.
        jor.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide queue; Volley delivers both listeners on the main thread, which
        // is why they can touch the views directly.
        MySingleton.getInstance(AnnouncementActivity.this).addToRequestQueue(jor);
    }

    private void initWebView(){
        webView.setWebChromeClient(new MyWebChromeClient(AnnouncementActivity.this));
        // The anonymous client ties the progress bar to page loading: visible from onPageStarted
        // until onPageFinished.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        // Clearing the cache (including disk files) and the history on each response stops earlier
        // content from being reused or reached with back navigation.
        webView.clearCache(true);
        webView.clearHistory();
        // JavaScript stays off, so any script in the announcement HTML does not run.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the stay/slide_down animation pair to the transition taking place as this screen
        // pauses.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    /**
     * Chrome client whose only behaviour is to refuse every permission request made by page
     * content, such as camera or microphone access.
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
}
