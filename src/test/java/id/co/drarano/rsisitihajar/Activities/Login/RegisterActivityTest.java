/*
 * Drives sign-up through the real screens under Robolectric. register opens FirstActivity, follows
 * its register button into RegisterActivity, fills the form with fixed names and password, and
 * sends it. The tests then read the code the server texted with server.lastSms and check accounts
 * with post. The registration SharedPreferences carry the phone and person code from sign-up to
 * verification. seq gives each registration its own username and phone.
 */
package id.co.drarano.rsisitihajar.Activities.Login;

import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alert;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alertMessage;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.error;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.next;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.set;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends AppTestBase {

    /**
     * Starts at System.nanoTime() modulo 10,000,000, so it has at most seven digits. Each test
     * increments it before use: with seq at 4321, a test gets username sari4322 and phone
     * 08774322.
     */
    private static long seq = System.nanoTime() % 10_000_000;

    /** FirstActivity → Daftar, the form filled and sent. */
    private static RegisterActivity register(String username, String phone) {
        FirstActivity first = start();
        first.findViewById(R.id.btn_af_register).performClick();
        RegisterActivity activity = next(first, RegisterActivity.class);
        set(activity, R.id.et_fr_nama_depan, "Sari");
        set(activity, R.id.et_fr_nama_belakang, "Dewi");
        set(activity, R.id.et_fr_username, username);
        set(activity, R.id.et_fr_telepon, phone);
        set(activity, R.id.et_fr_password, "sandi123");
        // Returns as soon as the click is made, so callers wait for the verification field or read
        // the field errors themselves.
        activity.findViewById(R.id.btn_fr_register).performClick();
        return activity;
    }

    @Test
    public void registersVerifiesAndOpensLogin() throws Exception {
        String n = String.valueOf(++seq), phone = "0877" + n;
        RegisterActivity activity = register("sari" + n, phone);

        // Waits for the code field before reading the preferences, because the field marks that
        // the verification step has been reached.
        waitFor(() -> activity.findViewById(R.id.et_fv_kode) != null);
        SharedPreferences pref = activity.getSharedPreferences(FirstActivity.PREF_REGISTER, 0);
        assertEquals(phone, pref.getString(FirstActivity.PR_NO_HP, ""));
        assertTrue(pref.getString(FirstActivity.PR_KD_PERSON, "").startsWith("PRS"));

        ((EditText) activity.findViewById(R.id.et_fv_kode)).setText(server.lastSms(phone));
        activity.findViewById(R.id.btn_fv_kirim_verifikasi).performClick();
        // A correct code finishes RegisterActivity and starts LoginActivity, which next checks,
        // with a toast.
        waitFor(activity::isFinishing);
        next(activity, LoginActivity.class);
        assertEquals("Verifikasi berhasil, silakan login", ShadowToast.getTextOfLatestToast());
        // A null default makes a removed key fail the check, so verification must leave
        // PR_KD_PERSON present but empty.
        assertEquals("", pref.getString(FirstActivity.PR_KD_PERSON, null));
        JSONObject login = post("login", null, new JSONObject().put("username", "sari" + n).put("password", "sandi123"));
        assertTrue(login.getJSONObject("status").has("success"));
    }

    @Test
    public void formChecksSendNothing() {
        String n = String.valueOf(++seq), phone = "0877" + n;
        // The username abc has three characters, one below the minimum of four, so the form stops
        // before any request.
        RegisterActivity activity = register("abc", phone);
        assertEquals("Usernama minimum 4 karakter", error(activity, R.id.til_fr_username));
        // No SMS reached this phone, so sign-up was never sent to the server.
        assertNull(server.lastSms(phone));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        set(activity, R.id.et_fr_username, "sari" + n);
        set(activity, R.id.et_fr_telepon, "");
        activity.findViewById(R.id.btn_fr_register).performClick();
        assertEquals("Telepon tidak boleh kosong", error(activity, R.id.til_fr_telepon));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(activity.findViewById(R.id.et_fv_kode));
    }

    @Test
    public void wrongCodeShowsErrorAndResendGivesNewCode() throws Exception {
        String n = String.valueOf(++seq), phone = "0877" + n;
        RegisterActivity activity = register("sari" + n, phone);
        waitFor(() -> activity.findViewById(R.id.et_fv_kode) != null);
        String first = server.lastSms(phone);

        EditText code = activity.findViewById(R.id.et_fv_kode);
        // Picks a code that surely differs from the one sent: 000000, or 111111 if 000000 was the
        // real code.
        code.setText(first.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.btn_fv_kirim_verifikasi).performClick();
        assertEquals("Kode verifikasi salah", alertMessage());

        // Resending asks for confirmation first, and only the positive button sends a new SMS.
        activity.findViewById(R.id.tv_fv_resend_code).performClick();
        AlertDialog confirm = alert();
        assertEquals("Apakah anda ingin mengirim ulang SMS verifikasi?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Kode verifikasi telah dikirim ulang ke " + phone, alertMessage());
        // The resent code must differ from the first, so the later success comes from the new
        // code.
        assertNotEquals(first, server.lastSms(phone));

        // the verification screen is left before the answer arrives
        code.setText(server.lastSms(phone));
        activity.findViewById(R.id.btn_fv_kirim_verifikasi).performClick();
        // Removes the verification fragment right after the click, before the answer arrives. The
        // answer must still clear the person code and show the success toast with no fragment
        // attached.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_register)).commitNow();
        SharedPreferences pref = activity.getSharedPreferences(FirstActivity.PREF_REGISTER, 0);
        waitFor(() -> pref.getString(FirstActivity.PR_KD_PERSON, "").isEmpty());
        assertEquals("Verifikasi berhasil, silakan login", ShadowToast.getTextOfLatestToast());
    }
}
