/*
 * Logs in through the test server, picks the account menu entry that asks to log out, and confirms
 * it. It then checks that the app returns to FirstActivity, blanks the stored login values, and
 * that the server refuses the old key. openFromAccountMenu is a public helper that opens whatever
 * screen an account menu entry starts.
 */
package id.co.drarano.rsisitihajar.Activities;

import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alert;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import id.co.drarano.rsisitihajar.Activities.Login.FirstActivity;
import id.co.drarano.rsisitihajar.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class MainActivityLogoutTest extends AppTestBase {

    /** Opens the screen the menu entry at this position starts. */
    public static <T extends Activity> T openFromAccountMenu(int position, Class<T> cls) {
        // accountMenu gives the MainActivity after the entry at this position is chosen, and next
        // returns the activity of type cls that it started.
        return next(accountMenu(position), cls);
    }

    @Test
    public void logoutForgetsTheKeyAndShowsFirstActivity() throws Exception {
        String key = login("budi", "rahasia123");
        // Position 7 is the entry whose confirmation dialog asks the logout question checked
        // below.
        MainActivity main = accountMenu(7);

        AlertDialog confirm = alert();
        assertEquals("Apakah anda ingin keluar dari aplikasi?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        next(main, FirstActivity.class);
        assertEquals("Anda telah keluar", ShadowToast.getTextOfLatestToast());
        SharedPreferences pref = main.getSharedPreferences(FirstActivity.PREF_LOGIN, 0);
        for (String name : new String[]{FirstActivity.PL_LOGIN_KEY, FirstActivity.PL_KD_PERSON, FirstActivity.PL_USERNAME}) {
            // A null default makes a removed key fail, so each of the three values must be present
            // and empty.
            assertEquals("", pref.getString(name, null));
        }
        // Sends the key returned by login again after logout, and the first error code in the
        // answer must be ex1.
        JSONObject again = post("person/PRS0001", key, new JSONObject());
        assertEquals("ex1", again.getJSONObject("status").getJSONArray("error").getJSONObject(0).getString("code"));
    }
}
