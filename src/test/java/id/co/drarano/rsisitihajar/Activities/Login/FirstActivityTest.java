/*
 * Tests the launcher: with its permissions granted it shows Login and Register, or an update
 * dialog for an old version name, or it forwards a kept login straight to the main screen. Without
 * permissions it asks, shows a snackbar on refusal and asks again from the snackbar's action. Its
 * public static helpers are also imported by the other test classes. These helpers cover opening
 * the launcher, following a started intent, reading and dismissing alerts, reading and setting
 * text fields, and creating confirmed accounts.
 */
package id.co.drarano.rsisitihajar.Activities.Login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import id.co.drarano.rsisitihajar.Activities.MainActivity;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest extends AppTestBase {

    /**
     * Shared by every newAccount call in the JVM. Starting from nanoTime makes clashes with
     * accounts from earlier runs unlikely.
     */
    private static long seq = System.nanoTime() % 10_000_000;

    /** Opens the launcher with its permissions granted and waits for the update check. */
    public static FirstActivity start() {
        // Granting ahead of launch means no permission request is made, so the update check runs
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FirstActivity.permissions());
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Any of three outcomes ends the wait: finishing because a kept login forwards, the action
        // buttons showing, or an update alert.
        waitFor(() -> activity.isFinishing() || activity.findViewById(R.id.ll_af_action).getVisibility() == View.VISIBLE
                || alert() != null);
        return activity;
    }

    /** The activity that {@code from} started last, which must be a {@code cls}, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The latest shown alert that is not a progress dialog, or null. */
    public static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog and must be skipped. A dismissed dialog stays the
        // latest one, hence the isShowing check.
        return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
    }

    /** Waits for an alert, returns its message and closes it. */
    public static String alertMessage() {
        waitFor(() -> alert() != null);
        AlertDialog d = alert();
        // The dialog is dismissed before its message is read, so later waits for alert() != null
        // do not find it again.
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    public static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    public static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The error a TextInputLayout shows, or null. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        // getError() is null when no error is set, and that null is passed on.
        return error == null ? null : error.toString();
    }

    /** A new confirmed account at the stand-in; returns {username, phone}. */
    public static String[] newAccount(String password) throws Exception {
        // Pre-increment gives each call a new number: if seq was 1234567, the username is
        // "uji1234568" and the phone is "08991234568".
        String n = String.valueOf(++seq), phone = "0899" + n;
        post("register", null, new JSONObject().put("nm_depan", "Uji").put("nm_belakang", "Coba")
                .put("username", "uji" + n).put("no_hp", phone).put("password", password));
        // The account only becomes usable after confirming it with the token from the last SMS to
        // that phone.
        post("register/konfirmasi", null, new JSONObject().put("no_hp", phone).put("token", server.lastSms(phone)));
        return new String[]{"uji" + n, phone};
    }

    @Test
    public void opensWithLoginAndRegister() {
        Application app = RuntimeEnvironment.getApplication();
        FirstActivity activity = start();

        assertTrue(activity.findViewById(R.id.btn_af_login).isShown());
        assertTrue(activity.findViewById(R.id.btn_af_register).isShown());
        // Without a kept login the launcher stores an empty key rather than leaving it absent,
        // since the null default would otherwise be returned.
        assertEquals("", app.getSharedPreferences(FirstActivity.PREF_LOGIN, 0).getString(FirstActivity.PL_LOGIN_KEY, null));
    }

    @Test
    public void asksPermissionsAndChecksUpdateOnceGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is granted here, so setup must request exactly the permissions listed by
        // FirstActivity.permissions().
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(FirstActivity.permissions(), asked.requestedPermissions);

        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // The refusal is delivered by hand with every result set to PERMISSION_DENIED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        // Idling the main looper runs the posted UI work so that the snackbar is in the view tree.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        assertTrue(texts(root).contains(app.getString(R.string.runtime_permissions_txt)));
        // A refusal shows only the snackbar, not a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // The snackbar's action must make a new request, not reuse the first one.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);
        shadowOf(app).grantPermissions(FirstActivity.permissions());
        // A new int array is all zeros, and 0 is PERMISSION_GRANTED.
        int[] granted = new int[again.requestedPermissions.length];
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, granted);
        View actions = activity.findViewById(R.id.ll_af_action);
        waitFor(() -> actions.getVisibility() == View.VISIBLE);
    }

    @Test
    public void oldVersionShowsUpdateDialogAndBatalCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an older build installed: the app sends its package's versionName
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.9.1";
        FirstActivity activity = start();

        AlertDialog dialog = alert();
        // The message names the installed version, taken from versionName.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.9.1"));
        assertEquals("Perbarui", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The Login and Register buttons stay hidden while the update dialog is up, and Batal (the
        // negative button) finishes the launcher.
        assertTrue(!activity.findViewById(R.id.ll_af_action).isShown());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void keptLoginOpensMainDirectly() throws Exception {
        login("budi", "rahasia123");
        // the login kept from an earlier start lies on disk
        RuntimeEnvironment.getApplication().getSharedPreferences(FirstActivity.PREF_LOGIN, 0).edit().commit();
        FirstActivity activity = start();

        // With a kept login the launcher finishes itself and starts MainActivity directly.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
