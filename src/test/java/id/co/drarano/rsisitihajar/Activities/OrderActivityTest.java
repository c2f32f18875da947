/*
 * Walks OrderActivity's booking flow against the test server. openOrder logs in and starts the
 * activity from the home screen's floating button. The screens then run from the clinic list to
 * the doctor list, the schedule, and the entry form with its patient lookup, payment kind and
 * extra fields. Lists are read as rows of their shown texts joined by |, and the helpers wait for
 * data because loading is asynchronous. Server data is read through post, or changed on purpose
 * with book and db to fill a quota or close new-patient registration.
 */
package id.co.drarano.rsisitihajar.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import id.co.drarano.rsisitihajar.AppTestBase;
import id.co.drarano.rsisitihajar.Fragments.Order.EntryOrder2Fragment;
import id.co.drarano.rsisitihajar.Models.HasilBooking;
import id.co.drarano.rsisitihajar.R;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTestBase {

    /** Each row's shown texts joined by "|". */
    public static List<String> rows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // A clinic row comes out as GG|Poliklinik Gigi|Perawatan gigi dan mulut. Rows are read
        // from 0 to getItemCount() - 1, so the list must already be loaded.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(String.join("|", texts(row(rv, i))));
        return out;
    }

    /** Waits for the app's answer in an info dialog; its message. */
    public static String awaitRefusal() {
        // ProgressDialog is a subclass of AlertDialog, so without the last check a loading dialog
        // still on screen would be taken for the answer.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return refusal();
    }

    /** The message of the info dialog showing now, which it then closes. */
    public static String refusal() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no dialog shows", d != null && d.isShowing());
        String message = shadowOf(d).getMessage().toString();
        // Dismissing the dialog makes the next awaitRefusal or refusal call need a new dialog
        // instead of reading this one again.
        d.dismiss();
        return message;
    }

    /** A setup booking of budi's at the stand-in on the doctor's first date with free quota; its answer. */
    public static JSONObject book(String key, String clinic, String doctor, String kind) throws Exception {
        // Reads the doctor's schedule at the clinic and books the first date whose
        // booking.tersedia is not 0, with fixed person, patient, insurance and referral values.
        JSONArray days = post("poliklinik/jadwal/pegawai", key, new JSONObject().put("kd_poliklinik", clinic)
                .put("kd_pegawai", doctor)).getJSONArray("data");
        for (int i = 0; i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            if (day.getJSONObject("booking").getInt("tersedia") == 0) continue;
            return post("booking/poliklinik/tambah", key, new JSONObject().put("kd_person", "PRS0001")
                    .put("kd_pasien", "PSN0002").put("kd_peg_poliklinik", day.getString("kd_peg_poliklinik"))
                    .put("cara_bayar", kind).put("tgl_daftar", day.getString("tgl")).put("no_asuransi", "0001")
                    .put("no_rujukan", "R-1")).getJSONArray("data").getJSONObject(0);
        }
        // Reached when the schedule is empty or every date has tersedia of 0.
        throw new AssertionError("no free date");
    }

    private static RecyclerView list(OrderActivity a, int id) {
        // Waits until this list is attached and holds at least one row, so callers only get loaded
        // lists.
        waitFor(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() > 0);
        return a.findViewById(id);
    }

    private static int indexOf(List<String> rows, String part) {
        // Matches a substring, so a doctor row such as |dr. Dewi Lestari, Sp.PD|... can be found
        // by name alone.
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).contains(part)) return i;
        throw new AssertionError(part + " not in " + rows);
    }

    /**
     * Set by openOrder and used by later direct server calls in the same test, such as book and
     * the schedule query.
     */
    private static String key;

    /** Logs in and opens the booking screens with the home screen's floating button. */
    private static OrderActivity openOrder() throws Exception {
        key = login("budi", "rahasia123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.floating_layout_fp).performClick();
        // The test builds OrderActivity from the exact intent the button started, so any extras it
        // carries are kept.
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        return Robolectric.buildActivity(OrderActivity.class, order).setup().get();
    }

    /** Clinic and doctor picked by name; gives the doctor's schedule list. */
    private static RecyclerView schedule(OrderActivity a, String clinic, String doctor) {
        RecyclerView clinics = list(a, R.id.rv_fc_clinic);
        row(clinics, indexOf(rows(clinics), clinic)).performClick();
        RecyclerView doctors = list(a, R.id.rv_fd_doctor);
        row(doctors, indexOf(rows(doctors), doctor)).performClick();
        return list(a, R.id.rv_fs);
    }

    /** The first date that the list shows with free quota. */
    private static int firstFree(RecyclerView days) {
        List<String> rows = rows(days);
        // The pipes on both sides stop 10 Kuota Tersisa from matching, because |10 Kuota Tersisa|
        // does not contain |0 Kuota Tersisa|.
        for (int i = 0; i < rows.size(); i++) if (!rows.get(i).contains("|0 Kuota Tersisa|")) return i;
        throw new AssertionError("no free date in " + rows);
    }

    private static Spinner kinds(OrderActivity a) {
        // The tests expect Pilih as the first item, so a count above one means the real payment
        // kinds have been added.
        waitFor(() -> a.findViewById(R.id.sp_feo_cara_pembayaran) != null
                && ((Spinner) a.findViewById(R.id.sp_feo_cara_pembayaran)).getCount() > 1);
        return a.findViewById(R.id.sp_feo_cara_pembayaran);
    }

    private static List<String> items(Spinner s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
        return out;
    }

    private static void patient(OrderActivity a, String noRm) {
        ((EditText) a.findViewById(R.id.et_feo_no_rm)).setText(noRm);
        a.findViewById(R.id.btn_feo_cek_pasien).performClick();
    }

    private static boolean shown(OrderActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void select(Spinner s, String item) {
        // List.indexOf compares whole strings, so item must equal a shown entry exactly.
        s.setSelection(items(s).indexOf(item), false);
        waitFor(() -> true);
    }

    private static String pesan(OrderActivity a) {
        a.findViewById(R.id.btn_feo_pesan).performClick();
        // The order button's checks are expected to show their dialog at once, so refusal is used
        // without waiting.
        return refusal();
    }

    @Test
    public void booksUmumVisitFromHomeButton() throws Exception {
        OrderActivity a = openOrder();
        RecyclerView clinics = list(a, R.id.rv_fc_clinic);
        assertEquals(3, clinics.getAdapter().getItemCount());
        ((EditText) a.findViewById(R.id.et_fc_search)).setText("GIGI");
        // GIGI in capitals still finds Poliklinik Gigi, so the search ignores case.
        waitFor(() -> clinics.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("GG|Poliklinik Gigi|Perawatan gigi dan mulut"), rows(clinics));
        ((EditText) a.findViewById(R.id.et_fc_search)).setText("");
        waitFor(() -> clinics.getAdapter().getItemCount() == 3);
        row(clinics, indexOf(rows(clinics), "Penyakit Dalam")).performClick();

        RecyclerView doctors = list(a, R.id.rv_fd_doctor);
        // Doctor rows begin with an empty first text, hence the leading |.
        assertEquals(Arrays.asList("|dr. Ahmad Fauzi, Sp.PD|Senin, Rabu, Jumat", "|dr. Dewi Lestari, Sp.PD|Selasa, Kamis, Sabtu, Minggu"),
                rows(doctors));
        ((EditText) a.findViewById(R.id.et_fd_search)).setText("dewi");
        waitFor(() -> doctors.getAdapter().getItemCount() == 1);
        row(doctors, 0).performClick();

        RecyclerView days = list(a, R.id.rv_fs);
        int pick = firstFree(days);
        String day = rows(days).get(pick);
        // A schedule row reads doctor|clinic|count Kuota Tersisa|hours|weekday|date. The pattern
        // allows either of her hour ranges and only her weekdays.
        assertTrue(day, day.matches("dr\\. Dewi Lestari, Sp\\.PD\\|Poliklinik Penyakit Dalam\\|\\d+ Kuota Tersisa\\|"
                + "(13:00 - 16:00|09:00 - 12:00)\\|(Selasa|Kamis|Sabtu|Minggu)\\|\\d\\d \\w{3} \\d{4}"));
        // Takes the count from the third text. For ...|5 Kuota Tersisa|..., splitting on | gives 5
        // Kuota Tersisa, and splitting that on a space gives 5.
        int free = Integer.parseInt(day.split("\\|")[2].split(" ")[0]);
        row(days, pick).performClick();

        Spinner kind = kinds(a);
        assertEquals(Arrays.asList("Pilih", "Umum", "Asuransi BPJS", "Penjamin"), items(kind));
        patient(a, "000123");
        waitFor(() -> shown(a, R.id.ll_feo_profil));
        assertEquals(Arrays.asList("Ahmad Hidayat", "000123", "20 Pebruari 1980", "Laki-laki", "Jl. Pemuda No. 21, Semarang"),
                texts(a.findViewById(R.id.ll_feo_profil)));
        select(kind, "Umum");
        // Umum needs no insurer, policy number or referral, so all three sections stay hidden.
        assertFalse(shown(a, R.id.ll_feo_asuransi) || shown(a, R.id.ll_feo_no_polish) || shown(a, R.id.ll_feo_no_rujukan));
        a.findViewById(R.id.btn_feo_pesan).performClick();

        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InfoBayarActivity.class.getName(), next.getComponent().getClassName());
        // An umum booking hands over to InfoBayarActivity and finishes the booking screen.
        assertTrue(a.isFinishing());
        HasilBooking hb = next.getParcelableExtra("HasilBooking");
        assertEquals("umum", hb.getCaraBayar());
        assertEquals("Ahmad Hidayat", hb.getPasienList().get(0).getNmPasien());
        JSONObject sameDay = null;
        // Searches the server's schedule for the booked date. That date's free count must be one
        // lower than the list showed. If the date is missing, sameDay stays null and the check
        // fails.
        JSONArray dates = post("poliklinik/jadwal/pegawai", key, new JSONObject().put("kd_poliklinik", "P001")
                .put("kd_pegawai", "D004")).getJSONArray("data");
        for (int i = 0; i < dates.length(); i++) {
            if (dates.getJSONObject(i).getString("tgl").equals(hb.getTglDaftar())) sameDay = dates.getJSONObject(i);
        }
        assertEquals(free - 1, sameDay.getJSONObject("booking").getInt("tersedia"));

        InfoBayarActivity info = Robolectric.buildActivity(InfoBayarActivity.class, next).setup().get();
        // Collects every text from the root view, since the payment instructions may sit in any
        // text view on the screen.
        List<String> shown = texts(info.findViewById(R.id.tv_aib_ket_1).getRootView());
        assertTrue(shown.toString(), shown.contains("Transfer Rp. 75.000 ke Bank Mandiri dengan nomor rekening yang tertera di atas."));
        assertTrue(shown.toString(), shown.contains("Kirim kode booking anda (" + hb.getKdQR()
                + ") dan bukti pembayaran ke nomor whatsapp yang tertera di atas."));
    }

    @Test
    public void entryChecksEachPaymentKindThenBooksBpjs() throws Exception {
        OrderActivity a = openOrder();
        RecyclerView days = schedule(a, "Poliklinik Anak", "Siti Rahmawati");
        List<String> dates = rows(days);
        for (String d : dates) {
            // Saturday rows show 09:00 - selesai and all other rows show 08:00 - 12:00. The check
            // after the loop makes sure a Saturday is listed, so both cases are exercised.
            assertTrue(d, d.contains(d.contains("|Sabtu|") ? "|09:00 - selesai|" : "|08:00 - 12:00|"));
        }
        assertTrue(dates.toString(), dates.toString().contains("|Sabtu|"));
        row(days, firstFree(days)).performClick();
        Spinner kind = kinds(a);
        assertEquals(Arrays.asList("Pilih", "Umum", "Asuransi BPJS", "Penjamin"), items(kind));

        TextInputLayout noRm = a.findViewById(R.id.til_feo_no_rm);
        // Ordering before any lookup is refused with the patient-check message, the first rule.
        assertEquals("Data pasien harus dicek!", pesan(a));
        patient(a, "");
        // An empty RM number is reported on the field's error, not in a dialog.
        assertEquals("Nomor RM tidak boleh kosong!", noRm.getError().toString());
        patient(a, "999999");
        assertEquals("Data pasien tidak ditemukan", awaitRefusal());
        assertFalse(shown(a, R.id.ll_feo_profil));
        patient(a, "000124");
        waitFor(() -> shown(a, R.id.ll_feo_profil));
        patient(a, "999999");   // a later lookup that finds nobody drops the patient found before
        assertEquals("Data pasien tidak ditemukan", awaitRefusal());
        // After the failed lookup, the form again acts as if no patient had been checked.
        assertEquals("Data pasien harus dicek!", pesan(a));
        patient(a, "000124");
        waitFor(() -> shown(a, R.id.ll_feo_profil));

        assertEquals("Cara bayar harus dipilih!", pesan(a));
        select(kind, "Asuransi BPJS");
        // BPJS shows the policy number, referral number and referral date fields, but not the
        // insurer picker.
        assertTrue(shown(a, R.id.ll_feo_no_polish) && shown(a, R.id.ll_feo_no_rujukan) && shown(a, R.id.ll_feo_tgl_rujukan));
        assertFalse(shown(a, R.id.ll_feo_asuransi));
        // The BPJS fields are then required in order: policy, referral number, referral date.
        assertEquals("Nomor polish harus diisi!", pesan(a));
        ((EditText) a.findViewById(R.id.et_feo_no_polish)).setText("0001234");
        assertEquals("Nomor rujukan harus diisi!", pesan(a));
        ((EditText) a.findViewById(R.id.et_feo_no_rujukan)).setText("RJ-77");
        assertEquals("Tanggal rujukan harus diisi!", pesan(a));

        select(kind, "Penjamin");
        Spinner insurer = a.findViewById(R.id.sp_feo_asuransi);
        waitFor(() -> insurer.getCount() > 1);
        assertEquals(Arrays.asList("Pilih", "Jasa Raharja", "BPJS Ketenagakerjaan", "Mandiri Inhealth"), items(insurer));
        assertTrue(shown(a, R.id.ll_feo_asuransi) && shown(a, R.id.ll_feo_no_polish));
        assertFalse(shown(a, R.id.ll_feo_no_rujukan) || shown(a, R.id.ll_feo_tgl_rujukan));
        assertEquals("Asuransi harus dipilih!", pesan(a));
        // Jasa Raharja asks only for a policy number, while BPJS Ketenagakerjaan also brings back
        // both referral fields.
        select(insurer, "Jasa Raharja");
        assertEquals("Nomor polish harus diisi!", pesan(a));
        select(insurer, "BPJS Ketenagakerjaan");
        assertTrue(shown(a, R.id.ll_feo_no_rujukan) && shown(a, R.id.ll_feo_tgl_rujukan));
        ((EditText) a.findViewById(R.id.et_feo_no_polish)).setText("KTK-1");
        assertEquals("Nomor rujukan harus diisi!", pesan(a));
        ((EditText) a.findViewById(R.id.et_feo_no_rujukan)).setText("RJ-78");
        assertEquals("Tanggal rujukan harus diisi!", pesan(a));

        // Back on BPJS, the text fields are set again so that only the date is left, and the date
        // is picked through the dialog.
        select(kind, "Asuransi BPJS");
        ((EditText) a.findViewById(R.id.et_feo_no_polish)).setText("0001234");
        ((EditText) a.findViewById(R.id.et_feo_no_rujukan)).setText("RJ-77");
        a.findViewById(R.id.et_feo_tgl_rujukan).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0. The field shows day/month/year with the month counted from
        // 1, as the check below expects.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("5/1/2026", ((EditText) a.findViewById(R.id.et_feo_tgl_rujukan)).getText().toString());
        a.findViewById(R.id.btn_feo_pesan).performClick();

        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent ticket = shadowOf(a).getNextStartedActivity();
        // A BPJS booking goes to TicketActivity instead of the payment info screen, with the
        // payment kind in lowercase in CaraBayar.
        assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
        assertEquals("asuransi bpjs", ticket.getStringExtra("CaraBayar"));
        HasilBooking hb = ticket.getParcelableExtra("HasilBooking");
        // The ticket carries the patient found with 000124 and the BPJS referral RJ-77, not RJ-78
        // from the Penjamin checks.
        assertEquals("Sri Wahyuni", hb.getPasienList().get(0).getNmPasien());
        assertEquals("RJ-77", hb.getNoRujukan());
        assertEquals("Poliklinik Anak", hb.getPoliklinikList().get(0).getNmPoliklinik());
    }

    @Test
    public void clinicWithoutBpjsRefusesAFullSchedule() throws Exception {
        OrderActivity a = openOrder();
        RecyclerView days = schedule(a, "Poliklinik Gigi", "Hendra Wijaya");
        // Chooses the date with exactly one free place. Its date text is everything after the last
        // |, because .* matches greedily.
        int free = indexOf(rows(days), "|1 Kuota Tersisa|");
        String date = rows(days).get(free).replaceAll(".*\\|", "");
        book(key, "P003", "D003", "umum");   // someone takes the last place meanwhile
        // The list still shows the old count, so only the booking request reveals the full quota.
        row(days, free).performClick();
        Spinner kind = kinds(a);
        // This clinic offers no Asuransi BPJS among the payment kinds.
        assertEquals(Arrays.asList("Pilih", "Umum", "Penjamin"), items(kind));
        patient(a, "000123");
        waitFor(() -> shown(a, R.id.ll_feo_profil));
        select(kind, "Umum");
        a.findViewById(R.id.btn_feo_pesan).performClick();
        assertTrue(awaitRefusal().matches("Kuota jadwal \\w+ \\d{4}-\\d\\d-\\d\\d sudah penuh"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // leaving before the patient's answer arrives; each screen shown again loads on the one request queue
        long threads = volleyThreads();
        // Starts a lookup and leaves the form at once, so its answer arrives after the entry
        // screen is gone.
        patient(a, "000123");
        a.onBackPressed();
        RecyclerView again = list(a, R.id.rv_fs);
        String day = rows(again).get(free);
        // The reloaded schedule now shows 0 free places on the date that book filled.
        assertTrue(day, day.endsWith(date) && day.contains("|0 Kuota Tersisa|"));
        a.onBackPressed();
        list(a, R.id.rv_fd_doctor);
        a.onBackPressed();
        list(a, R.id.rv_fc_clinic);
        // An unchanged Volley thread count shows that the three reloads added no new request queue
        // threads.
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void clinicsShowWhenALaterLoadFindsThem() throws Exception {
        OrderActivity a = openOrder();
        SharedPreferences pref = a.getSharedPreferences("LoginPref", 0);
        // A wrong login key makes the clinic load fail, so the error text shows instead of the
        // list.
        pref.edit().putString("login_key", "salah").apply();
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, a.getIntent()).setup();
        View error = controller.get().findViewById(R.id.tv_fc_error);
        waitFor(error::isShown);

        pref.edit().putString("login_key", key).apply();
        // After the key is restored, pausing and resuming must load the clinics again and replace
        // the error with the list.
        controller.pause().resume();
        RecyclerView clinics = list(controller.get(), R.id.rv_fc_clinic);
        assertTrue(clinics.isShown());
        assertFalse(error.isShown());
    }

    @Test
    public void newPatientLinkOnlyWhileRegistrationIsOpen() throws Exception {
        OrderActivity a = openOrder();
        row(schedule(a, "Poliklinik Gigi", "Hendra Wijaya"), 0).performClick();
        kinds(a);
        Field answer = EntryOrder2Fragment.class.getDeclaredField("bukaPasienList");   // the institution's answer
        answer.setAccessible(true);
        // Finds the entry fragment by its tag Pasien. Its private bukaPasienList field is read by
        // reflection, and a non-null value means the institution's answer has arrived before the
        // link is checked.
        Fragment entry = a.getSupportFragmentManager().findFragmentByTag("Pasien");
        waitFor(() -> {
            try {
                return answer.get(entry) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(shown(a, R.id.ll_feo_pasien_baru));
        a.findViewById(R.id.tv_feo_pasien_baru).performClick();
        assertEquals(PasienBaruActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // Marks new-patient registration as closed in the server data that db returns, before the
        // booking screen is opened again.
        JsonObject institution = db().getAsJsonObject("institusi");
        institution.addProperty("buka_pasien_baru", "tidak");
        try {
            OrderActivity closed = openOrder();
            row(schedule(closed, "Poliklinik Gigi", "Hendra Wijaya"), 0).performClick();
            kinds(closed);
            // With registration closed the section is hidden. The link is still clicked, to check
            // that it only shows a refusal and starts nothing.
            waitFor(() -> !shown(closed, R.id.ll_feo_pasien_baru));
            closed.findViewById(R.id.tv_feo_pasien_baru).performClick();
            assertEquals("Pendaftaran pasien baru belum dibuka", refusal());
            assertNull(shadowOf(closed).getNextStartedActivity());
        } finally {
            // Restored in finally, so the changed record is reset even when an assertion fails.
            institution.addProperty("buka_pasien_baru", "ya");
        }
    }
}
