/*
 * Checks that the terms screen, opened after a login, loads HTML into its WebView that ends with
 * an ordered list of three rules.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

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
public class TermAndConditionActivityTest extends AppTestBase {

    @Test
    public void termsShowTheInstitutionText() throws Exception {
        login("budi", "rahasia123");
        TermAndConditionActivity activity = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));
        // Loading happens after setup, so the test waits for a loadDataWithBaseURL call. Only the
        // end of the data is compared, leaving any leading markup free.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.endsWith("<ol><li>Satu pendaftaran untuk satu pasien dan satu jadwal.</li>"
                + "<li>Pasien umum melunasi biaya sebelum mendapat nomor antrian.</li>"
                + "<li>Pasien BPJS membawa kartu dan surat rujukan.</li></ol>"));
    }
}
