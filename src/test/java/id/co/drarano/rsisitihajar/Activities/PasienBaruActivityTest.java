/*
 * Drives the new-patient registration form in PasienBaruActivity against the hospital API server
 * that AppTestBase starts, using its spinners, text fields, date picker and dialogs. Each test
 * calls open() first, which logs in, builds the activity and waits for the first lookup lists to
 * load. After that, choose() and fill() act as a user would, and answered() stops any step from
 * moving on while a list request is still out. The successful case reads the stored registration
 * back from the server by its NIK, while the refusal case compares the server's registration count
 * before and after.
 */
package id.co.drarano.rsisitihajar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.SpinnerAdapter;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.ganfra.materialspinner.MaterialSpinner;
import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class PasienBaruActivityTest extends AppTestBase {

    /**
     * Set by open() and read by every view helper, so open() must run before any of them.
     */
    private PasienBaruActivity activity;
    /**
     * Key returned by login() in open(); registrations() uses it to query the server as the same
     * account.
     */
    private String loginKey;

    /** Robolectric's own spinner selection tells the listener twice; a user's choice tells it once. */
    @Before
    public void realSpinnerSelection() {
        // It is set before the test body builds the activity, so every spinner in the test selects
        // this way, and answered() can count exactly one load per choice.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinnerSelection() {
        // Cleared so that later test classes in the same JVM get Robolectric's default selection
        // path back.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void registersNewPatient() throws Exception {
        open();
        // The adapters hold only the loaded entries and not the spinner's hint, which is why
        // choose() adds one to the index it finds here.
        assertEquals(Arrays.asList("Islam", "Kristen", "Katolik", "Hindu"), items(R.id.sp_apb_agama));
        assertEquals(Arrays.asList("SD", "SMP", "SMA", "S1"), items(R.id.sp_apb_pendidikan));
        assertEquals(Arrays.asList("Pelajar / Mahasiswa", "Karyawan Swasta", "Wiraswasta", "Pegawai Negeri"),
                items(R.id.sp_apb_pekerjaan));
        assertEquals(Arrays.asList("Jawa Tengah", "DI Yogyakarta"), items(R.id.sp_apb_provinsi));
        // Thread count taken before the province changes; the later equality shows that reloading
        // the cascade started no new Volley request queue.
        long threads = volleyThreads();
        // Picking a second province replaces the regency list rather than adding to it, since the
        // later list holds only that province's entries.
        choose(R.id.sp_apb_provinsi, "DI Yogyakarta");
        assertEquals(Arrays.asList("Kota Yogyakarta"), items(R.id.sp_apb_kabupaten));
        choose(R.id.sp_apb_provinsi, "Jawa Tengah");
        assertEquals(threads, volleyThreads());
        assertEquals(Arrays.asList("Kota Semarang", "Kabupaten Semarang"), items(R.id.sp_apb_kabupaten));
        choose(R.id.sp_apb_kabupaten, "Kota Semarang");
        assertEquals(Arrays.asList("Semarang Tengah", "Semarang Utara"), items(R.id.sp_apb_kecamatan));
        choose(R.id.sp_apb_kecamatan, "Semarang Tengah");
        assertEquals(Arrays.asList("Sekayu", "Pandansari"), items(R.id.sp_apb_desa));
        choose(R.id.sp_apb_desa, "Pandansari");
        choose(R.id.sp_apb_gender, "PEREMPUAN");
        choose(R.id.sp_apb_agama, "Katolik");
        choose(R.id.sp_apb_pendidikan, "SMA");
        choose(R.id.sp_apb_pekerjaan, "Wiraswasta");
        // The nanoTime suffix gives each run its own NIK, so registrationWithNik finds this run's
        // row even when the server already holds rows from earlier runs.
        String nik = "33" + System.nanoTime();
        fill(R.id.et_apb_nama, "Rina Lestari", R.id.et_apb_nik, nik, R.id.et_apb_nama_ortu, "slamet",
                R.id.et_apb_alamat, "jl. merdeka 7", R.id.et_apb_rt, "004", R.id.et_apb_rw, "01");

        // DatePickerDialog months are zero-based, so updateDate(1990, 0, 5) means the fifth of
        // January. The field shows it day first without padding as 5/1/1990, and it is stored as
        // 1990-01-05, as the row check below shows.
        activity.findViewById(R.id.et_apb_tanggal_lahir).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.et_apb_tanggal_lahir).equals("5/1/1990"));

        // The wait ends when the newest alert is neither the date picker nor the progress dialog
        // shown while the request runs, which leaves the result dialog.
        activity.findViewById(R.id.btn_apb_daftar).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != picker
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        JSONObject r = registrationWithNik(nik);
        // The registration code in the message is assigned by the server, so it is taken from the
        // stored row instead of being written here.
        assertEquals("Kirim WA ke nomor 0800 0000 0000 dengan isian #" + r.getString("kd_reg_pasien")
                + " dan lampirkan foto KTP / KK", shadowOf(done).getMessage().toString());
        // The stored row keeps gender PEREMPUAN as P, the parent name and address come back
        // upper-cased, and each lookup comes as a one-element array whose name matches the entry
        // chosen above.
        assertEquals("Rina Lestari|P|1990-01-05|SLAMET|JL. MERDEKA 7|004|01|Katolik|SMA|Wiraswasta|Jawa Tengah|"
                        + "Kota Semarang|Semarang Tengah|Pandansari",
                String.join("|", r.getString("nm_reg_pasien"), r.getString("kd_jenis_kelamin"), r.getString("tgl_lahir"),
                        r.getString("nm_ortu"), r.getString("alamat"), r.getString("rt"), r.getString("rw"),
                        r.getJSONArray("agama").getJSONObject(0).getString("agama"), name(r, "pendidikan"),
                        name(r, "pekerjaan"), name(r, "provinsi"), name(r, "kabupaten"), name(r, "kecamatan"),
                        name(r, "kelurahan")));
        // Fields that the form never fills stay null in the stored row.
        assertTrue(r.isNull("nm_suami_istri") && r.isNull("no_rm") && r.isNull("konfirmasi_reg_pasien"));
        // Confirming the result dialog finishes the activity, and the wait below checks for that.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void checksRefuseEachFieldAndSendNothing() throws Exception {
        open();
        // Count taken before any submit. The final equal count shows that none of the three
        // submits stored a row.
        int before = registrations().length();
        // On an empty form, each of the six text fields and eight spinners reports its
        // required-field message, in the order that errors() reads them.
        activity.findViewById(R.id.btn_apb_daftar).performClick();
        assertEquals(Arrays.asList("Nama harus diisi!", "Nomor identitas harus diisi!", "Tanggal lahir harus diisi!",
                "Alamat harus diisi!", "RT harus diisi!", "RW harus diisi!", "Jenis kelamin harus diisi!",
                "Agama harus diisi!", "Pendidikan harus diisi!", "Pekerjaan harus diisi!", "Provinsi harus diisi!",
                "Kabupaten harus diisi!", "Kecamatan harus diisi!", "Desa / Kelurahan harus diisi!"), errors());

        // too long, and the village still on its hint
        choose(R.id.sp_apb_gender, "LAKI-LAKI");
        choose(R.id.sp_apb_agama, "Islam");
        choose(R.id.sp_apb_pendidikan, "SD");
        choose(R.id.sp_apb_pekerjaan, "Pelajar / Mahasiswa");
        choose(R.id.sp_apb_provinsi, "DI Yogyakarta");
        choose(R.id.sp_apb_kabupaten, "Kota Yogyakarta");
        choose(R.id.sp_apb_kecamatan, "Gondokusuman");
        // Each text is one over its limit: 76 against 75, 31 against 30, 161 against 160, and four
        // characters against three for RT and RW. The date is valid, so its error is null, and the
        // village spinner left on its hint still reports required.
        fill(R.id.et_apb_nama, repeat('a', 76), R.id.et_apb_nik, repeat('1', 31), R.id.et_apb_tanggal_lahir, "5/1/1990",
                R.id.et_apb_alamat, repeat('b', 161), R.id.et_apb_rt, "1234", R.id.et_apb_rw, "1234");
        activity.findViewById(R.id.btn_apb_daftar).performClick();
        assertEquals(Arrays.asList("Nama maksimal 75 karakter!", "Nomor identitas maksimal 30 karakter!", null,
                "Alamat maksimal 160 karakter!", "RT maksimal 3 karakter!", "RW maksimal 3 karakter!", null, null, null,
                null, null, null, null, "Desa / Kelurahan harus diisi!"), errors());

        // the longest allowed values pass the checks; the stand-in's refusal (a stale login) is shown
        choose(R.id.sp_apb_desa, "Baciro");
        // Every value sits exactly at its limit, so the form's own checks pass and the request is
        // sent.
        fill(R.id.et_apb_nama, repeat('a', 75), R.id.et_apb_nik, repeat('1', 30), R.id.et_apb_alamat, repeat('b', 160),
                R.id.et_apb_rt, "123", R.id.et_apb_rw, "123");
        // Replacing the stored key after open() makes the server refuse the registration. The
        // message shown then proves that the request really went out.
        RuntimeEnvironment.getApplication().getSharedPreferences("LoginPref", 0).edit().putString("login_key", "stale").apply();
        activity.findViewById(R.id.btn_apb_daftar).performClick();
        // The progress dialog is the newest alert until the answer replaces it with the message
        // dialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("Login key tidak valid, silakan login kembali",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, registrations().length()); // nothing stored from any of the three
    }

    private void open() throws Exception {
        // Logs in before building the activity, so the stored login is in place when the form's
        // first requests go out.
        loginKey = login("budi", "rahasia123");
        activity = Robolectric.buildActivity(PasienBaruActivity.class).setup().get();
        // Waits for the four lists that the form loads by itself and for no request to be
        // outstanding. The regency list and the lists below it stay empty until a choice is made.
        waitFor(() -> items(R.id.sp_apb_agama).size() > 0 && items(R.id.sp_apb_pendidikan).size() > 0
                && items(R.id.sp_apb_pekerjaan).size() > 0 && items(R.id.sp_apb_provinsi).size() > 0 && answered());
    }

    /**
     * Returns each adapter entry as text, or an empty list when nothing has loaded yet.
     */
    private List<String> items(int spinnerId) {
        SpinnerAdapter adapter = ((MaterialSpinner) activity.findViewById(spinnerId)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    /** Picks an entry as a user does (position 0 is the hint) and waits until the lists it loads have answered. */
    private void choose(int spinnerId, String item) {
        MaterialSpinner spinner = activity.findViewById(spinnerId);
        // The +1 skips the hint: for example, Katolik at index 2 becomes position 3. An item that
        // is not in the list gives -1 + 1 = 0, which is the hint itself.
        int position = items(spinnerId).indexOf(item) + 1;
        spinner.setSelection(position);
        // Only province, regency and district have a dependent list. For any other spinner, next
        // is 0 and only the selection and answered() are waited on.
        int next = spinnerId == R.id.sp_apb_provinsi ? R.id.sp_apb_kabupaten : spinnerId == R.id.sp_apb_kabupaten
                ? R.id.sp_apb_kecamatan : spinnerId == R.id.sp_apb_kecamatan ? R.id.sp_apb_desa : 0;
        waitFor(() -> spinner.getSelectedItemPosition() == position && (next == 0 || items(next).size() > 0) && answered());
    }

    /**
     * Every list asked for has answered: each ask shows the progress dialog, each answer is logged. (The form
     * keeps one shared list per level, so an answer that comes after a newer one's would leave them out of step.)
     */
    private static boolean answered() {
        // Both counts run over the whole test, so they are equal only when every progress dialog
        // shown so far has a matching logged getList answer.
        long asked = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count();
        return asked == ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("PasienBaruActivity.getList")).count();
    }

    private void fill(Object... idsAndTexts) {
        // Arguments come in pairs of view id and text; an odd count fails on the missing text.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects the six TextInputLayout errors first and then the eight spinner errors, with null
     * where there is none, matching the order of the asserted lists.
     */
    private List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (int id : new int[]{R.id.til_apb_nama, R.id.til_apb_nik, R.id.til_apb_tanggal_lahir, R.id.til_apb_alamat,
                R.id.til_apb_rt, R.id.til_apb_rw}) {
            CharSequence e = ((TextInputLayout) activity.findViewById(id)).getError();
            errors.add(e == null ? null : e.toString());
        }
        for (int id : new int[]{R.id.sp_apb_gender, R.id.sp_apb_agama, R.id.sp_apb_pendidikan, R.id.sp_apb_pekerjaan,
                R.id.sp_apb_provinsi, R.id.sp_apb_kabupaten, R.id.sp_apb_kecamatan, R.id.sp_apb_desa}) {
            CharSequence e = ((MaterialSpinner) activity.findViewById(id)).getError();
            errors.add(e == null ? null : e.toString());
        }
        return errors;
    }

    private JSONArray registrations() throws Exception {
        // Fetches the registration list for person code PRS0001 under this test's login key,
        // straight from the server.
        return post("pasien/registrasi", loginKey, new JSONObject().put("kd_person", "PRS0001")).getJSONArray("data");
    }

    private JSONObject registrationWithNik(String nik) throws Exception {
        JSONArray all = registrations();
        // Linear search on no_id. An AssertionError names the NIK if no row has it.
        for (int i = 0; i < all.length(); i++) {
            if (nik.equals(all.getJSONObject(i).getString("no_id"))) return all.getJSONObject(i);
        }
        throw new AssertionError("no registration with " + nik);
    }

    private static String name(JSONObject r, String lookup) throws Exception {
        // Every lookup comes back as an array, and only its first element's nama is read.
        return r.getJSONArray(lookup).getJSONObject(0).getString("nama");
    }

    private static String repeat(char c, int n) {
        return String.valueOf(c).repeat(n);
    }
}
