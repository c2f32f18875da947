/*
 * Checks that, after login, the announcement screen shows the institution's announcement text in
 * its WebView with JavaScript turned off.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementActivityTest extends AppTestBase {

    @Test
    public void announcementShowsTheInstitutionText() throws Exception {
        login("budi", "rahasia123");
        AnnouncementActivity activity = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(webView);
        // The page loads asynchronously, so the test waits until the shadow WebView has recorded a
        // loadDataWithBaseURL call before reading its data.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        // endsWith lets the loaded HTML carry any markup ahead of the announcement paragraph,
        // while the paragraph itself must close the page.
        assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("<p>Pendaftaran online dibuka setiap hari. Datang 30 menit sebelum jam praktik.</p>"));
        assertFalse(webView.getSettings().getJavaScriptEnabled());
    }
}
