/*
 * Tests the login screen reached through the launcher's Masuk button: a failed then a successful
 * login, and the forgot-password flow. In that flow a phone number gets an SMS code, a confirmed
 * code leads to the new-password form, and a successful reset returns to a fresh login screen.
 * Leaving midway is resumed through links that a newly opened login screen shows for the step
 * reached, so the progress must outlast the activity. The private helpers fill and submit the
 * forms, and shown() reports whether a view currently exists and is visible.
 */
package id.co.drarano.rsisitihajar.Activities.Login;

import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alert;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alertMessage;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.newAccount;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.next;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.set;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    /** FirstActivity → Masuk. */
    private static LoginActivity openLogin() {
        // Going through the launcher gives the login screen the same intent the launcher builds.
        FirstActivity first = start();
        first.findViewById(R.id.btn_af_login).performClick();
        return next(first, LoginActivity.class);
    }

    private static void logIn(LoginActivity activity, String username, String password) {
        set(activity, R.id.et_fl_username, username);
        set(activity, R.id.et_fl_password, password);
        activity.findViewById(R.id.btn_fl_login).performClick();
    }

    /** Lupa password → the phone dialog with this phone → OK. */
    private static void forgotPassword(LoginActivity activity, String phone) {
        activity.findViewById(R.id.tv_fl_lupa_password).performClick();
        // The phone dialog is the latest showing alert that is not a progress dialog.
        AlertDialog dialog = alert();
        ((EditText) dialog.findViewById(R.id.et_ed_telepon)).setText(phone);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static void newPassword(LoginActivity activity, String password, String again) {
        set(activity, R.id.et_fcnp_password_baru, password);
        set(activity, R.id.et_fcnp_password_baru_2, again);
        activity.findViewById(R.id.btn_fcnp_reset_password).performClick();
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The reset steps swap the visible form, so a view may not exist yet. A null view counts
        // as not shown.
        return view != null && view.isShown();
    }

    @Test
    public void wrongPasswordShowsErrorThenLoginOpensMain() throws Exception {
        LoginActivity activity = openLogin();
        logIn(activity, "budi", "salah123");
        // The wrong password only shows an alert, which alertMessage dismisses before the second
        // attempt.
        assertEquals("Username atau password salah", alertMessage());

        logIn(activity, "budi", "rahasia123");
        waitFor(activity::isFinishing);
        next(activity, MainActivity.class);
        SharedPreferences pref = activity.getSharedPreferences(FirstActivity.PREF_LOGIN, 0);
        String key = pref.getString(FirstActivity.PL_LOGIN_KEY, "");
        // The stored login key must be accepted by the person endpoint, whose response status must
        // carry success.
        assertTrue(post("person/PRS0001", key, new JSONObject()).getJSONObject("status").has("success"));
        assertEquals("PRS0001", pref.getString(FirstActivity.PL_KD_PERSON, ""));
        assertEquals("budi", pref.getString(FirstActivity.PL_USERNAME, ""));
        // No log message may contain the login key.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) assertFalse(log.msg, log.msg.contains(key));
        // A successful login also finishes the launcher held in FirstActivity.FActivity.
        assertTrue(FirstActivity.FActivity.isFinishing());
    }

    @Test
    public void forgotPasswordResetsAndNewPasswordLogsIn() throws Exception {
        String[] account = newAccount("lama123");
        LoginActivity activity = openLogin();
        forgotPassword(activity, account[1]);
        // After the phone is sent, the code-entry form replaces the login form.
        waitFor(() -> shown(activity, R.id.et_fv_kode));

        set(activity, R.id.et_fv_kode, server.lastSms(account[1]));
        activity.findViewById(R.id.btn_fv_kirim_verifikasi).performClick();
        waitFor(() -> shown(activity, R.id.et_fcnp_password_baru));
        newPassword(activity, "baru456", "baru456");
        waitFor(activity::isFinishing);

        // A finished reset starts a fresh login screen, where the new password must work.
        LoginActivity again = next(activity, LoginActivity.class);
        logIn(again, account[0], "baru456");
        waitFor(again::isFinishing);
        next(again, MainActivity.class);
    }

    @Test
    public void forgotPasswordChecksAndResumeLinks() throws Exception {
        String[] account = newAccount("lama123");
        LoginActivity activity = openLogin();
        // With no reset in progress, neither resume link is shown.
        assertFalse(shown(activity, R.id.tv_fl_konfirmasi_lupa_password));
        assertFalse(shown(activity, R.id.tv_fl_buat_password_baru));

        activity.findViewById(R.id.tv_fl_lupa_password).performClick();
        AlertDialog dialog = alert();
        // OK with an empty phone leaves the dialog open with a field error. The assertSame proves
        // no other dialog replaced it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Telepon tidak boleh kosong", ((TextInputLayout) dialog.findViewById(R.id.til_ed_telepon)).getError().toString());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        forgotPassword(activity, "0800000000");
        // An unregistered number is rejected by alert.
        assertEquals("Nomor HP tidak terdaftar", alertMessage());

        // the code was sent, then the app was left: Login offers to enter the code
        forgotPassword(activity, account[1]);
        waitFor(() -> shown(activity, R.id.et_fv_kode));
        // A new login screen must find the pending code step, offering only the link to enter the
        // code.
        LoginActivity resumed = openLogin();
        assertTrue(shown(resumed, R.id.tv_fl_konfirmasi_lupa_password));
        assertFalse(shown(resumed, R.id.tv_fl_buat_password_baru));
        resumed.findViewById(R.id.tv_fl_konfirmasi_lupa_password).performClick();
        waitFor(() -> shown(resumed, R.id.et_fv_kode));
        set(resumed, R.id.et_fv_kode, "x" + server.lastSms(account[1]));
        resumed.findViewById(R.id.btn_fv_kirim_verifikasi).performClick();
        assertEquals("Kode verifikasi salah", alertMessage());
        set(resumed, R.id.et_fv_kode, server.lastSms(account[1]));
        resumed.findViewById(R.id.btn_fv_kirim_verifikasi).performClick();
        waitFor(() -> shown(resumed, R.id.et_fcnp_password_baru));

        // the code was confirmed, then the app was left: Login offers to make the new password
        LoginActivity last = openLogin();
        assertFalse(shown(last, R.id.tv_fl_konfirmasi_lupa_password));
        assertTrue(shown(last, R.id.tv_fl_buat_password_baru));
        last.findViewById(R.id.tv_fl_buat_password_baru).performClick();
        waitFor(() -> shown(last, R.id.et_fcnp_password_baru));
        // "baru4" has five characters, one below the minimum of six.
        newPassword(last, "baru4", "baru4");
        assertEquals("Password minimal 6 karakter",
                ((TextInputLayout) last.findViewById(R.id.til_fcnp_password_baru)).getError().toString());
        // Equal lengths but different text trigger the mismatch error on the second field.
        newPassword(last, "baru456", "baru457");
        assertEquals("Password 2 tidak cocok dengan password 1!",
                ((TextInputLayout) last.findViewById(R.id.til_fcnp_password_baru_2)).getError().toString());
        assertFalse(last.isFinishing());
        newPassword(last, "baru456", "baru456");
        waitFor(last::isFinishing);
        // After a successful reset the stored token is set to an empty string, not removed, since
        // the null default would otherwise be returned.
        assertEquals("", last.getSharedPreferences(FirstActivity.PREF_FORGOT_PASS, 0).getString(FirstActivity.PFP_KD_TOKEN, null));
    }
}
