/*
 * Tests the change-password screen in three cases: a successful change, the field checks together
 * with a wrong old password, and a stored login key the server no longer accepts. save fills the
 * three password fields and presses the save button. logsIn asks the server directly whether a
 * username and password log in. Each test logs in to a fresh account from newAccount.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alertMessage;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.error;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.newAccount;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.next;
import static id.co.drarano.rsisitihajar.Activities.MainActivityLogoutTest.openFromAccountMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.co.drarano.rsisitihajar.Activities.Login.FirstActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest extends AppTestBase {

    private static void save(ChangePasswordActivity activity, String old, String password, String again) {
        ((EditText) activity.findViewById(R.id.et_acp_pass_lama)).setText(old);
        ((EditText) activity.findViewById(R.id.et_acp_pass_baru)).setText(password);
        ((EditText) activity.findViewById(R.id.et_acp_konf_pass_baru)).setText(again);
        activity.findViewById(R.id.btn_acp_simpan).performClick();
    }

    /**
     * Posts straight to the login endpoint with no key and reports whether the status object has a
     * success entry, checking the server rather than the app's screens.
     */
    private static boolean logsIn(String username, String password) throws Exception {
        return post("login", null, new JSONObject().put("username", username).put("password", password))
                .getJSONObject("status").has("success");
    }

    @Test
    public void changesPasswordFromAccountMenu() throws Exception {
        String[] account = newAccount("lama123");
        login(account[0], "lama123");
        // Item 6 of the account menu must open this screen.
        ChangePasswordActivity activity = openFromAccountMenu(6, ChangePasswordActivity.class);

        save(activity, "lama123", "baru456", "baru456");
        // The server confirms the change asynchronously; the screen finishing marks that the reply
        // arrived.
        waitFor(activity::isFinishing);
        assertEquals("Password berhasil diubah", ShadowToast.getTextOfLatestToast());
        // The new password must now log in and the old one must not, so the server really changed
        // it.
        assertTrue(logsIn(account[0], "baru456"));
        assertFalse(logsIn(account[0], "lama123"));
    }

    @Test
    public void checksAndWrongOldPassword() throws Exception {
        String[] account = newAccount("lama123");
        login(account[0], "lama123");
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        // The four-character old password fails the six-character minimum.
        save(activity, "lama", "baru456", "baru456");
        assertEquals("Password minimal 6 karakter", error(activity, R.id.til_acp_pass_lama));
        // Each save recomputes the errors: the old password now passes, so its error is cleared,
        // while the five-character new one fails.
        save(activity, "lama123", "baru4", "baru4");
        assertEquals(null, error(activity, R.id.til_acp_pass_lama));
        assertEquals("Password minimal 6 karakter", error(activity, R.id.til_acp_pass_baru));
        // Passwords of valid length that differ fail only the confirmation check.
        save(activity, "lama123", "baru456", "baru457");
        assertEquals("Password 2 tidak cocok dengan password 1!", error(activity, R.id.til_acp_konf_pass_baru));
        // None of the three failed checks opened a dialog, so none of them reached a server reply.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // salah123 passes the length check, so the server answers and its message shows in an
        // alert while the screen stays open.
        save(activity, "salah123", "baru456", "baru456");
        assertEquals("Password lama salah", alertMessage());
        assertFalse(activity.isFinishing());
        // The refused attempt leaves the old password working.
        assertTrue(logsIn(account[0], "lama123"));
    }

    @Test
    public void staleLoginKeyLogsOut() throws Exception {
        String[] account = newAccount("lama123");
        login(account[0], "lama123");
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences(FirstActivity.PREF_LOGIN, 0);
        // Overwrites only the saved key with one the server does not know, leaving the other saved
        // values as they were.
        pref.edit().putString(FirstActivity.PL_LOGIN_KEY, "kunci-lama").commit();
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        save(activity, "lama123", "baru456", "baru456");
        waitFor(activity::isFinishing);
        // After finishing, the screen must hand over to FirstActivity.
        next(activity, FirstActivity.class);
        assertEquals("Login key tidak valid, silakan login kembali", ShadowToast.getTextOfLatestToast());
        for (String name : new String[]{FirstActivity.PL_LOGIN_KEY, FirstActivity.PL_KD_PERSON, FirstActivity.PL_USERNAME}) {
            // Compared with "" rather than null: the logout must store empty strings, since a
            // removed entry would return the null default.
            assertEquals("", pref.getString(name, null));
        }
        // The password stays unchanged because the stale key was refused.
        assertTrue(logsIn(account[0], "lama123"));
    }
}
