/*
 * Tests the user profile screen against a freshly registered account. The first test fills the
 * form through its date and gender dialogs, saves, then reads the profile back in a new activity.
 * The second walks the form's checks in the order they report errors, and ends with a server-side
 * rejection of a username already in use. pickDate and pickGender click a field and answer the
 * dialog it opens, waiting until that dialog closes before the next step.
 */
package id.co.drarano.rsisitihajar.Activities.Akun;

import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alert;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.alertMessage;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.error;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.newAccount;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.set;
import static id.co.drarano.rsisitihajar.Activities.Login.FirstActivityTest.text;
import static id.co.drarano.rsisitihajar.Activities.MainActivityLogoutTest.openFromAccountMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class UserProfilActivityTest extends AppTestBase {

    /** Taps the birth date field and picks the date in the date picker. */
    private static void pickDate(UserProfilActivity activity, int year, int month, int day) {
        // Clicking the field opens a DatePickerDialog, which is then taken as the latest dialog.
        activity.findViewById(R.id.et_aup_tanggal_lahir).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so (1990, 4, 7) is 7 May 1990.
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    /** Taps the gender field and chooses in the gender dialog. */
    private static void pickGender(UserProfilActivity activity, int radio) {
        activity.findViewById(R.id.et_aup_kelamin).performClick();
        // alert() skips progress dialogs and closed ones, so this is the gender dialog.
        AlertDialog dialog = alert();
        ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> alert() == null);
    }

    @Test
    public void profileIsFilledEditedSavedAndReadBack() throws Exception {
        String[] account = newAccount("sandi123");
        login(account[0], "sandi123");
        // Entry 0 of the account menu opens the profile screen.
        UserProfilActivity activity = openFromAccountMenu(0, UserProfilActivity.class);
        // A filled username marks the profile as loaded from the server.
        waitFor(() -> !text(activity, R.id.et_aup_username).isEmpty());
        assertEquals("Uji", text(activity, R.id.et_aup_nama_depan));
        assertEquals("Coba", text(activity, R.id.et_aup_nama_belakang));
        // A newly registered account has no birth date yet.
        assertEquals("", text(activity, R.id.et_aup_tanggal_lahir));

        set(activity, R.id.et_aup_nama_belakang, "Lestari");
        pickDate(activity, 1990, 4, 7);
        // Straight after picking, the date shows unpadded as day/month/year. Once saved and
        // reloaded it shows as "07/05/1990".
        assertEquals("7/5/1990", text(activity, R.id.et_aup_tanggal_lahir));
        pickGender(activity, R.id.rg_rd_perempuan);
        assertEquals("Perempuan", text(activity, R.id.et_aup_kelamin));
        activity.findViewById(R.id.btn_aup_simpan).performClick();
        // A successful save finishes the screen and shows a toast.
        waitFor(activity::isFinishing);
        assertEquals("Profil berhasil disimpan", ShadowToast.getTextOfLatestToast());

        // A separate instance proves the values came back from the server, not from the edited
        // views.
        UserProfilActivity again = Robolectric.buildActivity(UserProfilActivity.class).setup().get();
        waitFor(() -> !text(again, R.id.et_aup_username).isEmpty());
        assertEquals(account[0], text(again, R.id.et_aup_username));
        assertEquals("Lestari", text(again, R.id.et_aup_nama_belakang));
        assertEquals("07/05/1990", text(again, R.id.et_aup_tanggal_lahir));
        assertEquals("Perempuan", text(again, R.id.et_aup_kelamin));
    }

    @Test
    public void checksAndTakenUsername() throws Exception {
        String[] account = newAccount("sandi123");
        login(account[0], "sandi123");
        UserProfilActivity activity = Robolectric.buildActivity(UserProfilActivity.class).setup().get();
        waitFor(() -> !text(activity, R.id.et_aup_username).isEmpty());

        // Only one error is checked per save, in this order: date, gender, username length, first
        // name. Each fix exposes the next error.
        activity.findViewById(R.id.btn_aup_simpan).performClick();
        assertEquals("Tanggal lahir tidak boleh kosong", error(activity, R.id.til_aup_tanggal_lahir));
        ShadowDialog.getLatestDialog().dismiss();   // the date field took the focus and opened its picker
        // Month 0 is January, so this is 31 January 1990.
        pickDate(activity, 1990, 0, 31);
        activity.findViewById(R.id.btn_aup_simpan).performClick();
        assertEquals("Jenis kelamin tidak boleh kosong", error(activity, R.id.til_aup_kelamin));
        pickGender(activity, R.id.rg_rd_laki);
        set(activity, R.id.et_aup_username, "uji");
        activity.findViewById(R.id.btn_aup_simpan).performClick();
        // "uji" has three characters, one below the minimum of four.
        assertEquals("Usernama minimum 4 karakter", error(activity, R.id.til_aup_username));
        set(activity, R.id.et_aup_nama_depan, "");
        activity.findViewById(R.id.btn_aup_simpan).performClick();
        assertEquals("Nama depan minimum 1 karakter", error(activity, R.id.til_aup_nama_depan));

        set(activity, R.id.et_aup_nama_depan, "Uji");
        set(activity, R.id.et_aup_username, "BUDI");
        // All local checks now pass. "BUDI" is the username other tests log in with, in upper
        // case, and the server still reports it as taken.
        activity.findViewById(R.id.btn_aup_simpan).performClick();
        assertEquals("Username sudah digunakan", alertMessage());
        // A rejected save leaves the screen open with its input.
        assertFalse(activity.isFinishing());
    }
}
